/*
 * Tests the local HTTP server that answers callers on this machine with the host's version details
 * and can start this package's activities. Setup fills the static ConfigUtil values the answers
 * are built from, then starts the server through its controller. Most tests talk to it over HTTP
 * on a fixed loopback port, and one calls its serve method directly to present another client's
 * address.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.qihoo.browser.push.PwsCallbackImpl;
import com.qihoo.browser.push.utils.ConfigUtil;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {
    Application app;
    ServerController controller;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // These values come back from /getClientInfo as verCode, verName, m2 and channel.
        ConfigUtil.versionCode = 7;
        ConfigUtil.versionName = "7.0";
        ConfigUtil.verifyId = "m2-id";
        ConfigUtil.channel = "nh00001";
        controller = new ServerController(new PwsCallbackImpl(app));
        controller.start();
    }

    @After
    public void stop() {
        controller.stop();
        // The host's values stay with the process: leave them unset for the other tests.
        ConfigUtil.versionCode = 0;
        ConfigUtil.versionName = null;
    }

    /**
     * Fetches a path as raw bytes. When contentType is a one-element array, its first slot
     * receives the response's Content-Type, and null skips that.
     */
    static byte[] get(String path, String[] contentType) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:39537" + path).openConnection();
        try {
            if (contentType != null) {
                contentType[0] = connection.getContentType();
            }
            // HttpURLConnection throws from getInputStream for status 400 and above, so those
            // bodies, such as the Not Found text, are read from the error stream.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    static String text(String path) throws Exception {
        return new String(get(path, null), StandardCharsets.UTF_8);
    }

    @Test
    public void clientInfoIsServedToThisMachine() throws Exception {
        JSONObject info = new JSONObject(text("/getClientInfo"));
        assertEquals(7, info.getInt("verCode"));
        assertEquals("7.0", info.getString("verName"));
        assertEquals("m2-id", info.getString("m2"));
        assertEquals("nh00001", info.getString("channel"));
        assertEquals(1, info.getInt("server_version"));
        assertTrue(info.getBoolean("shake"));
        assertTrue(info.has("OS_version"));
    }

    @Test
    public void callbackAndHttpsAnswersAndUnknownPaths() throws Exception {
        String jsonp = text("/getClientInfo?callback=f");
        // A plain callback name wraps the JSON as JSONP, in the form f({...}).
        assertTrue(jsonp.startsWith("f({") && jsonp.endsWith("})"));
        // A name containing a hyphen is not used as a wrapper, and the bare JSON object comes
        // back.
        assertTrue(text("/getClientInfo?callback=my-callback").startsWith("{"));

        // A non-ASCII name checks that the https answer keeps multi-byte UTF-8 intact, and the
        // teardown resets versionName afterwards.
        ConfigUtil.versionName = "7.0 é";
        String[] type = new String[1];
        // With protocol=https the same JSON comes back encoded in the pixels of a PNG image rather
        // than as text.
        byte[] png = get("/getClientInfo?protocol=https", type);
        assertEquals("image/png", type[0]);
        // Each pixel carries three bytes of the UTF-8 answer, row by row.
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int pixel = image.getPixel(x, y);
                bytes.write(Color.red(pixel));
                bytes.write(Color.green(pixel));
                bytes.write(Color.blue(pixel));
            }
        }
        // Zero bytes that pad out the pixels are stripped before the text is parsed as JSON.
        String answer = new String(bytes.toByteArray(), StandardCharsets.UTF_8).replace("\0", "");
        assertEquals("7.0 é", new JSONObject(answer).getString("verName"));

        // Unknown paths get a body starting with Not Found.
        assertTrue(text("/elsewhere").startsWith("Not Found"));
    }

    @Test
    public void otherClientsAreForbidden() throws Exception {
        // The server is taken from the controller's private field so serve can be called with a
        // client address other than the loopback one a real local connection would carry.
        java.lang.reflect.Field field = ServerController.class.getDeclaredField("server");
        field.setAccessible(true);
        LocalHttpServer server = (LocalHttpServer) field.get(controller);
        Map<String, String> headers = new HashMap<>();
        // http-client-ip carries the caller's address, and one from the local network must be
        // answered with 403.
        headers.put("http-client-ip", "192.168.1.20");
        NanoHTTPD.Response response = server.serve("/getClientInfo", NanoHTTPD.Method.GET, headers, new HashMap<>(), new HashMap<>());
        assertEquals(403, response.getStatus().getRequestStatus());
    }

    @Test
    public void openPageStartsOnlyThisPackagesIntents() throws Exception {
        // An intent URI that names an activity in this app's own package. Uri.encode keeps its #
        // and ; inside the uri query value.
        String own = "intent:#Intent;component=" + app.getPackageName()
                + "/com.qihoo.browser.pushmanager.LockScreenTipsActivity;end";
        assertEquals("{\"isSuccessed\":true}", text("/openPage?uri=" + Uri.encode(own)));
        // The server starts the parsed intent itself, so the activity shows up in the
        // application's queue of started activities.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.qihoo.browser.pushmanager.LockScreenTipsActivity", started.getComponent().getClassName());

        // A component in another package is refused: the answer has isSuccessed false and no
        // activity is started.
        String other = "intent:#Intent;component=com.other.app/.Main;end";
        assertEquals("{\"isSuccessed\":false}", text("/openPage?uri=" + Uri.encode(other)));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
