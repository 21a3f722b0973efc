/*
 * Tests HttpHelper against a local stub whose routes echo the form fields, echo the raw body,
 * answer 500 by returning null, or decode, upper-case and re-encode a gzip and ByteCodec body.
 * Each post method is checked for its success result and its error behaviour.
 */
package cn.obvifen.sdk.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    private StubServer server;
    private HttpHelper helper;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        helper = HttpHelper.getInstance(RuntimeEnvironment.getApplication());
        server.route("/form", (p, body, ex) -> ("got " + new TreeMap<>(p)).getBytes("utf-8"));
        server.route("/raw", (p, body, ex) -> body);
        server.route("/fail", (p, body, ex) -> null);
        // decodes the request and answers its text upper-cased, coded the same way
        server.route("/coded", (p, body, ex) -> {
            // Undoes the client's coding in reverse, gunzip then ByteCodec, and codes the answer
            // ByteCodec first then gzip, which is what postEncoded must mirror.
            String text = new String(ByteCodec.decode(HttpHelper.gunzip(new ByteArrayInputStream(body))), "utf-8");
            return HttpHelper.gzip(ByteCodec.encode(text.toUpperCase().getBytes("utf-8")));
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void postFormSendsTheFieldsWithValuesAndThrowsOnErrors() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("b", "x y&z");
        params.put("a", "1");
        // The null field is left out and the TreeMap echo sorts the rest, so the text reads a=1
        // then b with its space and ampersand intact.
        params.put("none", null);
        assertEquals("got {a=1, b=x y&z}", HttpHelper.postForm(server.url() + "/form", params));
        try {
            HttpHelper.postForm(server.url() + "/fail", params);
            fail("a 500 answer must throw");
        } catch (Exception expected) {
        }
    }

    @Test
    public void postEncodedCodesAndZipsBothWays() {
        assertEquals("HELLO SDK", helper.postEncoded(server.url() + "/coded", "hello sdk"));
    }

    @Test
    public void postMapAsBytesSendsTheSortedQueryAndGivesNullOnErrors() {
        Map<String, String> params = new HashMap<>();
        params.put("money", "600");
        params.put("ac", "pay");
        // buildQuery is expected to sort the keys, so ac precedes money whatever the HashMap
        // order.
        assertEquals("ac=pay&money=600", helper.buildQuery(params));
        assertEquals("ac=pay&money=600", helper.postMapAsBytes(server.url() + "/raw", params, "utf-8"));
        // Where postForm throws on a 500, postMapAsBytes returns null.
        assertNull(helper.postMapAsBytes(server.url() + "/fail", params, "utf-8"));
    }

    @Test
    public void errorAnswersWithABodyGiveTheirConnectionBack() throws Exception {
        // Sends its own 404 with a four-byte body, so the client gets an error answer that still
        // has data to read.
        server.route("/missing", (p, body, ex) -> {
            ex.sendResponseHeaders(404, 4);
            ex.getResponseBody().write("gone".getBytes());
            return null;
        });
        // Both calls share a daemon thread joined for 20 seconds, so if the second blocks waiting
        // for a connection the test fails on isAlive instead of hanging.
        Thread calls = new Thread(() -> {
            helper.postMapAsBytes(server.url() + "/missing", Collections.singletonMap("a", "1"), "utf-8");
            helper.postEncoded(server.url() + "/missing", "hello");
        });
        calls.setDaemon(true);
        calls.start();
        calls.join(20000);
        assertFalse("the second call waits for a connection", calls.isAlive());
    }
}
