package com.renbetia.cherripik.common.constants;

/**
 * Project-wide constants: the special category ids and the counts asked of the web service.
 */
public class ProjectConstants {
    /** The favourites category: the user's favourite brands instead of a real category. */
    public static final int FAVORITE_CAT_ID = 1;
    /** The category that stands for every brand. */
    public static final int SHOW_ALL_CAT_ID = 2;

    public static final int BRAND_LOCATIONS_SEARCH_COUNT = 50;
    public static final int OFFER_LOCATIONS_SEARCH_COUNT = 50;
    public static final int OFFERS_SEARCH_COUNT = 50;
    public static final int PICK_A_LOCATION_SEARCH_COUNT = 50;

    public static final String CRASH_LOG_FILE_NAME = "crash_log.txt";

    /** Locations asked for around the map's centre. */
    public static int getBizLocationsSearchCount() {
        return 50;
    }

    /** Rows the stacked-pin list (magic box) shows before it scrolls. */
    public static int getMagicBoxItemCount() {
        return 4;
    }
}
