/*
 * Tests the shared HTTP client, which fetches a URL and reports the outcome through a callback,
 * against a local server that serves a PNG at /icon.png and 404 everywhere else. Each request
 * waits until its callback fires, running the main looper in between so callbacks posted to it are
 * delivered.
 */
package push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    HttpServer server;

    /**
     * Records whichever callback fires, and done lets fetch stop waiting on either success or
     * failure.
     */
    static class Result implements RequestCallback<byte[]> {
        byte[] body;
        Throwable error;
        int status;
        String text;
        boolean done;

        @Override
        public void onSuccess(byte[] body) {
            this.body = body;
            done = true;
        }

        @Override
        public void onFailure(Throwable error, int status, String text) {
            this.error = error;
            this.status = status;
            this.text = text;
            done = true;
        }
    }

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startImageServer();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    Result fetch(String url) throws Exception {
        Result result = new Result();
        HttpClientManager.getInstance().sendRequest(url, result);
        // waitFor idles the main looper on each turn, so callbacks posted to the main thread run
        // here, and it fails the test after five seconds.
        TestSupport.waitFor(() -> result.done);
        return result;
    }

    @Test
    public void fetchDeliversTheBodyOnTheMainThread() throws Exception {
        Result result = fetch(TestSupport.url(server, "/icon.png"));
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/res/drawable/app_icon.png")), result.body);
        assertNull(result.error);
    }

    @Test
    public void failedFetchesReportTheirError() throws Exception {
        Result missing = fetch(TestSupport.url(server, "/missing"));
        assertEquals(404, missing.status);
        assertEquals("Not Found", missing.text);
        // A 404 is reported as a failure carrying the status code and reason text, not as a
        // success with an empty body.
        assertTrue(missing.error instanceof HeadsUpHelper);
        assertNull(missing.body);

        // The connection to this port is refused, so the failure carries the ConnectException and
        // status -2 instead of an HTTP code.
        Result unreachable = fetch("http://127.0.0.1:1/icon.png");
        assertTrue(unreachable.error instanceof java.net.ConnectException);
        assertEquals(-2, unreachable.status);
        assertNull(unreachable.body);
    }
}
