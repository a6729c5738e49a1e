package com.belvomex.capture.transport.http;

import com.belvomex.capture.transport.Connection;
import com.belvomex.util.RethrowingRunnable;
import com.belvomex.util.StringFormatter;
import com.belvomex.util.TextUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import okhttp3.aa;
import okhttp3.ab;
import okhttp3.ac;
import okhttp3.e;
import okhttp3.f;
import okhttp3.n;
import okhttp3.u;
import okhttp3.w;
import okhttp3.y;
import okhttp3.z;

/**
 * The HttpTransport implements the Connection interface over HTTP and
 * leverages the OkHttp library.
 */
public final class HttpTransport implements Connection {
    /**
     * The media type used for the JSON-RPC request bodies.
     */
    private static final u JSON_MEDIA_TYPE
            = u.b("application/json; charset=utf-8");

    private static final Logger LOG = Logger.getLogger(HttpTransport.class.getName());
    /**
     * Parsed once at class load. A malformed literal would fail class initialisation with a
     * RuntimeException.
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

    private final w httpClient;
    private final URL endpoint;
    private final Subscription subscription;

    public HttpTransport(final URL endpoint, byte unused) {
        this(endpoint);
    }

    /**
     * The subscription gets its own client, so unsubscribe() can cancel pending poll calls without
     * touching calls made by request().
     */
    private HttpTransport(final URL endpoint) {
        this.endpoint = endpoint;
        final w.a clientBuilder = new w.a()
                .a(600L, TimeUnit.MILLISECONDS);
        clientBuilder.w = false;
        httpClient = clientBuilder
                .b(60000L, TimeUnit.MILLISECONDS)
                .a();
        final w.a pollClientBuilder = new w.a();
        pollClientBuilder.a = new n(Executors.newSingleThreadExecutor());
        final w pollClient = pollClientBuilder
            .a(600L, TimeUnit.MILLISECONDS)
            .b(60000L, TimeUnit.MILLISECONDS)
            .a();
        subscription = new Subscription(this.endpoint, pollClient);
    }

    public static URL getDefaultEndpoint() {
        return DEFAULT_ENDPOINT;
    }

    /**
     * Only when response.b() holds and the body is non-empty does onResponse run. Otherwise
     * neither onResponse nor onFailure is called.
     */
    @Override
    public void request(@Nonnull String requestBody,
                        @Nonnull final ResponseListener listener) {
        LOG.finer(StringFormatter.format("▶︎ REQ: %s", requestBody));

        y.a(httpClient,
                new z.a()
                        .a(endpoint)
                        .a("POST", aa.a(JSON_MEDIA_TYPE, requestBody))
                        .b(), false)
                .a(new f() {
                    @Override
                    public void a(e call, IOException ignored) {
                        // The IOException detail is not passed on.
                        listener.onFailure();
                    }

                    @Override
                    public void a(ab response) throws IOException {
                        if (response.b()) {
                            String responseBody = BodyReader.readResponseBody(response);
                            LOG.finer(StringFormatter.format("◀︎ RES: %s", responseBody));
                            if (!TextUtils.isNullOrEmpty(responseBody)) {
                                listener.onResponse(responseBody);
                            }
                        }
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
        // While a poll future exists, a second subscribe is ignored, and its body and listener are
        // dropped.
        if (!subscription.isActive() && !subscription.isActive()) {
            subscription.listener = listener;
            final e call = y.a(subscription.client,
                    new z.a()
                        .a(subscription.endpoint)
                        .a("POST", aa.a(JSON_MEDIA_TYPE, waitRequestBody))
                        .b(),
                    false);
            // The same call object is handed to every run of the task.
            final PollTask task = new PollTask(call, subscription);
            // The first poll starts at once, and each later one starts 50 ms after the previous
            // run ends. If an exception escapes a run, the executor stops all later runs, so
            // polling ends.
            subscription.future = Executors.newSingleThreadScheduledExecutor()
                    .scheduleWithFixedDelay(new RethrowingRunnable(task), 0, 50, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void unsubscribe() {
        LOG.finer("unsubscribe() called");
        final Subscription subscription = this.subscription;
        // Cleared first, so results still in flight are dropped by the null checks in
        // Subscription.
        subscription.listener = null;
        // cancel the pending long polling calls
        subscription.client.c.a();
        // The future is cancelled with interrupt and set to null, so a later subscribe can start
        // polling again.
        if (subscription.isActive()) {
            subscription.future.cancel(true);
            subscription.future = null;
        }
    }

    /**
     * Posts the wait request and reports the response, or the failure, to the callback.
     */
    static final class PollTask implements Runnable {
        /**
         * Read once at construction and used only for logging.
         */
        private final String body;
        private final e call;

        private final PollCallback listener;

        PollTask(e call, PollCallback listener) {
            this.call = call;
            this.listener = listener;
            this.body = BodyReader.readRequestBody(call);
        }

        /**
         * Any outcome other than a non-empty body, including an IOException, is reported as a
         * failure. The early return keeps a delivered response from also counting as a failure.
         */
        @Override
        public void run() {
            try {
                LOG.finest(StringFormatter.format("▸ REQ: %s", body));
                final ab response = call.f().b();
                if (response.b()) {
                    @Nonnull String responseBody = BodyReader.readResponseBody(response);
                    LOG.finest(StringFormatter.format("◂ RES: %s", responseBody));
                    if (!TextUtils.isNullOrEmpty(responseBody)) {
                        listener.onResponse(responseBody);
                        return;
                    }
                }
            } catch (final IOException ignored) {
            }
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
        final w client;
        ScheduledFuture<?> future;
        /**
         * Null before the first subscribe and after unsubscribe. Set from the caller's thread and
         * read on the polling thread.
         */
        NotificationListener listener;

        Subscription(final URL endpoint, final w client) {
            this.endpoint = endpoint;
            this.client = client;
        }

        @Override
        public void onResponse(final @Nonnull String responseBody) {
            // Copied into a local, so a concurrent unsubscribe between the check and the call
            // cannot cause a NullPointerException.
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
         * True from subscribe until unsubscribe, while a scheduled future is held.
         */
        boolean isActive() {
            return future != null;
        }
    }

    /**
     * Both readers return "" instead of null when the body is missing or an IOException occurs.
     * Callers therefore test with isNullOrEmpty.
     */
    static final class BodyReader {
        static String readRequestBody(e call) {
            final b.c out = new b.c();
            try {
                final z request = call.a();
                final aa body = request.d;
                if (body != null) {
                    body.a(out);
                    return out.m();
                }
            } catch (final IOException ignored) {
                return "";
            }
            return "";
        }

        static String readResponseBody(ab response) {
            final ac body = response.g;
            if (body != null) {
                try {
                    return body.d();
                } catch (final IOException ignored) {
                }
            }
            return "";
        }
    }

    @SuppressWarnings("NullableProblems")
    public static final class Endpoint {
        public URL url;
    }


}
