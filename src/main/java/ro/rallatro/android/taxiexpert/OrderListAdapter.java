package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Binds each row HashMap<String,String> to views through the parallel keys and viewIds arrays.
 * viewIds must be at least as long as keys.
 */
class OrderListAdapter extends BaseAdapter {

    final MapFragment owner;

    Context context;

    /**  The list of rows, implemented with <code>HashMap</code> items. */
    private ArrayList rows;

    /**
     * the "keys" in &lt;key,string&gt; <code>HashMap</code> , to be used to fill the views
     */
    String[] keys;

    /** Array of associated widgets, provided by user, to represent
     * a "row" to be filled.
     */
    int[] viewIds;

    /**  Resource to be used to represent a row. */
    int layoutId;

    /** Set the data to represent in ListView. Internally, data is
     * represented with an <code>ArrayList</code> of
     * <code>String</code>-<code>String</code>
     * <code>HashMap</code>s .
     * For each element in the list of rows, the associated
     * <code>HashMap</code> shall have the
     * <code>keys[i]</code> keys, that
     * are used to retrieve values to fill into the i-th view, <code>viewIds[i]</code>
     * (usually TextViews).
     *
     *
     * @param owner - the fragment showing the list
     * @param context - current Activity
     * @param rows - the list of rows in ListView
     * @param resource - the resource (LinearLayout) of a row.
     * @param keys -the keys of row HashMap objects
     * @param viewIds - the views in a row (and row representation)
     *
     */
    public OrderListAdapter(MapFragment owner, Context context,
                             ArrayList rows,
                             int resource, String[] keys, int[] viewIds ) {
        this.owner = owner;
        this.context = context;
        this.rows = rows;
        this.keys = keys;
        this.viewIds = viewIds;
        this.layoutId = resource;

    }

    /**
     * @see android.widget.ListAdapter#getCount()
     */
    @Override
    public int getCount() {
        return rows.size();
    }

    /**
     * @see android.widget.ListAdapter#getItem(int)
     */
    @Override
    public Object getItem(int arg0) {
        return rows.get(arg0);
    }

    /**
     * @see android.widget.ListAdapter#getItemId(int)
     */
    @Override
    public long getItemId(int arg0) {
        // The row position doubles as its id.
        return arg0;
    }

    /**
     * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused. A fresh row is inflated without a parent.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId, null);
        }

	/* Fill is based on the row HashMap<String,String> */

        for (int i = 0; i < keys.length; i++) {
            // This value must be a numeric drawable resource id, or parseInt throws.
            if (viewIds[i] == R.id.client_icon) {
                ImageView imageView = (ImageView)convertView.findViewById(viewIds[i]);
                imageView.setImageResource(Integer.parseInt(((HashMap<String, String>) rows.get(position)).get(keys[i])));
            } else if (viewIds[i] == R.id.checkBox_bagaje) {
                String status = ((HashMap<String, String>) rows.get(position)).get(keys[i]);
                // A null or empty value hides all four option icons.
                if (TextUtils.isEmpty(status)) {
                    convertView.findViewById(R.id.optiuni_bagaje).
                            setVisibility(View.GONE);
                    convertView.findViewById(R.id.optiuni_fumator).
                            setVisibility(View.GONE);
                    convertView.findViewById(R.id.optiuni_ac).
                            setVisibility(View.GONE);
                    convertView.findViewById(R.id.optiuni_pet).
                            setVisibility(View.GONE);
                } else {
                    int posBag = status.indexOf("bagaje ");
                    int posSmoker = status.indexOf("fum\u0103tor ");
                    int posAC = status.indexOf("ac ");
                    int posPet = status.indexOf("pet ");
                    if (posBag > -1) {
                        convertView.findViewById(R.id.optiuni_bagaje).
                                setVisibility(View.VISIBLE);
                    } else {
                        convertView.findViewById(R.id.optiuni_bagaje).
                                setVisibility(View.GONE);
                    }
                    if (posSmoker > -1) {
                        convertView.findViewById(R.id.optiuni_fumator).
                                setVisibility(View.VISIBLE);
                    } else {
                        convertView.findViewById(R.id.optiuni_fumator).
                                setVisibility(View.GONE);
                    }
                    if (posAC > -1) {
                        convertView.findViewById(R.id.optiuni_ac).
                                setVisibility(View.VISIBLE);
                    } else {
                        convertView.findViewById(R.id.optiuni_ac).
                                setVisibility(View.GONE);
                    }
                    if (posPet > -1) {
                        convertView.findViewById(R.id.optiuni_pet).
                                setVisibility(View.VISIBLE);
                    } else {
                        convertView.findViewById(R.id.optiuni_pet).
                                setVisibility(View.GONE);
                    }
                }
            } else {
                ((TextView) convertView.findViewById(viewIds[i])).setText(((HashMap<String, String>) rows.get(position)).get(keys[i]));
            }
        }
        //color based on bookable state
        HashMap<String, String> item1 = (HashMap<String, String>)getItem(position);
        if (item1 != null) {
            // "preluare" must parse as a short, and a missing value throws. 0 gets the default
            // background and 1 the taken background. Any other value leaves a recycled row's old
            // background.
            short essential = Short.parseShort(item1.get("preluare"));
            if (essential == 0) {
                convertView.setBackgroundDrawable(owner.getResources().getDrawable(R.drawable.btn_map));
                convertView.findViewById(R.id.optiuni).setBackgroundDrawable(owner.getResources().getDrawable(R.drawable.btn_map));
            } else if (essential == 1) {
                convertView.setBackgroundDrawable(owner.getResources().getDrawable(R.drawable.list_preluat_map));
                convertView.findViewById(R.id.optiuni).setBackgroundDrawable(owner.getResources().getDrawable(R.drawable.list_preluat_map));
            }
        }


        ImageButton btnRenunta = (ImageButton)convertView.findViewById(R.id.btnRenuntare);
        if (btnRenunta != null) {
            // A focusable button inside a row would stop the ListView from receiving row clicks.
            btnRenunta.setFocusable(false);
            // The listener finds its row at click time, so a recycled view never acts on a stale
            // position.
            btnRenunta.setOnClickListener(new CancelClickListener3(this));
        }

        //set typeface
        FontHelper.applyFontWithFlags(context, convertView, Typeface.BOLD);

        return convertView;
    }


}
