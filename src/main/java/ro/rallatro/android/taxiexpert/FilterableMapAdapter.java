/*
 * List adapter over rows of string maps that a text filter can narrow. It keeps two lists: the
 * full set, which the filter searches, and the visible set, which counting, item lookup and view
 * binding read. A filter result replaces only the visible set.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

class FilterableMapAdapter extends SimpleAdapter implements Filterable
{
	Context context;
	ArrayList allItems, visibleItems;
	String[] keys;
	int[] viewIds;
	int layoutId;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public FilterableMapAdapter(Context context, ArrayList list, int layoutId, String[] keys, int[] viewIds)
	{
		super(context, list, layoutId, keys, viewIds);
		this.context = context;
		// Separate copies let filtering swap the visible list without ever shrinking the full
		// list.
		synchronized (this)
		{
			this.visibleItems = new ArrayList();
			this.visibleItems.addAll(list);
			this.allItems = new ArrayList();
			this.allItems.addAll(list);
		}
		this.keys = keys;
		this.viewIds = viewIds;
		this.layoutId = layoutId;
	}

	public int getCount()
	{
		// The filter can publish a null list when there are no rows at all, and that counts as
		// zero items.
		return visibleItems == null ? 0 : visibleItems.size();
	}

	public Filter getFilter()
	{
		return new MapListFilter(this);
	}

	public Object getItem(int position)
	{
		return visibleItems.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;
		if (vi == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(layoutId, null);
		}
		synchronized (this)
		{
			// The value under keys[i] fills the TextView with id viewIds[i], so both arrays must
			// have the same length and order.
			if (visibleItems != null && position < visibleItems.size())
				for (int i = 0; i < keys.length; i++)
				{
					TextView textView = (TextView) vi.findViewById(viewIds[i]);
					CharSequence value = (CharSequence) ((HashMap) this.visibleItems.get(position)).get(keys[i]);
					textView.setText(value);
				}
		}

		FontHelper.applyFont(this.context, vi);

		return vi;
	}
}
