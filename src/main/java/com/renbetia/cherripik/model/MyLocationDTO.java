/*
 * Holds one saved location row for ORMLite to store and query. The id-taking constructor delegates
 * to the other and then sets id, so every other field is assigned in one place. Besides id, only
 * rowIndex and homeLocation change after construction, through their setters.
 */
package com.renbetia.cherripik.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * ORMLite-mapped saved location ("my" or recent, told apart by locationType) keyed by a generated
 * id; homeLocation marks the home one.
 */
public class MyLocationDTO {

    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField
    private String name;
    @DatabaseField
    private String city;
    @DatabaseField
    private String state;
    /**
     * Boxed Double while the constructors take double, which is boxed on assignment; the getter
     * returns the box, so unboxing it throws if the field holds null.
     */
    @DatabaseField
    private Double lon;
    @DatabaseField
    private Double lat;
    @DatabaseField
    private int rowIndex;
    @DatabaseField
    private String locationType;
    @DatabaseField
    private boolean homeLocation;

    /**
     * ORMLite builds instances through this constructor on query, then fills the annotated fields.
     */
    MyLocationDTO() {

    }

    /**
     * Leaves id at 0 so the database assigns one on create. Note lon comes before lat.
     */
    public MyLocationDTO(String name, String city, String state, double lon, double lat, int rowIndex, String locationType,
            boolean homeLocation) {
        this.name = name;
        this.city = city;
        this.state = state;
        this.lon = lon;
        this.lat = lat;
        this.rowIndex = rowIndex;
        this.locationType = locationType;
        this.homeLocation = homeLocation;
    }

    public MyLocationDTO(int id, String name, String city, String state, double lon, double lat, int rowIndex,
            String locationType, boolean homeLocation) {
        // Delegating first sets every other field; id is assigned afterwards because the delegated
        // constructor leaves it at 0.
        this(name, city, state, lon, lat, rowIndex, locationType, homeLocation);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public Double getLon() {
        return lon;
    }

    public Double getLat() {
        return lat;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public String getLocationType() {
        return locationType;
    }

    public boolean isHomeLocation() {
        return homeLocation;
    }

    public void setHomeLocation(boolean homeLocation) {
        this.homeLocation = homeLocation;
    }
}
