/*
 * Stores app settings and cached data in SharedPreferences, spread over four stores: the default
 * preferences, a private account file, a private user file and a private items file. Most scalar
 * values, such as ids, currency, language, flags and the first-install marker, go to the default
 * store. The account file keeps the username in plain text and the password encrypted through
 * EncryptUtils. The items file holds cached strings keyed by caller-supplied or fixed keys. Every
 * write uses commit(), so it finishes before the method returns, and clearAllData wipes three of
 * the stores plus the image caches and the Facebook session.
 */
package com.jalraro.favechic.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.facebook.Session;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PrefUtils {

    /**
     * Used as a prefix: setFriendItems and getFriendsItems join it to the caller's key.
     */
    public static final String KEY_FRIENDS = "PrefUtils.KeyFriends";

    private static final String KEY_IS_FIRST_INSTALL =
            "PrefUtils.IsFirstInstall";

    public static final String KEY_FRIENDS_FOLLOWINGS =
            "PRefUtils.KeyFollowings";

    public static final String KEY_FRIENDS_FOLLOWERS =
            "PrefUtils.KeyFollowers";

    private static final String KEY_FEED_MOMENT = "PrefUtils.KeyFeedMoment";

    private static final String PREF_INIT = "PREF_INIT";

    private static final String PREF_ID = "PREF_ID";

    private static final String PREF_ACCOUNT = "PREF_ACCOUNT";

    private static final String PREF_USER = "PREF_USER";

    private static final String PREF_CATEGORY = "PREF_CATEGORY";

    private static final String PREF_BANNER = "PREF_BANNER";

    private static final String PREF_ITEMS = "PREF_ITEMS";

    private static final String PREF_CURRENCY = "PREF_CURRENCY";

    private static final String CART_STATUS = "CART_STATUS";

    private static final String PREF_LANGUAGE = "PREF_LANGUAGE";

    private static final String PREF_SETTING_CHANGED =
            "PrefUtils.PRefSettingChanged";

    private static final String PREF_CURRFACTOR = "PREF_CURRFACTOR";

    private static final String KEY_USERNAME = "USERNAME";

    private static final String KEY_PASSWORD = "PASSWORD";

    /**
     * The default preferences store, shared by every getter and setter here that does not name its
     * own file.
     */
    private static SharedPreferences getSharedPreference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * commit() writes synchronously and returns a success flag, which is ignored here and in the
     * other setters.
     */
    public static void setInitValue(Context context, String initData) {
        getSharedPreference(context).edit().putString(PREF_INIT, initData)
                .commit();
    }

    public static String getInitValue(Context context) {
        return getSharedPreference(context).getString(PREF_INIT, null);
    }

    public static void setIdValue(Context context, String initData) {
        getSharedPreference(context).edit().putString(PREF_ID, initData)
                .commit();
    }

    public static String getIdValue(Context context) {
        return getSharedPreference(context).getString(PREF_ID, null);
    }

    /**
     * Kept under the literal key "customerid" in the default store, not under one of the constants
     * above.
     */
    public static void setCustomerIdValue(Context context, String customerid) {
        getSharedPreference(context).edit().putString("customerid", customerid)
                .commit();
    }

    public static String getCustomerIdValue(Context context) {
        return getSharedPreference(context).getString("customerid", null);
    }

    /**
     * The context must be a ContextWrapper, such as an Activity or Application, or the cast throws
     * ClassCastException. Only the password is encrypted; the username is stored as given.
     */
    public static void setAccount(Context context, String username,
            String password) {
        ((ContextWrapper) context).getSharedPreferences(PREF_ACCOUNT,
                Context.MODE_PRIVATE).edit().putString(KEY_USERNAME, username)
                .putString(KEY_PASSWORD, EncryptUtils.encryptDes(password))
                .commit();
    }

    /**
     * Returns null unless both username and password are stored, so callers get either a full
     * credential pair or nothing.
     */
    public static Pair<String, String> getAccount(Context context) {
        SharedPreferences prefs = ((ContextWrapper) context)
                .getSharedPreferences(PREF_ACCOUNT, Context.MODE_PRIVATE);
        String password = prefs.getString(KEY_PASSWORD, null);

        // Decrypts only a stored value, so decryptDes is never handed a null.
        if (password != null)
            password = EncryptUtils.decryptDes(password);

        Pair<String, String> data = new Pair<String, String>(
                prefs.getString(KEY_USERNAME, null), password);

        if (data.first == null || data.second == null)
            return null;

        return data;
    }

    public static void setUser(Context context, String name, String face) {
        ((ContextWrapper) context).getSharedPreferences(PREF_USER,
                Context.MODE_PRIVATE).edit().putString("name", name)
                .putString("face", face).commit();
    }

    /**
     * Like getAccount, returns null if either name or face is missing, even when the other one is
     * set.
     */
    public static Pair<String, String> getUser(Context context) {
        SharedPreferences preferences = ((ContextWrapper) context)
                .getSharedPreferences(PREF_USER, Context.MODE_PRIVATE);
        Pair<String, String> dataUser = new Pair<String, String>(
                preferences.getString("name", null),
                preferences.getString("face", null));

        if (dataUser.first == null || dataUser.second == null)
            return null;

        return dataUser;
    }

    public static void setCategory(Context context, String content) {
        getSharedPreference(context).edit().putString(PREF_CATEGORY, content)
                .commit();
    }

    public static String getCategory(Context context) {
        return getSharedPreference(context).getString(PREF_CATEGORY, null);
    }

    public static void setBanner(Context context, String content) {
        getSharedPreference(context).edit().putString(PREF_BANNER, content)
                .commit();
    }

    public static String getBanner(Context context) {
        return getSharedPreference(context).getString(PREF_BANNER, null);
    }

    public static void setCurrency(Context context, String content) {
        getSharedPreference(context).edit().putString(PREF_CURRENCY, content)
                .commit();
    }

    /**
     * Falls back to "USD" when no currency has been chosen yet.
     */
    public static String getCurrency(Context context) {
        return getSharedPreference(context).getString(PREF_CURRENCY, "USD");
    }

    public static void setCurrFactor(Context context, float content) {
        getSharedPreference(context).edit().putFloat(PREF_CURRFACTOR, content)
                .commit();
    }

    /**
     * Defaults to 1 so that, before a factor is stored, prices multiplied by it stay unchanged.
     */
    public static float getCurrFactor(Context context) {
        return getSharedPreference(context).getFloat(PREF_CURRFACTOR, 1);
    }

    public static void setLanguage(Context context, String content) {
        getSharedPreference(context).edit().putString(PREF_LANGUAGE, content)
                .commit();
    }

    public static String getLanguage(Context context) {
        return getSharedPreference(context).getString(PREF_LANGUAGE, null);
    }

    public static void setSettingChanged(Context context,
            boolean isSettingChanged) {
        getSharedPreference(context).edit()
                .putBoolean(PREF_SETTING_CHANGED, isSettingChanged).commit();
    }

    /**
     * Returns false until setSettingChanged(true) has been stored.
     */
    public static boolean isSettingChaged(Context context) {
        return getSharedPreference(context).getBoolean(PREF_SETTING_CHANGED,
                false);
    }

    public static void setCart(Context context, boolean isCartChanged) {
        getSharedPreference(context).edit()
                .putBoolean(CART_STATUS, isCartChanged).commit();
    }

    public static boolean getCart(Context context) {
        return getSharedPreference(context).getBoolean(CART_STATUS, false);
    }

    /**
     * Clears the default, account and user stores; the items store used by the shop, feed and
     * friend methods is not touched here.
     */
    public static void clearAllData(Context context) {
        // Shared Pref Clear All
        getSharedPreference(context).edit().clear().commit();
        ((ContextWrapper) context)
                .getSharedPreferences(PREF_ACCOUNT, Context.MODE_PRIVATE)
                .edit().clear().commit();
        ((ContextWrapper) context)
                .getSharedPreferences(PREF_USER, Context.MODE_PRIVATE).edit()
                .clear().commit();

        // Clearing the disc cache does file I/O, so both cache clears run on a separate thread;
        // the method does not wait for it and may return before the caches are empty.
        new Thread() {
            public void run() {
                // Clear All Cache Files (Image Cache Files)
                ImageLoader.getInstance().clearDiscCache();
                ImageLoader.getInstance().clearMemoryCache();
            }
        }.start();

        // Clear Facebook Session if still open
        Session session = Session.getActiveSession();
        // With no active session, a new one is built from the context so that
        // closeAndClearTokenInformation can still run.
        if (session == null) {
            session = new Session(context);
        }

        if (!session.isClosed()) {
            // Closing also clears the stored token information, so a later login has no saved
            // token to reuse.
            session.closeAndClearTokenInformation();
        }
    }

    /*
     * Check whether app is first install or not, it will return true when first
     * time start and false for any other ..
     */
    public static void setIsFirstInstall(Context context,
            boolean isFisrtInstall) {
        getSharedPreference(context).edit()
                .putBoolean(KEY_IS_FIRST_INSTALL, isFisrtInstall).commit();
    }

    /**
     * Defaults to true, so this reports a first install until setIsFirstInstall(false) has been
     * stored.
     */
    public static boolean isFirstInstall(Context context) {
        return getSharedPreference(context).getBoolean(KEY_IS_FIRST_INSTALL,
                true);
    }

    /**
     * Unlike the account and user stores, this calls getSharedPreferences on the Context directly,
     * with no cast.
     */
    private static SharedPreferences getItemsPrefrence(Context context) {
        return context.getSharedPreferences(PREF_ITEMS, Context.MODE_PRIVATE);
    }

    /**
     * Note the argument order is (content, key), the reverse of setFriendItems.
     */
    public static void setShopItems(Context context, String content, String key) {
        getItemsPrefrence(context).edit().putString(key, content).commit();
    }

    public static String getShopItems(Context context, String key) {
        return getItemsPrefrence(context).getString(key, null);
    }

    public static void setFeedItems(Context context, String content) {
        getItemsPrefrence(context).edit().putString(KEY_FEED_MOMENT, content)
                .commit();
    }

    public static String getFeedItems(Context context) {
        return getItemsPrefrence(context).getString(KEY_FEED_MOMENT, null);
    }

    /**
     * The stored key is KEY_FRIENDS plus the given key; for example "42" becomes
     * "PrefUtils.KeyFriends42", so friend entries cannot collide with shop keys that lack this
     * prefix.
     */
    public static void setFriendItems(Context context, String key,
            String content) {
        getItemsPrefrence(context).edit()
                .putString(KEY_FRIENDS + key, content).commit();
    }

    public static String getFriendsItems(Context context, String key) {
        return getItemsPrefrence(context).getString(KEY_FRIENDS + key, null);
    }
}
