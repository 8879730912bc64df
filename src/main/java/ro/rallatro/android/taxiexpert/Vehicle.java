/*
 * Holds one vehicle's identity, driver, capacity, position, motion, battery and timing data, plus
 * its map form: a label, an osmdroid Marker and a visibility flag.
 */
package ro.rallatro.android.taxiexpert;

import java.util.Date;

import org.osmdroid.views.overlay.Marker;

public class Vehicle {

    final LocalDatabase owner;
    Integer vehicleId;
    String plate;
    String color;
    String driverName;
    Integer capacity;
    Date lastSeen;
    Double latitude;
    Double longitude;
    Integer status;
    Short heading;

    Short speed;
    Date updated;
    Date created;
    Boolean online;
    Short battery;
    Double accuracy;

    // reprezentare pe harta
    String label;
    Marker marker;
    Boolean visible;
    String model;
    /**
     * vehicleId, label and marker start null, status and battery start at 0, and online and
     * visible start false; the position fields are left null.
     */
    public Vehicle( LocalDatabase d )
    {
        owner = d;
        vehicleId = null;
        status = 0;
        online = false;
        battery = 0;
        label = null;
        marker = null;
        visible = false;
    }

}
