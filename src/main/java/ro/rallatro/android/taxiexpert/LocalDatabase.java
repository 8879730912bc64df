/*
 * Holds the app's records in memory and builds each one field by field. Each add method creates
 * one record bound to this database and either appends it to a list or puts it into a map. Each
 * restore method reads the fields of an existing record and passes them to the matching add
 * method, which creates a new record with equal values. List collections keep duplicates and
 * insertion order, while drivers, vehicles, zones and trips are keyed maps in which a repeated key
 * replaces the earlier record.
 */
package ro.rallatro.android.taxiexpert;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;

@SuppressLint("UseSparseArrays")
public class LocalDatabase
{
    /**
     * Element types come only from the add methods: jobs holds Vehicle, events Booking, bookings
     * AddressEntry, rates Task, notices RideData and suspensions Zone records.
     */
    public ArrayList jobs, events, bookings, rates, notices, suspensions;
    /**
     * drivers maps the orders argument of addDriver to a UserProfile; vehicles maps the status
     * argument of addVehicle to a Driver.
     */
    HashMap drivers, vehicles;
    /**
     * Maps each zone name to a Setting; as a TreeMap it iterates the names in sorted order.
     */
    public TreeMap zones;
    /**
     * fares holds Order records and logs holds ChatMessage records, both in insertion order.
     */
    ArrayList fares, logs;
    /**
     * Keyed by the group argument of addTrip, not by code, so two trips that share a group keep
     * only the later Station.
     */
    TreeMap trips;
    /**
     * Created once in the constructor with a back-reference to this database; clear() neither
     * replaces nor resets it.
     */
    StatusRecord session;
    /**
     * ContactInfo records in insertion order; duplicates are kept.
     */
    ArrayList addresses;

    /**
     * Every collection starts empty and the session record is created here, so no field is null
     * after construction.
     */
    public LocalDatabase()
    {
        if (this.rates == null)
            this.rates = new ArrayList();
        if (this.bookings == null)
            this.bookings = new ArrayList();
        if (this.jobs == null)
            this.jobs = new ArrayList();
        if (this.suspensions == null)
            this.suspensions = new ArrayList();
        if (this.events == null)
            this.events = new ArrayList();
        if (this.drivers == null)
            this.drivers = new HashMap();
        if (this.vehicles == null)
            this.vehicles = new HashMap();
        if (this.zones == null)
            this.zones = new TreeMap();
        if (this.notices == null)
            this.notices = new ArrayList();
        if (this.fares == null)
            this.fares = new ArrayList();
        if (this.logs == null)
            this.logs = new ArrayList();
        if (this.trips == null)
            this.trips = new TreeMap();
        if (this.session == null)
            this.session = new StatusRecord(this);
        if (this.addresses == null)
            this.addresses = new ArrayList();
    }

    /**
     * Empties the record collections but leaves zones, notices, logs and the session record
     * unchanged.
     */
    public void clear()
    {
        this.rates.clear();
        this.bookings.clear();
        this.jobs.clear();
        this.suspensions.clear();
        this.events.clear();
        this.drivers.clear();
        this.vehicles.clear();
        this.fares.clear();
        this.trips.clear();
        this.addresses.clear();
    }

    /**
     * Arguments are stored by position, not by name: pickupTime goes into address, destination
     * into phone, passengers into destination and minutesUntilPickup into stops. restoreFare
     * passes the fields back in this same order, so the two methods must change together.
     */
    public void addFare(int orderCode, String pickupTime, String destination, String route,
                        String duration, Short role, String passengers, String cost, int seats,
                        int minutesUntilPickup)
    {
        Order e = new Order(this);
        e.orderId = orderCode;
        e.address = pickupTime;
        e.phone = destination;
        e.driverName = route;
        e.notes = duration;
        e.status = role;
        e.destination = passengers;
        e.comment = cost;
        e.position = seats;
        e.stops = minutesUntilPickup;
        this.fares.add(e);
    }

