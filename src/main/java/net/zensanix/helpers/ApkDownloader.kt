/*
 * Checks a remote version descriptor and downloads the matching APK into a file whose location
 * depends on the OS level. checkForUpdate fetches JSON, passes it through ResponseJsonParser and
 * then VersionParser, logs any failure through ErrorConsumer into errorReporter, and then
 * substitutes UnknownVersionFallback, so the Single never emits an error. getInstalledVersionInfo
 * reads this package's own version for comparison. downloadApkFile wraps FileDownloader in a
 * Completable that writes to apkFile and completes or fails through its LoadCallback.
 */
package net.zensanix.helpers

import android.os.Build
import io.reactivex.Completable
import io.reactivex.Single
import android.os.Environment
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import net.zensanix.app.ZensaNixApp
import net.zensanix.data.Logger2
import net.zensanix.helpers.callbacks.LoadCallback
import net.zensanix.ui.update.VersionInfo
import n25c.net.android.okhttp.Response as NetResponse
import org.json.JSONObject
import java.io.File
import java.net.URL

class ApkDownloader {

    val httpClient = ZensaNixApp.appComponent.requestFactory
    internal val errorReporter = Logger2.getInstance()

    /**
     * Evaluated once per instance, before apkFile, which depends on it.
     */
    val isNougatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    // Android 7.0 and later keep the APK in the app cache, older versions in external storage
    val apkFile: File = if (isNougatOrLater) {
        File(ZensaNixApp.getAppContext().cacheDir, "zensanix.apk")
    } else {
        File(Environment
                .getExternalStorageDirectory(), "zensanix.apk")
    }

    // The server publishes {"name": versionName, "code": versionCode} beside the APK files.
    fun checkForUpdate(): Single<VersionInfo> =
            httpClient.createRequest("https://updates.example/app/files/DEFAULT/version.json")
                    .execute()
                    .map(ResponseJsonParser)
                    .map(VersionParser)
                    .doOnError(ErrorConsumer(this))
                    .onErrorReturn(UnknownVersionFallback)

    /**
     * A null versionName becomes "0.0.0"; versionCode is the deprecated Int field, hence the
     * suppression.
     */
    fun getInstalledVersionInfo(): VersionInfo {
        val context = ZensaNixApp.getAppContext()
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        @Suppress("DEPRECATION")
        return VersionInfo(info.versionName ?: "0.0.0", info.versionCode)
    }

    /**
     * Nothing is fetched until subscription, and each subscriber runs ApkDownload.subscribe again,
     * starting a new download into the same apkFile.
     */
    fun downloadApkFile(version: VersionInfo): Completable = Completable.create(ApkDownload(this, version))

    object ResponseJsonParser : Function<NetResponse, JSONObject> {

        // A null body throws here, and that error travels down to the logging step and the
        // fallback.
        override fun apply(response: NetResponse) =
                JSONObject(response.body!!)
    }

    object VersionParser : Function<JSONObject, VersionInfo> {

        /**
         * getString and getInt throw JSONException for a missing or mistyped key, which also ends
         * in the fallback.
         */
        override fun apply(json: JSONObject) =
                VersionInfo(
                        json.getString("name"),
                        json.getInt("code"))
    }

    object UnknownVersionFallback : Function<Throwable, VersionInfo> {

        /**
         * Network, body and parsing failures all collapse into name "Unknown" and code 0.
         */
        override fun apply(e: Throwable) =
                VersionInfo("Unknown", 0)
    }

    class ErrorConsumer(
            private val downloader: ApkDownloader) : Consumer<Throwable> {

        override fun accept(thr: Throwable) {

            // Runs in doOnError before onErrorReturn swallows the error, so failures are still
            // recorded although subscribers never see them.
            downloader.errorReporter.logThrowable(thr)
        }
    }

    class ApkDownload(
            private val downloader: ApkDownloader,
            private val version: VersionInfo) : CompletableOnSubscribe {

        override fun subscribe(emitter: CompletableEmitter) {

            // For versionName "1.2.3" the URL ends in "/ZensaNix-1.2.3.apk"; the callback bridges
            // completion and failure to the emitter.
            FileDownloader(
                    ZensaNixApp.getAppContext(),
                    URL("https://updates.example/app" +
                            "/files/DEFAULT/ZensaNix-" +
                            version.versionName + ".apk"),
                    null,
                    null,
                    downloader.apkFile,
                    "",
                    object : LoadCallback() {

                        override fun onLoaded(fd: FileDownloader?) {
                            emitter.onComplete()
                        }

                        override fun onError(e: Exception?) {
                            emitter.onError(e as Throwable)
                        }
                    }).load()
        }
    }
}
