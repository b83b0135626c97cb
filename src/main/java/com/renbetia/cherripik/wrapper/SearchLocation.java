/*
 * Describes a place the user can search for or pick: coordinates, a display name, city and state,
 * and flags for the home location and the device's own location. Several constructors fill
 * different subsets of these fields. parseFromSoapObject fills city, state and coordinates from a
 * SOAP reply and derives the name from city and state. compareTo defines the list order: the home
 * location first, then row index, then name ignoring case.
 */
package com.renbetia.cherripik.wrapper;

import com.renbetia.cherripik.common.util.MyLog;

import java.io.Serializable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SearchLocation implements Serializable, Comparable<SearchLocation> {

    private static final long serialVersionUID = 1L;
    private String city;
    private String state;
    /**
     * Kept apart from locationType; the two are set by different constructors.
     */
    private String locationTypeForShowOnMap;
    private Double lon;
    private Double lat;
    private String name;
    private int id;
    private boolean homeLocation;
    /**
     * Defaults to 0 outside the full constructor; compareTo treats -1 as having no index.
     */
    private int rowIndex;
    private boolean deviceLocationSelected = false;
    private String locationType;
    /**
     * Not set by any constructor or by parsing; only the setter changes it.
     */
    private float mapCurrZoomLevel;

    public SearchLocation() {

    }

    public SearchLocation(int id, Double lon, Double lat) {
        this.id = id;
        this.lon = lon;
        this.lat = lat;
    }

    public SearchLocation(int id, String name, String city, String state, Double lon, Double lat, int rowIndex, String locationType,
            boolean homeLocation) {
        this.id = id;
        this.name = name;
        this.city = city;
        this.state = state;
        this.lon = lon;
        this.lat = lat;
        this.rowIndex = rowIndex;
        this.locationType = locationType;
        this.homeLocation = homeLocation;
    }

    public SearchLocation(Double lon, Double lat) {
        this.lon = lon;
        this.lat = lat;
    }

    public SearchLocation(Double lon, Double lat, String locationTypeForShowOnMap, String name) {
        this.lon = lon;
        this.lat = lat;
        this.locationTypeForShowOnMap = locationTypeForShowOnMap;
        this.name = name;
    }

    /**
     * The only constructor that sets deviceLocationSelected; all the others leave it false.
     */
    public SearchLocation(Double lon, Double lat, String locationTypeForShowOnMap, String name, boolean deviceLocationSelected) {
        this.lon = lon;
        this.lat = lat;
        this.locationTypeForShowOnMap = locationTypeForShowOnMap;
        this.name = name;
        this.deviceLocationSelected = deviceLocationSelected;
    }

    public SearchLocation(String city, String state, Double lon, Double lat) {
        this.city = city;
        this.state = state;
        this.lon = lon;
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public String getLocationTypeForShowOnMap() {
        return locationTypeForShowOnMap;
    }

    public void setLocationTypeForShowOnMap(String locationTypeForShowOnMap) {
        this.locationTypeForShowOnMap = locationTypeForShowOnMap;
    }

    public float getMapCurrZoomLevel() {
        return mapCurrZoomLevel;
    }

    public void setMapCurrZoomLevel(float mapCurrZoomLevel) {
        this.mapCurrZoomLevel = mapCurrZoomLevel;
    }
    
    /**
     * Only city, state, lon and lat are read, and any other name is ignored. An unparsable
     * coordinate leaves that field at its previous value.
     */
    private void setValueOfProperty(String name, String value) {
        try {
            if (name.equals("city"))
                city = value;
            else if (name.equals("state"))
                state = value;
            else if (name.equals("lon"))
                lon = Double.parseDouble(value);
            else if (name.equals("lat"))
                lat = Double.parseDouble(value);

        }
        catch (Exception e) {
            // Unparsable values are ignored
        }
    }

    /**
     * The name check runs after every property, so name is set as soon as both city and state are
     * known and is refreshed if either arrives again. For example, city X and state Y give the
     * name "X Y". Properties whose names are not handled still pass through this check.
     */
    public void parseFromSoapObject(SoapObject soapObject) {
        for (int i = 0; i < soapObject.getPropertyCount(); i++) {
            try {

                // A nested object fails this cast; the exception is logged and that property is
                // skipped.
                SoapPrimitive childSoapPrimitive = (SoapPrimitive) soapObject.getProperty(i);
                PropertyInfo pi = new PropertyInfo();
                soapObject.getPropertyInfo(i, pi);
                setValueOfProperty(pi.name, childSoapPrimitive.toString());
                if (city != null && state != null) {
                    name = city + " " + state;

                }

            }
            catch (Exception exception) {
                MyLog.e(this.getClass().getSimpleName(), exception.getMessage(), exception);
            }
        }
    }

    @Override
    public int compareTo(SearchLocation o) {
        int result = 0;
        // Home locations sort first, then by row index, then by name
        if (isHomeLocation() || (o.isHomeLocation())) {
            // Reached when at least one side is home. A home entry alone sorts first (-1), the
            // other side being home alone gives 1, and two home entries fall through to the next
            // key.
            result = o.isHomeLocation() && !isHomeLocation() ? 1 : (!o.isHomeLocation() && isHomeLocation() ? -1 : 0);
            if (result != 0) {
                return result;
            }
        }

        // A row index of -1 on either side skips this step. For example, rows 2 and 5 give -1, so
        // row 2 comes first.
        if (rowIndex != -1 && o.getRowIndex() != -1) {
            result = rowIndex > o.getRowIndex() ? 1 : (rowIndex < o.getRowIndex() ? -1 : 0);
            if (result != 0) {
                return result;
            }
        }
        // Lowercases both names, so the comparison ignores case and both names must be non-null
        // here; "apple" sorts before "Banana".
        result = name.toLowerCase().compareTo(o.getName().toLowerCase());
        return result;
    }

    public boolean isDeviceLocationSelected() {
        return deviceLocationSelected;
    }

    public void setDeviceLocationSelected(boolean deviceLocationSelected) {
        this.deviceLocationSelected = deviceLocationSelected;
    }

    public boolean isHomeLocation() {
        return homeLocation;
    }

    public void setHomeLocation(boolean homeLocation) {
        this.homeLocation = homeLocation;
    }

}
