/*
 * Registered by PhonesFragment as the dispatcher list's context-menu listener; onCreateContextMenu
 * adds no entries to the menu.
 */
package ro.rallatro.android.taxiexpert;

import android.view.ContextMenu;
import android.view.View;

class DispatcherContextMenuListener implements View.OnCreateContextMenuListener {

	final PhonesFragment owner;

	DispatcherContextMenuListener(PhonesFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
	}

}
