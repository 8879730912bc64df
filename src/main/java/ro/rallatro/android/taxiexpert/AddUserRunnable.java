/*
 * Sends an add-user-to-group request on a background thread and hands the result back through a
 * Handler. It checks the network, calls the server with the shared static auth token, and retries
 * once after fetching a fresh token for the current user type. The result, null on any failure or
 * when offline, is always posted as an AddUserResultRunnable. MainActivity.authToken is static
 * state that this runnable may overwrite, and other tasks read and refresh the same token.
 */
package ro.rallatro.android.taxiexpert;

import android.os.Handler;

import java.util.ArrayList;

class AddUserRunnable implements Runnable {
    final AddUserClickListener listener;
    private final int groupId;
    private final String user;
    private final short indicativeFlag;
    private final Handler handler;
    private final ArrayList items;
    private final ColorFadeListView listView;

    AddUserRunnable(AddUserClickListener listener, int groupId, String user, short indicativeFlag, Handler handler, ArrayList items, ColorFadeListView colorFadeListView) {
        this.listener = listener;
        this.groupId = groupId;
        this.user = user;
        this.indicativeFlag = indicativeFlag;
        this.handler = handler;
        this.items = items;
        this.listView = colorFadeListView;
    }

    public void run() {
        // Stays null when the network is down, so the result runnable shows its failure toast.
        Integer result = null;
        if (DispatchClient.isNetworkAvailable(this.listener.task.fragment.getActivity().getApplicationContext(), true)) {
            // Without a token the first attempt is skipped and the code goes straight to the
            // refresh-and-retry step.
            if (MainActivity.authToken != null) {
                result = MainActivity.trackingPolicy.addUserToGroup(MainActivity.authToken, MainActivity.appSettings.userType, this.groupId, this.user, this.indicativeFlag);
            }
            // Refresh the session token for the current user type and retry once
            if (result == null) {
                // For any user type other than these three, the token is left unchanged and the
                // retry reuses it.
                if (MainActivity.appSettings.userType.equals("client")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
                } else if (MainActivity.appSettings.userType.equals("driver")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getIndicativToken();
                } else if (MainActivity.appSettings.userType.equals("supervizor")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
                }
                // The retry's result is final. A second null is passed on as a failure.
                result = MainActivity.trackingPolicy.addUserToGroup(MainActivity.authToken, MainActivity.appSettings.userType, this.groupId, this.user, this.indicativeFlag);
            }
        }
        // The result is posted instead of applied here because the result runnable shows toasts
        // and changes adapter data, which must happen on the UI thread.
        this.handler.post(new AddUserResultRunnable(this, result, this.indicativeFlag, this.user, this.items, this.listView));
    }
}
