/*
 * Passes the option picked in the feedback choice dialog to the activity's sendFeedback. It sends
 * the order id, the pickup address, kind 1 for the taxi or 2 for the driver, and the matching
 * rating count.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

class FeedbackOptionListener implements DialogInterface.OnClickListener
{
    final FeedbackChoiceDialog host;
    private final String[] options;
    private final int taxiVotes;
    private final int driverVotes;

    FeedbackOptionListener (FeedbackChoiceDialog feedbackChoiceDialog, String[] items,
                            int votes1, int votes2)
    {
        host = feedbackChoiceDialog;
        options = items;
        taxiVotes = votes1;
        driverVotes = votes2;
    }// end constructor FeedbackOptionListener

    @Override
    public void onClick (DialogInterface dialog, int which)
    {
        // Matches by label rather than position because the list holds one or two entries. Any
        // label but the taxi one counts as the driver option, so the strings must stay identical
        // to those in FeedbackChoiceDialog.
        if (options[which].equals ("Caracterizare mașină de taxi"))
        {
            host.host.activity.sendFeedback (host.host.orderId, host.host.pickupAddress, 1, taxiVotes);
        }// end if (options[which].equals("Caracterizare mașină de taxi"))
        else
        {
            host.host.activity.sendFeedback (host.host.orderId, host.host.pickupAddress, 2, driverVotes);
        }// end else (options[which].equals("Caracterizare șofer"))
    }// end onClick
}
