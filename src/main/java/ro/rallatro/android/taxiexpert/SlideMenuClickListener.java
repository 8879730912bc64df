/*
 * Routes taps in the side drawer. Positions up to messagesTabFallbackIndex select a pager tab
 * after first refreshing that tab's fragment: history reloads orders, the map asks a client to
 * order a taxi, and messages reloads chats. Later positions are actions for client users only.
 * They stop any trip estimate, refresh the person location on the map fragment, then choose an
 * action by the offset past messagesTabFallbackIndex. Fragments are found by the tab manager's tag
 * for their index.
 */
package ro.rallatro.android.taxiexpert;

import android.view.View;
import android.widget.AdapterView;

class SlideMenuClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    SlideMenuClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tab positions run from 0 through messagesTabFallbackIndex inclusive.
        if (position <= MainActivity.messagesTabFallbackIndex) {  // Tabs selection
            // If no fragment carries the history tag, nothing is reloaded but the pager still
            // switches to the tab below.
            if (position == MainActivity.historyTabIndex) {  // The history tab gets fresh data loaded
                try {
                    HistoryFragment orderFragment = (HistoryFragment) activity.getSupportFragmentManager().findFragmentByTag(
                            MainActivity.tabManager.makeFragmentTag(MainActivity.historyTabIndex)
                    );
                    if (orderFragment != null) {
                        orderFragment.loadOrders();
                    }
                } catch (Exception exc) {
                    System.out.println(exc.toString());
                }
            } else if (position == MainActivity.mapTabIndex && MainActivity.appSettings.userType.equals("client")) {
                try {
                    MapFragment mapFragment = (MapFragment) activity.getSupportFragmentManager().findFragmentByTag(
                            MainActivity.tabManager.makeFragmentTag(MainActivity.mapTabIndex)
                    );
                    if (mapFragment != null) {
                        mapFragment.requestOrderTaxi();
                    }
                } catch (Exception exc) {
                    System.out.println(exc.toString());
                }
            } else if (position == MainActivity.messagesTabIndex) {  // The message tab gets fresh data loaded
                try {
                    ChatFragment historyFragment = (ChatFragment) activity.getSupportFragmentManager().findFragmentByTag(
                            MainActivity.tabManager.makeFragmentTag(MainActivity.messagesTabIndex)
                    );
                    if (historyFragment != null) {
                        historyFragment.loadMessages();
                    }
                    // The pager switch below then sets the same index again, since position equals
                    // messagesTabIndex here.
                    MainActivity.viewPager.setCurrentItem(MainActivity.messagesTabIndex, true);
                } catch (Exception exc) {
                    System.out.println(exc.toString());
                }
            }
            // The tab is switched after the branch-specific refresh; any exception in that refresh
            // is printed and the switch still happens.
            MainActivity.viewPager.setCurrentItem(position, true);
        } else if (MainActivity.appSettings.userType.equals("client")) {
            try {
                MapFragment mapFragment = (MapFragment) activity.getSupportFragmentManager().findFragmentByTag(
                        MainActivity.tabManager.makeFragmentTag(MainActivity.mapTabIndex)
                );
                if (mapFragment != null) {
                    mapFragment.stopTripEstimate();  // Estimating must halt for any drawer selection
                    mapFragment.updatePersonLocation();
                }
            } catch (Exception exc) {
                System.out.println(exc.toString());
            }
            // The offset picks the action; for example, if messagesTabFallbackIndex were 3,
            // position 5 gives offset 2 and starts the background refresh, while offsets outside 1
            // to 3 do nothing.
            switch (position - MainActivity.messagesTabFallbackIndex) {
                case 1:
                    activity.refreshDataInBackground();
                    break;
                case 2:
                    activity.startBackgroundRefresh();
                    break;
                // Starts a fresh estimate right after the stop above.
                case 3:
                    MapFragment mapFragment = (MapFragment) activity.getSupportFragmentManager().findFragmentByTag(
                            MainActivity.tabManager.makeFragmentTag(MainActivity.mapTabIndex)
                    );
                    if (mapFragment != null) {
                        mapFragment.startTripEstimate();
                    }
                    // Shows the map tab so the newly started estimate is visible.
                    MainActivity.viewPager.setCurrentItem(MainActivity.mapTabIndex, true);
            }
        }
        MainActivity.drawerLayout.closeDrawer(MainActivity.drawerPanel);
    }
}
