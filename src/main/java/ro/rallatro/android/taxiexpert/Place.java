/*
 * Holds one map place: its position, its display fields and an optional osmdroid marker. fromJson
 * fills it from a JSON record that has a geometry.location object with lat and lng, plus top-level
 * icon, name, vicinity and id fields. Date, scope, category and reference are set only through
 * their setters.
 */
package ro.rallatro.android.taxiexpert;

import android.text.format.DateFormat;

import java.util.Date;

import org.osmdroid.views.overlay.Marker;

import json.lib.model.JsonObject;

public class Place {

    private String id;
    private String date;
    private String icon;
    private String name;
    private Double latitude;
    private Double longitude;
    private String scope;
    private String vicinity;
    private String category;

    private String reference;

    /**
     * Not set by anything in this class; it starts as null.
     */
    public Marker marker = null;

    public Place() {
    }

    // utility factory method to produce a Place object from a JSON object
    static Place fromJson(JsonObject jsonPlace) {
        Place place = null;
        // Any failure is printed and turns the result into null, so callers must check for null.
        try {
            place = new Place();
            // The casts assume geometry and location are JSON objects. Any other type throws a
            // ClassCastException, which the catch below handles.
            JsonObject geometry = (JsonObject) jsonPlace.getValue("geometry");
            JsonObject location = (JsonObject) geometry.getValue("location");
            place.setLatitude(DispatchClient.readDouble(location, "lat"));
            place.setLongitude(DispatchClient.readDouble(location, "lng"));
            place.setIcon(DispatchClient.readString(jsonPlace, "icon"));
            place.setName(DispatchClient.readString(jsonPlace, "name"));
            place.setVicinity(DispatchClient.readString(jsonPlace, "vicinity"));
            place.setId(DispatchClient.readString(jsonPlace, "id"));

        } catch (Exception e) {
            System.out.println(e.toString());
            place = null;
        }
        return place;
    }

    public String getId() {
        return id;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    /**
     * A null Integer gives an empty id rather than null, unlike the String overload, which stores
     * null as given.
     */
    public void setId(Integer id) {
        if (id != null) {
            this.id = id.toString();
        } else {
            this.id = "";
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDate(Date date) {
        // Stores the date already formatted as text, so getDate returns a display string rather
        // than a Date. A null date clears the field.
        if (date != null)
            this.date = DateFormat.format("dd MMM yyyy kk:mm:ss", date).toString();
        else
            this.date = null;
    }

    public String getIcon() {
        return icon;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDate() {
        return date;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getLatitude() {
        return this.latitude;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public Double getLongitude() {
        return this.longitude;
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }

    public String getName() {
        return this.name;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getScope() {
        return this.scope;
    }

    public String getVicinity() { return this.vicinity; }

    public String getCategory() { return this.category; }

    @Override
    public String toString() {
        // Only the id, icon, name and coordinates are printed; the other fields are left out.
        return "Place{" +
                "id=" + id +
                ", icon=" + icon +
                ", name=" + name +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }

}
