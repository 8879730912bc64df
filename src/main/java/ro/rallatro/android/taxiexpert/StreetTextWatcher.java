/*
 * Watches the details field of AddressDetailsFragment. Every edit drops the previous suggestion
 * pick and resets the street label, the street field and the new-details field, and typed text is
 * then stripped of spaces and punctuation.
 */
package ro.rallatro.android.taxiexpert;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

class StreetTextWatcher implements TextWatcher
{
  final AddressDetailsFragment fragment;

  StreetTextWatcher(AddressDetailsFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void afterTextChanged(Editable s)
  {
    // Replacing the text below calls afterTextChanged again; the flag
    // makes that nested call only reset the flag
    if (fragment.ignoreTextChange == true)
    {
      fragment.ignoreTextChange = false;

      // Remove any spaces or special characters
      s.replace(0, s.toString().length(), s.toString()
          .trim().replaceAll("[-().,;?*!|\\/ ]+", ""));
    }
    else
    {
      fragment.ignoreTextChange = true;
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start,
      int count, int after)
  {
  }

  @Override
  public void onTextChanged(CharSequence s, int start,
      int before, int count)
  {
    // Clear any previous selection
    fragment.selectedDetail = null;
    // This runs before AddressSelectListener stores its pick, so a tapped suggestion survives the
    // text change it causes.
    fragment.selectedStreet = null;
    TextView label = (TextView) fragment.findView(R.id.label_strada);
    label.setText("Stradă");
    AutoCompleteTextView textView = (AutoCompleteTextView) fragment
        .findView(R.id.adresa_strada);
    textView.setText("");
    label = (TextView) fragment.findView(R.id.adresa_detalii_noi);
    label.setText("");
  }
}
