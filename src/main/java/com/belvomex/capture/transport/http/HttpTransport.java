/*
 * Carries JSON-RPC strings to the service as HTTP POSTs through OkHttp, using one client for
 * one-off requests and a separate client with a single-threaded dispatcher for the long-poll
 * subscription. request enqueues an asynchronous call and reports only non-empty successful bodies
 * or I/O failures. subscribe builds the wait call once and schedules a PollTask that clones and
 * executes it repeatedly; Subscription holds the future, the executor and the listener, and
 * forwards each poll result. unsubscribe clears the listener, cancels in-flight poll calls and
 * stops the schedule, so a later subscribe can start again.
 */
package com.belvomex.capture.transport.http;

import com.belvomex.capture.transport.Connection;
import com.belvomex.util.RethrowingRunnable;
import com.belvomex.util.StringFormatter;
import com.belvomex.util.TextUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * The HttpTransport implements the Connection interface over HTTP and
 * leverages the OkHttp library.
 */
public final class HttpTransport implements Connection {
    /**
     * The media type used for the JSON-RPC request bodies.
     */
    private static final MediaType JSON_MEDIA_TYPE
            = MediaType.parse("application/json; charset=utf-8");

    private static final Logger LOG = Logger.getLogger(HttpTransport.class.getName());
    /**
     * Parsed during class initialization; a failure in parseUrl would therefore fail class
     * loading.
     */
    private static final URL DEFAULT_ENDPOINT = parseUrl("http://localhost:18481/capture/v1/api");

    /**
     * Parse a URL, wrapping the checked exception in case of error.
     */
    private static URL parseUrl(final String url) {
        try {
            return new URL(url);
        } catch (final MalformedURLException e) {
            throw new RuntimeException("Invalid DEFAULT_API_ENDPOINT");
        }
    }

    /**
     * Client for request(): 600 ms connect timeout, 60 s read timeout and no retry on connection
     * failure.
     */
    private final OkHttpClient httpClient;
    private final URL endpoint;
    /**
     * A single subscription per transport, reused across subscribe and unsubscribe cycles.
     */
    private final Subscription subscription;

    public HttpTransport(final URL endpoint, byte unused) {
        this(endpoint);
    }

    private HttpTransport(final URL endpoint) {
        this.endpoint = endpoint;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(600L, TimeUnit.MILLISECONDS);
        // With retry disabled, a failed connection reaches onFailure instead of being retried by
        // OkHttp.
        clientBuilder.retryOnConnectionFailure(false);
        httpClient = clientBuilder
                .readTimeout(60000L, TimeUnit.MILLISECONDS)
                .build();
        final OkHttpClient.Builder pollClientBuilder = new OkHttpClient.Builder();
        // Poll calls get their own single-thread dispatcher, so cancelAll in unsubscribe affects
        // only poll calls and never requests sent through httpClient.
        pollClientBuilder.dispatcher(new Dispatcher(Executors.newSingleThreadExecutor()));
        // A wait call that gets no response within 60 s ends in an IOException, which PollTask
        // reports as a failure.
        final OkHttpClient pollClient = pollClientBuilder
            .connectTimeout(600L, TimeUnit.MILLISECONDS)
            .readTimeout(60000L, TimeUnit.MILLISECONDS)
            .build();
        subscription = new Subscription(this.endpoint, pollClient);
    }

    public static URL getDefaultEndpoint() {
        return DEFAULT_ENDPOINT;
    }

