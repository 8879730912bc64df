/*
 * A list view that draws its vertical fading edges, 20 pixels long, in a configurable colour. It
 * does this by reporting that colour from getSolidColor, which the base view uses to paint the
 * fade.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.util.AttributeSet;

public class ColorFadeListView extends ListViewEx {
    /**
     * The field is static, so calling setFadeColor on any instance changes the fade colour of
     * every instance.
     */
    private static int fadeColor = 0x04000000;

    public ColorFadeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public ColorFadeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFadingEdgeLength(20);
        setVerticalFadingEdgeEnabled(true);
    }

    public void setFadeColor(int color) {
        ColorFadeListView.fadeColor = color;
    }

    public int getFadeColor() {
        return fadeColor;
    }

    @Override
    public int getSolidColor() {
        return fadeColor;
    }
}
