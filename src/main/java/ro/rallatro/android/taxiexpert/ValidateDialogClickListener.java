/*
 * Positive-button handler of the station validation dialog. It asks the map tab's fragment to
 * remove the order for the stored station name and list position, then closes the dialog.
 */
package ro.rallatro.android.taxiexpert;

import android.content.DialogInterface;

class ValidateDialogClickListener implements DialogInterface.OnClickListener{
	final StationLongClickListener parent;
    private final String statie;
    private final int position;

    ValidateDialogClickListener(StationLongClickListener parent, final String statie, final int position) {
		this.parent = parent;
        this.statie = statie;
        this.position = position;
    }
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        MainActivity act = (MainActivity)parent.task.owner.getActivity();
        // A detached fragment or a missing map tab skips the removal, but the dialog is still
        // dismissed.
        if (act != null) {
            MapFragment mapF = (MapFragment) act.getSupportFragmentManager().findFragmentByTag(MainActivity.tabManager.makeFragmentTag(MainActivity.mapTabIndex));
            if (mapF != null) {
                mapF.removeOrder(statie, position);
            }
        }
        dialog.dismiss();
    }
}
