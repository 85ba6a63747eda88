/*
 * Sends HTTP requests for views and actions. A URL is the named backend's base url plus a path,
 * and the backend's stored credentials go along as the Authorization header. Requests run one at a
 * time on one background thread, and answers come back as local broadcasts keyed by the callback
 * id. Answers to cacheable requests are kept by url and served again without a request while
 * younger than the caller's maxage.
 */
package se.lanteno.dynapp.backend;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import se.lanteno.dynapp.view.fragment.DataFormat;

/**
 * Requests a path of a named backend on a background thread and hands the answer to the
 * BackendCallback registered under the callback id.
 */
public class BackendClient {

    /**
     * With a single thread, requests run strictly in the order they were sent, and a slow one
     * delays every later one.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    // answers by url for requests with a "cache" option ({"maxage": seconds}): time, code, body
    private static final Map<String, Object[]> CACHE = new ConcurrentHashMap<>();

    public static void request(Context context, String path, String callbackId, String backend, DataFormat format, JSONObject cache) {
        Context app = context.getApplicationContext();
        String url = BackendManager.getInstance(app).getUrl(backend) + path;
        Object[] cached = CACHE.get(url);
        // The cache is used only when the caller passes a cache option. Age is measured with
        // elapsedRealtime, so changes to the wall clock don't matter. For example, maxage 60
        // serves an answer stored 45000 ms ago but fetches again for one stored 61000 ms ago. A
        // missing maxage reads as 0, so nothing is ever served from the cache then.
        if (cache != null && cached != null && SystemClock.elapsedRealtime() - (long) cached[0] < cache.optLong("maxage") * 1000) {
            // Even a cached answer arrives as a broadcast, so the callback takes the same path as
            // for a fresh one.
            deliver(app, callbackId, new Intent().putExtra("code", (int) cached[1]).putExtra("body", (String) cached[2]));
            return;
        }
        // The shared map is passed only for cacheable requests, so post never fills it.
        send(app, url, backend, null, callbackId, cache != null ? CACHE : null);
    }

    /**
     * Posts a JSON body to a path; nobody is told the answer.
     */
    public static void post(Context context, String path, String body, String backend) {
        Context app = context.getApplicationContext();
        send(app, BackendManager.getInstance(app).getUrl(backend) + path, backend, body, null, null);
    }

    /**
     * A null body means a GET; writing a body makes HttpURLConnection send a POST. A null
     * callbackId drops the answer, and a null cache skips storing it.
     */
    private static void send(Context app, String url, String backend, String body, String callbackId, Map<String, Object[]> cache) {
        EXECUTOR.execute(() -> {
            Intent answer = new Intent();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                String authorization = BackendManager.getInstance(app).getAuthorization(backend);
                if (authorization != null) {
                    connection.setRequestProperty("Authorization", authorization);
                }
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                // Codes of 400 and above carry their body on the error stream, and getInputStream
                // throws for them.
                String text = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                // Only 2xx answers are cached, so an error is fetched again next time.
                if (cache != null && code >= 200 && code < 300) {
                    cache.put(url, new Object[]{SystemClock.elapsedRealtime(), code, text});
                }
                answer.putExtra("code", code).putExtra("body", text);
            } catch (IOException e) {
                // Any IOException, including a failed connection, becomes an "error" extra holding
                // the exception's text, which BackendCallback passes to onFailure.
                answer.putExtra("error", e.toString());
            }
            if (callbackId != null) {
                deliver(app, callbackId, answer);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // getErrorStream can give null, and a null stream yields an empty body.
        if (in != null) {
            try (in) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
        // The body is decoded as UTF-8 whatever charset the response declares.
        return out.toString("UTF-8");
    }

    private static void deliver(Context context, String callbackId, Intent answer) {
        // The action is the shared response action plus the id, the same string that
        // BackendCallback.register filters on.
        LocalBroadcastManager.getInstance(context).sendBroadcast(answer.setAction(BackendCallback.ACTION_RESPONSE + callbackId));
    }
}
