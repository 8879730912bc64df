/*
 * Array adapter for the client action dialog. It reuses the default item view and only adds the
 * app font to each row.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

class DialogListAdapter extends ArrayAdapter<String>
{
  final BlockedClientItemClickListener parent;

  DialogListAdapter(BlockedClientItemClickListener parent, Context context,
      int textViewResourceId, final String[] objects)
  {
    super(context, textViewResourceId, objects);
    this.parent = parent;
  }

  /**
   * The font context comes from the fragment's activity through the click listener, so the
   * activity must still be attached whenever rows are drawn.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // Grab the requested view. We'll modify this and return it
    View v = super.getView(position, convertView, parent);

    // Apply the font
    FontHelper.applyFont(this.parent.loader.fragment.getActivity().getApplicationContext(), v);
    return v;
  }
}
