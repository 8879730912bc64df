/*
 * Debounces autocomplete filtering. Each filter request shows the optional progress bar and posts
 * the typed text to a handler after a delay, replacing any request still pending. The indicator is
 * hidden once filtering completes. The static helper lets code outside the instance run the base
 * filtering through the private superPerformFiltering.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

public class DelayAutoCompleteTextView extends AutoCompleteTextView {

    /**
     * Delay in milliseconds before filtering runs, unless it is changed through
     * setAutoCompleteDelay.
     */
    private static final int defaultDelay = 750;
    private static final int filterMessage = 100;
    ProgressBar loadingIndicator;
    @SuppressLint("HandlerLeak")
    private final Handler handler = new FilterHandler(this);
    private int delay = defaultDelay;

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Runs the real filtering of the given view without any delay.
    static void performDelayedFiltering(DelayAutoCompleteTextView view, CharSequence text, int keyCode) {
        view.superPerformFiltering(text, keyCode);
    }

    @Override
    public void onFilterComplete(int count) {
        if (loadingIndicator != null)
            loadingIndicator.setVisibility(GONE);
        super.onFilterComplete(count);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (loadingIndicator != null)
            loadingIndicator.setVisibility(VISIBLE);
        // Removing the pending message means only the last text typed within the window gets
        // filtered. For example, three keystrokes 200 ms apart with the 750 ms default trigger one
        // filter run, 750 ms after the third. Only the text goes into the message; keyCode is not
        // carried along.
        handler.removeMessages(filterMessage);
        handler.sendMessageDelayed(handler.obtainMessage(filterMessage, text), delay);
    }

    public void setAutoCompleteDelay(int value) {
        this.delay = value;
    }

    public void setLoadingIndicator(ProgressBar pb) {
        this.loadingIndicator = pb;
    }

    /**
     * This exposes the base filtering to the static performDelayedFiltering, which cannot call
     * super on another instance.
     */
    private void superPerformFiltering(CharSequence text, int keyCode) {
        super.performFiltering(text, keyCode);
    }
}
