/*
 * Each property reads or writes one key of the app-private "settings" file directly, with no copy
 * held here. Writes use apply, which updates the in-memory values at once and saves to disk in the
 * background, so a read right after a write already sees the new value. Missing keys read as
 * false, 0 or the empty string.
 */
package jp.co.jalralio.getsugakuwakita.commons

import android.content.Context

/**
 * The app's settings and counters, kept in SharedPreferences.
 */
class SharedPreferencesManager(context: Context) {
    /**
     * The !! in the string getters cannot fire: the default is non-null and each setter only
     * stores a non-null String.
     */
    private val preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /**
     * false until something sets it.
     */
    var isFirstTopShown: Boolean
        get() = preferences.getBoolean("isFirstTopShown", false)
        set(value) = preferences.edit().putBoolean("isFirstTopShown", value).apply()

    /** Which menus MenuListActivity lists: free, additional, special, love, marriage, life or a category. */
    var shownMenuListCategory: String
        get() = preferences.getString("shownMenuListCategory", "")!!
        set(value) = preferences.edit().putString("shownMenuListCategory", value).apply()

    /** "1" when the app settings allow ads. */
    var showAdFlag: String
        get() = preferences.getString("showAdFlag", "")!!
        set(value) = preferences.edit().putString("showAdFlag", value).apply()

    /** The date the monthly membership began, "" without one. */
    var contractDate: String
        get() = preferences.getString("contractDate", "")!!
        set(value) = preferences.edit().putString("contractDate", value).apply()

    /**
     * 0 until written; raising it means a read followed by a separate write.
     */
    var activationCount: Int
        get() = preferences.getInt("activationCount", 0)
        set(value) = preferences.edit().putInt("activationCount", value).apply()

    /**
     * Has its own key; setting it leaves activationCount unchanged.
     */
    var activationCountReviewd: Boolean
        get() = preferences.getBoolean("activationCountReviewd", false)
        set(value) = preferences.edit().putBoolean("activationCountReviewd", value).apply()

    /**
     * Stored as an Int with putInt; 0 when never written.
     */
    var oldReleasedItemcds: Int
        get() = preferences.getInt("oldReleasedItemcds", 0)
        set(value) = preferences.edit().putInt("oldReleasedItemcds", value).apply()

    /** "yyyy-MM-dd kk:mm:ss" in Asia/Tokyo, written at the first start. */
    var installDate: String
        get() = preferences.getString("installDate", "")!!
        set(value) = preferences.edit().putString("installDate", value).apply()

    /**
     * A key separate from activationCountReviewd; each flag is read and written on its own.
     */
    var isReviewd: Boolean
        get() = preferences.getBoolean("isReviewd", false)
        set(value) = preferences.edit().putBoolean("isReviewd", value).apply()
}
