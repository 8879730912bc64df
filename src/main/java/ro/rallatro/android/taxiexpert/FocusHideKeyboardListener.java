/*
 * Focus listener that asks the map fragment to hide the soft keyboard for a view when it loses
 * focus; gaining focus is ignored.
 */
package ro.rallatro.android.taxiexpert;

import android.view.View;

class FocusHideKeyboardListener implements View.OnFocusChangeListener {

    final MapFragment fragment;

    FocusHideKeyboardListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            fragment.hideKeyboard(v);
        }
    }
}