    /**
     * Builds a Booking: dueDate becomes pickupTime, vehicle pickupAddress, seqLast passengers,
     * rate destination and zone note; restoreEvent reads them back in that order.
     */
    public void addEvent(Date dueDate, String vehicle, Integer seqLast, String rate,
                         String zone)
    {
        Booking e = new Booking(this);
        e.pickupTime = dueDate;
        e.pickupAddress = vehicle;
        e.passengers = seqLast;
        e.destination = rate;
        e.note = zone;
        this.events.add(e);
    }

    /**
     * Builds a ChatMessage: summary fills sentAtText, subrate text, route sender, duration
     * senderType, passengers recipient, rate recipientType and zoneId groupId.
     */
    public void addLog(Integer msgNo, Date timestamp, String summary, String subrate, String route,
                       String duration, String passengers, String rate, Integer zoneId)
    {
        ChatMessage e = new ChatMessage(this);
        e.messageId = msgNo;
        e.sentAt = timestamp;
        e.sentAtText = summary;
        e.text = subrate;
        e.sender = route;
        e.senderType = duration;
        e.recipient = passengers;
        e.recipientType = rate;
        e.groupId = zoneId;
        this.logs.add(e);
    }

    /**
     * Builds a Vehicle and appends it to jobs. The last parameter, zone, fills online, and
     * restoreJob passes cab.online last to match.
     */
    public void addJob(Integer dueTime, Integer vehicleId, Integer jobCode, String pickupTime,
                       String stoplist, String destination, Date waitStartAt,
                       Date waitUntilAt, Date etaAt, Double prioSec, Double priority, Short seqNo,
                       Short totalSeats, String duration, Double passengers, Short rate,
                       Boolean zone)
    {
        Vehicle e = new Vehicle(this);
        e.vehicleId = dueTime;
        e.status = vehicleId;
        e.capacity = jobCode;
        e.plate = pickupTime;
        e.online = zone;
        e.model = stoplist;
        e.color = destination;
        e.lastSeen = waitStartAt;
        e.updated = waitUntilAt;
        e.created = etaAt;
        e.latitude = prioSec;
        e.longitude = priority;
        e.heading = seqNo;
        e.speed = totalSeats;
        e.driverName = duration;
        e.accuracy = passengers;
        e.battery = rate;
        this.jobs.add(e);
    }

    /**
     * Stored as a AddressEntry. Duplicates are kept, since bookings is a plain list.
     */
    public void addBooking(Integer seqNo, Integer status, String pickupTime, String via,
                           String stops, String destination, String route, Integer dueMin,
                           String rate, String notes, String carType, String payMethod,
                           Integer maxStopWait, String passengers, Short seats, Short seatsUsed,
                           Integer orderId, Integer indicative, String phone)
    {
        // restoreBooking passes all nineteen fields back in this same order, so any reordering of
        // the parameters must be mirrored there.
        AddressEntry e = new AddressEntry(this);
        e.sequence = seqNo;
        e.capacity = status;
        e.code = pickupTime;
        e.label = via;
        e.status = stops;
        e.reference = destination;
        e.origin = route;
        e.zone = dueMin;
        e.detail = rate;
        e.note = notes;
        e.extra = carType;
        e.plate = payMethod;
        e.distance = maxStopWait;
        e.destination = passengers;
        e.rating = seats;
        e.level = seatsUsed;
        e.total = orderId;
        e.count = indicative;
        e.phone = phone;
        this.bookings.add(e);
    }

    /**
     * routeId comes first among the parameters but is assigned last, to total; restoreRate passes
     * subrate.total first to match.
     */
    public void addRate(Integer routeId, String destination, String pickupTime, Short status,
                        Short priority, Short stopSeconds, String passengers)
    {
        Task e = new Task(this);
        e.description = destination;
        e.label = pickupTime;
        e.kind = status;
        e.level = priority;
        e.mode = stopSeconds;
        e.note = passengers;
        e.total = routeId;
        this.rates.add(e);
    }

