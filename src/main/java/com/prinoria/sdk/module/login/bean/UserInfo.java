/*
 * A singleton over one private SharedPreferences file, with each record kept as a JSON string
 * under its own key. The cached accounts are also held in an in-memory list: init loads it, and
 * every change rewrites the whole stored list. The current account moves from CurrentUser into
 * storage and from storage into SilentAccount. Every public method is synchronized on the one
 * instance, so reads and writes do not interleave.
 */
package com.prinoria.sdk.module.login.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * The accounts kept on this device: the current (silent) account, the cached accounts (newest
 * first), the guest account, the device token of each account and the login flag.
 */
public class UserInfo {
    private static final String FILE_NAME = "gfsdk_user_info";
    private static final String KEY_CURRENT = "current_user";
    private static final String KEY_USERS = "cache_users";
    private static final String KEY_GUEST = "guest_user";
    private static final String KEY_DEVICE_TOKENS = "device_tokens";
    private static final String KEY_LOGIN_FLAG = "login_flag";

    /**
     * The in-memory copy of the cached accounts, newest first; only init fills it from storage.
     */
    private final LinkedList<CacheUser> mCacheUsers = new LinkedList<>();

    private static class Holder {
        private static final UserInfo INSTANCE = new UserInfo();
    }

    private UserInfo() {
    }

