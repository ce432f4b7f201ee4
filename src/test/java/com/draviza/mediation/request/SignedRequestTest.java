/*
 * Checks the gzip and form signed requests end to end through Volley under Robolectric, against a
 * loopback stub server that answers each request's appJson back, so every assertion reads the
 * fields the request sent. One stub server is shared by the whole class; each test gets its own
 * queue and its own answer field. Both listeners of a request write into answer, and send polls
 * the main looper until that field is set.
 */
package com.draviza.mediation.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.draviza.mediation.models.ApiResponse;
import com.draviza.mediation.server.MediationServerStub;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SignedRequestTest
{
    /**
     * Static so that a single server, started once in the class setup, serves every test and is
     * stopped once at the end.
     */
    private static MediationServerStub server;
    private RequestQueue queue;
    /**
     * JUnit makes a new instance per test, so this starts null in each one; it takes either the
     * response or the VolleyError.
     */
    private Object answer;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = new MediationServerStub();
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop();
    }

    @Before
    public void setUp()
    {
        // Reset before every test because the unreachable-server test points the base URL at a
        // closed port.
        ApiEndpoint.setBaseUrl(server.getBaseUrl());
        queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown()
    {
        queue.stop();
    }

    /**
     * Sends the request and idles the main looper, where Volley delivers, until an answer or an
     * error has come.
     */
    private Object send(Request request) throws InterruptedException
    {
        queue.add(request);
        // At most 1000 rounds of 10 ms, about ten seconds; if nothing arrives, send returns null
        // and the caller's cast or assertion fails.
        for (int i = 0; i < 1000 && answer == null; i++)
        {
            // Volley posts its delivery to the main looper, which Robolectric only runs when idled
            // here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answer;
    }

    private GzipSignedRequest gzipRequest(RequestCallback callback)
    {
        // Both listeners store into answer, so send returns whichever one fires.
        return new GzipSignedRequest(GzipSignedRequest.HttpMethod.POST, ApiEndpoint.CONFIG, callback, ApiResponse.class,
                response -> answer = response, error -> answer = error);
    }

    @Test
    public void gzipRequestComesBackWithItsExtrasAndCallback() throws Exception
    {
        List<ApiResponse> called = new ArrayList<>();
        GzipSignedRequest request = gzipRequest(called::add);
        request.putField("appKey", "key 1");
        request.putField("width", 320);
        request.putField("adsQueueEventStats", "[1,2]");
        // The test expects this field to be absent from the sent JSON.
        request.putField("stats", "left out");
        request.putExtra("placement", "top");

        ApiResponse response = (ApiResponse) send(request);
        // The response carries the callback given to the request, and calling it must hand back
        // that same response.
        response.callback.onResponse(response);

        JsonObject json = JsonParser.parseString(response.response).getAsJsonObject();
        assertEquals("key 1", json.get("appKey").getAsString());
        assertEquals(320, json.get("width").getAsInt());
        assertEquals(2, json.get("adsQueueEventStats").getAsJsonArray().size());
        assertFalse(json.has("stats"));
        assertEquals("top", response.extras.get("placement"));
        assertEquals(List.of(response), called);
    }

    @Test
    public void formRequestComesBackThroughThePlainAnswer() throws Exception
    {
        FormSignedRequest request = new FormSignedRequest(FormSignedRequest.HttpMethod.POST, ApiEndpoint.STATS,
                response -> answer = response, error -> answer = error);
        request.putField("appAdnetwork", 3);
        request.putField("appKey", "key 1");

        JsonObject json = JsonParser.parseString(((ApiResponse) send(request)).response).getAsJsonObject();
        assertEquals(3, json.get("appAdnetwork").getAsInt());
        assertEquals("key 1", json.get("appKey").getAsString());
    }

    @Test
    public void longBodyIsLoggedInPiecesThatEachFitOneLogEntry()
    {
        FormSignedRequest request = new FormSignedRequest(FormSignedRequest.HttpMethod.POST, ApiEndpoint.STATS, null, null);
        // Each é is two UTF-8 bytes, so 3000 of them make 6000 bytes, more than one 4000-byte log
        // entry holds, forcing at least two pieces.
        request.putField("appKey", "\u00e9".repeat(3000));
        request.getBody();

        StringBuilder logged = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FormSignedRequest"))
        {
            // Every log line for this tag starts with the same prefix, and only the text after it
            // belongs to the body.
            String piece = item.msg.substring("getBody: Request body : ".length());
            assertTrue(piece.getBytes(StandardCharsets.UTF_8).length <= 4000);
            logged.append(piece);
        }
        // Joined in order, the pieces must rebuild the whole body exactly, so splitting must
        // neither drop nor repeat any characters.
        assertEquals("appJson=" + request.toJson(), logged.toString());
    }

    @Test
    public void signatureHeaderSignsRequestTargetAndTheDateItSends() throws Exception
    {
        Map<String, String> headers = gzipRequest(null).getHeaders();

        String signature = headers.get("SIGNATURE");
        assertTrue(signature, signature.startsWith("keyId=\"pda\","));
        assertTrue(signature, signature.contains("algorithm=\"hmac-sha256\""));
        assertTrue(signature, signature.contains("headers=\"(request-target) date\""));
        // The header is parsed with the HTTP date pattern in the US locale; a parse failure throws
        // and fails the test.
        Date signed = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(headers.get("DATE"));
        assertTrue(Math.abs(System.currentTimeMillis() - signed.getTime()) < 60000);
    }

    @Test
    public void emptyBodyStillMakesAValidGzipRequest() throws Exception
    {
        // With no fields put, the request still goes through gzip encoding, and the stub answers
        // an empty response.
        assertEquals("", ((ApiResponse) send(gzipRequest(null))).response);
    }

    @Test
    public void unreachableServerReachesTheErrorListener() throws Exception
    {
        int closedPort;
        // Binding to port 0 takes a free port; closing the socket leaves that port with nothing
        // listening, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0))
        {
            closedPort = socket.getLocalPort();
        }
        ApiEndpoint.setBaseUrl("http://localhost:" + closedPort + "/api");

        assertTrue(send(gzipRequest(null)) instanceof VolleyError);
    }

    @Test
    public void failedCompressionIsThrownAsCompressionException()
    {
        // Encoding null must wrap the NullPointerException rather than let it escape.
        CompressionException thrown = assertThrows(CompressionException.class, () -> gzipRequest(null).gzipEncode(null));
        assertSame(NullPointerException.class, thrown.getCause().getClass());
    }
}
