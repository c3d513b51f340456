/*
 * Local MockWebServer dispatcher for the tests. Tests register canned answers by path, dispatch
 * records each incoming request and answers from that map, and count and last report what arrived.
 * Paths are matched without their query string. ad and answerOf build JSON in the shape
 * AdItem.parseAdList reads, with image and report urls that point back at this server.
 */
package com.smart.game;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The local server the tests play the ad server (and the game server) on: answers by path, keeps
 * every request. Paths without an answer get 404.
 */
public class AdServer extends Dispatcher {
    /**
     * Thread-safe collections, because dispatch runs on the server's threads while the test thread
     * reads them.
     */
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private final Map<String, MockResponse> mAnswers = new ConcurrentHashMap<>();
    public final MockWebServer server;

    public AdServer() throws IOException {
        // Registered before the server starts, so /api/packages answers an empty JSON array from
        // the very first request.
        answer("/api/packages", "[]");
        server = TestSupport.startServer(this);
    }

    public AdServer answer(String path, String body) {
        return answer(path, new MockResponse().setBody(body));
    }

    public AdServer answer(String path, MockResponse response) {
        // A later answer for the same path replaces the earlier one. The same MockResponse
        // instance is served on every hit.
        mAnswers.put(path, response);
        return this;
    }

    /**
     * A PNG at the path, for the ad images.
     */
    public AdServer image(String path) throws IOException {
        return answer(path, new MockResponse().setHeader("Content-Type", "image/png")
                .setBody(new Buffer().write(Files.readAllBytes(Paths.get("src/main/res/drawable/ad_logo.png")))));
    }

    public String url(String path) {
        // Uses TestSupport.PORT, the port startServer binds, so urls built before and after the
        // server starts agree.
        return "http://127.0.0.1:" + TestSupport.PORT + path;
    }

    public int count(String path) {
        int count = 0;
        for (RecordedRequest request : requests) {
            // The query is cut off, so "/report/show_urls?ts=__TIMESTAMP__" counts under
            // "/report/show_urls".
            if (request.getPath().split("\\?")[0].equals(path)) {
                count++;
            }
        }
        return count;
    }

    public RecordedRequest last(String path) {
        RecordedRequest last = null;
        for (RecordedRequest request : requests) {
            if (request.getPath().split("\\?")[0].equals(path)) {
                last = request;
            }
        }
        return last;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        // Recorded before the lookup, so requests answered with 404 still appear in count and
        // last.
        requests.add(request);
        MockResponse response = mAnswers.get(request.getPath().split("\\?")[0]);
        return response != null ? response : new MockResponse().setResponseCode(404);
    }

    public void stop() throws IOException {
        // Frees the fixed PORT so the next test's server can bind it.
        server.shutdown();
    }

    /**
     * One ad, as the ad server answers it: the given keys plus a title, one material and a
     * report url for each report kind, at "/report/{kind}".
     */
    public JSONObject ad(int adType, int interactionType) throws Exception {
        JSONObject ad = new JSONObject()
                .put("ad_type", adType)
                .put("interaction_type", interactionType)
                .put("title", "ad title " + adType)
                .put("image_url", url("/img/logo.png"))
                .put("materials", new JSONArray().put(new JSONObject().put("url", url("/img/1.png"))));
        // One key for each of the 14 url and monitor lists that AdInfo parses.
        for (String kind : new String[]{"show_urls", "install_urls", "click_params", "click_monitors",
                "download_start_monitors", "download_finish_monitors", "extra_status_monitors",
                "pending_start_monitors", "app_open_monitors", "deeplink_monitors", "deeplink_success_monitors",
                "deeplink_finish_monitors", "deeplink_fail_monitors", "deeplink_error_monitors"}) {
            ad.put(kind, new JSONArray().put(url("/report/" + kind + "?ts=__TIMESTAMP__")));
        }
        return ad;
    }

    public static String answerOf(JSONObject... ads) throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject ad : ads) {
            array.put(ad);
        }
        // Code 0 with request id "req-1", which parseAdList copies onto every item.
        return new JSONObject().put("code", 0).put("msg", "").put("request_id", "req-1").put("ads", array).toString();
    }
}
