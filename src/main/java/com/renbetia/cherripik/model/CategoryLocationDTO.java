/*
 * ORMLite-mapped row for one category search around a point, holding the category id, base
 * latitude and longitude, and search radius under a generated id. CategoryLocationDetailDTO points
 * to it through a foreign field, so each detail row belongs to one of these.
 */
package com.renbetia.cherripik.model;

import com.j256.ormlite.field.DatabaseField;

public class CategoryLocationDTO {

    /**
     * Assigned by ORMLite on insert and 0 until then.
     */
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField(index = true)
    private int catId;
    /**
     * Boxed Double, so the coordinates and radius may be null in a row, while catId as an int
     * defaults to 0.
     */
    @DatabaseField(index = true)
    private Double baseLat;
    @DatabaseField(index = true)
    private Double baseLon;
    @DatabaseField(index = true)
    private Double radiusOfSearch;

    /**
     * No-argument constructor that ORMLite calls by reflection when it builds objects from query
     * results; package-private access is enough for that.
     */
    CategoryLocationDTO() {

    }

    /**
     * Sets only the key, giving an object that names an existing row without its other columns.
     */
    public CategoryLocationDTO(int id) {
        this.id = id;
    }

    public CategoryLocationDTO(int id, int catId, Double baseLat, Double baseLon, Double radiusOfSearch) {
        this.id = id;
        this.catId = catId;
        this.baseLat = baseLat;
        this.baseLon = baseLon;
        this.radiusOfSearch = radiusOfSearch;
    }

    /**
     * Leaves id at 0 so the insert generates one.
     */
    public CategoryLocationDTO(int catId, Double baseLat, Double baseLon, Double radiusOfSearch) {
        this.catId = catId;
        this.baseLat = baseLat;
        this.baseLon = baseLon;
        this.radiusOfSearch = radiusOfSearch;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCatId() {
        return catId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public Double getBaseLat() {
        return baseLat;
    }

    public void setBaseLat(Double baseLat) {
        this.baseLat = baseLat;
    }

    public Double getBaseLon() {
        return baseLon;
    }

    public void setBaseLon(Double baseLon) {
        this.baseLon = baseLon;
    }

    public Double getRadiusOfSearch() {
        return radiusOfSearch;
    }

    public void setRadiusOfSearch(Double radiusOfSearch) {
        this.radiusOfSearch = radiusOfSearch;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("id=").append(id);
        sb.append(", ").append("baseLat = ").append(baseLat);
        sb.append(", ").append("baseLon = ").append(baseLon);
        sb.append(", ").append("radiusOfSearch = ").append(radiusOfSearch);
        return sb.toString();
    }
}
