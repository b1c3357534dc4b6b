/*
 * Lists the preference keys as constants, each tied to the exact string stored in
 * SharedPreferences. getKey returns that string, and findKey maps a loosely spelled name back to
 * it. Some keys are lower case and others match the constant name.
 */
package com.renmevan.news.prefs;

public enum PrefKey {

    IS_REGISTERED("is_registered"),
    USER_UUID("user_uuid"),
    SHOULD_SENT("should_sent"),
    GCM_TOKEN("gcm_token"),
    BRIEFING_DONE("briefing_done"),

    SHOW_BOTTOM_AD_EXP("SHOW_BOTTOM_AD_EXP"),
    SHOW_BOTTOM_AD_LISTS("SHOW_BOTTOM_AD_LISTS"),
    SHOW_FULLSCREEN_AD("SHOW_FULLSCREEN_AD"),

    ENABLE_RATING_LOGIC("ENABLE_RATING_LOGIC"),
    ENABLE_SHARING_LOGIC("ENABLE_SHARING_LOGIC"),

    RATING_DONE("RATING_DONE"),
    SHARING_DONE("SHARING_DONE"),

    HOWTO_COUNT("HOWTO_COUNT"),

    PAID_QUESTION_ID("PAID_QUESTION_ID"),

    VIP_ACCESS_UNLOCKED("VIP_ACCESS_UNLOCKED"),


    PREMIUM_SKU("PREMIUM_SKU"),
    PREMIUM_TEXT("PREMIUM_TEXT"),
    UNLOCK_VIP("UNLOCK_VIP"),
    DAYS_TILL_INSTALL("DAYS_TILL_INSTALL"),
    DAYS_LEFT("DAYS_LEFT"),
    ENABLE_DAY_UNLOCK("ENABLE_DAY_UNLOCK"),
    DAY_UNLOCK_TEXT("DAY_UNLOCK_TEXT"),
    DISABLE_VIP("DISABLE_VIP");

    private String key;

    private PrefKey(String key) {
        this.key = key;
    }

    /**
     * Compares against the stored key string, not the constant name, ignoring case, and returns
     * the exact spelling. findKey("USER_UUID") gives "user_uuid", and findKey("Days_Left") gives
     * "DAYS_LEFT". An unknown name or null gives null.
     */
    public static String findKey(String name) {
        for (PrefKey value : PrefKey.values()) {
            if (value.key.equalsIgnoreCase(name)) {
                return value.getKey();
            }
        }
        return null;
    }

    public String getKey() {
        return key;
    }
}