    /**
     * Adding an existing name replaces its Setting, so there is at most one entry per name; a null
     * name makes the TreeMap throw NullPointerException.
     */
    public void addZone(String zoneName)
    {
        Setting e = new Setting(this);
        e.name = zoneName;
        this.zones.put(zoneName, e);
    }

    /**
     * priority fills minCount and source fills maxCount; restoreSuspension passes them back in
     * that order.
     */
    public void addSuspension(String zone, Integer priority, Integer source)
    {
        Zone e = new Zone(this);
        e.name = zone;
        e.minCount = priority;
        e.maxCount = source;
        this.suspensions.add(e);
    }

    /**
     * Only these three values reach the ContactInfo constructor; restoreAddress passes name, kind
     * and label back in that order.
     */
    public void addAddress(String address, Short count, String extra)
    {
        ContactInfo e = new ContactInfo(this, address, count, extra);
        this.addresses.add(e);
    }

    /**
     * The trip is keyed by group, which is stored as address; a null group makes the TreeMap throw
     * NullPointerException.
     */
    public void addTrip(String code, String group, Date checkInAt, Date checkOutAt, Double duration,
                        Double firstSeen, Short lastSeen, Short allowed, String available,
                        Short seatsAvailable)
    {
        Station e = new Station(this);
        e.name = code;
        e.address = group;
        e.startTime = checkInAt;
        e.endTime = checkOutAt;
        e.latitude = duration;
        e.longitude = firstSeen;
        e.zone = lastSeen;
        e.index = allowed;
        e.note = available;
        e.status = seatsAvailable;
        this.trips.put(group, e);
    }

    /**
     * status is stored as note, seats as origin and pickupTime as destination; restoreNotice reads
     * those fields back in the same positions.
     */
    public void addNotice(String subject, String text, String status, Date createdAt, String seats,
                          String pickupTime)
    {
        RideData e = new RideData(this);
        e.title = subject;
        e.text = text;
        e.note = status;
        e.createdAt = createdAt;
        e.origin = seats;
        e.destination = pickupTime;
        this.notices.add(e);
    }

    public void addDriver(String callsign, String name, String driverLicence, String phone,
                          String email, Date raw_sign, String photo, Date first_use,
                          String vehicle_info, String vehicleClass, Bitmap photoDriver,
                          String vehicleCapacity, Float vehicleRating, Short trips, Integer orders,
                          Integer warnings, Integer vehicleGroup, Boolean assigned, String overage)
    {
        UserProfile e = new UserProfile(this);
        e.firstName = callsign;
        e.lastName = name;
        e.phone = driverLicence;
        e.email = phone;
        e.address = email;
        e.birthDate = raw_sign;
        e.city = photo;
        e.hireDate = first_use;
        e.country = vehicle_info;
        e.licence = vehicleClass;
        e.photo = photoDriver;
        e.company = vehicleCapacity;
        // The rating is clamped to 0..5 and null passes through, e.g. 7.2 becomes 5.0, -1.0
        // becomes 0.0 and 3.5 stays 3.5; the result is stored in balance.
        if (vehicleRating == null)
            e.balance = null;
        else
            e.balance = vehicleRating < 0.0f?0.0f:(vehicleRating > 5.0f?5.0f:vehicleRating);
        e.rank = trips;
        e.ratingCount = orders;
        e.tripCount = warnings;
        e.score = vehicleGroup;
        e.active = assigned;
        e.bio = overage;
        // Keyed by orders, which is also stored as ratingCount; a second driver with the same
        // value replaces the first, and HashMap accepts a null key.
        this.drivers.put(orders, e);
    }

    public void addVehicle(String id, String warrant, String vehicleInfo, String gpsIdentifier,
                           String driverPin, String gpsLicenceNr, Float rating, Integer status,
                           Integer profileId, Boolean enabled, String externalId)
    {
        Driver e = new Driver(this);
        e.name = id;
        e.phone = warrant;
        e.status = vehicleInfo;
        e.email = gpsIdentifier;
        e.code = driverPin;
        e.notes = gpsLicenceNr;
        // Same 0..5 clamp as in addDriver, stored in rating.
        if (rating == null)
            e.rating = null;
        else
            e.rating = rating < 0.0f?0.0f:(rating > 5.0f?5.0f:rating);
        e.count = status;
        e.priority = profileId;
        e.active = enabled;
        e.token = externalId;
        // Keyed by status, which is also stored as count; equal values overwrite the earlier
        // Driver.
        this.vehicles.put(status, e);
    }

