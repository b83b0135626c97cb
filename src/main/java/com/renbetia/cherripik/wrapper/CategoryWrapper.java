/*
 * Holds one category: its service id, display order, title, parent category id and status, plus a
 * list of child categories, so categories can be built into a tree. compareTo sorts by rowInd, so
 * sorting a list of categories puts them in row order. equals and hashCode are not overridden, so
 * two objects are equal only when they are the same instance.
 */
package com.renbetia.cherripik.wrapper;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryWrapper implements Serializable, Comparable<CategoryWrapper>{

	private static final long serialVersionUID = 1L;

	private int id;
	private int catId;
	private int rowInd;
	private String title;
	/**
	 * Stays 0 unless given by a constructor or setter.
	 */
	private int parentCatId = 0;
	private boolean status;
	
	/**
	 * Package-private and created empty. getChildrens returns this same list, so callers add
	 * children to it directly.
	 */
	ArrayList<CategoryWrapper> childrens = new ArrayList<CategoryWrapper>();

	public CategoryWrapper(int id, int catId, int rowInd, String title,
            int parentCatId, boolean status) {
        super();
        this.id = id;
        this.catId = catId;
        this.rowInd = rowInd;
        this.title = title;
        this.parentCatId = parentCatId;
        this.status = status;
    }

    public CategoryWrapper(int catId, int rowInd, String title,
            int parentCatId, boolean status) {
        super();
        this.catId = catId;
        this.rowInd = rowInd;
        this.title = title;
        this.parentCatId = parentCatId;
        this.status = status;
    }

    public CategoryWrapper() {
        super();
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
    public void setCatId(int id) {
        this.catId = id;
    }
    public int getRowInd() {
        return rowInd;
    }
    public void setRowInd(int rowInd) {
        this.rowInd = rowInd;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    
    public boolean isStatus() {
        return status;
    }
    public void setStatus(boolean status) {
        this.status = status;
    }
    public int getParentCatId() {
        return parentCatId;
    }

    public void setParentCatId(int parentCatId) {
        this.parentCatId = parentCatId;
    }

	public ArrayList<CategoryWrapper> getChildrens() {
		return childrens;
	}

	public void setChildrens(ArrayList<CategoryWrapper> childrens) {
		this.childrens = childrens;
	}

	public String toString(){
        return this.catId+" - "+ this.catId +"  -  " +this.rowInd +" - "+ this.rowInd;
    }

    @Override
    public int compareTo(CategoryWrapper another) {
        // Integer.compare avoids the overflow that subtracting rowInd values could cause:
        // comparing Integer.MIN_VALUE with 1 by subtraction wraps to a positive number and would
        // give the wrong order.
        return Integer.compare(this.rowInd, another.getRowInd());
       
    }
}
