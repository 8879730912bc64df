/*
 * Turns a change of the bad check box in the rating dialog into a rating of -1, 1 or 0. It passes
 * the rating with both boxes and the task's comment, target and indicator to submitOrderOptions.
 */
package ro.rallatro.android.taxiexpert;

import android.widget.CheckBox;
import android.widget.CompoundButton;

class FavCheckedListener implements CompoundButton.OnCheckedChangeListener
{
    final RatingTask host;
    private final CheckBox badBox;
    private final CheckBox favBox;

    FavCheckedListener (RatingTask task, CheckBox favBox, CheckBox badBox)
    {
        host = task;
        this.favBox = favBox;
        this.badBox = badBox;
    }

    @Override
    public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
    {
        int value;

        // Trace: a checked box gives -1 once the favourite box is cleared; a cleared box gives 0,
        // or 1 when the favourite box is still ticked.
        value = 0;
        if (isChecked)
        {
            value = -1;
            // Clearing a ticked favourite box fires that box's listener too.
            favBox.setChecked (false);
        }
        if (favBox.isChecked())
        {
            value = 1;
        }
        host.activity.submitOrderOptions (badBox, favBox, host.comment, host.target, host.indicator, (short) value);
    }
}
