/*
 * A plain holder for one order; its fields are package-private and start as null or zero. Only
 * owner is fixed, set once by the constructor.
 */
package ro.rallatro.android.taxiexpert;

import java.util.Date;

public class Order {
	
	Integer				orderId;
	String				address;
	String				destination;
	String				comment;
	Date				pickupTime;
	String				phone;
	Short				status;
	String				notes;
	String				driverName;
	int					stops;
	int					position;
	/** Referinta obiectul parinte */
	final LocalDatabase		owner;

	public Order(LocalDatabase owner) {
		this.owner = owner;
	}
}
