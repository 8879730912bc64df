/*
 * Shows a list dialog's string rows through ArrayAdapter's default row view. Each row's text is
 * then made white, and the app font is applied through the owning listener's fragment.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class DialogItemAdapter extends ArrayAdapter {
    final OrdersDialogClickListener listener;

    DialogItemAdapter(OrdersDialogClickListener listener, Context context, int layoutResId, String[] items) {
        super(context, layoutResId, items);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // The row layout must contain android.R.id.text1, or tv is null.
        TextView tv = (TextView) v.findViewById(android.R.id.text1);
        tv.setTextColor(Color.WHITE);
        // The fragment must still be attached to an activity when rows are drawn.
        FontHelper.applyFont(listener.fragment.getActivity().getApplicationContext(), v);
        return v;
    }
}
