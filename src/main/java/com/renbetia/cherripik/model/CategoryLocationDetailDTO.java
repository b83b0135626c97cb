/*
 * ORMLite-mapped row for one location returned by a category search, holding its location and
 * brand ids, coordinates, radius, offer count and two flags. Each row refers to its parent
 * CategoryLocationDTO search through a foreign column, and because foreignAutoRefresh is set,
 * reading a detail row also loads that parent's fields. Constructors either take an existing id or
 * leave it for ORMLite to generate on insert.
 */
package com.renbetia.cherripik.model;

import com.j256.ormlite.field.DatabaseField;

public class CategoryLocationDetailDTO {

    /**
     * Generated by ORMLite on insert and separate from locationId.
     */
    @DatabaseField(generatedId = true)
    int id;

    /**
     * Stored in the table as the parent's id column; with foreignAutoRefresh set, ORMLite runs a
     * further query for each loaded row to fill in the parent.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    CategoryLocationDTO categoryLocationDTO;

    /**
     * locationId and brandId are plain ints that default to 0 when not set, unlike the boxed
     * Double columns below, which may be null.
     */
    @DatabaseField(index = true)
    private int locationId;
    @DatabaseField(index = true)
    private int brandId;
    @DatabaseField(index = true)
    private Double lat;
    @DatabaseField(index = true)
    private Double lon;
    @DatabaseField(index = true)
    private Double radiusOfSearch;
    /**
     * Kept as a Double though it holds a count, so a whole number such as 3 is stored and returned
     * as 3.0.
     */
    @DatabaseField(index = true)
    private Double offerCount;
    /**
     * Both flags are primitive booleans, so they read false when never set.
     */
    @DatabaseField(index = true)
    private boolean verified;
    @DatabaseField(index = true)
    private boolean nophone;

    /**
     * Required by ORMLite to build instances when reading rows.
     */
    CategoryLocationDetailDTO() {

    }
    public CategoryLocationDetailDTO(int id, CategoryLocationDTO categoryLocationDTO, int locationId, int brandId, Double lat, Double lon, Double radiusOfSearch, Double offerCount, boolean verified, boolean nophone) {
        this.id = id;
        this.categoryLocationDTO = categoryLocationDTO;
        this.locationId = locationId;
        this.brandId = brandId;
        this.lat = lat;
        this.lon = lon;
        this.radiusOfSearch = radiusOfSearch;
        this.offerCount = offerCount;
        this.verified = verified;
        this.nophone = nophone;
    }
    /**
     * Same fields as the constructor above without id, which stays 0 so the insert generates it.
     */
    public CategoryLocationDetailDTO(CategoryLocationDTO categoryLocationDTO, int locationId, int brandId, Double lat, Double lon, Double radiusOfSearch, Double offerCount, boolean verified, boolean nophone) {
        this.categoryLocationDTO = categoryLocationDTO;
        this.locationId = locationId;
        this.brandId = brandId;
        this.lat = lat;
        this.lon = lon;
        this.radiusOfSearch = radiusOfSearch;
        this.offerCount = offerCount;
        this.verified = verified;
        this.nophone = nophone;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public CategoryLocationDTO getCategoryLocationDTO() {
        return categoryLocationDTO;
    }

    public void setCategoryLocationDTO(CategoryLocationDTO categoryLocationDTO) {
        this.categoryLocationDTO = categoryLocationDTO;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public Double getRadiusOfSearch() {
        return radiusOfSearch;
    }

    public void setRadiusOfSearch(Double radiusOfSearch) {
        this.radiusOfSearch = radiusOfSearch;
    }

    public Double getOfferCount() {
        return offerCount;
    }

    public void setOfferCount(Double offerCount) {
        this.offerCount = offerCount;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isNophone() {
        return nophone;
    }

    public void setNophone(boolean nophone) {
        this.nophone = nophone;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("id=").append(id);
        sb.append(", ").append("locationId=").append(locationId);
        sb.append(", ").append("brandId=").append(brandId);
        sb.append(", ").append("lat = ").append(lat);
        sb.append(", ").append("lon = ").append(lon);
        sb.append(", ").append("radiusOfSearch = ").append(radiusOfSearch);
        sb.append(", ").append("offerCount = ").append(offerCount);
        // Appends the parent through its own toString, so the output nests the parent's id,
        // coordinates and radius after the detail fields.
        sb.append(", ").append("categoryLocationDTO = ").append(categoryLocationDTO);
        return sb.toString();
    }
}
