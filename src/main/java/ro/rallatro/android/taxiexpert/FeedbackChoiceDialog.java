/*
 * Builds and shows the ride feedback dialog, offering the driver option, the taxi option or both,
 * depending on rating counts read from the order task's fleetInfo. A tap goes to
 * FeedbackOptionListener, which gets the same labels and counts. DialogItemAdapter2 draws the rows
 * in the app font.
 */
package ro.rallatro.android.taxiexpert;

import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;

import java.util.Iterator;

class FeedbackChoiceDialog implements FeedbackAction
{
    final TaxiOrderTask host;

    FeedbackChoiceDialog (TaxiOrderTask taxiOrderTask)
    {
        host = taxiOrderTask;
    }// end constructor FeedbackChoiceDialog

    @Override
    public void show()
    {
        int taxiRatings;
        int driverRatings;
        String[] items;
        Iterator<Driver> iTaxi;
        Iterator<UserProfile> iDriver;

        // Both counts default to 0, so a missing or empty fleetInfo ends in the driver-only list.
        driverRatings = 0;
        taxiRatings = 0;
        if (host.fleetInfo != null && host.fleetInfo.vehicles.size() > 0)
        {
            // Only the first vehicle and the first driver in each map's iteration order are read.
            iTaxi = host.fleetInfo.vehicles.values().iterator();
            if (iTaxi.hasNext())
            {
                taxiRatings = iTaxi.next().count;
            }
            iDriver = host.fleetInfo.drivers.values().iterator();
            if (iDriver.hasNext())
            {
                driverRatings = iDriver.next().ratingCount;
            }
        }

        // Example: taxi count 3 and driver count 0 give only the taxi option; both at 0 still give
        // the driver option.
        if (taxiRatings > 0 && driverRatings > 0)
        {
            items = new String[]{"Caracterizare șofer", "Caracterizare mașină de taxi"};
        }// end if (taxiRatings>0 && driverRatings>0)
        else if (taxiRatings > 0)
        {
            items = new String[]{"Caracterizare mașină de taxi"};
        }// end else if (taxiRatings>0)
        else
        {
            items = new String[]{"Caracterizare șofer"};
        }// end else (taxiRatings<=0)

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder (host.activity);
        dialogBuilder.setTitle ("Feedback cursă");
        ListAdapter items2 = new DialogItemAdapter2 (this, host.activity, R.layout.dialog_list_item, items);
        dialogBuilder.setAdapter (items2, new FeedbackOptionListener (this, items, taxiRatings, driverRatings));
        android.support.v7.app.AlertDialog ratingDialog = dialogBuilder.create();
        ratingDialog.setCancelable (true);
        ratingDialog.setCanceledOnTouchOutside (true);
        ratingDialog.show();
        MainActivity.applyDialogStyle (host.activity, ratingDialog);
    }// end show
}
