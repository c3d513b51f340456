/*
 * Tests InternetManager.requestLogin and the RequestApi HTTP helper against AdServer, a local
 * server that answers stubbed paths and records each request. A test first stubs a path with
 * answer, then calls the client, then checks the result and the recorded request returned by last.
 * A server error code in the login JSON is returned as data, while an HTTP failure or a non-JSON
 * body raises a NetException of a matching type. A fresh server is made for each test and stopped
 * afterwards.
 */
package com.smart.game.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;

import com.smart.game.AdServer;
import com.smart.game.TestSupport;
import com.smart.game.network.download.DownloadResult;
import com.smart.game.network.entity.LoginResponseData;
import com.smart.game.network.request.RequestApi;
import com.smart.game.util.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;

import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game-server login and the HTTP helper, against a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * Created in setUp and stopped in tearDown, so stubs and recorded requests never carry over
     * between tests.
     */
    private AdServer mServer;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        mServer = new AdServer();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
    }

    /**
     * Calls login against whatever is currently stubbed and fails if it returns normally; path
     * only labels the failure message.
     */
    private void expectNetException(int type, String path) throws Exception {
        try {
            InternetManager.getInstance(mContext).requestLogin("u", "c", "wx");
            fail("no NetException for " + path);
        } catch (NetException e) {
            assertEquals(type, e.getExceptType());
        }
    }

    @Test
    public void loginAnswersTheTokenUserAndNewUserFlag() throws Exception {
        // new set to 1 is what makes isNewUser true.
        mServer.answer("/gourd/login.do", "{\"code\":0,\"token\":\"token-1\",\"id\":\"user-1\",\"new\":1}");
        LoginResponseData data = InternetManager.getInstance(mContext).requestLogin("ori-1", "code 1", "wx");
        assertTrue(data.isSuccess());
        assertEquals("token-1", data.getToken());
        assertEquals("user-1", data.getUserId());
        assertTrue(data.isNewUser());

        // The recorded path carries the query string, which Uri parses back into its parameters.
        Uri url = Uri.parse(mServer.last("/gourd/login.do").getPath());
        // ts must be a non-empty string of digits only.
        assertTrue(url.getQueryParameter("ts").matches("\\d+"));
        assertEquals("ori-1", url.getQueryParameter("id"));
        // The space in "code 1" is encoded on the way out and decoded here, so a round trip proves
        // the value is escaped.
        assertEquals("code 1", url.getQueryParameter("code"));
        // The three requestLogin arguments map in order to the id, code and mode query parameters.
        assertEquals("wx", url.getQueryParameter("mode"));
    }

    @Test
    public void loginFailuresAreReportedByKind() throws Exception {
        // A non-zero server code comes back as unsuccessful data carrying that code, not as an
        // exception.
        mServer.answer("/gourd/login.do", "{\"code\":3}");
        LoginResponseData data = InternetManager.getInstance(mContext).requestLogin("u", "c", "wx");
        assertFalse(data.isSuccess());
        assertEquals(3, data.getCode());

        // Re-stubbing the same path makes the next login call see the new answer.
        mServer.answer("/gourd/login.do", new MockResponse().setResponseCode(500));
        expectNetException(NetException.NETWORK_ERROR, "HTTP 500");
        // A 200 reply with an HTML body fails JSON parsing, so it is reported as JSON_ERROR.
        mServer.answer("/gourd/login.do", "<html>maintenance</html>");
        expectNetException(NetException.JSON_ERROR, "not JSON");
    }

    @Test
    public void requestApiGetsPostsAndAsksForRanges() throws Exception {
        RequestApi api = RequestApi.getInstance(mContext);
        // answer returns the server, so the three stubs chain; /file answers 206 Partial Content,
        // as a resumed download would get.
        mServer.answer("/text", "hello").answer("/echo", "posted")
                .answer("/file", new MockResponse().setResponseCode(206).setBody("tail"));
        assertEquals("hello", api.requestGetString(mServer.url("/text")));
        try (InputStream in = api.requestGetInputStream(mServer.url("/text"))) {
            assertArrayEquals("hello".getBytes(), FileUtils.toByteArray(in, false));
        }
        // The helper sends its own User-Agent, starting with Mozilla/5.0.
        assertTrue(mServer.last("/text").getHeader("User-Agent").startsWith("Mozilla/5.0"));

        RequestApi.RequestResult result = api.requestPost(mServer.url("/echo"), "{\"a\":1}");
        assertTrue(result.success);
        // resultJsonString holds the raw body even when it is not JSON, as with "posted".
        assertEquals("posted", result.resultJsonString);
        RecordedRequest post = mServer.last("/echo");
        assertEquals("application/json; charset=utf-8", post.getHeader("Content-Type"));
        assertEquals("{\"a\":1}", post.getBody().readUtf8());

        File log = new File(mContext.getCacheDir(), "log.txt");
        FileUtils.writeString("log line", log.getPath());
        // The File overload of requestPost sends the file's bytes as is, with an octet-stream
        // type.
        assertEquals("posted", api.requestPost(mServer.url("/echo"), log).resultJsonString);
        assertEquals("log line", mServer.last("/echo").getBody().readUtf8());
        assertEquals("application/octet-stream", mServer.last("/echo").getHeader("Content-Type"));

        DownloadResult downloadResult = new DownloadResult();
        // Asking from offset 2048 produces an open-ended Range header starting at that byte.
        try (Response response = api.requestResponseForDownload(mServer.url("/file"), 2048, downloadResult)) {
            assertEquals(206, response.code());
        }
        assertEquals("bytes=2048-", mServer.last("/file").getHeader("Range"));
        // Identity encoding asks the server not to compress, so the Range offset refers to raw
        // bytes.
        assertEquals("identity", mServer.last("/file").getHeader("Accept-Encoding"));
        // The helper fills requestLength in the passed DownloadResult as a side effect.
        assertTrue(downloadResult.requestLength > 0);
    }

    @Test
    public void requestApiFailuresAreNetworkErrors() throws Exception {
        try {
            // /missing was never stubbed, and the failed request is reported as NETWORK_ERROR.
            RequestApi.getInstance(mContext).requestGetString(mServer.url("/missing"));
            fail();
        } catch (NetException e) {
            assertEquals(NetException.NETWORK_ERROR, e.getExceptType());
        }
        String url = MakeUrlHelper.makeCommonUrl("http://h/", "p?", Collections.singletonList(new BasicNameValuePair("a", "b c")));
        assertEquals("http://h/p?a=b+c", url);
    }
}
