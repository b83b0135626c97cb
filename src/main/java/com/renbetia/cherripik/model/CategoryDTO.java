/*
 * Holds one category row for ORMLite to read and write. The package-private no-argument
 * constructor serves ORMLite on queries, and the two public constructors build a row either for
 * insert, with id left 0, or with a known id. After construction only id can change, through
 * setId.
 */
package com.renbetia.cherripik.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * ORMLite-mapped category row keyed by a generated id; catId is the category's own id and
 * parentCatId 0 for a top category.
 */
public class CategoryDTO {

    /**
     * Package-private, unlike the other fields; left 0 by the five-argument constructor so the
     * database assigns it on create.
     */
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField
    private int catId;
    @DatabaseField
    private int rowInd;
    @DatabaseField
    private String title;
    @DatabaseField
    private int parentCatId;
    @DatabaseField
    private boolean status;

    /**
     * ORMLite builds instances through this constructor on query, then fills the annotated fields.
     */
    CategoryDTO() {

    }

    public CategoryDTO(int catId, int rowInd, String title, int parentCatId, boolean status) {
        this.catId = catId;
        this.rowInd = rowInd;
        this.title = title;
        this.parentCatId = parentCatId;
        this.status = status;
    }

    public CategoryDTO(int id, int catId, int rowInd, String title, int parentCatId, boolean status) {
        this.id = id;
        this.catId = catId;
        this.rowInd = rowInd;
        this.title = title;
        this.parentCatId = parentCatId;
        this.status = status;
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

    public int getRowInd() {
        return rowInd;
    }

    public String getTitle() {
        return title;
    }

    public int getParentCatId() {
        return parentCatId;
    }

    public boolean isStatus() {
        return status;
    }
}
