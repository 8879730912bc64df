package ro.rallatro.android.taxiexpert;

/**
 * One tariff of a dispatcher: its type ("Zi"/"Noapte"), the hours it runs between ("HH:MM"), the
 * currency and the amount, tied to the store that created it.
 */
public class TariffPeriod {
	/** Link back to the parent collection. **/
	final DispatcherStore owner;
	String type;
	String start;
	String stop;
	String currency;
	double amount;

	TariffPeriod(DispatcherStore storeBackLink, String type, String start, String stop,
			String currency, double amount) {
		this.owner = storeBackLink;
		this.type = type;
		this.start = start;
		this.stop = stop;
		this.currency = currency;
		this.amount = amount;
	}
}
