/*
 * Records the street name of a tapped list row on the owning AddressDetailsFragment, taking the
 * text from the streetAdapter item at the clicked position through toString.
 */
package ro.rallatro.android.taxiexpert;

import android.view.View;
import android.widget.AdapterView;

class AddressItemClickListener2 implements AdapterView.OnItemClickListener {
	final AddressDetailsFragment owner;
	
	AddressItemClickListener2(AddressDetailsFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Get the user's selection
		owner.selectedStreetName = owner.streetAdapter.getItem(position).toString();
	}
	
}
