package ro.rallatro.android.taxiexpert;

/**
 * Single-method contract for something that can present itself to the user, implemented by
 * FeedbackChoiceDialog.
 */
public interface FeedbackAction
{

    void show();
}
