/*
 * Records that a user viewed an offer, when it happened and how many uses remain, with a flag for
 * offers that have no usage limit. It is a plain Serializable holder: fields are set through a
 * constructor or setters, and no method here checks or links them.
 */
package com.renbetia.cherripik.wrapper;

import java.io.Serializable;
import java.util.Date;

public class OfferRecordWrapper implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private Date viewedTime;
	private int offerId;
	private int userUsageLimitRemaining;
	/**
	 * Kept separate from userUsageLimitRemaining; nothing here derives one from the other.
	 */
	private boolean unlimitedOffer;
	
	
	public OfferRecordWrapper()
	{
		
	}
	
    /**
     * Leaves id at its default of 0; only the other constructor sets it.
     */
    public OfferRecordWrapper(int offerId, Date viewedTime, int userUsageLimitRemaining, boolean unlimitedOffer)
    {
        this.offerId = offerId;
        this.viewedTime = viewedTime;
        this.userUsageLimitRemaining = userUsageLimitRemaining;
        this.unlimitedOffer = unlimitedOffer;
    }
    
    public OfferRecordWrapper(int id, int offerId, Date viewedTime, int userUsageLimitRemaining, boolean unlimitedOffer)
    {
        this.id = id;
        this.offerId = offerId;
        this.viewedTime = viewedTime;
        this.userUsageLimitRemaining = userUsageLimitRemaining;
        this.unlimitedOffer = unlimitedOffer;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getViewedTime() {
        return viewedTime;
    }

    public void setViewedTime(Date viewedTime) {
        this.viewedTime = viewedTime;
    }

    public int getOfferId() {
        return offerId;
    }

    public void setOfferId(int offerId) {
        this.offerId = offerId;
    }

    public int getUserUsageLimitRemaining() {
        return userUsageLimitRemaining;
    }

    public void setUserUsageLimitRemaining(int userUsageLimitRemaining) {
        this.userUsageLimitRemaining = userUsageLimitRemaining;
    }

    public boolean isUnlimitedOffer() {
        return unlimitedOffer;
    }

    public void setUnlimitedOffer(boolean unlimitedOffer) {
        this.unlimitedOffer = unlimitedOffer;
    }
	
    @Override
    public String toString()
    {
        // Leaves out id and unlimitedOffer, so two records that differ only in those fields print
        // the same.
        return "viewedTime: " + viewedTime + "  - offerId :  " + offerId + "  - userUsageLimitRemaining :  " + userUsageLimitRemaining ;
    }
}
