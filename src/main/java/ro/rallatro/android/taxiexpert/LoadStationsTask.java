package ro.rallatro.android.taxiexpert;

import android.os.Handler;

/**
 * Background loader fired from {@link ListDialogClickListener} when the
 * "indicative în stații" entry is chosen. If the first fetch fails, drivers
 * get a new indicativ token and supervisors a new supervizor token before
 * fetching again; then {@link StationsDialogTask} runs on the UI thread to
 * render the dialog.
 */
class LoadStationsTask implements Runnable {
    final ListDialogClickListener owner;
    private final Handler handler;

    LoadStationsTask(ListDialogClickListener l, Handler handler) {
        owner = l;
        this.handler = handler;
    }

    @Override
    public void run() {
        // With no network nothing is posted, so the user sees neither a dialog nor a toast.
        if (DispatchClient.isNetworkAvailable(owner.owner.fragment.getActivity().getApplicationContext(), false)) {
            MainActivity.trackingPolicy.clearSession();
            // dialogData is cleared first so that a failed fetch shows as empty rather than as
            // stale data.
            owner.owner.fragment.dialogData = null;

            if (MainActivity.authToken != null) {
                owner.owner.fragment.dialogData = MainActivity.trackingPolicy.fetchStations(MainActivity.authToken, MainActivity.appSettings.userType);
            }
            // There is only one retry. Drivers and supervisors get a fresh token. Clients and any
            // other role retry with the unchanged token.
            if (owner.owner.fragment.dialogData == null) {
                if (MainActivity.appSettings.userType.equals("driver")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getIndicativToken();
                } else if (MainActivity.appSettings.userType.equals("supervizor")) {
                    MainActivity.authToken = MainActivity.trackingPolicy.getSupervizorToken();
                }
                owner.owner.fragment.dialogData = MainActivity.trackingPolicy.fetchStations(MainActivity.authToken, MainActivity.appSettings.userType);
            }
            handler.post(new StationsDialogTask(this));
        }
    }

}
