// Stand-in for Firebase Remote Config: fetches the values from the backend stand-in
// (GET <servicos.rfb.url>/firebase/remoteconfig, a JSON object of key -> string) and activates
// them into the app's shared preferences.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.google.android.gms.tasks.CompletableTask;
import com.google.android.gms.tasks.Task;
import com.google.firebase.CurrentApp;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Context context;
    private volatile FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private volatile long ultimaBusca;

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /** The instance of the running Application. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        Context app = CurrentApp.get();
        if (instance == null || instance.context != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        CompletableTask<Void> task = new CompletableTask<>();
        task.setResult(null);
        return task;
    }

    /**
     * Fetches on a background thread; succeeds with true once the values are activated, or with
     * false, keeping the active values, within the minimum fetch interval of the last fetch.
     */
    public Task<Boolean> fetchAndActivate() {
        final CompletableTask<Boolean> task = new CompletableTask<>();
        if (System.currentTimeMillis() - ultimaBusca < settings.minimumFetchIntervalInSeconds * 1000) {
            task.setResult(false);
            return task;
        }
        // This stub caps the fetch timeout at 30 seconds, unlike the Firebase SDK, which uses the
        // configured timeout (60 s by default) as set. With a setting of 60, this stub uses 30000
        // ms for both the connect and read timeouts.
        final int timeout = (int) Math.min(settings.fetchTimeoutInSeconds, 30) * 1000;
        // On the AsyncTask pool, like the app's own background work.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                String base = System.getProperty("servicos.rfb.url");
                if (base == null) {
                    throw new IllegalStateException("servicos.rfb.url not set");
                }
                NetworkInfo rede = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (rede == null || !rede.isConnected()) {
                    throw new IllegalStateException("device offline");
                }
                HttpURLConnection con = (HttpURLConnection) new URL(base + "/firebase/remoteconfig").openConnection();
                con.setConnectTimeout(timeout);
                con.setReadTimeout(timeout);
                JsonObject valores;
                try (InputStream in = con.getInputStream()) {
                    valores = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
                } finally {
                    con.disconnect();
                }
                SharedPreferences.Editor editor = preferences().edit().clear();
                for (Map.Entry<String, JsonElement> e : valores.entrySet()) {
                    editor.putString(e.getKey(), e.getValue().getAsString());
                }
                editor.commit();
                ultimaBusca = System.currentTimeMillis();
                task.setResult(true);
            } catch (Exception e) {
                task.setException(e);
            }
        });
        return task;
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        return new FirebaseRemoteConfigValue(preferences().getString(key, ""));
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("firebase_remoteconfig", Context.MODE_PRIVATE);
    }
}
