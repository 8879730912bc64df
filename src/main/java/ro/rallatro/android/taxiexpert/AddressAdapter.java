/*
 * Supplies ContactInfo rows for an address list or autocomplete field. getFilter hands out an
 * AddressFilter bound to this adapter, and findAddresses asks MainActivity.trackingPolicy for the
 * addresses that match a text. getView binds each item's name, label and kind into a recycled or
 * newly inflated row. The items list holds the current rows, and getItemAt casts every entry to
 * ContactInfo.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

public class AddressAdapter extends BaseAdapter implements Filterable {
	ArrayList items = new ArrayList();
	Context context;

	public AddressAdapter(Context context) {
		this.context = context;
	}


	/**
	 * The first lookup runs only when a token is present. If it is skipped or returns null, a
	 * supervizor user first gets a new token stored in MainActivity.authToken, and then a second
	 * lookup runs whatever the user type. Null comes back when both lookups give null.
	 */
	final ArrayList findAddresses(Context context, String filter) {
		LocalDatabase result = null;

		if (MainActivity.authToken != null)
			result = MainActivity.trackingPolicy.fetchAddressDetails(filter);
		
		if (result == null) {
			if (MainActivity.appSettings.userType.equals("supervizor")) MainActivity.authToken = MainActivity.trackingPolicy
					.getSupervizorToken();
			result = MainActivity.trackingPolicy.fetchAddressDetails(filter);
		}

		if (result != null)
			return result.addresses;

		return null;
	}

	public ContactInfo getItemAt(int index) {
		return ((ContactInfo) items.get(index));
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Filter getFilter() {
		Filter filter = new AddressFilter(this);
		return filter;
	}

	@Override
	public Object getItem(int index) {
		return getItemAt(index);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the id, so an id only identifies a row within the current
		// contents of items.
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row already has its font applied and only needs its texts replaced.
		if (convertView == null) {
			// No row to recycle, so generate a new one
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_adrese_detalii, parent, false);
			FontHelper.applyFont(convertView.getContext(), convertView);
		}
		
		TextView name = (TextView) convertView.findViewById(R.id.adresa_strada);
		name.setText(this.getItemAt(position).name);
		
		TextView description = (TextView) convertView.findViewById(R.id.adresa_detalii);
		description.setText(this.getItemAt(position).label);
		
		description = (TextView) convertView.findViewById(R.id.adresa_numar);
		// kind is shown as its short number, so a null kind throws here.
		description.setText(Short.toString(this.getItemAt(position).kind.shortValue()));
		
		return convertView;
	}
}
