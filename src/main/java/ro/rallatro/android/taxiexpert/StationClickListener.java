/*
 * Tap handler for the supervisor station list; a tapped station row sends its name to the map
 * tab's search and switches the pager to that tab.
 */
package ro.rallatro.android.taxiexpert;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class StationClickListener implements AdapterView.OnItemClickListener {
	final StationListTask task;
	StationClickListener(StationListTask task) {
		this.task = task;
	}
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows whose view id is the station item layout are handled; any other id does
        // nothing.
        switch (view.getId()) {
            case R.id.item_statie: {
                String statie = (String) ((TextView) view.findViewById(R.id.statie)).getText();
                // A detached fragment has no activity, so the whole jump is skipped. If the map
                // fragment exists, its overlays are cleared and its map redrawn before the new
                // search starts.
                if (task.owner.getActivity() != null) {
	                MapFragment mapF = (MapFragment) task.owner.getActivity().getSupportFragmentManager().findFragmentByTag(MainActivity.tabManager.makeFragmentTag(MainActivity.mapTabIndex));
	                if (mapF != null) {
	                    if (mapF.mapView != null) {
	                        mapF.clearMapOverlays();
	                        mapF.mapView.invalidate();
	                    }
	                    mapF.startSearch(statie);
	                }
	                MainActivity.viewPager.setCurrentItem(MainActivity.mapTabIndex, true);
                }
            } break;
        }
    }
}
