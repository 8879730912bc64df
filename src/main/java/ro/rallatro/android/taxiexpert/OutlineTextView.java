/*
 * Draws a TextView's text twice per frame: first as a stroke in outlineColor at outlineWidth, then
 * as the normal fill through super.draw. Both passes are shifted right by outlineWidth, and every
 * constructor widens the left and right padding by the same amount. The stroke takes its alpha
 * from onSetAlpha, while the fill keeps the paint's earlier alpha.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws its text with an outline stroke under the fill.
 */
public class OutlineTextView extends TextView {

    // the fancy stroke
    private int outlineColor = 0;
    private int outlineWidth = 2;
    private int strokeAlpha = 255;
    private int savedAlpha = 128;

    public OutlineTextView(Context context) {
            super(context);
        	// Inverting black gives opaque white (0,0,0 becomes 255,255,255); the XML constructors
        	// leave outlineColor at 0, fully transparent, until setOutlineColor is called.
        	outlineColor = invertColor(getResources().getColor(android.R.color.black));
            outlineWidth = 2;
        	updatePadding();
    }

    public OutlineTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
        	updatePadding();
    }

    public OutlineTextView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        	updatePadding();
    }

    private int invertColor(int colorToInvert)
    {
      int RGBMAX = 255;

      int r = Color.red(colorToInvert);
      int g = Color.green(colorToInvert);
      int b = Color.blue(colorToInvert);

      // Alpha is kept and each channel becomes 255 minus itself, so 200,100,0 becomes 55,155,255.
      return Color.argb(Color.alpha(colorToInvert), RGBMAX - r, RGBMAX - g,
        RGBMAX - b);
    }
    
    private void updatePadding() {
   	  // Adds outlineWidth to the existing left and right padding; each call adds it again.
   	  setPadding(getPaddingLeft() + outlineWidth, getPaddingTop(), getPaddingRight() + outlineWidth, getPaddingBottom());	
    }

    @Override
    public void draw(Canvas canvas) {
      try
      {
            // set text properties
            getPaint().setColor(outlineColor);
            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setStrokeWidth(outlineWidth);
            // Saves the paint's alpha so the fill pass can restore it after the stroke has used
            // strokeAlpha.
            savedAlpha = getPaint().getAlpha();
            getPaint().setAlpha(strokeAlpha);

            // draw text stroke
            canvas.save();
            // The layout is drawn by hand here, so the translation must include the compound
            // padding that super.draw would otherwise apply.
            canvas.translate(getCompoundPaddingLeft() + outlineWidth, getCompoundPaddingTop());
            getLayout().draw(canvas);
            canvas.restore();

            // revert the color back to the default
            getPaint().setAlpha(savedAlpha);
            getPaint().setColor(Color.WHITE);
            getPaint().setStyle(Paint.Style.FILL);

            // draw text fill
            canvas.save();
            canvas.translate(outlineWidth, 0);
            super.draw(canvas);
            canvas.restore();
      } catch (Exception e)
      {
        // Exceptions in either pass are printed to standard output instead of propagating.
        System.out.println(e.toString());
      }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Stores the view alpha for the stroke pass, then returns the superclass result so the default
     * alpha handling still applies.
     */
    @Override
    protected boolean onSetAlpha(int alpha) {
        // alpha sets the whole textview alpha (both stroke and fill)
        strokeAlpha = alpha;
        // savedAlpha should have 128 by default
        return super.onSetAlpha(alpha);
    }

    public void setOutlineColor(int outlineColor) {
      this.outlineColor = outlineColor;
      // Redraws so that the new color shows.
      invalidate();
    }

}
