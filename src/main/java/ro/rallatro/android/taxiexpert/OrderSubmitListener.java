/*
 * Sends an order once the user confirms. It splits its coords string into a country part and a
 * short index, starts an OrderRouteTask with the fragment, station id, address and the chosen
 * names entry parsed as an integer, and then closes the dialog.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

class OrderSubmitListener implements DialogInterface.OnClickListener {
    final OrderConfirmListener owner;
    private final String coords;
    private final int stationId;
    private final String address;
    private final String[] names;
    private final int index;

    OrderSubmitListener(OrderConfirmListener orderConfirmListener,
                        String coords, int stationId, String address, String[] names, int index) {
        this.owner = orderConfirmListener;
        this.coords = coords;
        this.stationId = stationId;
        this.address = address;
        this.names = names;
        this.index = index;
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(DialogInterface dialog, int which) {
        String[] ce = coords.split(",");
        // Exactly one comma is required. For example, "RO, 12" gives country "RO" and index 12,
        // while any other shape sends nothing.
        if (ce.length == 2) {
            String country = ce[0];
            try {
                Short ix = Short.parseShort(ce[1].trim());
                // From Honeycomb on, the task runs on the thread pool so it does not queue behind
                // other tasks on the default serial executor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new OrderRouteTask(owner.mapFragment, stationId, country, ix, address, Integer.parseInt(names[index]))
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new OrderRouteTask(owner.mapFragment, stationId, country, ix, address, Integer.parseInt(names[index]))
                            .execute();
                }
            } catch (Exception es) {
                System.out.println(es.toString());
            }
        }
        dialog.dismiss();
    }
}
