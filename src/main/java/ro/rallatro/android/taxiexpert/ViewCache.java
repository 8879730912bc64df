/*
 * Looks up a child view by id once and caches it in a SparseArray kept as the parent's tag, so
 * later calls with the same id skip findViewById.
 */
package ro.rallatro.android.taxiexpert;

import android.util.SparseArray;
import android.view.View;

public class ViewCache {
    public static View findViewCached(View parent, int viewId)
    {
        // The parent's tag must be empty or such a SparseArray; any other tag object makes this
        // cast throw ClassCastException.
        SparseArray<View> childs = (SparseArray<View>)parent.getTag();
        if (childs == null ) {
            childs = new SparseArray<>();
            parent.setTag(childs);
        }
        View v = childs.get(viewId);
        if ( v == null ) {
            v = parent.findViewById(viewId);
            childs.put(viewId, v);
        }
        return v;
    }
}
