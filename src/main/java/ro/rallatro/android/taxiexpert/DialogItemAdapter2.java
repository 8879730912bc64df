/*
 * List adapter for the feedback choice dialog that draws each option with the given row layout and
 * applies the activity's font through FontHelper.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

class DialogItemAdapter2 extends ArrayAdapter<String>
{
    final FeedbackChoiceDialog host;

    DialogItemAdapter2 (FeedbackChoiceDialog feedbackChoiceDialog, Context context,
                        int viewId, String[] items)
    {
        super (context, viewId, items);
        host = feedbackChoiceDialog;
    }

    @Override
    public View getView (int position, View view, ViewGroup parent)
    {
        // The base ArrayAdapter fills the row text from items[position]; the font is applied on
        // every call, so recycled rows get it again.
        View convertView = super.getView (position, view, parent);
        FontHelper.applyFont (host.host.activity, convertView);
        return convertView;
    }
}
