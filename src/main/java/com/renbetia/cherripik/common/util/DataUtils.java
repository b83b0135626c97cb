/*
 * Most members read or write one key in a single private SharedPreferences file through getPrefs,
 * which needs the Context set by init; every write commits at once. The favourite, hidden and
 * trashed lists are stored as ObjectSerializer strings. retrieveList reads each list whole and
 * preserveList writes it whole, so every add or remove re-reads, changes and rewrites the full
 * list. Brand lookups read the map held by CherriPikDataContainer. Stored files share one private
 * folder, and the UI helpers build the shared frame, dialogs and marker bitmaps.
 */
package com.renbetia.cherripik.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.activity.BaseActivity;
import com.renbetia.cherripik.aync.UpdateFavoritesAsyncTask;
import com.renbetia.cherripik.common.listener.BooleanResponseListener;
import com.renbetia.cherripik.common.listener.MyDialogClickListener;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.wrapper.BrandWrapper;
import com.renbetia.cherripik.wrapper.CategoryWrapper;
import com.renbetia.cherripik.wrapper.OfferWrapper;
import com.renbetia.cherripik.wrapper.UserWrapper;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;

/**
 * The app's static helpers: settings and lists kept in SharedPreferences, the bundled brand and
 * category data, files in the private image folder, network checks and shared UI pieces.
 * init(Context) must run first (SplashActivity does it).
 */
public class DataUtils {
    private static final String TAG = DataUtils.class.getSimpleName();

    /**
     * Every setting, list and token below lives in this one file; renaming it would leave the
     * values already stored unread.
     */
    private static final String PREFS_NAME = "CherriPikPrefs";
    /** Offer images, code graphics and videos are kept here; HomeActivity expires it. */
    private static final String IMAGE_DIR = "imageDir";

    /**
     * These key strings are what sits on the device. Changing one makes old values unreachable,
     * and its getter falls back to its default.
     */
    private static final String KEY_DISTANCE_POS = "distancePos";
    private static final String KEY_COLLECTION_RADIUS_POS = "collectionRadiusPos";
    private static final String KEY_NOTIFICATION_DISPLAY = "notificationDisplay";
    private static final String KEY_UPDATING_OFFERS_POS = "updatingOffersPos";
    private static final String KEY_DISPLAY_OFFERS_POS = "displayOffersPos";
    private static final String KEY_EMPTY_TRASH_POS = "emptyTrashPos";
    private static final String KEY_CONNECTION_POS = "connectionPos";
    private static final String KEY_DEVICE_TOKEN = "deviceToken";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_USER = "user";
    private static final String KEY_ZOOM_LEVEL = "zoomLevel";
    private static final String KEY_CACHE_TIME = "cacheTime";
    private static final String KEY_IMAGE_CACHE_TIME = "imageCacheTime";
    private static final String KEY_TRASH_TIME = "trashTime";
    private static final String KEY_SELECTED_CAT_ID = "selectedCatId";
    private static final String KEY_FAV_BIZ = "favBiz";
    private static final String KEY_HIDE_BIZ = "hideBiz";
    private static final String KEY_TRASH_OFFER = "trashOffer";
    private static final String KEY_BRAND_SAVE = "brandSave";
    private static final String KEY_FAVORITE_DIALOG_CANCELED = "favoriteDialogCanceled";
    private static final String KEY_MY_LOCATION_DIALOG_CANCELED = "myLocationDialogCanceled";
    private static final String KEY_USED_BOTTOM_NAV_ON_OFFERS = "usedBottomNavOnOffers";
    // ShareBizLocationActivity tests for "ACCESS_TOKEN" itself.
    private static final String KEY_TWITTER_ACCESS_TOKEN = "ACCESS_TOKEN";
    private static final String KEY_TWITTER_ACCESS_TOKEN_SECRET = "ACCESS_TOKEN_SECRET";
    private static final String KEY_TWITTER_USER_NAME = "TWITTER_USER_NAME";

    /** The fallback category. */
    private static final int DEFAULT_CAT_ID = 101;
    /** The zoom HomeActivity uses when it centres on a point. */
    private static final float DEFAULT_ZOOM_LEVEL = 17.0f;

    /**
     * Set by init. getPrefs, the Twitter key getters, the resource lookups and
     * sendUpdateFavoritesToServer all dereference it, so they throw a NullPointerException before
     * init runs.
     */
    private static Context context;

    /** Kept in memory only: false again after Android has killed the process. */
    private static boolean memoryNotClearByAndroid = false;

    /** Size of the last view drawn by createDrawableFromView. */
    private static int customLayoutWidth;
    private static int customLayoutHeight;

    public static void init(Context c) {
        // A later call replaces the held context.
        context = c;
    }

