/*
 * Array adapter over TripListItem entries that hides the final entry of the backing list from the
 * list view.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

class TripListAdapter extends ArrayAdapter<TripListItem>
{
    final MainActivity activity;

    public TripListAdapter (MainActivity mainActivity, Context context, int viewId,
                            List<TripListItem> items)
    {
        super (context, viewId, items);
        activity = mainActivity;
    }

    public TripListItem getVehicle (int position)
    {
        return super.getItem (position);
    }

    // The last item of the list is not shown
    @Override
    public int getCount()
    {
        // Example: 5 items report a count of 4, so positions 0 to 3 are shown; an empty list stays
        // at 0 instead of going to -1.
        int count = super.getCount();
        if (count > 0)
        {
            count--;
        }
        return count;
    }

    @Override
    public TripListItem getItem (int position)
    {
        // Both getItem and getVehicle return the base item at the same position, without
        // remapping.
        return this.getVehicle (position);
    }

    @Override
    public long getItemId (int position)
    {
        return super.getItemId (position);
    }
}
