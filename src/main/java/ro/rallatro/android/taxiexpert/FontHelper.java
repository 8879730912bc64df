package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

public final class FontHelper {
	
	/**
	 * A raw map keyed by FontStyle, so each font asset is read once and then reused.
	 */
	private static Map fontCache = new EnumMap(FontStyle.class);
	
	private FontHelper() {
	}

	/** Find an appropriate cached font to use for a given style. **/
	public static Typeface resolveTypeface(Context context, Typeface style) {
		// The view's current style is mapped to a FontStyle. A null typeface counts as normal, and
		// any style outside the four constants also falls back to NORMAL.
		FontStyle fontStyle;
		if (style == null) {
			fontStyle = FontStyle.NORMAL;
		} else {
		    switch (style.getStyle()) {
		    case Typeface.BOLD:
		    	fontStyle = FontStyle.BOLD;
		    	break;
		    case Typeface.BOLD_ITALIC:
		    	fontStyle = FontStyle.BOLD_ITALIC;
		    	break;
		    case Typeface.ITALIC:
		    	fontStyle = FontStyle.ITALIC;
		    	break;
		    case Typeface.NORMAL:
		    default:
		    	fontStyle = FontStyle.NORMAL;
		    	break;
		    }
		}
		return fontStyle != null ? loadFont(context, fontStyle) : style;
	}

	public static Typeface loadFont(Context context, FontStyle style) {
		String fontFilename = style.getFileName();
		if (!FontHelper.fontCache.containsKey(style)) {
			final Typeface font = Typeface.createFromAsset(context.getAssets(), fontFilename);
			FontHelper.fontCache.put(style, font);
		}
		return (Typeface) FontHelper.fontCache.get(style);
	}

	/** Apply the cached font collection recursively to all the views
	 * from starting from the given root view. **/
	public static void applyFont(final Context context, final View rootView) {
		// The method recurses through groups, and only TextViews are restyled. Other views are
		// left unchanged, and the recursion depth equals the depth of the view tree.
		if (rootView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++) {
				applyFont(context, ((ViewGroup) rootView).getChildAt(i));
			}
		} 
		else if (rootView instanceof TextView) {
			final Typeface current = ((TextView) rootView).getTypeface();
			((TextView) rootView).setTypeface(resolveTypeface(context, current));
		}
	}

	/** Apply the cached font collection recursively to all the views
	 * from starting from the given root view, with the given style and
	 * antialiased text. **/
	public static void applyFontWithFlags(final Context context,
			final View rootView, int flags) {
		if (rootView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++) {
				applyFontWithFlags(context,
						((ViewGroup) rootView).getChildAt(i), flags);
			}
		} else if (rootView instanceof TextView) {
			final Typeface current = ((TextView) rootView).getTypeface();
			((TextView) rootView).setTypeface(resolveTypeface(context, current),
					flags);
			((TextView) rootView).setPaintFlags(
					((TextView) rootView).getPaintFlags()
							| Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		}
	}
}