    /**
     * Only when response.isSuccessful() holds and the body is non-empty does onResponse run. Otherwise
     * neither onResponse nor onFailure is called.
     */
    @Override
    public void request(@Nonnull String requestBody,
                        @Nonnull final ResponseListener listener) {
        LOG.finer(StringFormatter.format("▶︎ REQ: %s", requestBody));

        // enqueue returns at once; the callbacks below run on OkHttp dispatcher threads.
        httpClient.newCall(
                new Request.Builder()
                        .url(endpoint)
                        .method("POST", RequestBody.create(JSON_MEDIA_TYPE, requestBody))
                        .build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException ignored) {
                        listener.onFailure();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String responseBody = BodyReader.readResponseBody(response);
                            LOG.finer(StringFormatter.format("◀︎ RES: %s", responseBody));
                            if (!TextUtils.isNullOrEmpty(responseBody)) {
                                listener.onResponse(responseBody);
                            }
                        }
                        // Reached on every non-throwing path; for a successful status,
                        // readResponseBody has already consumed the body.
                        response.close();
                    }
                });
    }

    /**
     * To get the notifications coming from the service, the transport needs to do a blocking long
     * poll : it sends the service a notification request and waits synchronously for
     * the response
     */
    @Override
    public void subscribe(@Nonnull String waitRequestBody,
                          @Nonnull NotificationListener listener) {
        LOG.finer("subscribe() called with: "
                + "waitRequestBody = [" + waitRequestBody + "], listener = [" + listener + "]");
        // Does nothing while a poll is scheduled, so a second subscribe keeps the first wait
        // request and listener.
        if (!subscription.isActive() && !subscription.isActive()) {
            subscription.listener = listener;
            // The call is built once; PollTask clones it on each run because an OkHttp Call can
            // execute only once.
            final Call call = subscription.client.newCall(
                    new Request.Builder()
                        .url(subscription.endpoint)
                        .method("POST", RequestBody.create(JSON_MEDIA_TYPE, waitRequestBody))
                        .build());
            final PollTask task = new PollTask(call, subscription);
            // A fresh executor is needed on every subscribe, because unsubscribe shuts the
            // previous one down.
            subscription.executor = Executors.newSingleThreadScheduledExecutor();
            // No initial delay, and 50 ms from the end of one poll to the start of the next; each
            // poll blocks up to the read timeout, so polls are sequential and never overlap.
            subscription.future = subscription.executor
                    .scheduleWithFixedDelay(new RethrowingRunnable(task), 0, 50, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void unsubscribe() {
        LOG.finer("unsubscribe() called");
        final Subscription subscription = this.subscription;
        // Cleared first so a poll that finishes during shutdown is dropped by Subscription instead
        // of reaching the old listener.
        subscription.listener = null;
        // cancel the pending long polling calls
        subscription.client.dispatcher().cancelAll();
        if (subscription.isActive()) {
            // cancel(true) interrupts a running poll; nulling the future makes isActive false so
            // that subscribe can start again, while the executor field keeps the shut-down
            // instance until then.
            subscription.future.cancel(true);
            subscription.future = null;
            subscription.executor.shutdownNow();
        }
    }

    /**
     * Posts the wait request and reports the response, or the failure, to the callback.
     */
    static final class PollTask implements Runnable {
        /**
         * Captured once at construction and only used for logging on each run.
         */
        private final String body;
        private final Call call;

        private final PollCallback listener;

        PollTask(Call call, PollCallback listener) {
            this.call = call;
            this.listener = listener;
            this.body = BodyReader.readRequestBody(call);
        }

        @Override
        public void run() {
            try {
                LOG.finest(StringFormatter.format("▸ REQ: %s", body));
                // Blocks the scheduler thread; the clone leaves the template call unexecuted for
                // the next run.
                final Response response = call.clone().execute();
                if (response.isSuccessful()) {
                    @Nonnull String responseBody = BodyReader.readResponseBody(response);
                    LOG.finest(StringFormatter.format("◂ RES: %s", responseBody));
                    if (!TextUtils.isNullOrEmpty(responseBody)) {
                        // Returns without an explicit close, since reading the body as a string
                        // has already consumed it.
                        listener.onResponse(responseBody);
                        return;
                    }
                }
                response.close();
            } catch (final IOException ignored) {
            }
            // Reached after a non-success status, an empty body or an IOException, so every run
            // that does not throw an unchecked exception ends in exactly one callback.
            listener.onFailure();
        }

        /**
         * Callback interface specific to the polling needs of the HttpTransport. Has the same
         * callback structure as the notification listeners
         */
        interface PollCallback {
            void onResponse(final String responseBody);
            void onFailure();
        }
    }

    /**
     * Holds the state of the subscription and forwards the poll results to its listener.
     */
    static final class Subscription implements PollTask.PollCallback {
        final URL endpoint;
        final OkHttpClient client;
        ScheduledFuture<?> future;
        ScheduledExecutorService executor;
        /**
         * Null when unsubscribed; each callback reads it once into a local, so a concurrent
         * unsubscribe cannot null it between the check and the call.
         */
        NotificationListener listener;

        Subscription(final URL endpoint, final OkHttpClient client) {
            this.endpoint = endpoint;
            this.client = client;
        }

        @Override
        public void onResponse(final @Nonnull String responseBody) {
            final NotificationListener listener = this.listener;
            if (listener != null) {
                listener.onNotification(responseBody);
            }
        }

        @Override
        public void onFailure() {
            final NotificationListener listener = this.listener;
            if (listener != null) {
                listener.onFailure();
            }
        }

        /**
         * Activity depends only on the future, which subscribe sets and unsubscribe clears.
         */
        boolean isActive() {
            return future != null;
        }
    }

    static final class BodyReader {
        /**
         * Writes the request body into an okio Buffer and decodes it as UTF-8; returns an empty
         * string when there is no body or writing throws.
         */
        static String readRequestBody(Call call) {
            final Buffer out = new Buffer();
            try {
                final Request request = call.request();
                final RequestBody body = request.body();
                if (body != null) {
                    body.writeTo(out);
                    return out.readUtf8();
                }
            } catch (final IOException ignored) {
                return "";
            }
            return "";
        }

        /**
         * Returns the whole body as a string, or an empty string when the body is absent or
         * reading throws; callers treat empty as no data.
         */
        static String readResponseBody(Response response) {
            final ResponseBody body = response.body();
            if (body != null) {
                try {
                    return body.string();
                } catch (final IOException ignored) {
                }
            }
            return "";
        }
    }

    /**
     * Mutable holder for a single endpoint URL.
     */
    @SuppressWarnings("NullableProblems")
    public static final class Endpoint {
        public URL url;
    }


}
