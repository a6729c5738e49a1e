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
import okhttp3.RealCall;
import okhttp3.Request;

public final class HttpRequests {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Each call gets its own client derived from CLIENT. The three timeouts are read from
     * AppSettings every time, so changed settings apply to the next request. The call is already
     * enqueued when it is returned.
     */
    public static Call newCall(Request request, Callback callback) {
        AppSettings appSettings = ZensaNixApp.component.getAppContext();
        Call call = RealCall.newRealCall(CLIENT.newBuilder().a(appSettings.getConnectTimeout(), TimeUnit.SECONDS).c(appSettings.getReadTimeout(), TimeUnit.SECONDS).b(appSettings.getWriteTimeout(), TimeUnit.SECONDS).build(), request, false);
        call.enqueue(callback);
        return call;
    }

    public static Request.Builder requestBuilder(Context context, URL url, String username, String password) {
        // Every request carries Basic credentials, the user agent under two names, and the app and
        // device description.
        return new Request.Builder().url(url).b("Authorization", Credentials.basic(username, password)).b("User-Agent", DeviceInfo.getUserAgent()).b("ZensaNix-Client-App", DeviceInfo.getUserAgent()).b("ZensaNix-Client-Version", DeviceInfo.getAppVersion(context)).b("ZensaNix-Device-Model", DeviceInfo.getDeviceModel()).b("ZensaNix-Device-Serial", DeviceInfo.getSerialNumber()).b("ZensaNix-Device-System-Name", DeviceInfo.getSystemName()).b("ZensaNix-Device-System-Version", DeviceInfo.getSystemVersion());
    }
}
