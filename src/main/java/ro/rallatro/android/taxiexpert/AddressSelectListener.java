package ro.rallatro.android.taxiexpert;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

/**
 * Fills the form from the picked suggestion: the detail text, the street label, the street field
 * and the new-detail field.
 */
class AddressSelectListener implements AdapterView.OnItemClickListener
{
  final AddressDetailsFragment fragment;
  private final DelayAutoCompleteTextView addressView;

  AddressSelectListener(AddressDetailsFragment fragment,
      DelayAutoCompleteTextView addressView)
  {
    this.fragment = fragment;
    this.addressView = addressView;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view,
      int position, long id)
  {
    // Get details from the selected list item
    ContactInfo item = (ContactInfo) adapterView
        .getItemAtPosition(position);

    // Fill in the existing street and details
    fragment.ignoreTextChange = false;
    // ignoreTextChange is set to false first, so the afterTextChanged caused here flips it back to
    // true without normalising the chosen text. The selection fields are set only after this
    // setText, because the watcher's onTextChanged clears them.
    addressView.setText(item.label);

    // Copy the selected detail string
    fragment.selectedDetail = item.label;
    fragment.selectedStreet = item.name;

    // Update the current street label
    TextView label = (TextView) fragment.findView(R.id.label_strada);
    label.setText(String.format("Stradă curentă (%s)",
        fragment.selectedStreet));

    // Also update the street name
    AutoCompleteTextView streetView = (AutoCompleteTextView) fragment
        .findView(R.id.adresa_strada);
    streetView.setText(item.name);
    // Starts equal to the picked street; saving compares the two to tell whether the street
    // changed.
    fragment.selectedStreetName = fragment.selectedStreet;

    // Update the label showing the new detail
    label = (TextView) fragment.findView(R.id.adresa_detalii_noi);
    label.setText(fragment.selectedDetail);
  }
}
