/*
 * Handles "Trimite" in the rating dialog. It reads the star rating and the comment from the dialog
 * body and, when both are filled, hands them with the task's vehicleId, comment, target and
 * indicator to the activity's sendFavoriteUpdate.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

class SubmitRatingListener implements DialogInterface.OnClickListener
{
    private final View view;
    final RatingTask host;

    SubmitRatingListener (RatingTask ratingTask, View contentView)
    {
        host = ratingTask;
        view = contentView;
    }

    @Override
    public void onClick (DialogInterface dialog, int arg1)
    {
        float rating1 = ((RatingBar) view.findViewById (R.id.rating)).getRating();
        String text = ((TextView) view.findViewById (R.id.feedback)).getText().toString();
        // A rating of 0 or empty text counts as incomplete; the user then gets a reminder and the
        // dialog still closes.
        if (rating1 != 0.0f && !TextUtils.isEmpty (text))
        {
            // A false return is reported as another request still waiting for the server.
            if (host.activity.sendFavoriteUpdate (host.vehicleId, host.comment, host.target, host.indicator, rating1, text))
            {
                dialog.dismiss();
            }
            else
            {
                Toast.makeText (host.activity, "O altă cerere așteaptă răspuns de la server", Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            // For targets other than 1 or 2 no reminder is shown.
            if (host.target == 1)
            {
                Toast.makeText (host.activity, "Pentru îmbunătățirea serviciilor oferite clienților noștri vă rugăm să introduceți mai întâi o notă și opinia dumneavoastră referitoare la mașina cu care ați călătorit", Toast.LENGTH_LONG).show();
            }
            else if (host.target == 2)
            {
                Toast.makeText (host.activity, "Pentru îmbunătățirea serviciilor oferite clienților noștri vă rugăm să introduceți mai întâi o notă și opinia dumneavoastră referitoare la șoferul de taxi care v-a condus la destinație", Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
        }
    }
}
