/*
 * Closes the rating dialog when its negative button is pressed; nothing is sent.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

class CancelRatingListener implements DialogInterface.OnClickListener
{
    final RatingTask host;

    CancelRatingListener (RatingTask ratingTask)
    {
        host = ratingTask;
    }

    @Override
    public void onClick (DialogInterface dialog, int arg1)
    {
        dialog.dismiss();
    }
}