    /**
     * Each restore method rebuilds a record by passing its fields to the matching add method, so
     * the database gets a new record object with equal field values. Reference fields such as the
     * driver's photo Bitmap are shared, not copied, and list collections append the record even if
     * it is already present.
     */
    public void restoreAddress(ContactInfo addr)
    {
        this.addAddress(addr.name, addr.kind, addr.label);
    }

    /**
     * Re-keyed by trip.address, which addTrip filled from its group argument.
     */
    public void restoreTrip(Station trip)
    {
        this.addTrip(trip.name, trip.address, trip.startTime, trip.endTime, trip.latitude,
                trip.longitude, trip.zone, trip.index, trip.note, trip.status);
    }

    public void restoreBooking(AddressEntry route)
    {
        this.addBooking(route.sequence, route.capacity, route.code, route.label, route.status,
                route.reference, route.origin, route.zone, route.detail, route.note,
                route.extra, route.plate, route.distance, route.destination, route.rating,
                route.level, route.total, route.count, route.phone);
    }

    public void restoreNotice(RideData r)
    {
        this.addNotice(r.title, r.text, r.note, r.createdAt, r.origin, r.destination);
    }

    public void restoreFare(Order order)
    {
        this.addFare(order.orderId, order.address, order.phone, order.driverName, order.notes,
                order.status, order.destination, order.comment, order.position, order.stops);
    }

    /**
     * The new Driver is keyed by vehicle.count, the field that addVehicle filled from status.
     */
    public void restoreVehicle(Driver vehicle)
    {
        this.addVehicle(vehicle.name, vehicle.phone, vehicle.status, vehicle.email, vehicle.code,
                vehicle.notes, vehicle.rating, vehicle.count, vehicle.priority, vehicle.active,
                vehicle.token);
    }

    public void restoreEvent(Booking event)
    {
        this.addEvent(event.pickupTime, event.pickupAddress, event.passengers, event.destination,
                event.note);
    }

    public void restoreJob(Vehicle cab)
    {
        this.addJob(cab.vehicleId, cab.status, cab.capacity, cab.plate, cab.model,
                cab.color, cab.lastSeen, cab.updated, cab.created, cab.latitude, cab.longitude,
                cab.heading, cab.speed, cab.driverName, cab.accuracy, cab.battery, cab.online);
    }

    public void restoreLog(ChatMessage msg)
    {
        this.addLog(msg.messageId, msg.sentAt, msg.sentAtText, msg.text, msg.sender,
                msg.senderType, msg.recipient, msg.recipientType, msg.groupId);
    }

    /**
     * Passing balance back through addDriver clamps it again, which leaves an already clamped
     * value unchanged; the map key becomes driver.ratingCount.
     */
    public void restoreDriver(UserProfile driver)
    {
        this.addDriver(driver.firstName, driver.lastName, driver.phone, driver.email, driver.address,
                driver.birthDate, driver.city, driver.hireDate, driver.country, driver.licence,
                driver.photo, driver.company, driver.balance, driver.rank, driver.ratingCount,
                driver.tripCount, driver.score, driver.active, driver.bio);
    }

    public void restoreRate(Task subrate)
    {
        this.addRate(subrate.total, subrate.description, subrate.label, subrate.kind, subrate.level,
                subrate.mode, subrate.note);
    }

    public void restoreSuspension(Zone suspension)
    {
        this.addSuspension(suspension.name, suspension.minCount, suspension.maxCount);
    }

    /**
     * Re-adding a zone by name replaces any Setting already stored under that name.
     */
    public void restoreZone(Setting zone)
    {
        this.addZone(zone.name);
    }
}
