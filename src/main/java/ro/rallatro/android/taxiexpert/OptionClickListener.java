/*
 * Carries out the option a user picks in the history options dialog. The dialog position is mapped
 * through the action code array built by HistoryItemClickListener, and that code selects the work.
 * The choices are opening MainActivity with extras for pickup history or feedback, dialling the
 * client, refilling the manual order form, or showing the address on the map. The rest ask the
 * history fragment to block, message or hide. Order fields are captured from the tapped row at
 * construction.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

class OptionClickListener implements DialogInterface.OnClickListener {
	/**
	 * Parallel to the dialog's labels, so actions[which] is the code of the chosen label.
	 */
	private final int[] actions;
	final HistoryItemClickListener itemClick;
	private final Integer orderId;
	private final String dateTime;
	private final String phone;
	private final String address;
	private final String area;
	private final String details;
	private final Integer favoriteId;
	private final Integer favoriteBId;
	
	OptionClickListener(HistoryItemClickListener itemClick, int[] actions, Integer orderId, String dateTime,
			String phone, String address, String area, String details, Integer favoriteId, Integer favoriteBId) {
		this.itemClick = itemClick;
		this.actions = actions;
		this.orderId = orderId;
		this.dateTime = dateTime;
		this.phone = phone;
		this.address = address;
		this.area = area;
		this.details = details;
		this.favoriteId = favoriteId;
		this.favoriteBId = favoriteBId;
	}
	@Override
	@SuppressLint("InflateParams")
	public void onClick(DialogInterface dialog, int which) {
		switch(actions[which]) {
		case 0:
			Intent i = new Intent(itemClick.task.owner.getActivity(), MainActivity.class);
			// The tip extra tells MainActivity which screen to show; SINGLE_TOP with
			// REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new
			// one.
			i.putExtra("tip", "istoricPreluareApel");
			i.putExtra("id", orderId);
			i.putExtra("dataOra", dateTime);
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			itemClick.task.owner.startActivity(i);
			break;
		case 1:
			String uri = "tel:" + phone;
			// An empty phone or one containing * is not dialled, and the choice then does nothing.
			if(!TextUtils.isEmpty(phone) && phone.indexOf("*") == -1) {
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
				itemClick.task.owner.startActivity(callIntent);
			}
			break;
		case 2:
			// The address is built as "street, Nr. number", so a two-part split yields both parts:
			// "Main, Nr. 12" gives "Main" and 12. An empty address splits into one part and is
			// ignored.
			String[] addressStr = address.split(", Nr. ");
			if(addressStr.length == 2 && itemClick.task.owner.getActivity() != null) {
				ManualOrderFragment manualFragment = (ManualOrderFragment)itemClick.task.owner
						.getActivity().getSupportFragmentManager().findFragmentByTag(
								MainActivity.tabManager.makeFragmentTag(MainActivity.manualOrderTabIndex));
				if(manualFragment != null) {
					manualFragment.fillForm(addressStr[0], Short.parseShort(addressStr[1]), area, details);
					// The app switches to the manual order tab only after the form has been
					// filled.
					MainActivity.viewPager.setCurrentItem(MainActivity.manualOrderTabIndex, true);
				}
			}
			break;
		case 3:
			addressStr = address.split(", Nr. ");
			if(addressStr.length == 2 && itemClick.task.owner.getActivity() != null) {
				MapFragment mapFragment = (MapFragment)itemClick.task.owner.getActivity()
						.getSupportFragmentManager().findFragmentByTag(
								MainActivity.tabManager.makeFragmentTag(MainActivity.mapTabIndex));
				if(mapFragment != null) {
					// Old overlays are cleared before the lookup so that only the new address is
					// marked.
					if(mapFragment.mapView != null) {
						mapFragment.clearMapOverlays();
						mapFragment.mapView.invalidate();
					}
					mapFragment.lookupAddress(addressStr[0],
							Short.valueOf(Short.parseShort(addressStr[1])), area, true);
					MainActivity.viewPager.setCurrentItem(MainActivity.mapTabIndex, true);
				}
			}
			break;
		case 4:
		case 5:
			i = new Intent(itemClick.task.owner.getActivity(), MainActivity.class);
			i.putExtra("tip", "feedbackComanda");
			i.putExtra("id", orderId);
			i.putExtra("telefon", phone);
			// Code 4 rates the car with favoriteId and tipFavorit 1; code 5 rates the driver with
			// favoriteBId and tipFavorit 2.
			if(actions[which] == 4) {
				i.putExtra("tipFavorit", 1);
				i.putExtra("favorit", favoriteId);
			} else {
				i.putExtra("tipFavorit", 2);
				i.putExtra("favorit", favoriteBId);
			}
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			itemClick.task.owner.startActivity(i);
			break;
		case 6:
			itemClick.task.owner.showBlockDialog(phone);
			break;
		case 7:
			if(!TextUtils.isEmpty(phone) && phone.indexOf("*") == -1) {
				itemClick.task.owner.showMessageDialog(phone, "client");
			}
			break;
		case 8:
			// The driver is addressed by the car indicativ held in favoriteId, which is 0 when the
			// row recorded none.
			itemClick.task.owner.showMessageDialog(Integer.toString(favoriteId), "driver");
			break;
		case 9:
			itemClick.task.owner.confirmHide(orderId, (short)1);
			break;
		}
	}
}
