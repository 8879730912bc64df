/*
 * Checks the address-change form of AddressDetailsFragment before sending it. The checks run in a
 * fixed order: a usable contact phone in settings, a detail or street picked from the suggestions,
 * a street name, a non-empty new detail value, and a real change. The first check that fails shows
 * a long toast and stops. saveDetails starts the update only when every check passes.
 */
package ro.rallatro.android.taxiexpert;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

class ModifyDetailsClickListener implements View.OnClickListener
{
  final AddressDetailsFragment fragment;

  ModifyDetailsClickListener(AddressDetailsFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v)
  {
    // If the app doesn't have a valid phone number,
    // just warn the user that it can't submit unless a phone number
    // is specified in the settings
    if ((TextUtils.isEmpty(MainActivity.appSettings.phone) == true)
        || (MainActivity.appSettings.phone.equals("0000000000") == true)
        || (MainActivity.appSettings
            .isValidPhone(MainActivity.appSettings.phone) == false))
    {
      Toast
          .makeText(
              fragment.getActivity(),
              "Introduceți în setările aplicației numărul de telefon de contact și apoi reveniți",
              Toast.LENGTH_LONG).show();
    }
    else
    {
      // Get the selected values
      if ((TextUtils.isEmpty(fragment.selectedDetail) == true)
          && (TextUtils.isEmpty(fragment.selectedStreet) == true))
      {
        Toast
            .makeText(
                fragment.getActivity(),
                "Introduceți detaliile pe care doriți să le modificați și apoi alegeți din listă una dintre valorile afișate",
                Toast.LENGTH_LONG).show();
      }
      else if (TextUtils.isEmpty(fragment.selectedStreetName) == true)
      {
        Toast
            .makeText(
                fragment.getActivity(),
                "Introduceți strada și apoi alegeți din listă una dintre valorile afișate",
                Toast.LENGTH_LONG).show();
      }
      else
      {
        // Make sure we have a new value for the details
        String details = fragment
            .getEditText(R.id.adresa_detalii_noi);
        if (TextUtils.isEmpty(details) == true)
        {
          Toast.makeText(fragment.getActivity(),
              "Introduceți noua valoare pentru detalii",
              Toast.LENGTH_LONG).show();
        }
        else if ((fragment.selectedDetail.equals(details) == true)
            && (fragment.selectedStreet
                .equals(fragment.selectedStreetName) == true))
        {
          Toast
              .makeText(
                  fragment.getActivity(),
                  "Noua valoare pentru stradă și detalii este identică cu valoarea selectată inițial",
                  Toast.LENGTH_LONG).show();
        }
        else
        {
          // Send the update
          fragment.saveDetails(fragment.selectedStreet,
              fragment.selectedDetail,
              fragment.selectedStreetName, details);
        }
      }
    }
  }
}
