package pl.valsaro.model;

import java.io.Serializable;

import pl.valsaro.map.GeoPoint;

/**
 * One alarm event of a monitored object. Passed to AlarmOnMapActivity as a Serializable extra.
 */
public class Alarm implements Serializable {

    private static final long serialVersionUID = 7324981136208245315L;

    /** The object id of the vehicle that raised the alarm, not a unique alarm id. */
    private long id;
    private String eventDescription;
    private GeoPoint location;
    private long timestamp;
    private String address;
    /** Stays null when the vehicle is not in the local cache. */
    private String vehicleName;

    public Alarm() {
        super();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public void setEventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
    }

    public GeoPoint getLocation() {
        return location;
    }

    public void setLocation(GeoPoint location) {
        this.location = location;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }
}
