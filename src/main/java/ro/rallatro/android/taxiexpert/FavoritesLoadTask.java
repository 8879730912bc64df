/*
 * Runs off the UI thread to fetch the user's favorite vehicles and favorite drivers into the
 * activity, then posts FavoritesDialogTask to the handler to display them. It first tries the
 * stored token. If either list comes back null, it gets a new token for the current user type and
 * fetches both lists again. When the network is unavailable, nothing is fetched or posted, so no
 * dialog or message appears.
 */
package ro.rallatro.android.taxiexpert;

import android.os.Handler;

class FavoritesLoadTask implements Runnable {

    final MainActivity activity;
    private final Handler handler;

    FavoritesLoadTask(MainActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (DispatchClient.isNetworkAvailable(this.activity.getApplicationContext(), false)) {
            // The session is cleared before every fetch, so each run starts its requests from a
            // fresh session state.
            MainActivity.trackingPolicy.clearSession();
            if (MainActivity.authToken != null) {
                this.activity.altSkin = MainActivity.trackingPolicy.fetchFavoriteIndicatives(MainActivity.authToken, MainActivity.appSettings.phone);
                this.activity.mainSkin = MainActivity.trackingPolicy.fetchFavoriteDrivers(MainActivity.authToken, MainActivity.appSettings.phone);
            }
            // When either list is missing, a token is fetched for the user type and both lists
            // are fetched again.
            if (this.activity.altSkin == null || this.activity.mainSkin == null) {
                // A user type other than the three listed keeps the current token, and the second
                // fetch reuses it.
                if (MainActivity.appSettings.userType.equals("client")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
                } else if (MainActivity.appSettings.userType.equals("driver")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getIndicativToken();
                } else if (MainActivity.appSettings.userType.equals("supervizor")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
                }
                this.activity.altSkin = MainActivity.trackingPolicy.fetchFavoriteIndicatives(MainActivity.authToken, MainActivity.appSettings.phone);
                this.activity.mainSkin = MainActivity.trackingPolicy.fetchFavoriteDrivers(MainActivity.authToken, MainActivity.appSettings.phone);
            }
            // The dialog task touches views, so it is posted to the handler rather than run on
            // this worker thread.
            this.handler.post(new FavoritesDialogTask(this));
        }
    }
}
