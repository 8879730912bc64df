package ro.rallatro.android.taxiexpert;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * Handle the click event for an address item.
 */
class AddressItemClickListener implements AdapterView.OnItemClickListener
{
  final LoadAddressesTask parent;

  AddressItemClickListener(LoadAddressesTask parent)
  {
    this.parent = parent;
  }

  @Override
  public void onItemClick(AdapterView<?> arg0, View view, int position,
      long id)
  {
    // Only a row whose root view has the id item_adresa reacts; a click on any other view does
    // nothing.
    switch (view.getId())
    {
      case R.id.item_adresa:
        // A fragment with no activity skips both the map update and the tab switch.
        if (parent.fragment.getActivity() != null)
        {
          // Get the map fragment
          FragmentManager fragmentManager = parent.fragment
              .getActivity().getSupportFragmentManager();
          MapFragment mapFragment = (MapFragment) fragmentManager
              .findFragmentByTag(
                  MainActivity.tabManager
                      .makeFragmentTag(MainActivity.mapTabIndex));
          if (mapFragment != null)
          {
            // Clear anything on the map (if a location was
            // shown on the map earlier, it's cleared now)
            if (mapFragment.mapView != null)
            {
              mapFragment.clearMapOverlays();
              mapFragment.mapView.invalidate();
            }

            // Extract street, number and details from this
            // item and show the address on the map
            String strada = (String) ((TextView) view
                .findViewById(R.id.strada)).getText();
            String numarStr = (String) ((TextView) view
                .findViewById(R.id.numar)).getText();
            // The number column must hold a plain integer within the short range, e.g. "12";
            // anything else makes parseShort throw NumberFormatException and the address
            // is not looked up on the map.
            try
            {
              short numar = Short.parseShort(numarStr);
              String detalii = (String) ((TextView) view
                  .findViewById(R.id.detalii)).getText();

              mapFragment.lookupAddress(strada, numar, detalii,
                  true);
            }
            catch (NumberFormatException e)
            {
              // No numeric house number, so there is nothing to look up
            }
          }

          // Go to the map tab
          MainActivity.viewPager.setCurrentItem(
              MainActivity.mapTabIndex, true);
        }
        break;
    }
  }
}
