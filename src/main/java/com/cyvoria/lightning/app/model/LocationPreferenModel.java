/*
 * Mutable bean for one saved location that notifications are tied to: its name, address,
 * coordinates, radius, on, current and first flags, thundery and lightning flags, and four
 * NotificationMessage slots. Every member is a plain getter or setter with no validation or
 * derived values. Callers read and write the fields directly, so any rule linking them, such as a
 * flag and its message, lives outside this class.
 */
package com.cyvoria.lightning.app.model;

/**
 * Class contain location which search to push notification on the status of the weather.
 */
public class LocationPreferenModel {
    @SuppressWarnings("unused")
    private final static String LOG_TAG = LocationPreferenModel.class.getSimpleName();
    private String name;
    private String address;
    /**
     * Both coordinates default to 0.0 until set.
     */
    private double longitude, latitude;
    /**
     * Stored as given, with no range check, so zero or a negative value is kept as is.
     */
    private int radius;
    private boolean isCurent;

    /**
     * Unlike the other boolean flags, which default to false, isFirst starts true, so a new
     * instance counts as first until setFirst(false) is called.
     */
    private boolean isFirst = true;

    private boolean isOn;
    private int id;
    /**
     * These two flags are independent of the message fields below, and setting one does not change
     * any message.
     */
    private boolean thundery, lightning;

    /**
     * Each of the four messages starts as its own NotificationMessage built from an empty string
     * and 0L, so the getters return non-null objects unless a setter stores null.
     */
    private NotificationMessage thunderMessage = new NotificationMessage("", 0L);
    private NotificationMessage lightningMessage = new NotificationMessage("", 0L);
    private NotificationMessage noThunderMessage = new NotificationMessage("", 0L);
    private NotificationMessage noLightningMessage = new NotificationMessage("", 0L);

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isOn() {
        return isOn;
    }

    public void setOn(boolean isOn) {
        this.isOn = isOn;
    }

    public boolean isCurent() {
        return isCurent;
    }

    public void setCurent(boolean isCurent) {
        this.isCurent = isCurent;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public boolean isThundery() {
        return thundery;
    }

    public void setThundery(boolean thundery) {
        this.thundery = thundery;
    }

    public boolean isLightning() {
        return lightning;
    }

    public void setLightning(boolean lightning) {
        this.lightning = lightning;
    }

    public NotificationMessage getThunderMessage() {
        return thunderMessage;
    }

    public void setThunderMessage(NotificationMessage thunderMessage) {
        this.thunderMessage = thunderMessage;
    }

    public NotificationMessage getLightningMessage() {
        return lightningMessage;
    }

    public void setLightningMessage(NotificationMessage lightningMessage) {
        this.lightningMessage = lightningMessage;
    }

    public NotificationMessage getNoThunderMessage() {
        return noThunderMessage;
    }

    public void setNoThunderMessage(NotificationMessage noThunderMessage) {
        this.noThunderMessage = noThunderMessage;
    }

    public NotificationMessage getNoLightningMessage() {
        return noLightningMessage;
    }

    public void setNoLightningMessage(NotificationMessage noLightningMessage) {
        this.noLightningMessage = noLightningMessage;
    }

}
