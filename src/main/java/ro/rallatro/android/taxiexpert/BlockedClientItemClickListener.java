/*
 * Handles a tap on a blocked-client row. It reads the row's phone number from the row map and
 * opens a two-item action dialog, and ClientActionClickListener carries out the chosen action.
 * Both the dialog's list rows and its window get the app font through FontHelper.
 */
package ro.rallatro.android.taxiexpert;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.HashMap;

class BlockedClientItemClickListener implements
    AdapterView.OnItemClickListener
{
  final LoadBlockedClientsTask loader;

  BlockedClientItemClickListener(LoadBlockedClientsTask loader)
  {
    this.loader = loader;
  }

  @Override
  public void onItemClick(AdapterView<?> arg0, View view, int position,
      long id)
  {
    switch (view.getId())
    {
      // Only taps on item_client_blocat views are handled; any other id falls through and nothing
      // happens.
      case R.id.item_client_blocat:
        HashMap<String, String> map = (HashMap<String, String>) arg0
            .getItemAtPosition(position);
        // The row map must hold KEY_PHONE; if the key is missing, get returns null and toString
        // throws.
        String phone = map.get(BlockedClientsFragment.KEY_PHONE)
            .toString();

        // Show a dialog with the actions available for this client
        String[] actions = new String[] { "Apelează telefonic clientul",
            "Deblochează clientul" };
        // The order of the actions matters, because ClientActionClickListener maps index 0 to
        // calling and index 1 to unblocking.
        ArrayAdapter<String> arrayAdapter = new DialogListAdapter(
            this, loader.fragment.getActivity(),
            R.layout.dialog_list_item, actions);
        AlertDialog.Builder builder = new AlertDialog.Builder(loader.fragment
            .getActivity());
        builder.setAdapter(arrayAdapter, new ClientActionClickListener(
            this, phone));

        // Show the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
        // The font is applied after show(), once the dialog's window views have been built.
        FontHelper.applyFont(loader.fragment.getActivity()
            .getApplicationContext(), dialog.getWindow()
            .getDecorView());
        break;
    }
  }
}
