package ro.rallatro.android.taxiexpert;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the street field of the address details screen: a typed street drops the street picked
 * from the list, so saving asks for a pick again.
 */
class StreetSuggestionWatcher implements TextWatcher
{
  final AddressDetailsFragment fragment;

  StreetSuggestionWatcher(AddressDetailsFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
    fragment.selectedStreetName = null;
  }

  @Override
  public void afterTextChanged(Editable s)
  {
  }
}