    public static SharedPreferences getPrefs() {
        // The same named file is returned on every call, so a value written through one editor is
        // read back by the next getter.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /************************************ SETTINGS **************************************/

    public static void preserveDistancePos(int pos) {
        // commit writes synchronously on the calling thread, here and in every other preserve
        // method, so the next read already sees the value.
        getPrefs().edit().putInt(KEY_DISTANCE_POS, pos).commit();
    }

    /** 0 = miles, anything else kilometres. */
    public static int getDistancePos() {
        return getPrefs().getInt(KEY_DISTANCE_POS, 0);
    }

    public static void preserveCollectionRadiusPos(int pos) {
        getPrefs().edit().putInt(KEY_COLLECTION_RADIUS_POS, pos).commit();
    }

    public static int getCollectionRadiusPos() {
        return getPrefs().getInt(KEY_COLLECTION_RADIUS_POS, 0);
    }

    public static void preserveNotificationDisplay(int pos) {
        getPrefs().edit().putInt(KEY_NOTIFICATION_DISPLAY, pos).commit();
    }

    public static int getNotifactionDisplay() {
        return getPrefs().getInt(KEY_NOTIFICATION_DISPLAY, 0);
    }

    public static void preserveUpdatingOffersPos(int pos) {
        getPrefs().edit().putInt(KEY_UPDATING_OFFERS_POS, pos).commit();
    }

    public static int getUpdatingOffersPos() {
        return getPrefs().getInt(KEY_UPDATING_OFFERS_POS, 0);
    }

    public static void preserveDisplayOffersPos(int pos) {
        getPrefs().edit().putInt(KEY_DISPLAY_OFFERS_POS, pos).commit();
    }

    public static int getDisplayOffersPos() {
        return getPrefs().getInt(KEY_DISPLAY_OFFERS_POS, 0);
    }

    /** 0 daily, 1 weekly, 2 on expiry (BaseActivity.checkTrashItems). */
    public static void preserveEmptyTrashPos(int pos) {
        getPrefs().edit().putInt(KEY_EMPTY_TRASH_POS, pos).commit();
    }

    public static int getEmptyTrashPos() {
        return getPrefs().getInt(KEY_EMPTY_TRASH_POS, 0);
    }

    public static void preserveConnectionPos(int pos) {
        getPrefs().edit().putInt(KEY_CONNECTION_POS, pos).commit();
    }

    public static int getConnectionPos() {
        return getPrefs().getInt(KEY_CONNECTION_POS, 0);
    }

    public static void preserveSelecetedCatId(int catId) {
        getPrefs().edit().putInt(KEY_SELECTED_CAT_ID, catId).commit();
    }

    public static int getSelecetedCatId() {
        // Before any category is saved, or after clearPrefernces, this is 101, not FAVORITE_CAT_ID
        // or SHOW_ALL_CAT_ID.
        return getPrefs().getInt(KEY_SELECTED_CAT_ID, DEFAULT_CAT_ID);
    }

    public static void preserveZoomLevel(float zoomLevel) {
        getPrefs().edit().putFloat(KEY_ZOOM_LEVEL, zoomLevel).commit();
    }

    public static float getZoomLevel() {
        // Falls back to 17 when no zoom was saved or clearPrefernces removed it.
        return getPrefs().getFloat(KEY_ZOOM_LEVEL, DEFAULT_ZOOM_LEVEL);
    }

    public static void preserveFavoriteDialogCanceled(boolean canceled) {
        getPrefs().edit().putBoolean(KEY_FAVORITE_DIALOG_CANCELED, canceled).commit();
    }

    public static boolean isFavoriteDialogCanceled() {
        // False until true is saved; clearPrefernces sets it back to false by removing the key.
        return getPrefs().getBoolean(KEY_FAVORITE_DIALOG_CANCELED, false);
    }

    public static void preserveMyLocationDialogCanceled(boolean canceled) {
        getPrefs().edit().putBoolean(KEY_MY_LOCATION_DIALOG_CANCELED, canceled).commit();
    }

    public static boolean isMyLocationDialogCanceled() {
        return getPrefs().getBoolean(KEY_MY_LOCATION_DIALOG_CANCELED, false);
    }

    public static void preserveUsedBottomNavOnOffers(boolean used) {
        getPrefs().edit().putBoolean(KEY_USED_BOTTOM_NAV_ON_OFFERS, used).commit();
    }

    public static boolean isUsedBottomNavOnOffers() {
        return getPrefs().getBoolean(KEY_USED_BOTTOM_NAV_ON_OFFERS, false);
    }

    public static void preserveBrandSave(boolean saved) {
        getPrefs().edit().putBoolean(KEY_BRAND_SAVE, saved).commit();
    }

    public static boolean isMemoryNotClearByAndroid() {
        // False right after every process start, since the static field starts false; true only
        // once setMemoryNotClearByAndroid(true) has run in this process.
        return memoryNotClearByAndroid;
    }

    public static void setMemoryNotClearByAndroid(boolean notCleared) {
        memoryNotClearByAndroid = notCleared;
    }

    /************************************ TIMES **************************************/

    /** Last time the map-search cache was cleared; 0 when never. */
    public static void preserveCacheTime(long time) {
        getPrefs().edit().putLong(KEY_CACHE_TIME, time).commit();
    }

    public static long getCacheTime() {
        // 0 on a fresh install or after clearPrefernces, so the current time minus this value is
        // the whole epoch time.
        return getPrefs().getLong(KEY_CACHE_TIME, 0);
    }

    /** Last time the image folder was cleared; 0 when never. */
    public static void preserveImageCacheTime(long time) {
        getPrefs().edit().putLong(KEY_IMAGE_CACHE_TIME, time).commit();
    }

    public static long getImageCacheTime() {
        return getPrefs().getLong(KEY_IMAGE_CACHE_TIME, 0);
    }

    /** Day start of the last trash pass; 0 when never. */
    public static void preserveTrashTime(long time) {
        getPrefs().edit().putLong(KEY_TRASH_TIME, time).commit();
    }

    public static long getTrashTime() {
        return getPrefs().getLong(KEY_TRASH_TIME, 0);
    }

    /** Midnight (local time) that starts the day of the given time. */
    public static Long dayStartTime(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return Long.valueOf(c.getTimeInMillis());
    }

    /************************************ DEVICE AND USER **************************************/

    public static void preserveDeviceToken(String token) {
        getPrefs().edit().putString(KEY_DEVICE_TOKEN, token).commit();
    }

    /** "" until the device is registered. */
    public static String getDeviceToken() {
        return getPrefs().getString(KEY_DEVICE_TOKEN, "");
    }

    /** The UserWrapper serialised with ObjectSerializer. */
    public static void preserveUser(String user) {
        getPrefs().edit().putString(KEY_USER, user).commit();
    }

    /** null when no user was saved. */
    public static UserWrapper getUser() {
        try {
            // Any exception while deserialising or casting is logged and turned into null.
            return (UserWrapper) ObjectSerializer.deserialize(getPrefs().getString(KEY_USER, ""));
        } catch (Exception e) {
            MyLog.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * uDidE: the device id (ANDROID_ID; an id made once and kept when the device gives none),
     * manufacturer, os and productType (the model).
     */
    public static HashMap<String, String> getDeviceDetails(Context c) {
        HashMap<String, String> details = new HashMap<String, String>();
        // ANDROID_ID can be null. Only then is the stored or newly made id used, so a device that
        // reports one never touches KEY_DEVICE_ID.
        String deviceId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null) {
            deviceId = getPrefs().getString(KEY_DEVICE_ID, null);
            if (deviceId == null) {
                // Made once and committed, so later calls return the same id; clearPrefernces
                // keeps it, since KEY_DEVICE_ID is not among its removals.
                deviceId = UUID.randomUUID().toString();
                getPrefs().edit().putString(KEY_DEVICE_ID, deviceId).commit();
            }
        }
        details.put("uDidE", deviceId);
        details.put("manufacturer", Build.MANUFACTURER);
        // For example, release 8.1.0 gives "Android 8.1.0".
        details.put("os", "Android " + Build.VERSION.RELEASE);
        details.put("productType", Build.MODEL);
        return details;
    }

    /************************************ TWITTER **************************************/

    public static String getTwitterConsumerKey() {
        // Read from the string resources on each call, through the context set by init.
        return context.getString(R.string.twitter_consumer_key);
    }

    public static String getTwitterConsumerSecret() {
        return context.getString(R.string.twitter_consumer_secret);
    }

    public static void preserveTwitterAccessToken(String token) {
        getPrefs().edit().putString(KEY_TWITTER_ACCESS_TOKEN, token).commit();
    }

    public static String getTwitterAccessToken() {
        // Returns null, not "", when nothing is saved, unlike getTwitterUserName.
        return getPrefs().getString(KEY_TWITTER_ACCESS_TOKEN, null);
    }

    public static void preserveTwitterAccessTokenSecret(String secret) {
        getPrefs().edit().putString(KEY_TWITTER_ACCESS_TOKEN_SECRET, secret).commit();
    }

    public static String getTwitterAccessTokenSecret() {
        return getPrefs().getString(KEY_TWITTER_ACCESS_TOKEN_SECRET, null);
    }

    public static void preserveTwitterUserName(String userName) {
        getPrefs().edit().putString(KEY_TWITTER_USER_NAME, userName).commit();
    }

    /** "" when unknown. */
    public static String getTwitterUserName() {
        return getPrefs().getString(KEY_TWITTER_USER_NAME, "");
    }

    public static boolean isTwitterLoggedInAlready() {
        // Tests only that the token key exists, not the secret or the user name.
        return getPrefs().contains(KEY_TWITTER_ACCESS_TOKEN);
    }

    public static void logoutFromTwitter() {
        // All three removals go in one commit, so the login values disappear together.
        getPrefs().edit().remove(KEY_TWITTER_ACCESS_TOKEN).remove(KEY_TWITTER_ACCESS_TOKEN_SECRET)
                .remove(KEY_TWITTER_USER_NAME).commit();
    }

    /************************************ FAVOURITE, HIDDEN AND TRASHED LISTS **************************************/

    /** The serialised favourites list; "" empties it. */
    public static void preserveFavBizString(String favBiz) {
        getPrefs().edit().putString(KEY_FAV_BIZ, favBiz).commit();
    }

    /** The favourite brands; empty when there are none. */
    public static LinkedList<BrandWrapper> retrieveFavBizString() {
        return retrieveList(KEY_FAV_BIZ);
    }

    /**
     * The same list as retrieveFavBizString under another name.
     */
    public static LinkedList<BrandWrapper> getFavBrandLocations() {
        return retrieveFavBizString();
    }

    public static void addBrandToFavPrefernce(BrandWrapper brandWrapper) {
        LinkedList<BrandWrapper> brands = retrieveFavBizString();
        // contains uses BrandWrapper.equals. Adding an equal brand twice stores it once, and the
        // second call writes nothing.
        if (!brands.contains(brandWrapper)) {
            brands.add(brandWrapper);
            preserveList(KEY_FAV_BIZ, brands);
        }
    }

    public static void removeBrandToFavPrefernce(BrandWrapper brandWrapper) {
        LinkedList<BrandWrapper> brands = retrieveFavBizString();
        // remove drops the first equal element and reports whether it found one. Nothing is
        // written when it found none.
        if (brands.remove(brandWrapper)) {
            preserveList(KEY_FAV_BIZ, brands);
        }
    }

    /** sendUpdate false leaves the sending to the screen's sendFavIfChangesHappen. */
    public static void addBrandToFavPreferenceAndSendUpdateToServer(BrandWrapper brandWrapper, boolean sendUpdate) {
        addBrandToFavPrefernce(brandWrapper);
        // The server always gets the whole comma-separated list, not just this change.
        if (sendUpdate) sendUpdateFavoritesToServer();
    }

    public static void removeBrandToFavPreferenceAndSendUpdateToServer(BrandWrapper brandWrapper, boolean sendUpdate) {
        removeBrandToFavPrefernce(brandWrapper);
        if (sendUpdate) sendUpdateFavoritesToServer();
    }

    public static boolean isBrandExistInFav(int brandId) {
        for (BrandWrapper brandWrapper : retrieveFavBizString()) {
            // Compares brandId directly rather than using BrandWrapper.equals.
            if (brandWrapper.getBrandId() == brandId) return true;
        }
        return false;
    }

    /** The favourite brand ids as the server takes them, e.g. "1,4,7"; "" when none. */
    public static String getFavBizCommaSepString() {
        StringBuilder favBiz = new StringBuilder();
        for (BrandWrapper brandWrapper : retrieveFavBizString()) {
            // A comma goes before every id except the first, so the result has no leading or
            // trailing comma.
            if (favBiz.length() > 0) favBiz.append(",");
            favBiz.append(brandWrapper.getBrandId());
        }
        return favBiz.toString();
    }

    public static void sendUpdateFavoritesToServer() {
        // Runs on the thread pool so it can overlap other tasks. The result is only logged, and a
        // failed send is not retried here.
        UpdateFavoritesAsyncTask task = new UpdateFavoritesAsyncTask(context);
        task.setResponseResultListener(new BooleanResponseListener() {
            @Override
            public void gotResponse(Boolean response) {
                MyLog.i(TAG, "updateFavorites : " + response);
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getFavBizCommaSepString());
    }

    /**
     * Sends the favourites when they differ from the list a screen took when it came up.
     */
    public static void sendFavIfChangesHappen(LinkedList<BrandWrapper> favBrandLocationsOnScreen) {
        LinkedList<BrandWrapper> favBrandLocations = getFavBrandLocations();
        // Example: screen [A,B] and stored [A,B,C] differ in size, which is a change. Screen [A,B]
        // and stored [A,C] have equal sizes, but B is missing from the stored list, which is also
        // a change.
        boolean changesHappen = favBrandLocationsOnScreen.size() != favBrandLocations.size();
        for (BrandWrapper brandWrapper : favBrandLocationsOnScreen) {
            if (!favBrandLocations.contains(brandWrapper)) {
                changesHappen = true;
                break;
            }
        }
        MyLog.i(TAG, "sendFavIfChangesHappen : " + changesHappen);
        if (changesHappen) sendUpdateFavoritesToServer();
    }

    public static LinkedList<BrandWrapper> retrieveHideBizString() {
        return retrieveList(KEY_HIDE_BIZ);
    }

    public static void addBrandToHidePrefernce(BrandWrapper brandWrapper) {
        // The same read, change and write as the favourites, on the hidden list that
        // extractBrandsFromHashMapByCatId filters by.
        LinkedList<BrandWrapper> brands = retrieveHideBizString();
        if (!brands.contains(brandWrapper)) {
            brands.add(brandWrapper);
            preserveList(KEY_HIDE_BIZ, brands);
        }
    }

    public static void removeBrandToHidePrefernce(BrandWrapper brandWrapper) {
        LinkedList<BrandWrapper> brands = retrieveHideBizString();
        if (brands.remove(brandWrapper)) {
            preserveList(KEY_HIDE_BIZ, brands);
        }
    }

    public static boolean isBrandExistInHide(int brandId) {
        for (BrandWrapper brandWrapper : retrieveHideBizString()) {
            if (brandWrapper.getBrandId() == brandId) return true;
        }
        return false;
    }

    /** The serialised list of trashed offers. */
    public static void preserveTrashOfferString(String trashOffer) {
        getPrefs().edit().putString(KEY_TRASH_OFFER, trashOffer).commit();
    }

    /** Every trashed offer, those of an emptied trash (locallyTrashed) included. */
    public static LinkedList<OfferWrapper> retrieveTrashOfferString() {
        return retrieveList(KEY_TRASH_OFFER);
    }

    /** The trashed offers that can still be restored: those not yet emptied from the trash. */
    public static LinkedList<OfferWrapper> retrieveTrashOfferForRestoreOfferString() {
        // Removal goes through the iterator, because removing from the list inside a for-each
        // would throw ConcurrentModificationException. Only this copy shrinks; the stored list is
        // untouched.
        LinkedList<OfferWrapper> offers = retrieveTrashOfferString();
        Iterator<OfferWrapper> iterator = offers.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isLocallyTrashed()) iterator.remove();
        }
        return offers;
    }

    public static void addOfferToTrashPrefernce(OfferWrapper offerWrapper) {
        LinkedList<OfferWrapper> offers = retrieveTrashOfferString();
        // Trashing the same offer twice, equal by OfferWrapper.equals, keeps one entry.
        if (!offers.contains(offerWrapper)) {
            offers.add(offerWrapper);
            preserveList(KEY_TRASH_OFFER, offers);
        }
    }

    public static void removeOfferToTrashPrefernce(OfferWrapper offerWrapper) {
        LinkedList<OfferWrapper> offers = retrieveTrashOfferString();
        if (offers.remove(offerWrapper)) {
            preserveList(KEY_TRASH_OFFER, offers);
        }
    }

    public static boolean isOfferExistInTrash(int offerId) {
        // Locally trashed offers count too, so an offer emptied from the trash still reads as
        // trashed.
        for (OfferWrapper offerWrapper : retrieveTrashOfferString()) {
            if (offerWrapper.getOfferId() == offerId) return true;
        }
        return false;
    }

    /**
     * Reset: keepItems[0] keeps the favourites. Hidden brands, trashed offers, settings, dialog
     * flags, the category, zoom and the cache and trash times go; the device's registration, the
     * user and the Twitter login stay.
     */
    public static void clearPrefernces(boolean[] keepItems) {
        SharedPreferences.Editor editor = getPrefs().edit();
        // keepItems must have at least one element, because keepItems[0] is always read.
        if (!keepItems[0]) editor.remove(KEY_FAV_BIZ);
        editor.remove(KEY_HIDE_BIZ).remove(KEY_TRASH_OFFER)
                .remove(KEY_DISTANCE_POS).remove(KEY_COLLECTION_RADIUS_POS).remove(KEY_NOTIFICATION_DISPLAY)
                .remove(KEY_UPDATING_OFFERS_POS).remove(KEY_DISPLAY_OFFERS_POS).remove(KEY_EMPTY_TRASH_POS)
                .remove(KEY_CONNECTION_POS).remove(KEY_FAVORITE_DIALOG_CANCELED).remove(KEY_MY_LOCATION_DIALOG_CANCELED)
                .remove(KEY_USED_BOTTOM_NAV_ON_OFFERS).remove(KEY_SELECTED_CAT_ID).remove(KEY_ZOOM_LEVEL)
                .remove(KEY_CACHE_TIME).remove(KEY_IMAGE_CACHE_TIME).remove(KEY_TRASH_TIME);
        // All removals land in one commit, so a reset never leaves only some of the keys gone.
        editor.commit();
    }

    @SuppressWarnings("unchecked")
    private static <T> LinkedList<T> retrieveList(String key) {
        LinkedList<T> list = null;
        try {
            list = (LinkedList<T>) ObjectSerializer.deserialize(getPrefs().getString(key, ""));
        } catch (Exception e) {
            MyLog.e(TAG, e.getMessage(), e);
        }
        // Failures and missing values both end in a new empty list, so callers can iterate and add
        // without null checks.
        return list != null ? list : new LinkedList<T>();
    }

    private static void preserveList(String key, LinkedList<?> list) {
        try {
            // If serialising throws, putString is never reached and the previously stored value
            // stays as it was.
            getPrefs().edit().putString(key, ObjectSerializer.serialize(list)).commit();
        } catch (Exception e) {
            MyLog.e(TAG, e.getMessage(), e);
        }
    }

    /************************************ BRANDS AND CATEGORIES **************************************/

    /** All bundled brands (res/raw/brands.json) by brandId. */
    public static HashMap<Integer, BrandWrapper> extractAllBrandsHashMapFromJson() throws Exception {
        HashMap<Integer, BrandWrapper> brands = new HashMap<Integer, BrandWrapper>();
        // Parsed fresh from the raw file on each call. A missing field or malformed JSON throws to
        // the caller.
        JSONArray array = new JSONArray(readRawText(R.raw.brands));
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            BrandWrapper brandWrapper = new BrandWrapper(o.getInt("brandId"), o.getString("title"),
                    o.getInt("cat1Id"), o.getInt("cat2Id"), o.getInt("rowInd"), true);
            brandWrapper.setBrandResourceId(getBrandResourceId(brandWrapper.getBrandId()));
            brandWrapper.setBrandresourcePopupId(getBrandResourcePopupId(brandWrapper.getBrandId()));
            brands.put(brandWrapper.getBrandId(), brandWrapper);
        }
        return brands;
    }

    /** null when the brand is not bundled. */
    public static BrandWrapper extractBrandFromHashMapById(int brandId) {
        // The container's brand map must already be loaded.
        return CherriPikDataContainer.getDataContainer().getBrands().get(brandId);
    }

    /** The brands of a category (as cat1Id or cat2Id), hidden brands left out. */
    public static LinkedList<BrandWrapper> extractBrandsFromHashMapByCatId(int catId) {
        LinkedList<BrandWrapper> brands = new LinkedList<BrandWrapper>();
        for (BrandWrapper brandWrapper : CherriPikDataContainer.getDataContainer().getBrands().values()) {
            // A brand whose cat1Id and cat2Id both equal catId is still added only once. Each
            // brand costs one read of the hidden list from preferences.
            if ((brandWrapper.getCat1Id() == catId || brandWrapper.getCat2Id() == catId)
                    && !isBrandExistInHide(brandWrapper.getBrandId())) {
                brands.add(brandWrapper);
            }
        }
        return brands;
    }

    /**
     * One brand per entry ("brandId", "pos", "offerCount"), copied so that rowInd can carry the
     * pin's position and offerCount its offers.
     */
    public static LinkedList<BrandWrapper> extractAllBrandsFromHashMapByIds(ArrayList<HashMap<String, Integer>> brandIds) {
        LinkedList<BrandWrapper> brands = new LinkedList<BrandWrapper>();
        for (HashMap<String, Integer> entry : brandIds) {
            // Every brandId must be bundled and every entry must hold all three keys; a null brand
            // or a missing Integer ends in a NullPointerException.
            BrandWrapper brand = extractBrandFromHashMapById(entry.get("brandId"));
            // A new object, so setting pos and offerCount leaves the shared bundled brand
            // unchanged.
            BrandWrapper brandWrapper = new BrandWrapper(brand.getId(), brand.getBrandId(), brand.getTitle(),
                    brand.getCat1Id(), brand.getCat2Id(), entry.get("pos"), brand.isStatus());
            brandWrapper.setBrandResourceId(brand.getBrandResourceId());
            brandWrapper.setBrandresourcePopupId(brand.getBrandresourcePopupId());
            brandWrapper.setOfferCount(entry.get("offerCount"));
            brands.add(brandWrapper);
        }
        return brands;
    }

    /** The bundled categories (res/raw/categories.json), all shown. */
    public static ArrayList<CategoryWrapper> extractCategoriesFromJson() throws Exception {
        ArrayList<CategoryWrapper> categories = new ArrayList<CategoryWrapper>();
        // catId, rowInd, title and parentCatId must each be present, or getInt or getString
        // throws.
        JSONArray array = new JSONArray(readRawText(R.raw.categories));
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            categories.add(new CategoryWrapper(o.getInt("catId"), o.getInt("rowInd"), o.getString("title"),
                    o.getInt("parentCatId"), true));
        }
        return categories;
    }

