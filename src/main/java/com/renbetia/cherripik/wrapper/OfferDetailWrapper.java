/*
 * Models the full details of one offer, filled either through setters or by parseFromSoapObject
 * from a SOAP reply. Parsing hands each property name and its text to setValueOfProperty, which
 * matches exact, case-sensitive names and converts numbers and dates. Identity is the offer id:
 * equals, hashCode and compareTo all use it, so instances behave consistently in sets, maps and
 * sorted collections.
 */
package com.renbetia.cherripik.wrapper;

import com.renbetia.cherripik.common.util.MyLog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class OfferDetailWrapper implements Serializable, Comparable<OfferDetailWrapper> {

    private static final long serialVersionUID = 1L;

    private int offerId;
    private String name;
    private Date startDate;
    private Date expirationDate;
    private String code;
    private String finePrint;
    private String description;
    /**
     * Stays -1 when the reply has no userUsageLimit property or its value does not parse as an
     * integer.
     */
    private int userUsageLimit = -1;
    private String image;
    private int downloads;
    private String codeGraphic;

    public OfferDetailWrapper() {

    }

    public int getOfferId() {
        return offerId;
    }

    public void setOfferId(int offerId) {
        this.offerId = offerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFinePrint() {
        return finePrint;
    }

    public void setFinePrint(String finePrint) {
        this.finePrint = finePrint;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getUserUsageLimit() {
        return userUsageLimit;
    }

    public void setUserUsageLimit(int userUsageLimit) {
        this.userUsageLimit = userUsageLimit;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getDownloads() {
        return downloads;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public String getCodeGraphic() {
        return codeGraphic;
    }

    public void setCodeGraphic(String codeGraphic) {
        this.codeGraphic = codeGraphic;
    }

    /**
     * Names not listed here are silently ignored. A failing conversion skips only this one
     * property and leaves its field at its previous value; the catch swallows it without logging.
     */
    private void setValueOfProperty(String name, String value) {
        try {
            if (name.equals("id"))
                offerId = Integer.parseInt(value);
            else if (name.equals("name"))
                this.name = value;
            else if (name.equals("startDate")) {
            	// The pattern has no zone, so the text is read in the device's default time zone.
            	// DateFormat.parse reads from the start of the text and can ignore trailing text
            	// such as fractional seconds.
            	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                startDate = format.parse(value);
            }
            else if (name.equals("expirationDate")) {
            	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                expirationDate = format.parse(value);
            }
            else if (name.equals("code"))
                code = value;
            else if (name.equals("finePrint"))
                finePrint = value;
            else if (name.equals("description"))
                description = value;
            else if (name.equals("userUsageLimit"))
                userUsageLimit = Integer.parseInt(value);
            else if (name.equals("image"))
                image = value;
            else if (name.equals("downloads"))
                downloads = Integer.parseInt(value);
            else if (name.equals("codeGraphic")) {
                codeGraphic = value;
            }

        }
        catch (Exception e) {
            // Unparsable values are ignored
        }
    }

    /**
     * Each property must be a SoapPrimitive; a nested object throws ClassCastException, which is
     * logged, and that index is skipped. Properties are applied in reply order, so a repeated name
     * keeps its last parsable value.
     */
    public void parseFromSoapObject(SoapObject soapObject) {
        for (int i = 0; i < soapObject.getPropertyCount(); i++) {
            try {

                SoapPrimitive childSoapPrimitive = (SoapPrimitive) soapObject.getProperty(i);
                PropertyInfo pi = new PropertyInfo();
                soapObject.getPropertyInfo(i, pi);
                // Logs every property name together with its raw value.
                MyLog.d(this.getClass().getSimpleName(), pi.name + " : " + childSoapPrimitive.toString());
                setValueOfProperty(pi.name, childSoapPrimitive.toString());

            }
            catch (Exception exception) {
                MyLog.e(this.getClass().getSimpleName(), exception.getMessage(), exception);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two offers with the same id are equal whatever their other fields hold; each match also
        // writes an info log line.
        if (o instanceof OfferDetailWrapper && this.offerId == ((OfferDetailWrapper) o).getOfferId()) {
            MyLog.i("OfferDetailWrapper", "***************** BrandWrapper : TRUE ");
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses the id directly, which matches equals.
        return offerId;
    }

    @Override
    public int compareTo(OfferDetailWrapper another) {
        // Ascending by id. Integer.compare avoids the overflow that subtraction could cause, for
        // example MIN_VALUE minus 1.
        return Integer.compare(this.offerId, another.getOfferId());
    }

    @Override
    public String toString() {
        return "offerId: " + offerId + "  - startDate :  "
                + startDate + " -    expirationDate : " + expirationDate + " -    "
                + "code : " + code + "    - finePrint : "
                + finePrint + " -    description : " + description + "    - "
                + "userUsageLimit : " + userUsageLimit + " -    "
                + "image : " + image + "    - downloads"
                + " : " + downloads + "    - codeGraphic : " + codeGraphic;
    }

}
