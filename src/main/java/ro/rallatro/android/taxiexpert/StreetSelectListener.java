/*
 * When a street suggestion is picked, records it as the form's selectedStreet and resets the house
 * number field to "1".
 */
package ro.rallatro.android.taxiexpert;

import android.view.View;
import android.widget.AdapterView;

class StreetSelectListener implements AdapterView.OnItemClickListener {
	final ManualOrderFragment fragment;

	StreetSelectListener(ManualOrderFragment rf) {
		fragment = rf;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the adapter's current, possibly filtered, items.
		String strada = fragment.streetAdapter.getItem(position).toString();
		fragment.selectedStreet = strada;
		fragment.setEditText(R.id.manual_numar, "1");
	}
}