    /** Map and list icon drawable brand_<brandId>; 0 when there is none. */
    public static int getBrandResourceId(int brandId) {
        return context.getResources().getIdentifier("brand_" + brandId, "drawable", context.getPackageName());
    }

    /** Banner drawable brand_<brandId>_popup; -1 when there is none, as its callers test. */
    public static int getBrandResourcePopupId(int brandId) {
        int id = context.getResources().getIdentifier("brand_" + brandId + "_popup", "drawable", context.getPackageName());
        return id == 0 ? -1 : id;
    }

    /** Category icon drawable cicon<catId>; 0 (no icon) when there is none. */
    public static int getCatResourceId(int catId) {
        return context.getResources().getIdentifier("cicon" + catId, "drawable", context.getPackageName());
    }

    private static String readRawText(int rawId) throws Exception {
        InputStream in = context.getResources().openRawResource(rawId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Bytes are gathered whole and decoded as UTF-8 once at the end, so a multi-byte
            // character split across two 4096-byte reads stays intact.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when reading throws.
            in.close();
        }
    }

    /************************************ FILES **************************************/

    /**
     * An image the app keeps in its image folder, scaled down to about width x height (when both
     * are above 0); null when it is not there. The file is the last part of name (a URL or a file
     * name), with "." + extension added when that part has none.
     */
    public static Bitmap loadImageFromStorage(Context c, String name, String extension, int width, int height) {
        String fileName = getStorageFileName(name);
        // Only the stored name decides: "photo.png" stays as it is, while "photo" with extension
        // "jpg" becomes "photo.jpg".
        if (fileName.indexOf('.') == -1) fileName += "." + extension;
        File file = new File(getImageDir(c), fileName);
        if (!file.exists()) return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // When width or height is 0 or less, the image is decoded at full size.
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            // This pass fills in only outWidth and outHeight and returns no bitmap.
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            int sampleSize = 1;
            // Example: a 2000x1500 image asked for at 400x300 goes from 1 to 2 (1000x750 still
            // fits) and then to 4 (500x375 still fits). It stops there because 250 is below 400,
            // so the image decodes at 500x375.
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
            // New options, so inJustDecodeBounds is false for the real decode.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /** Path of a downloaded video in the image folder; "" when it is not there. */
    public static String loadVideoFromStorage(Context c, String videoName) {
        // No extension is added here, unlike loadImageFromStorage, so the stored name must match
        // the last part of videoName exactly.
        File file = new File(getImageDir(c), getStorageFileName(videoName));
        return file.exists() ? file.getAbsolutePath() : "";
    }

    /** Deletes the stored copy of an image (by its URL) or video (by its name). */
    public static void deleteFileFromStorage(Context c, String name) {
        File file = new File(getImageDir(c), getStorageFileName(name));
        if (file.exists()) {
            // The log records whether delete succeeded; a failure is not raised.
            MyLog.i(TAG, "delete " + file.getName() + " : " + file.delete());
        }
    }

    /** Deletes every file in the image folder. */
    public static void deleteFilesFromInternalStorage(Context c) {
        // A null result from listFiles, when the folder cannot be listed, is treated as nothing to
        // delete.
        File[] files = getImageDir(c).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static File getImageDir(Context c) {
        // getDir creates the folder when it is missing, so callers always get an existing folder.
        return new ContextWrapper(c).getDir(IMAGE_DIR, Context.MODE_PRIVATE);
    }

    private static String getStorageFileName(String name) {
        // Example: "a/b/offer.png" gives "offer.png". A name with no "/" gives lastIndexOf -1 plus
        // 1, which is 0, so the whole name is kept.
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /************************************ NETWORK AND PACKAGES **************************************/

    public static boolean isOnline(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as online, unlike isConnectingToInternet,
        // which needs CONNECTED.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static boolean isConnectingToInternet(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looks at every network, not just the active one; a single CONNECTED network is enough.
        NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
        if (networkInfos != null) {
            for (NetworkInfo networkInfo : networkInfos) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) return true;
            }
        }
        return false;
    }

    public static boolean isApplicationInstalledOrNot(String packageName, Context c) {
        try {
            // Only whether the lookup succeeds matters; the package info it returns is not used.
            c.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /************************************ TEXT **************************************/

    /**
     * Makes text safe as a String.replaceAll replacement: backslashes are doubled and each "$"
     * becomes "__DOLLAR_SIGN__", which the caller turns back into "$" afterwards.
     */
    public static String escapeForRegex(String text) {
        // Example: a\b$1 becomes a\\b__DOLLAR_SIGN__1. The backslash is then not read as an
        // escape, and $1 not as a group reference.
        return text.replace("\\", "\\\\").replace("$", "__DOLLAR_SIGN__");
    }

    /** Links in the text keep working but lose their underline. */
    public static void removeUnderlines(Spannable text) {
        // The spans are fetched into an array first, so removing and adding spans inside the loop
        // does not disturb the iteration.
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // The old span is removed first, so each range carries one link span. The new span
            // keeps the same URL and bounds.
            text.removeSpan(span);
            text.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, 0);
        }
    }

    private static class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Runs after the base styling, so only the underline is turned off and the link colour
            // stays.
            ds.setUnderlineText(false);
        }
    }

    /************************************ SCREENS **************************************/

    /** Puts the screen's layout into the shared frame (left menu and content). */
    public static void setContentView(Activity activity, int layoutId) {
        // Replaces any earlier content view of the activity.
        activity.setContentView(R.layout.layout_frame);
        // Inflated straight into frame_content with attachToRoot true, so layout_frame must be set
        // first for that view to exist.
        LayoutInflater.from(activity).inflate(layoutId, (ViewGroup) activity.findViewById(R.id.frame_content), true);
    }

    /** As setContentView, for the screens with the sliding-up panel (BaseActivity.mSlidingUpPanel). */
    public static void setDoublePanelContentView(Activity activity, int layoutId) {
        // The sliding layout must be inside layoutId and the activity must be a BaseActivity, or
        // the cast fails.
        setContentView(activity, layoutId);
        ((BaseActivity) activity).mSlidingUpPanel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
    }

    /** A touch on any view but a text field hides the soft keyboard. */
    public static void setParentToucable(final Activity activity, View view) {
        // Text fields get no listener, so tapping one still brings up the keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Returning false leaves the touch to the view's own handling, so buttons and
                    // lists still respond.
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            // Recurses into every child, nested groups included.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setParentToucable(activity, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Gives the listener to the view and every view inside it. */
    public static void setParentToucableChangeLocation(Activity activity, View view, View.OnTouchListener listener) {
        // Replaces any touch listener already set on each view in the tree.
        view.setOnTouchListener(listener);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setParentToucableChangeLocation(activity, ((ViewGroup) view).getChildAt(i), listener);
            }
        }
    }

    /** Makes the list as tall as all its rows, so it does not scroll inside its parent. */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // AT_MOST with the list's current width. Before the list is laid out that width is 0, and
        // the rows are measured at width 0.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        setListViewHeight(listView, width);
    }

    /** As setListViewHeightBasedOnChildren, with the rows measured at the parent's width. */
    public static void setListViewParentHeightBasedOnChildren(ViewGroup parent, ListView listView) {
        // The parent's current width is the cap instead of the list's own width.
        int width = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.AT_MOST);
        setListViewHeight(listView, width);
    }

    private static void setListViewHeight(ListView listView, int widthMeasureSpec) {
        ListAdapter adapter = listView.getAdapter();
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no recycled view, so the cost grows with the row count;
            // the adapter must not be null.
            View item = adapter.getView(i, null, listView);
            item.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three rows of 100 px with a 2 px divider and 8 px top and bottom padding give
        // 300 + 2*2 + 16 = 320 px.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Draws the view (a map marker layout) into a bitmap for a marker icon. The metrics are
     * filled from the activity's display; getCustomLayoutWidth/Height give the drawn size.
     */
    public static BitmapDescriptor createDrawableFromView(Context c, View view, DisplayMetrics displayMetrics) {
        ((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // AT_MOST with the screen size lets the view take its natural size, capped by the screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.AT_MOST));
        // Laying out before drawing places the children at their measured positions.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Kept in statics so callers can read the size of the bitmap just built; each call
        // overwrites them.
        customLayoutWidth = view.getMeasuredWidth();
        customLayoutHeight = view.getMeasuredHeight();

        // createBitmap throws when the measured width or height is 0, so the view must measure to
        // a nonzero size.
        Bitmap bitmap = Bitmap.createBitmap(customLayoutWidth, customLayoutHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public static int getCustomLayoutWidth() {
        return customLayoutWidth;
    }

    public static int getCustomLayoutHeight() {
        return customLayoutHeight;
    }

    public static float convertPixelsToDp(float px, Context c) {
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        // Example: at densityDpi 320 the factor is 2, so 100 px gives 50 dp.
        return px / (metrics.densityDpi / 160f);
    }

    /************************************ DIALOGS **************************************/

    /** A message with an OK button. */
    public static void showSimpleAlertDialog(Context c, String title, String message) {
        final Dialog pDialog = new Dialog(c, R.style.Dialog);
        // Inflated with no parent; showDialog adds it with its own 300dp layout params.
        View layout = LayoutInflater.from(c).inflate(R.layout.dialog_simple_alert, null);
        ((TextView) layout.findViewById(R.id.header)).setText(title);
        ((TextView) layout.findViewById(R.id.dialog_message)).setText(message);
        layout.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pDialog.dismiss();
            }
        });
        showDialog(c, pDialog, layout);
    }

    /**
     * Asks whether to save changes: Yes runs positiveListener, No negativeListener (each gets the
     * dialog in its dialog field and closes it itself); iconId 0 shows no icon.
     */
    public static void showSaveChangesDialog(Context c, String header, String message,
            MyDialogClickListener positiveListener, MyDialogClickListener negativeListener, int iconId) {
        Dialog pDialog = new Dialog(c, R.style.Dialog);
        // Inflated with no parent; showDialog adds it with its own layout params.
        View layout = LayoutInflater.from(c).inflate(R.layout.dialog_save_changes, null);
        ImageView icon = (ImageView) layout.findViewById(R.id.dialog_icon);
        if (iconId != 0) {
            icon.setImageResource(iconId);
        } else {
            icon.setVisibility(View.GONE);
        }
        ((TextView) layout.findViewById(R.id.header)).setText(header);
        ((TextView) layout.findViewById(R.id.dialog_message)).setText(message);
        // Set before the buttons are wired, so either listener can close the dialog from onClick.
        // Both listeners get the same dialog.
        positiveListener.dialog = pDialog;
        negativeListener.dialog = pDialog;
        layout.findViewById(R.id.positiveButton).setOnClickListener(positiveListener);
        layout.findViewById(R.id.negativeButton).setOnClickListener(negativeListener);
        showDialog(c, pDialog, layout);
    }

    /** The app's dialog frame: 300dp wide, centred, closed only by its buttons. */
    private static void showDialog(Context c, Dialog pDialog, View layout) {
        // 300 dp converted to pixels for this screen; at density 2 the width is 600 px.
        pDialog.addContentView(layout, new ViewGroup.LayoutParams((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 300, c.getResources().getDisplayMetrics()),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        pDialog.getWindow().setGravity(Gravity.CENTER);
        pDialog.setCancelable(false);
        pDialog.show();
    }
}