    public static UserInfo getInstance() {
        return Holder.INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Gives null both for a missing key and for text that is not a JSON object, so callers treat
     * damaged data as absent.
     */
    private static JSONObject readObject(Context context, String key) {
        try {
            String text = prefs(context).getString(key, "");
            return TextUtils.isEmpty(text) ? null : new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unparsable text gives an empty array, so callers' loops simply do nothing.
     */
    private static JSONArray readArray(Context context, String key) {
        try {
            return new JSONArray(prefs(context).getString(key, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * Loads the cached accounts and puts the kept current account back into CurrentUser.
     */
    public synchronized void init(Context context) {
        // Cleared first, so calling init twice does not duplicate entries.
        mCacheUsers.clear();
        JSONArray users = readArray(context, KEY_USERS);
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            // Array elements that are not objects are skipped.
            if (user != null) {
                mCacheUsers.add(new CacheUser(user));
            }
        }
        JSONObject current = readObject(context, KEY_CURRENT);
        if (current != null) {
            CurrentUser.recordUser(new CacheUser(current));
            CurrentUser.sGuestToken = current.optString("guestToken");
            CurrentUser.sUid = current.optString("uid");
            CurrentUser.sCode = current.optString("code");
        }
    }

    /**
     * When an account was last kept, as quick login reads it back ("yyyy/MM/dd HH:mm").
     */
    private static String now() {
        // A new formatter on each call, because SimpleDateFormat must not be shared between
        // threads. Locale.US keeps the digits ASCII whatever the device locale.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(new Date());
    }

    /**
     * Keeps CurrentUser as the current account, the one a silent login uses.
     */
    public synchronized void addCurrentUser(Context context) {
        try {
            // Android's JSONObject.put drops a key whose value is null, so null CurrentUser fields
            // are stored as missing and read back by optString as "".
            JSONObject current = new JSONObject();
            current.put("token", CurrentUser.sToken);
            current.put("deviceToken", CurrentUser.sDeviceToken);
            current.put("hgId", CurrentUser.sHgId);
            current.put("nickName", CurrentUser.sNickName);
            current.put("email", CurrentUser.sEmail);
            current.put("isLatestUserAgreement", CurrentUser.sLatestUserAgreement);
            current.put("time", now());
            current.put("loginType", CurrentUser.sLoginType);
            current.put("guestToken", CurrentUser.sGuestToken);
            current.put("uid", CurrentUser.sUid);
            current.put("code", CurrentUser.sCode);
            // apply writes to disk in the background, but later reads in this process already see
            // the new value.
            prefs(context).edit().putString(KEY_CURRENT, current.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills SilentAccount from the kept current account (all empty when there is none).
     */
    public synchronized void getSilentAccount(Context context) {
        JSONObject current = readObject(context, KEY_CURRENT);
        if (current == null) {
            // With no record, every SilentAccount field is reset to "", false or 0 rather than
            // keeping its old value.
            current = new JSONObject();
        }
        SilentAccount.sToken = current.optString("token");
        SilentAccount.sDeviceToken = current.optString("deviceToken");
        SilentAccount.sHgId = current.optString("hgId");
        SilentAccount.sNickName = current.optString("nickName");
        SilentAccount.sEmail = current.optString("email");
        SilentAccount.sLatestUserAgreement = current.optBoolean("isLatestUserAgreement");
        SilentAccount.sTime = current.optString("time");
        SilentAccount.sLoginType = current.optInt("loginType");
        SilentAccount.sGuestToken = current.optString("guestToken");
        SilentAccount.sUid = current.optString("uid");
        SilentAccount.sCode = current.optString("code");
    }

    public synchronized void setSilentAccount(Context context) {
        // Writing first and then reading back makes SilentAccount match exactly what was stored,
        // including the new time.
        addCurrentUser(context);
        getSilentAccount(context);
    }

    public synchronized void resetSilentAccount(Context context) {
        // Removing the record before reading clears every SilentAccount field.
        prefs(context).edit().remove(KEY_CURRENT).apply();
        getSilentAccount(context);
    }

    private void saveUsers(Context context) {
        JSONArray users = new JSONArray();
        for (CacheUser user : mCacheUsers) {
            users.put(user.toJsonObject());
        }
        prefs(context).edit().putString(KEY_USERS, users.toString()).apply();
    }

    /**
     * Puts the account first in the list, in place of an earlier entry for the same id.
     */
    public synchronized void addUser(Context context, CacheUser cacheUser) {
        // Replaces by id. For example, [A, B] plus a new B gives [B(new), A]. TextUtils.equals
        // also treats two null ids as equal.
        mCacheUsers.removeIf(user -> TextUtils.equals(user.getHgId(), cacheUser.getHgId()));
        cacheUser.setTime(now());
        mCacheUsers.addFirst(cacheUser);
        saveUsers(context);
    }

    /**
     * Writes CurrentUser over the cached entry of the same id.
     */
    public synchronized void updateUser(Context context) {
        // Does not stop at the first match. With no match the list is unchanged, but it is still
        // written out.
        for (CacheUser user : mCacheUsers) {
            if (TextUtils.equals(user.getHgId(), CurrentUser.sHgId)) {
                user.setToken(CurrentUser.sToken);
                user.setDeviceToken(CurrentUser.sDeviceToken);
                user.setNickName(CurrentUser.sNickName);
                user.setEmail(CurrentUser.sEmail);
                user.setLatestUserAgreement(CurrentUser.sLatestUserAgreement);
                user.setLoginType(CurrentUser.sLoginType);
            }
        }
        saveUsers(context);
    }

    public synchronized void removeUser(Context context, int index) {
        // An index outside the list is ignored, and nothing is written.
        if (index >= 0 && index < mCacheUsers.size()) {
            mCacheUsers.remove(index);
            saveUsers(context);
        }
    }

    public synchronized void removeUserByToken(Context context, String token) {
        // Removes every entry with that token, and writes the list even if none matched.
        mCacheUsers.removeIf(user -> TextUtils.equals(user.getToken(), token));
        saveUsers(context);
    }

    public synchronized LinkedList<CacheUser> getCacheUserInfo() {
        // Returns the live list, not a copy: changes made through it skip saveUsers and the lock.
        return mCacheUsers;
    }

    public synchronized int getCacheUserSize() {
        return mCacheUsers.size();
    }

    public synchronized void addGuestUser(Context context, GuestUser guestUser) {
        // Only one guest is kept; each call replaces the whole record.
        try {
            JSONObject guest = new JSONObject();
            guest.put("uid", guestUser.getUid());
            guest.put("guestToken", guestUser.getGuestToken());
            guest.put("code", guestUser.getCode());
            guest.put("deleteRequestTs", guestUser.getDeleteRequestTs());
            guest.put("deleteCommitTs", guestUser.getDeleteCommitTs());
            prefs(context).edit().putString(KEY_GUEST, guest.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The kept guest account, or an empty one when there is none.
     */
    public synchronized GuestUser getGuestUser(Context context) {
        // Never returns null; when nothing is stored, the fields are left as a new GuestUser has
        // them.
        GuestUser guestUser = new GuestUser();
        JSONObject guest = readObject(context, KEY_GUEST);
        if (guest != null) {
            guestUser.setUid(guest.optString("uid"));
            guestUser.setGuestToken(guest.optString("guestToken"));
            guestUser.setCode(guest.optString("code"));
            guestUser.setDeleteRequestTs(guest.optString("deleteRequestTs"));
            guestUser.setDeleteCommitTs(guest.optString("deleteCommitTs"));
        }
        return guestUser;
    }

    public synchronized boolean haveGuestUser(Context context) {
        // A guest counts as present only when its stored guest token is non-empty.
        return !TextUtils.isEmpty(getGuestUser(context).getGuestToken());
    }

    public synchronized void removeGuestUser(Context context) {
        prefs(context).edit().remove(KEY_GUEST).apply();
    }

    public synchronized void addDeviceToken(Context context, DeviceToken deviceToken) {
        // Keeps one entry per uid: an older entry for the same uid is dropped and the new one is
        // appended at the end. For example, [u1, u2] plus u1 gives [u2, u1(new)].
        JSONArray tokens = readArray(context, KEY_DEVICE_TOKENS);
        JSONArray kept = new JSONArray();
        for (int i = 0; i < tokens.length(); i++) {
            JSONObject token = tokens.optJSONObject(i);
            if (token != null && !TextUtils.equals(token.optString("uid"), deviceToken.getUid())) {
                kept.put(token);
            }
        }
        kept.put(deviceToken.toJsonObject());
        prefs(context).edit().putString(KEY_DEVICE_TOKENS, kept.toString()).apply();
    }

    /**
     * The device token kept for the account id, or "".
     */
    public synchronized String getDeviceToken(Context context, String hgId) {
        // Matches the stored "uid" against hgId and returns that entry's "token" field.
        JSONArray tokens = readArray(context, KEY_DEVICE_TOKENS);
        for (int i = 0; i < tokens.length(); i++) {
            JSONObject token = tokens.optJSONObject(i);
            if (token != null && TextUtils.equals(token.optString("uid"), hgId)) {
                return token.optString("token");
            }
        }
        return "";
    }

    public synchronized void setLoginFlag(Context context, boolean flag) {
        prefs(context).edit().putBoolean(KEY_LOGIN_FLAG, flag).apply();
    }

    public synchronized boolean getLoginFlag(Context context) {
        // false when the flag was never set.
        return prefs(context).getBoolean(KEY_LOGIN_FLAG, false);
    }
}
