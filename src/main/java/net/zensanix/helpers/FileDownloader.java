/*
 * Downloads one URL to a local file over HTTP with Basic credentials, as a Resource that load()
 * starts and release() stops. load() builds the request once and enqueues it through HttpRequests.
 * A 2xx body is streamed into a sibling .tmp file on an AsyncTask, checked by every FileProcessor,
 * then copied over the target; 304 counts as success and other codes become localized failures.
 * Outcomes reach the LoadCallback and the inherited loadMode through SuccessNotifier or
 * notifyFailure, both posted to the main looper and run under LOCK2.
 */
package net.zensanix.helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.data.Logger2;
import net.zensanix.helpers.callbacks.LoadCallback;
import net.zensanix.repo.AppSettings;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class FileDownloader extends Resource {
    static final String TAG;
    /**
     * Shared by every instance: notifyFailure, the cancelled branch of onFailure and
     * SuccessNotifier all hold it while they update state and notify listeners, so outcomes from
     * all downloads are delivered one at a time.
     */
    public static final Object LOCK2;
    /**
     * Non-null after a load() whose request built, which makes later load() calls return at once.
     */
    private Request call;
    /**
     * Extra request headers layered over the defaults in buildRequest; they only take effect if
     * set before load().
     */
    public Map<String, String> headers;
    /**
     * Run in list order on the downloaded .tmp file; each one must return true or the download
     * fails.
     */
    public List<FileProcessor> listeners;
    /**
     * Headers of the last response, set by onResponse for every status, successful or not.
     */
    public Headers response;
    public URL url;
    private final String username;
    private final String password;
    /**
     * Set only by refresh(); once true, notifyFailure stays silent and isCached reports false.
     */
    private boolean cancelled;
    /**
     * Set in download() once the temp file is verified, by SuccessNotifier, and by onFailure for a
     * cancelled call; once set, release() neither deletes the temp file nor cancels.
     */
    boolean finished;
    /**
     * Last recorded exception, from notifyFailure or a cancelled call; isLoaded() reports whether
     * it is non-null.
     */
    private Exception failure;
    final File file;
    /**
     * The target path plus .tmp, e.g. orders.xml becomes orders.xml.tmp. The body lands here
     * first, so a failed transfer or a rejection by a processor leaves the existing target as it
     * was.
     */
    private final File tempFile;
    private final Context context;
    private Call httpCall;
    final LoadCallback callback;
    private final AppSettings preferences;
    /**
     * Used in log lines and also returned by getMimeType.
     */
    final String displayName;

    public interface FileProcessor {
        boolean process(File file);
    }

    static {
        TAG = "al";
        LOCK2 = new Object();
    }

    public FileDownloader(Context context, URL url, String username, String password, File file, String displayName, LoadCallback callback) {
        this.preferences = ZensaNixApp.component.getAppContext();
        this.listeners = new ArrayList();
        this.context = context;
        this.url = url;
        this.username = username;
        this.password = password;
        this.file = file;
        this.tempFile = new File(file.getPath() + ".tmp");
        this.callback = callback;
        this.displayName = displayName;
        this.cancelled = false;
    }

    @Override
    public final void refresh() {
        // Only flags the download as cancelled; the HTTP call is left running, and release() is
        // what cancels it.
        this.cancelled = true;
    }

    @Override
    public final boolean isRemote() {
        // Returns finished: true once the download completed or its call was cancelled.
        return this.finished;
    }

    @Override
    public final boolean isAvailable() {
        // Returns the cancelled flag set by refresh().
        return this.cancelled;
    }

    @Override 
    public final boolean isLoaded() {
        // True once any failure, including a cancellation, has been recorded.
        return this.failure != null;
    }

    @Override
    public final boolean isCached() {
        // True once load() has enqueued the call, since enqueue marks it executed, unless
        // refresh() was called; false before load().
        if (this.httpCall != null) {
            return this.httpCall.isExecuted() && !isAvailable();
        }
        return false;
    }

    @Override
    public final URL getUrl() {
        return this.url;
    }

    @Override 
    public final File getFile() {
        return this.file;
    }

    @Override
    public final String getFileName() {
        return this.file.getName();
    }

    @Override
    public final String getMimeType() {
        return this.displayName;
    }

    /**
     * Called from OkHttp's callback thread, from onPostExecute and from buildRequest, so it can be
     * entered on any thread; all state changes wait for the posted runnable.
     */
    void notifyFailure(final Exception e) {
        // Posted to the main looper so listeners run on the main thread. The failure is always
        // recorded; loadMode (when set) and callback hear of it unless refresh() has been called.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                synchronized (FileDownloader.LOCK2) {
                    FileDownloader.this.failure = e;
                    if (!FileDownloader.this.isAvailable()) {
                        if (FileDownloader.this.loadMode != null) FileDownloader.this.loadMode.onTaskFailed(FileDownloader.this, e);
                        if (FileDownloader.this.callback != null) {
                            FileDownloader.this.callback.onError(e);
                        }
                        Logger2.Companion.getInstance().logInfoWithException(FileDownloader.TAG, "Download Failed: " + FileDownloader.this.displayName, null);
                    }
                }
            }
        });
    }

    @Override
    public final void load() {
        // A second call is ignored once a request has been built, so an instance downloads at most
        // once.
        if (this.call != null) {
            return;
        }
        // Runs on an OkHttp thread: onFailure receives transport errors and cancellation, and
        // onResponse receives every HTTP status.
        Callback httpCallback = new Callback() {
            @Override
            public final void onFailure(Call call, IOException exception) {
                // When call.isCanceled() is true, the exception is stored, finished is set and loadMode
                // goes idle. callback is not told.
                if (call.isCanceled()) {
                    synchronized (FileDownloader.LOCK2) {
                        FileDownloader.this.finished = true;
                        FileDownloader.this.failure = exception;
                        if (FileDownloader.this.loadMode != null) {
                            FileDownloader.this.loadMode.onIdle();
                        }
                        return;
                    }
                }
                // Any other transport error, such as a timeout, takes the normal failure path.
                notifyFailure(exception);
            }

            @Override
            public final void onResponse(Call call, final Response response) throws IOException {
                FileDownloader.this.response = response.headers();
                // isSuccessful covers codes 200 to 299. The body is copied in the AsyncTask's
                // doInBackground, and the outcome is reported from onPostExecute.
                if (response.isSuccessful()) {
                    new AsyncTask<Void, Void, Boolean>() {
                        // Holds the reason download() returned FALSE; onPostExecute reads it.
                        private Exception error;
                        protected final Boolean doInBackground(Void... voidArr) {
                            return download();
                        }

                        protected final void onProgressUpdate(Void... voidArr) {
                        }

                        protected final void onPostExecute(Boolean bool) {
                            // FALSE is returned only after error has been set, either by a
                            // processor rejection or by an IOException.
                            if (bool.equals(Boolean.TRUE)) {
                                new Handler(Looper.getMainLooper()).post(new SuccessNotifier(FileDownloader.this));
                            } else {
                                notifyFailure(this.error);
                            }
                        }

                        private Boolean download() {
                            BufferedSink sink = null;
                            BufferedSource source = null;
                            try {
                                // Starts from an empty temp file, removing any leftover .tmp from
                                // an earlier attempt and creating parent directories first.
                                FileDownloader.this.tempFile.delete();
                                FileDownloader.this.tempFile.getParentFile().mkdirs();
                                FileDownloader.this.tempFile.createNewFile();
                                sink = Okio.buffer(Okio.sink(FileDownloader.this.tempFile));
                                ResponseBody body = response.body();
                                // Streams the body to disk through Okio buffers instead of holding
                                // it all in memory.
                                sink.writeAll(body.source());
                                // Closed here so the temp file is flushed before the processors
                                // read it.
                                sink.close();
                                body.close();
                                // Every processor has to accept the temporary file before it replaces the target
                                for (int i = 0; i < FileDownloader.this.listeners.size(); i++) {
                                    // Stops at the first processor that returns false, and later
                                    // processors are not run.
                                    if (!FileDownloader.this.listeners.get(i).process(FileDownloader.this.tempFile)) {
                                        this.error = new Exception("An Error occurred while downloading this file.\nIf the problem persists contact your wholesaler.");
                                        return Boolean.FALSE;
                                    }
                                }
                                // Synchronizes on this instance, the monitor release() also holds,
                                // so release() cannot delete the temp file or cancel once finished
                                // is set here.
                                synchronized (FileDownloader.this) {
                                    if (!FileDownloader.this.tempFile.exists()) {
                                        // The message is the temp path; the catch below reports it
                                        // like any other IOException.
                                        throw new IOException(FileDownloader.this.tempFile.getPath());
                                    }
                                    FileDownloader.this.finished = true;
                                }
                                FileDownloader.this.file.delete();
                                FileDownloader.this.file.createNewFile();
                                source = Okio.buffer(Okio.source(FileDownloader.this.tempFile));
                                sink = Okio.buffer(Okio.sink(FileDownloader.this.file));
                                sink.writeAll(source);
                                sink.close();
                                source.close();
                                FileDownloader.this.tempFile.delete();
                                publishProgress(new Void[0]);
                                return Boolean.TRUE;
                            } catch (IOException e) {
                                this.error = e;
                                return Boolean.FALSE;
                            } finally {
                                // Closes the response on every path. sink and source are closed
                                // again in case an exception left them open, and close errors are
                                // ignored.
                                response.close();
                                if (sink != null) {
                                    try {
                                        sink.close();
                                    } catch (IOException e) {
                                    }
                                }
                                if (source != null) {
                                    try {
                                        source.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }
                        }
                    }.execute(new Void[0]);
                    return;
                }
                // The body is not needed for non-2xx codes; response.code() is still readable
                // after close.
                response.close();
                switch (response.code()) {
                    // 304 Not Modified counts as success: the existing target file is kept and
                    // listeners are told it loaded.
                    case 304:
                        new Handler(Looper.getMainLooper()).post(new SuccessNotifier(FileDownloader.this));
                        break;
                    case 401:
                        notifyFailure(new IOException(FileDownloader.this.context.getString(R.string.orderDownloadError_401)));
                        break;
                    case 403:
                        notifyFailure(new IOException(FileDownloader.this.context.getString(R.string.orderDownloadError_403)));
                        break;
                    case 404:
                        notifyFailure(new IOException(FileDownloader.this.context.getString(R.string.orderDownloadError_404)));
                        break;
                    // Any other code, e.g. 500, becomes the format argument of the
                    // unexpected-response message.
                    default:
                        notifyFailure(new IOException(FileDownloader.this.context.getString(R.string.orderDownloadError_unexpectedResponseCode, new Object[]{Integer.valueOf(response.code())})));
                        break;
                }
            }
        };
        // Setting call is what makes later load() calls return early.
        this.call = buildRequest();
        // Keeps the enqueued Call so release() can cancel it and isCached can inspect it.
        this.httpCall = HttpRequests.newCall(this.call, httpCallback);
    }

    /**
     * Starts from HttpRequests' builder, which already carries Basic auth and device headers.
     * header() replaces same-name values, so an entry named User-Agent overrides the default.
     * Entries with a null key or value are skipped.
     */
    private Request buildRequest() {
        Request request;
        try {
            Request.Builder builder = HttpRequests.requestBuilder(this.context, this.url, this.username, this.password);
            if (this.headers != null) {
                for (Map.Entry<String, String> entry : this.headers.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key != null && value != null) {
                        builder.header(key, value);
                    }
                }
            }
            request = builder.build();
        } catch (IllegalArgumentException e) {
            notifyFailure(new IllegalArgumentException(this.context.getString(R.string.orderDownloadError_badURL)));
            request = null;
        }
        return request;
    }

    @Override 
    public final synchronized void release() {
        if (this.httpCall != null && !this.finished) {
            this.tempFile.delete();
            this.httpCall.cancel();
        }
    }

    /**
     * Reads the whole target file into memory and decodes it with the platform default charset.
     */
    public final String readAsString() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        writeTo(Okio.buffer(Okio.sink(byteArrayOutputStream)));
        return byteArrayOutputStream.toString();
    }

    /**
     * Closes both source and sink whatever happens, ignoring close errors. A missing file makes
     * Okio.source throw FileNotFoundException.
     */
    private void writeTo(BufferedSink sink) throws IOException {
        BufferedSource source = null;
        try {
            source = Okio.buffer(Okio.source(this.file));
            sink.writeAll(source);
        } finally {
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                }
            }
            if (sink != null) {
                try {
                    sink.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * False when there is no file or when deletion fails.
     */
    public final boolean deleteFile() {
        return this.file != null && this.file.delete();
    }
}
