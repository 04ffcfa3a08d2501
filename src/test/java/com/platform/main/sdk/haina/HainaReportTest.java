/*
 * Checks how HainaReport batches queued records. Records added with addRetention are joined into
 * one batch and posted as a signed form to /c.gif on the host given with each record. They are
 * deleted only when the answer has error_code 0. All tests share one MockWebServer and one init;
 * each test queues the answer for the next post with nextPost and checks the form with
 * assertBatch, which rebuilds the MD5 signature from the same fields.
 */
package com.platform.main.sdk.haina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import newsdk.base.GameConfigObject;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * HainaReport is a singleton whose threads run forever: it is started once, and every test ends
 * with its rows accepted (deleted), so the tests do not depend on their order. The send thread
 * posts every 10 s.
 */
@RunWith(RobolectricTestRunner.class)
public class HainaReportTest {
    private static final String GN = "security_demo";
    private static final String OK = "{\"error_code\":0}";
    /**
     * Static so that the server outlives each test instance, just as the singleton that posts to
     * it is initialized only once.
     */
    private static MockWebServer server;

    @Before
    public void startOnce() throws Exception {
        if (server == null) {
            server = new MockWebServer();
            server.start();
            HainaReport.getInstance().init(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void recordsGoAsOneSignedBatchAndAreDeletedWhenAccepted() throws Exception {
        add("[a]");
        add("[b,c]");
        // [a] and [b,c] are merged by dropping their brackets and joining with commas, giving
        // [a,b,c].
        assertBatch(nextPost(OK), "[a,b,c]");
        add("[d]");
        assertBatch(nextPost(OK), "[d]");
    }

    @Test
    public void rejectedBatchIsKeptAndSentAgain() throws Exception {
        add("[e]");
        // error_code 1 keeps the rows, so the next pass posts [e] again.
        assertBatch(nextPost("{\"error_code\":1}"), "[e]");
        assertBatch(nextPost(OK), "[e]");
    }

    @Test
    public void lateAnswerDeletesOnlyTheBatchItAnswers() throws Exception {
        add("[f]");
        // accepted, but the body comes after the next pass has read [f] and [g]
        server.enqueue(new MockResponse().setBody(OK).setHeadersDelay(5, TimeUnit.SECONDS)
                .setBodyDelay(7, TimeUnit.SECONDS));
        // Headers come after 5 s and the body after 7 s, so the OK lands about 12 s after the
        // post. By then the 10 s send period has started the next pass with [f] and [g], and the
        // later lone [g] shows that the OK deleted only [f].
        assertBatch(server.takeRequest(25, TimeUnit.SECONDS), "[f]");
        add("[g]");
        assertBatch(nextPost("{\"error_code\":1}"), "[f,g]");
        assertBatch(nextPost(OK), "[g]");
    }

    @Test
    public void withoutTrackKeyBatchesAreSignedWithTheDefaultKey() throws Exception {
        Field field = GameConfigObject.class.getDeclaredField("map");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, String> settings = (Map<String, String>) field.get(GameConfigObject.getInstance());
        // Takes track_key out of the settings map through reflection so that send finds none; the
        // finally block puts the old value back for the other tests.
        String trackKey = settings.remove("track_key");
        try {
            // The key argument given here does not sign the batch.
            HainaReport.getInstance().addRetention(host(), GN, "any", "[h]");
            RecordedRequest request = nextPost(OK);
            // Set before assertBatch because key() reads the settings, so the expected signature
            // is computed with this key.
            settings.put("track_key", "YOUR_TRACK_KEY");
            assertBatch(request, "[h]");
        } finally {
            settings.put("track_key", trackKey);
        }
    }

    @Test
    public void emptyParameterOrTooShortDataIsDropped() throws Exception {
        // An empty second argument and the too-short data x are both dropped, so only [y] reaches
        // the server.
        HainaReport.getInstance().addRetention(host(), "", key(), "[x]");
        add("x");
        add("[y]");
        assertBatch(nextPost(OK), "[y]");
    }

    private static void add(String data) {
        HainaReport.getInstance().addRetention(host(), GN, key(), data);
    }

    private static String host() {
        return "http://" + server.getHostName() + ":" + server.getPort();
    }

    /** send() signs with the settings' track key. */
    private static String key() {
        return GameConfigObject.getInstance().get("track_key");
    }

    private static RecordedRequest nextPost(String answer) throws InterruptedException {
        // The answer is queued before waiting so that the next post gets it; 25 s leaves room for
        // more than two 10 s send periods.
        server.enqueue(new MockResponse().setBody(answer));
        RecordedRequest request = server.takeRequest(25, TimeUnit.SECONDS);
        assertNotNull("no batch posted", request);
        return request;
    }

    private static void assertBatch(RecordedRequest request, String data) throws Exception {
        assertEquals("POST /c.gif", request.getMethod() + " " + request.getRequestUrl().encodedPath());
        Map<String, String> form = new HashMap<>();
        for (String pair : request.getBody().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        // The signature is the MD5 of appId, data and r written as name=value with no separators,
        // followed by the track key.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(
                ("appId=" + GN + "data=" + data + "r=1" + key()).getBytes(StandardCharsets.UTF_8));
        Map<String, String> expected = new HashMap<>();
        expected.put("appId", GN);
        expected.put("data", data);
        expected.put("r", "1");
        // %032x left-pads with zeros because BigInteger drops leading zeros; a digest starting
        // with byte 0x0a prints as 0a… and not a….
        expected.put("c", String.format("%032x", new BigInteger(1, md5)));
        assertEquals(expected, form);
    }
}
