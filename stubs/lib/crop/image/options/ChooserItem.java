/*
 * Replacement for crop.image's ChooserItem, written for this project's calls: one entry of the
 * crop-app chooser; CropAppSelectListener starts the entry's appIntent.
 */
package crop.image.options;

import android.content.Intent;

public class ChooserItem
{
	public Intent appIntent;
}
