/*
 * Backs a list whose rows show a title, an optional subtitle and an icon, each taken at the same
 * index from three parallel arrays. Each row is inflated from the given layout and gets the app
 * font through FontHelper.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ListItemAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    /**
     * titles decides the row count, so subtitles (when not null) and icons must have at least as
     * many entries.
     */
    String[] titles;
    String[] subtitles;
    int[] icons;
    int layoutResId;

    public ListItemAdapter(Context context, String[] titles, String[] subtitles, int[] icons, int layoutResId) {
        this.context = context;
        this.titles = titles;
        this.subtitles = subtitles;
        this.icons = icons;
        this.layoutResId = layoutResId;
    }

    /**
     * Writes into the caller's array and redraws the list; index must be within titles.
     */
    public void updateTitle(int index, String txtTitle) {
        titles[index] = txtTitle;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int i) {
        return titles[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view is never reused, which the
        // lint suppression above allows.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(layoutResId, viewGroup, false);
        TextView txtTitle = (TextView) itemView.findViewById(R.id.title);
        txtTitle.setText(titles[i]);

        // With no subtitles array, the subtitle view keeps whatever visibility the layout gives
        // it. An empty entry hides the view.
        if (subtitles != null) {
            TextView txtSubtitle = (TextView) itemView.findViewById(R.id.subtitle);
            if (!TextUtils.isEmpty(subtitles[i])) {
                txtSubtitle.setVisibility(View.VISIBLE);
                txtSubtitle.setText(subtitles[i]);
            }
            else {
                txtSubtitle.setVisibility(View.GONE);
            }
        }

        ImageView imgIcon = (ImageView) itemView.findViewById(R.id.icon);
        imgIcon.setImageResource(icons[i]);

        FontHelper.applyFont(context, itemView);

        return itemView;
    }
}
