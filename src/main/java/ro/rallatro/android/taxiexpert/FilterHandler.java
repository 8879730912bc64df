/*
 * Delayed-message callback for DelayAutoCompleteTextView: when a message arrives, it filters the
 * text carried in msg.obj, passing msg.arg1 along, or hides the loading indicator if the typed
 * text is still too short.
 */
package ro.rallatro.android.taxiexpert;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class FilterHandler extends Handler
{
    final DelayAutoCompleteTextView textView;

    FilterHandler( DelayAutoCompleteTextView v )
    {
        super();
        textView = v;
    }

    @Override
    public void handleMessage( Message msg )
    {
        // The length is checked when the message is handled, not when it was sent, so text
        // shortened during the delay is not filtered.
        if( textView.enoughToFilter() )
        {
            DelayAutoCompleteTextView.performDelayedFiltering( textView, (CharSequence) msg.obj, msg.arg1 );
        }
        else
        {
            // Hide the loading indicator if the length of query is less than the threshold
            if( textView.loadingIndicator != null )
            {
                textView.loadingIndicator.setVisibility( View.GONE );
            }
        }
    }
}
