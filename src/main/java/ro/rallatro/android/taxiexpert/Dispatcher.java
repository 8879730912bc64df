package ro.rallatro.android.taxiexpert;

import java.util.ArrayList;

/**
 * A single dispatcher record. The tariffs and phones lists are created once in the constructor and
 * are only cleared afterwards, so references to them stay valid.
 */
public class Dispatcher {
	// Date generale
	String dispatcherId;
	String country;
	String city;
	String name;
	String headquarters;
	String website;
	String routingUrl;
	String server;
	int port;
	ArrayList<TariffPeriod> tariffs;
	ArrayList<PhoneEntry> phones;
	String connectionType;
	String connectionPath;
	String connectionUrl;
	// Locatie
	double latitude;
	double longitude;
	
	/** Link back to the parent collection. **/
	final DispatcherStore owner;
	
	public Dispatcher(DispatcherStore storeBackLink) {
		this.owner = storeBackLink;
		this.tariffs = new ArrayList<TariffPeriod>();
		this.phones = new ArrayList<PhoneEntry>();
		reset();
	}
	
	/** Reset the dispatcher data to empty values. **/
	public void reset() {
		this.name = "";
		this.headquarters = "";
		this.website = "";
		this.server = "";
		this.routingUrl = "";
		this.port = 0;
		this.tariffs.clear();
		this.phones.clear();
	}
	
	/** Insert a new phone entry. **/
	public void addPhone(String network, String number) {
		PhoneEntry phoneEntry = new PhoneEntry(this.owner, network, number);
		phones.add(phoneEntry);
	}

	/** Insert a new tariff entry. **/
	public void addTariff(String type, String start, String stop, String currency,
			double amount) {
		TariffPeriod tariff = new TariffPeriod(this.owner, type, start, stop,
				currency, amount);
		tariffs.add(tariff);
	}
}
