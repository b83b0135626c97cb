package com.renbetia.cherripik.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * ORMLite-mapped brand row keyed by a generated id; brandId is the brand's own id. The first
 * category is stored in the column catId, the one brands are looked up by category with.
 */
public class BrandDTO {

    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField
    private int brandId;
    @DatabaseField
    private String title;
    @DatabaseField(columnName = "catId")
    private int cat1Id;
    @DatabaseField
    private int cat2Id;
    @DatabaseField
    private int rowInd;
    @DatabaseField
    private boolean status;

    /**
     * ORMLite needs this no-argument constructor to build objects when reading rows back.
     */
    BrandDTO() {

    }

    /**
     * Leaves id at 0 so the database assigns one on create.
     */
    public BrandDTO(int brandId, String title, int cat1Id, int cat2Id, int rowInd, boolean status) {
        this.brandId = brandId;
        this.title = title;
        this.cat1Id = cat1Id;
        this.cat2Id = cat2Id;
        this.rowInd = rowInd;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public int getBrandId() {
        return brandId;
    }

    public String getTitle() {
        return title;
    }

    public int getCat1Id() {
        return cat1Id;
    }

    public int getCat2Id() {
        return cat2Id;
    }

    public int getRowInd() {
        return rowInd;
    }

    public boolean isStatus() {
        return status;
    }
}
