/*
 * Turns a change of the favourite check box in the rating dialog into a rating of 1, 0 or -1. It
 * passes both boxes and the rating, with the task's comment, target and indicator, to the
 * activity's submitOrderOptions.
 */
package ro.rallatro.android.taxiexpert;

import android.widget.CheckBox;
import android.widget.CompoundButton;

class BadCheckedListener implements CompoundButton.OnCheckedChangeListener
{
    final RatingTask host;
    private final CheckBox badBox;
    private final CheckBox favBox;

    BadCheckedListener (RatingTask ratingTask, CheckBox badVal, CheckBox favVal)
    {
        host = ratingTask;
        badBox = badVal;
        favBox = favVal;
    }

    @Override
    public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
    {
        // Trace: a checked box gives 1 once the other box is cleared; a cleared box gives 0, or -1
        // when the other box is still checked.
        int value = 0;
        if (isChecked)
        {
            value = 1;
            // If the other box was checked, clearing it fires that box's own listener first, so
            // one tap can reach submitOrderOptions twice.
            badBox.setChecked (false);
        }
        if (badBox.isChecked())
        {
            value = -1;
        }
        host.activity.submitOrderOptions (badBox, favBox, host.comment, host.target, host.indicator, (short) value);
    }
}
