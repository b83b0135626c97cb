/*
 * ORMLite-mapped record of one offer view, holding the offer id, when it was viewed, how many uses
 * the user had left and whether the offer is unlimited. Rows get a generated id, and the offerId
 * index supports looking up all records for one offer.
 */
package com.renbetia.cherripik.model;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class OfferRecordDTO {

    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField(index = true)
    int offerId;
    /**
     * Stored by ORMLite as a date column; the index allows filtering or ordering by view time.
     */
    @DatabaseField(index = true)
    Date viewedTime;

    /**
     * Plain int, so it reads 0 both when unset and when no uses remain.
     */
    @DatabaseField(index = true)
    int userUsageLimitRemaining;

    @DatabaseField(index = true)
    boolean unlimitedOffer;


    /**
     * Needed by ORMLite to create objects when reading rows.
     */
    OfferRecordDTO() {
    }

    /**
     * Takes no id, leaving it at 0 so the insert generates one.
     */
    public OfferRecordDTO(int offerId, Date viewedTime, int userUsageLimitRemaining, boolean unlimitedOffer) {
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

    public int getOfferId() {
        return offerId;
    }

    public void setOfferId(int offerId) {
        this.offerId = offerId;
    }

    public Date getViewedTime() {
        return viewedTime;
    }

    public void setViewedTime(Date viewedTime) {
        this.viewedTime = viewedTime;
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
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("id=").append(id);
        sb.append(", ").append("offerId = ").append(offerId);
        sb.append(", ").append("viewedTime = ").append(viewedTime);
        sb.append(", ").append("userUsageLimitRemaining = ").append(userUsageLimitRemaining);
        sb.append(", ").append("unlimitedOffer = ").append(unlimitedOffer);
        return sb.toString();
    }
}
