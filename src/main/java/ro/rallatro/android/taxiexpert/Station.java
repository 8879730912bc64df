/*
 * Mutable record of one station, holding time window, name, address, note, zone, index,
 * coordinates, status and a validated flag that starts false.
 */
package ro.rallatro.android.taxiexpert;

import java.util.Date;

public class Station {
	
	public Station(LocalDatabase owner) {
		this.owner = owner;
		validated = false;
	}
	final LocalDatabase owner;
	Date startTime;
	Date endTime;
	String name, address, note;
	Short zone, index;
	Double latitude, longitude;
	Boolean validated;
	Short status;
}
