package net.zensanix.helpers

import android.os.Build
import android.os.Environment
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import net.zensanix.app.ZensaNixApp
import net.zensanix.data.Logger2
import net.zensanix.helpers.callbacks.LoadCallback
import net.zensanix.ui.update.VersionInfo
import n25c.net.android.okhttp.NetResponse
import org.json.JSONObject
import java.io.File
import java.net.URL

class ApkDownloader {

    val httpClient = ZensaNixApp.appComponent.requestFactory
    internal val errorReporter = Logger2.getInstance()

    val nougatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    // Android 7.0 and later keep the APK in the app cache, older versions in external storage
    val apkFile: File = if (nougatOrLater) {
        File(ZensaNixApp.getAppBaseContext().cacheDir, "zensanix.apk")
    } else {
        File(Environment
                .getExternalStorageDirectory(), "zensanix.apk")
    }

    object ResponseJsonParser : Function<NetResponse, JSONObject> {

        override fun apply(response: NetResponse) =
                JSONObject(response.body!!)
    }

    object VersionParser : Function<JSONObject, VersionInfo> {

        override fun apply(json: JSONObject) =
                VersionInfo(
                        json.getString("name"),
                        json.getInt("code"))
    }

    object UnknownVersionFallback : Function<Throwable, VersionInfo> {

        override fun apply(e: Throwable) =
                VersionInfo("Unknown", 0)
    }

    class ErrorConsumer(
            private val downloader: ApkDownloader) : Consumer<Throwable> {

        override fun accept(thr: Throwable) {

            downloader.errorReporter.logThrowable(thr)
        }
    }

    class ApkDownload(
            private val downloader: ApkDownloader,
            private val version: VersionInfo) : CompletableOnSubscribe {

        override fun subscribe(emitter: CompletableEmitter) {

            FileDownloader(
                    ZensaNixApp.getAppBaseContext(),
                    URL("https://updates.example/app" +
                            "/files/DEFAULT/ZensaNix-" +
                            version.name + ".apk"),
                    null,
                    null,
                    downloader.apkFile,
                    "",
                    object : LoadCallback() {

                        override fun onLoaded(fd: FileDownloader?) {
                            emitter.onComplete()
                        }

                        override fun onFailed(e: Exception?) {
                            emitter.onError(e as Throwable)
                        }
                    }).load()
        }
    }
}
