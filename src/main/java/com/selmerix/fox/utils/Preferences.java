/*
 * Holds the app's string constants in nested static groups: broadcast action names, intent extra
 * keys, keys for locally stored values, and a further constant group. Empty groups for request
 * codes and files are also declared. Senders and receivers of a broadcast, or writers and readers
 * of an extra or stored value, match only when they use the same constant. DEBUG is a boxed
 * Boolean rather than a primitive.
 */
package com.selmerix.fox.utils;

/**
 * this is the global params if use Preferences.
 * <it>Preferences file define.
 * you must be static and final,because it can prevent from it was reloaded
 */
public class Preferences {
    /**
     * if in debug mode
     */
    public static final Boolean DEBUG = true;

    /**
     * Broadcast action list
     */
    public static class BROADCAST_ACTION {
        /**
         * Broadcast actions are compared as exact strings, so changing any value here breaks every
         * sender or receiver still using the old text.
         */
        public static final String FINISH = "jycs.fox.city.FINISH";
        public static final String HOME_GO = "jycs.fox.city.HOME_GO";
        public static final String ORDER_GO = "jycs.fox.city.ORDER_GO";
        public static final String CART_GO = "jycs.fox.city.CART_GO";
        public static final String ORDER_UPDATE= "jycs.fox.city.ORDER_UPDATE";
        public static final String ORDER_DEL= "jycs.fox.city.ORDER_DEL";
        public static final String SELECTCITY = "jycs.fox.city.SELECTCITY";
        public static final String SELECTTYPE = "jycs.fox.city.SELECTTYPE";
        public static final String USERSIGNIN = "jycs.fox.city.USERSIGNIN";
        public static final String USERSIGNUP = "jycs.fox.city.USERSIGNUP";
        public static final String USERREFRESH = "jycs.fox.city.USERREFRESH";
        public static final String USERPWDREFRESH = "jycs.fox.city.USERPWDREFRESH";
        public static final String PUSHONBIND = "jycs.fox.city.PUSHONBIND";
        public static final String ALI_ADD = "jycs.fox.city.ALI_ADD";
        public static final String BANK_SELECT = "jycs.fox.city.BANK_SELECT";
        public static final String SHARE_SHOP = "jycs.fox.city.SHARE_SHOP";
        /**
         * This value keeps mixed case where its neighbours are all upper case; matching is case
         * sensitive, so it must be used through this constant.
         */
        public static final String SHARE = "jycs.fox.city.Share";
        public static final String SHARE_SUCCESS = "jycs.fox.city.SHARE_SUCCESS";
        public static final String MSG_LOOK = "jycs.fox.city.MSG_LOOK";
        public static final String MSG = "jycs.fox.city.MSG";
        public static final String CART_ADD = "jycs.fox.city.CART_ADD";
        public static final String USER_AUTH = "jycs.fox.city.USER_AUTH";
        public static final String ADDRESS_SELECT = "jycs.fox.city.ADDRESS_SELECT";
        /**
         * Holds a different string from ADDRESS_SELECT, so a receiver registered for one does not
         * get broadcasts sent with the other.
         */
        public static final String ADDRESS_SELECT2 = "jycs.fox.city.ADDRESS_SELECT2";
        public static final String ADDRESS_UPDATE = "jycs.fox.city.ADDRESS_UPDATE";
    }

    /**
     * Intent extra list
     */
    public static class INTENT_EXTRA {
        /**
         * Intent extra keys only need to be the same on the putting and the reading side; they do
         * not share the broadcast action strings.
         */
        public static final String TOKEN = "intent.jycs.fox.extra.push.token";
        public static final String MAP_LAT = "intent.jycs.fox.map.lat";
        public static final String MAP_LNG = "intent.jycs.fox.map.lng";
        public static final String MAP_ZOOM= "intent.jycs.fox.map.zoom";
        public static final String MAP_MARKER_TIP= "intent.jycs.fox.map.tip";
        /**
         * The push keys use a different prefix from the map keys above, so they cannot collide
         * with them.
         */
        public static final String PUSH_CHANNEL_ID = "intent.health.push.channelid";
        public static final String PUSH_USER_ID = "intent.health.push.userid";
        public static final String PUSH_DATA_CODE = "intent.health.push.data.code";
    }

    /**
     * REQUEST_CODE list
     */
    public static class REQUEST_CODE {
    }


    /**
     * Local preferences file.
     * <it>this will be saved automatically.
     */
    public static class LOCAL {
        /**
         * Keys for locally stored values; changing a key leaves values already saved under the old
         * string out of reach through this constant.
         */
        public static final String FIRSTRUN = "local.jycs.fox.FIRSTRUN";
        public static final String CITYID = "local.jycs.fox.CITYID";
        public static final String LAT = "local.jycs.fox.LAT";
        public static final String LNG = "local.jycs.fox.LNG";
        public static final String CITYNAME = "local.jycs.fox.CITYNAME";
        public static final String SELECTTYPE = "local.jycs.fox.SELECTTYPE";
        public static final String USERID = "local.jycs.fox.USERID";
        /**
         * Holds a different string from INTENT_EXTRA.TOKEN, so the stored token and the token
         * passed in an intent never share a key.
         */
        public static final String TOKEN = "local.jycs.fox.token";
        public static final String PUSH = "local.jycs.fox.xxxxPUSH";
        public static final String IMEI = "local.jycs.fox.imei";
        public static final String PHONE = "local.jycs.fox.phone";
    }

    /**
     * Declares no members.
     */
    public static class FILE {
    }


    /**
     * other const define
     */
    public static class CONST {
        /**
         * wechat app-id
         */
        public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    }

}
