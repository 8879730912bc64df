/*
 * Sends a remove-user-from-group request on a background thread and posts the outcome to the UI
 * thread through its Handler. It follows the same shape as the add request. It checks the network,
 * calls the server with the shared static token, and retries once after fetching a fresh token
 * chosen by user type. It then posts a RemoveUserResultRunnable carrying the result and the row
 * position. The static MainActivity.authToken can be replaced here, which affects every later
 * request that reads it.
 */
package ro.rallatro.android.taxiexpert;

import android.os.Handler;

import java.util.ArrayList;

class RemoveUserRunnable implements Runnable {
    final UserItemLongClickListener listener;
    private final int groupId;
    private final String user;
    private final Handler handler;
    private final ArrayList items;
    private final int position;
    private final ColorFadeListView listView;

    RemoveUserRunnable(UserItemLongClickListener listener, int groupId, String user, Handler handler, ArrayList items, int position, ColorFadeListView colorFadeListView) {
        this.listener = listener;
        this.groupId = groupId;
        this.user = user;
        this.handler = handler;
        this.items = items;
        this.position = position;
        this.listView = colorFadeListView;
    }

    public void run() {
        // Remains null when offline, which the result runnable reports as a failure.
        Integer result = null;
        if (DispatchClient.isNetworkAvailable(this.listener.task.fragment.getActivity().getApplicationContext(), true)) {
            // With no token yet, the first attempt is skipped and only the refresh-and-retry runs.
            if (MainActivity.authToken != null) {
                result = MainActivity.trackingPolicy.removeUserFromGroup(MainActivity.authToken, MainActivity.appSettings.userType, this.groupId, this.user);
            }
            // Refresh the session token for the current user type and retry once
            if (result == null) {
                // User types other than these three keep the current token for the retry.
                if (MainActivity.appSettings.userType.equals("client")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
                } else if (MainActivity.appSettings.userType.equals("driver")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getIndicativToken();
                } else if (MainActivity.appSettings.userType.equals("supervizor")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
                }
                result = MainActivity.trackingPolicy.removeUserFromGroup(MainActivity.authToken, MainActivity.appSettings.userType, this.groupId, this.user);
            }
        }
        // Always posts, even with a null result, so the UI gets a toast on every outcome.
        this.handler.post(new RemoveUserResultRunnable(this, result, this.items, this.position, this.listView));
    }
}
