package ro.rallatro.android.taxiexpert;

import android.os.Handler;

/**
 * Background loader fired from {@link ListDialogClickListener} when the
 * "comenzi în curs de onorare" entry is chosen. Fetches the orders, getting
 * a new role-dependent token if the first fetch fails, and posts
 * {@link OrdersDialogTask} onto the supplied UI-thread handler.
 */
class LoadOrdersTask implements Runnable {
    final ListDialogClickListener owner;
    private final Handler handler;

    LoadOrdersTask(ListDialogClickListener l, Handler handler) {
        owner = l;
        this.handler = handler;
    }

    @Override
    public void run() {
        // With no network nothing is posted, so the user sees neither a dialog nor a toast.
        if (DispatchClient.isNetworkAvailable(owner.owner.fragment.getActivity().getApplicationContext(), false)) {
            MainActivity.trackingPolicy.clearSession();
            // dialogData is cleared first so that a failed fetch shows as empty rather than as the
            // previous dialog's data.
            owner.owner.fragment.dialogData = null;

            if (MainActivity.authToken != null) {
                owner.owner.fragment.dialogData = MainActivity.trackingPolicy.fetchTakenCallsJson(MainActivity.authToken, MainActivity.appSettings.userType);
            }
            // There is only one retry. The token is replaced according to the role and the fetch
            // repeated. Any role other than these three retries with the unchanged token.
            if (owner.owner.fragment.dialogData == null) {
                if (MainActivity.appSettings.userType.equals("client")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getSessionToken();
                } else if (MainActivity.appSettings.userType.equals("driver")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getIndicativToken();
                } else if (MainActivity.appSettings.userType.equals("supervizor")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
                }
                owner.owner.fragment.dialogData = MainActivity.trackingPolicy.fetchTakenCallsJson(MainActivity.authToken, MainActivity.appSettings.userType);
            }
            handler.post(new OrdersDialogTask(this));
        }
    }

}
