/*
 * Holds one phone number with its network label and a back link to the owning store.
 */
package ro.rallatro.android.taxiexpert;

public class PhoneEntry {
	/** Link back to the parent collection. **/
	final DispatcherStore owner;
	String network;
	String number;

	PhoneEntry(DispatcherStore storeBackLink, String networkType, String phoneNumber) {
		this.owner = storeBackLink;
		this.network = networkType;
		this.number = phoneNumber;
	}
}
