/*
 * Text filter for FilterableMapAdapter: it keeps each row map that has any value containing the
 * query, ignoring case, and gives the remaining rows to the adapter as its visible list.
 */
package ro.rallatro.android.taxiexpert;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

class MapListFilter extends Filter
{
	final FilterableMapAdapter adapter;

	MapListFilter(FilterableMapAdapter adapter)
	{
		this.adapter = adapter;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected FilterResults performFiltering(CharSequence constraint)
	{
		FilterResults results = new FilterResults();
		// Example: the query "Ion" becomes "ion" and matches a row holding "0721 ION". The break
		// adds a row once even when several of its values match.
		if (constraint != null && constraint.toString().length() > 0)
		{
			String query = constraint.toString().toLowerCase(Locale.ENGLISH);
			ArrayList list = new ArrayList();
			synchronized (this)
			{
				if (this.adapter.allItems != null && this.adapter.allItems.size() > 0)
				{
					for (HashMap<String, String> map : (ArrayList<HashMap<String, String>>) this.adapter.allItems)
					{
						Collection<String> values = (Collection<String>) map.values();
						for (String value : values)
							if (value.toLowerCase(Locale.ENGLISH).contains(query))
							{
								list.add(map);
								break;
							}
					}
				}
			}
			results.count = list.size();
			results.values = list;
		} else
		{
			// An empty query restores the full list itself, not a copy. With no rows at all,
			// values stay null, which the adapter counts as zero.
			synchronized (this)
			{
				if (adapter.allItems != null && adapter.allItems.size() > 0)
				{
					results.count = adapter.allItems.size();
					results.values = adapter.allItems;
				}
			}
		}

		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results)
	{
		this.adapter.visibleItems = (ArrayList) results.values;
		this.adapter.notifyDataSetChanged();
	}
}
