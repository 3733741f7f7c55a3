/*
 * Keeps the Firebase Cloud Messaging registration ID in private SharedPreferences, tagged with the
 * app versionCode that stored it. getRegistrationId returns the stored ID only while the installed
 * versionCode still matches; an empty value or a version change falls back to asking
 * FirebaseInstanceId for the current token. storeRegistrationId writes the ID and the current
 * version together. The overloads without a Context use the application's context.
 */
package br.gov.miterio.receita.agendamento.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import br.gov.miterio.receita.agendamento.ui.AgendamentoApplication;

import com.google.firebase.iid.FirebaseInstanceId;

public class FCM {

    public static final String PROPERTY_UPDATE_TOKEN = "fcm_update_token";

    /**
     * Written together by storeRegistrationId, so a stored ID is paired with the version it was
     * saved under.
     */
    private static final String PROPERTY_REG_ID = "fcm_registration_id";
    private static final String PROPERTY_APP_VERSION = "fcm_appVersion";

    /**
     * Also the preferences file name used by getPreferences, so changing it leaves IDs already
     * stored out of reach.
     */
    static final String TAG = "AgendamentoApplication";

    public static String getRegistrationId(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            return FirebaseInstanceId.getInstance().getToken();
        }
        // A registration ID stored by another app version is not reused;
        // the current token is fetched instead.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // An ID saved without a version reads the default Integer.MIN_VALUE, which never matches a
        // real versionCode, so that ID is refreshed too.
        if (registeredVersion != currentVersion) {
            return FirebaseInstanceId.getInstance().getToken();
        }
        return registrationId;
    }

    public static String getRegistrationId() {
        return getRegistrationId(AgendamentoApplication.getContext());
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static void storeRegistrationId(Context context, String regId) {
        SharedPreferences prefs = getPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getRegistrationId already sees the new ID.
        editor.apply();
    }

    public static void storeRegistrationId(String regId) {
        storeRegistrationId(AgendamentoApplication.getContext(), regId);
    }

}
