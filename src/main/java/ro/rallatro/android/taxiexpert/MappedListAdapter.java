/*
 * List adapter that binds each row map to a layout: the value under keys[i] is parsed as HTML and
 * goes into the TextView with id viewIds[i]. Three of those views are hidden when their value is
 * empty. The list passed in is kept as given, not copied.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

class MappedListAdapter extends BaseAdapter
{
	Context context;
	private ArrayList items;
	String[] keys;
	int[] viewIds;
	int layoutId;
	
	public MappedListAdapter(Context context, ArrayList items, int layoutId, String[] keys, int[] viewIds)
	{
		this.context = context;
		this.items = items;
		this.keys = keys;
		this.viewIds = viewIds;
		this.layoutId = layoutId;
	}
	
	public int getCount()
	{
		return items.size();
	}
	
	public Object getItem(int position)
	{
		return items.get(position);
	}
	
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        if (vi == null) 
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(layoutId, null);
        }
        for(int i = 0; i < keys.length; i++)
        {
        	TextView textView = (TextView) vi.findViewById(viewIds[i]);
            // Items are cast to string maps, so every row must map each key to a string.
            String value = ((HashMap<String, String>) this.items.get(position)).get(keys[i]);
            // Only these three views can collapse. They are set visible again otherwise, because a
            // recycled row may have hidden them for an earlier item.
            if(viewIds[i] == R.id.necitite || viewIds[i] == R.id.detalii || viewIds[i] == R.id.expirare)
            {
            	if(TextUtils.isEmpty(value))
            	{
            		textView.setVisibility(View.GONE);
            		continue;
            	}
            	textView.setVisibility(View.VISIBLE);
            }
            textView.setText(Html.fromHtml(value));
        }
        
        FontHelper.applyFont(this.context, vi);
        
        return vi;
    }
}
