/*
 * Clears the street autocomplete field of AddressDetailsFragment when the clear button is tapped.
 * Setting empty text also fires any text watchers attached to that field.
 */
package ro.rallatro.android.taxiexpert;

import android.view.View;
import android.widget.AutoCompleteTextView;

class ClearStreetClickListener implements View.OnClickListener
{
  final AddressDetailsFragment fragment;

  ClearStreetClickListener(AddressDetailsFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v)
  {
    AutoCompleteTextView textView = (AutoCompleteTextView) fragment
        .findView(R.id.adresa_strada);
    textView.setText("");
  }
}
