package com.renbetia.cherripik.common.util;

/**
 * The app's enums, kept as their names in the wrappers' String fields and in the database.
 */
public class GeneralEnums {
    /** Kind of a stored location row. */
    public enum LocationType { MY_LOCATION, RECENT_LOCATION }

    /** Where the location that the map shows came from. */
    public enum ShowOnMapLocationType { HERE_NOW, LOCATION_CHOOSER, LOCATION_CHOOSER_MY }

    /** Offer type code; SD offers show only for favourite brands. */
    public enum OfferType { SD }
}
