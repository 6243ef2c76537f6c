package pl.valsaro.model;

import java.io.Serializable;

import pl.valsaro.map.GeoPoint;

/**
 * One trip of a vehicle. A list of trips is passed to VehicleRouteActivity as a Serializable extra.
 */
public class Trip implements Serializable {

    private static final long serialVersionUID = -3516289517318466840L;

    private String startAdress;
    private String endAdress;
    private long startTime;
    private long endTime;
    /** NaN when the server sent no length. */
    private float lengthKm;
    /** Never null after construction, so callers can fill in the coordinates directly. */
    private GeoPoint start = new GeoPoint();
    private GeoPoint end = new GeoPoint();

    public Trip() {
        super();
    }

    public String getStartAdress() {
        return startAdress;
    }

    public void setStartAdress(String startAdress) {
        this.startAdress = startAdress;
    }

    public String getEndAdress() {
        return endAdress;
    }

    public void setEndAdress(String endAdress) {
        this.endAdress = endAdress;
    }

    /**
     * Epoch milliseconds.
     */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Epoch milliseconds.
     */
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public float getLengthKm() {
        return lengthKm;
    }

    /**
     * Spelled "Lenght" as the callers spell it; the getter is getLengthKm.
     */
    public void setLenghtKm(float lengthKm) {
        this.lengthKm = lengthKm;
    }

    /**
     * The stored object itself, not a copy.
     */
    public GeoPoint getStart() {
        return start;
    }

    public void setStart(GeoPoint start) {
        this.start = start;
    }

    /**
     * The stored object itself, not a copy.
     */
    public GeoPoint getEnd() {
        return end;
    }

    public void setEnd(GeoPoint end) {
        this.end = end;
    }
}
