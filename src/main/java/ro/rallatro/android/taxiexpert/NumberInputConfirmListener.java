/*
 * Dialog confirm handler that parses the captured Place's id as an integer, asks the fragment to
 * delete the POI with that id, and then dismisses the dialog.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

class NumberInputConfirmListener implements DialogInterface.OnClickListener {

    private final Place input;
    final MapFragment fragment;

    NumberInputConfirmListener(MapFragment parent, Place place) {
        fragment = parent;
        input = place;
    }

    @Override
    public void onClick(DialogInterface dialog, int arg1) {
        Place currentSelection = input;
        try {
            // A null or non-numeric id, such as "abc", throws NumberFormatException and quietly
            // skips the delete, but the dialog still closes.
            Integer serverId = Integer.parseInt(currentSelection.getId());
            fragment.deletePoi(serverId);
        } catch (NumberFormatException ignore) { }

        dialog.dismiss();
    }
}
