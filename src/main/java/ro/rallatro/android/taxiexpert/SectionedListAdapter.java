/*
 * Shows several adapters as one list: each section adds a header row with its key, followed by
 * that adapter's rows, in the order the sections were added. Every position-based method walks the
 * sections, subtracting each section's size (item count plus one for the header) until the
 * position falls inside one. View type 0 is reserved for headers, and each section's own view
 * types are shifted past those of earlier sections. Headers are drawn through headerAdapter by
 * section index and are disabled for clicks.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class SectionedListAdapter extends BaseAdapter
{
	Context context;

    /**
     * Insertion order here must match headerAdapter's order, since getView uses the section count
     * as the header index. A repeated key in addSection adds a second header string but replaces
     * the map entry, so the two orders then differ.
     */
    public final Map sections = new LinkedHashMap();
    public final ArrayAdapter headerAdapter;

    public final static int HEADER_TYPE = 0;

    public SectionedListAdapter(Context context)
    {
    	this.context = context;
        headerAdapter = new ArrayAdapter(context, R.layout.list_header);
    }

    public void addSection(String key, Adapter adapter)
    {
        headerAdapter.add(key);
        sections.put(key, adapter);
    }
    
    public boolean isSectioned()
    {
    	return false;
    }

    @Override
    public int getCount()
    {
        // total together all sections, plus one for each section header
        int total = 0;
        // Sections of 3 and 2 items give (3+1)+(2+1) = 7 rows.
        for (Adapter adapter : (Collection<Adapter>) sections.values())
        {
            total += adapter.getCount() + 1;
        }
        return total;
    }

    @Override
    public Object getItem(int position)
    {
        // With sections A (3 items) and B (2 items), position 4 returns the header "B", and
        // position 5 becomes 1 after A's size of 4 is subtracted, so it returns B's item 0.
        for (Object sectionName : sections.keySet())
        {
            Adapter adapter = (Adapter) sections.get(sectionName);
            int size = adapter.getCount() + 1;

            if (position == 0) return sectionName;
            if (position < size) return adapter.getItem(position - 1);

            // otherwise jump into next section
            position -= size;
        }
        // Reached for any position at or past getCount.
        return null;
    }

    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        // If A has 1 view type and B has 2, A's items map to type 1 and B's items to 2 or 3.
        // getViewTypeCount then returns 1+1+2 = 4, covering 0 to 3, and positions past the end
        // give -1.
        int type = 1;
        for (Object sectionName : sections.keySet())
        {
            Adapter adapter = (Adapter) sections.get(sectionName);
            int size = adapter.getCount() + 1;

            if (position == 0) return HEADER_TYPE;
            if (position < size) return type + adapter.getItemViewType(position - 1);

            // otherwise jump into next section
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        int sectionnum = 0;
        for (Object sectionName : sections.keySet())
        {
            Adapter adapter = (Adapter) sections.get(sectionName);
            int size = adapter.getCount() + 1;

            if (position == 0)
            {
            	// Relies on the list_header layout inflating to a TextView. The convertView passed
            	// in is one the list recycled for the header type, since the type is 0.
            	TextView textView = (TextView) headerAdapter.getView(sectionnum, convertView, parent);
	   	        Typeface fontFace = FontHelper.resolveTypeface(context, textView.getTypeface());
            	textView.setTypeface(fontFace, Typeface.BOLD);
            	return textView;
            }
            if (position < size)
            {
            	View itemView = adapter.getView(position - 1, convertView, parent);
           	    FontHelper.applyFont(context, itemView);
	            return itemView;
            }

            // otherwise jump into next section
            position -= size;
            sectionnum++;
        }
        return null;
    }

    public int getViewTypeCount()
    {
        // assume that headers count as one, then total all sections
        int total = 1;
        for (Adapter adapter : (Collection<Adapter>) sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // A position past the end has type -1, so it counts as enabled.
        return (getItemViewType(position) != HEADER_TYPE);
    }
}
