/*
 * Builds and sends the app's HTTP requests. newCall enqueues a request asynchronously, with
 * connect, read and write timeouts in seconds read from AppSettings on each call, and returns the
 * Call so callers can cancel it. requestBuilder prepares a request with Basic credentials and
 * device headers from DeviceInfo.
 */
package net.zensanix.helpers;

import android.content.Context;

import java.net.URL;
import java.util.concurrent.TimeUnit;

import net.zensanix.app.ZensaNixApp;
import net.zensanix.repo.AppSettings;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class HttpRequests {
    /**
     * One base client for every request, so connections and threads are pooled across calls.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static Call newCall(Request request, Callback callback) {
        AppSettings appSettings = ZensaNixApp.component.getAppContext();
        // newBuilder shares the base client's connection pool and dispatcher, so per-call timeouts
        // do not create a new pool.
        Call call = CLIENT.newBuilder().connectTimeout(appSettings.getConnectTimeout(), TimeUnit.SECONDS).readTimeout(appSettings.getReadTimeout(), TimeUnit.SECONDS).writeTimeout(appSettings.getWriteTimeout(), TimeUnit.SECONDS).build().newCall(request);
        call.enqueue(callback);
        return call;
    }

    public static Request.Builder requestBuilder(Context context, URL url, String username, String password) {
        // The user agent string is sent twice, as User-Agent and as the client-app header.
        return new Request.Builder().url(url).header("Authorization", Credentials.basic(username, password)).header("User-Agent", DeviceInfo.getUserAgent()).header("ZensaNix-Client-App", DeviceInfo.getUserAgent()).header("ZensaNix-Client-Version", DeviceInfo.getAppVersion(context)).header("ZensaNix-Device-Model", DeviceInfo.getDeviceModel()).header("ZensaNix-Device-Serial", DeviceInfo.getSerialNumber()).header("ZensaNix-Device-System-Name", DeviceInfo.getSystemName()).header("ZensaNix-Device-System-Version", DeviceInfo.getSystemVersion());
    }
}
