/*
 * Runs the autocomplete filtering for an AddressAdapter. performFiltering asks the adapter's
 * findAddresses for ContactInfo matches of the typed text. publishResults then swaps those matches
 * into the adapter's items list and notifies the attached views.
 */
package ro.rallatro.android.taxiexpert;

import android.widget.Filter;

import java.util.ArrayList;

class AddressFilter extends Filter {
	final AddressAdapter adapter;
	
	AddressFilter(AddressAdapter adapter) {
		this.adapter = adapter;
	}
	
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();
        // A null constraint returns results with count 0 and no values, which publishResults
        // treats the same as finding no match.
        if (constraint != null) {
            ArrayList<ContactInfo> matchingAddresses
            	= adapter.findAddresses(adapter.context, constraint.toString());
            
            // Assign the data to the FilterResults
            filterResults.values = matchingAddresses;
            filterResults.count = matchingAddresses.size();
        }
        return filterResults;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint,
            FilterResults results) {
        // On zero matches, items keeps its previous contents and the adapter is only told that its
        // data set is invalid.
        if (results != null && results.count > 0) {
            adapter.items = (ArrayList<ContactInfo>) results.values;

            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetInvalidated();
        }
    }
}
