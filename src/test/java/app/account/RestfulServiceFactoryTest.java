/*
 * Runs a local JDK HttpServer that answers each request with the next queued body, and calls a
 * shared GET service through RestfulServiceFactory. The tests check how JSON replies become
 * RestfulResult values or ProtocolExceptions, the retry on errorId 100, and a repeated auth error
 * after a new authorize. They also check that tokens and secrets stay out of logs and messages.
 * Further tests cover downloadData, the end of a ProgressInputStream and the Accept header of a
 * media-size request. calls counts requests since the last reset, and accept holds the latest
 * Accept header.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.chat.MediaControl;
import app.common.EpnsListener;
import app.util.Logger;
import com.ralnerex.sdk.ClientSession;
import com.ralnerex.sdk.ProtocolException;
import com.sun.net.httpserver.HttpServer;

public class RestfulServiceFactoryTest {

    /**
     * Shared by the server thread and the test thread, always under the replies lock; replies are
     * taken first-in first-out, one per request.
     */
    private static final Vector replies = new Vector();
    private static int calls;
    private static String accept;
    private static HttpServer server;
    private static RestfulService service;

    @BeforeClass
    public static void startServer() throws Exception {
        // The download and media-size tests use URLs with this port, so the server must bind
        // exactly this port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0); // the configured id.url: authorize comes here too
        // One handler serves every path, so service calls, authorize, downloads and media requests
        // all use the same reply queue.
        server.createContext("/", exchange -> {
            byte[] body;
            synchronized (replies) {
                calls++;
                accept = exchange.getRequestHeaders().getFirst("Accept");
                body = ((String) replies.elementAt(0)).getBytes("UTF-8");
                replies.removeElementAt(0);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // For an empty body the length is 0, which HttpServer takes as a chunked response with
            // no data.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Built once and shared by all tests, with the port read back from the bound server.
        service = new RequestBuilder("reply.json", "http://127.0.0.1:" + server.getAddress().getPort(), "GET").setRetryAndSocketOptions(false, false).build();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * Resets the count, queues the bodies in the order the requests will take them, and calls with
     * a fresh session and no parameters. A test passes as many bodies as the requests it expects.
     */
    private static RestfulResult call(String... bodies) throws Exception {
        synchronized (replies) {
            calls = 0;
            for (String body : bodies) {
                replies.addElement(body);
            }
        }
        ClientSession session = new ClientSession("RestfulServiceFactoryTest");
        // The second test reply's token replaces the last part of this access token.
        session.setProperty("client_id", "1001").setProperty("access_token", "p0|p1|p2").setProperty("Client.credential_type", "clientgenerated")
                .setProperty("client_secret", "xms-client-secret").setProperty("key", "k1").setProperty("secret", "s1");
        return RestfulServiceFactory.getInstance().callService(service, session, new Hashtable());
    }

    @Test
    public void aReplyIsOkUnlessItCarriesAnErrorCodeWhichBecomesTheProtocolError() throws Exception {
        // Nested objects are read with colon-joined keys, so messageCount, unsent, 200 gives "2";
        // an empty code reads as null and is not an error.
        RestfulResult ok = call("{\"server\":\"127.0.0.1:17000\",\"messageCount\":{\"unsent\":{\"200\":2}},\"code\":\"\"}");
        assertTrue(ok.isOk());
        assertEquals("127.0.0.1:17000", ok.getValue("server"));
        assertEquals("2", ok.getValue("messageCount:unsent:200"));
        assertEquals(null, ok.getValue("code"));
        try {
            // An errorId nested under errorParameters still becomes the exception's id, 342.
            call("{\"errorCode\":\"NOT_VERIFIED\",\"errorType\":\"telephone\",\"errorParameters\":{\"errorId\":342}}");
            fail();
        } catch (ProtocolException e) {
            assertEquals(342, e.getErrorId());
            assertEquals("NOT_VERIFIED", e.getErrorCode());
        }
    }

    @Test
    public void errorId100IsRetriedTwiceBeforeItIsThrown() throws Exception {
        String busy = "{\"errorCode\":\"BUSY\",\"errorType\":\"server\",\"errorId\":100}";
        // Two busy replies and then a result take three requests, and the third's value is
        // returned.
        assertEquals("OK", call(busy, busy, "{\"result\":\"OK\",\"userId\":\"u1\"}").getValue("result"));
        assertEquals(3, calls);
        try {
            // A third busy reply is thrown, and calls stays at 3, so no fourth request is made.
            call(busy, busy, busy);
            fail();
        } catch (ProtocolException e) {
            assertEquals(100, e.getErrorId());
            assertEquals(3, calls);
        }
    }

    @Test
    public void anAuthErrorThatStaysAfterANewAuthorizeIsThrown() throws Exception {
        String invalid = "{\"errorCode\":\"INVALID_TOKEN\",\"errorType\":\"auth\",\"errorId\":109}";
        try {
            // The error, the fresh token from authorize, and the same error again: thrown after
            // three requests, with no second authorize.
            call(invalid, "{\"access_token\":\"p0|p1|p3\",\"expires_in\":\"2592000\"}", invalid);
            fail();
        } catch (ProtocolException e) {
            assertEquals(109, e.getErrorId());
            assertEquals(3, calls);
        }
    }

    @Test
    public void theResultOfACallIsNotLoggedAsItMayHoldTheAccessToken() throws Exception {
        final StringBuffer log = new StringBuffer();
        Logger.setBackend(new EpnsListener() {
            public void onSetProperty(String name, String value) {
                log.append(value).append('\n');
            }
        });
        call("{\"access_token\":\"p0|p1|p4\",\"expires_in\":\"2592000\"}");
        // The whole log is the failure message, so a failing run shows what was logged.
        assertFalse(log.toString(), log.toString().contains("p0|p1|p4"));
    }

    @Test
    public void anUnsupportedCredentialTypeIsReportedWithoutTheCredential() throws Exception {
        ClientSession session = new ClientSession("RestfulServiceFactoryTest");
        // The session has no credential type, so registration rejects it, and the message must not
        // echo the secret.
        session.setProperty("key", "+4915100000001").setProperty("secret", "s3cr3t");
        try {
            RestfulServiceFactory.registerCredential(session);
            fail();
        } catch (IllegalArgumentException e) {
            assertFalse(e.getMessage(), e.getMessage().contains("s3cr3t"));
        }
    }

    @Test
    public void aDownloadAnsweredWithJsonWithoutAnErrorCodeReturnsIt() throws Exception {
        // Queued directly without call, so calls is not reset; a JSON body with no error code
        // comes back as raw bytes.
        replies.addElement("{\"result\":\"OK\"}");
        byte[] data = RestfulServiceFactory.getInstance().downloadData("http://127.0.0.1:18080/media/thumb/m1", null, null);
        assertEquals("{\"result\":\"OK\"}", new String(data, "UTF-8"));
    }

    @Test
    public void aBulkReadAtTheEndOfATransferReturnsMinusOne() throws Exception {
        // Two bytes with an expected total of 2 and a listener that overrides nothing.
        InputStream in = new ProgressInputStream("m1", new ByteArrayInputStream(new byte[] {1, 2}), new EpnsListener() {}, 2);
        byte[] buf = new byte[4];
        // A bulk read returns only the 2 bytes left though 4 were asked for.
        assertEquals(2, in.read(buf, 0, 4));
        assertEquals(-1, in.read(buf, 0, 4));
    }

    @Test
    public void theMediaSizeRequestAlsoAcceptsJsonAsASeparateType() throws Exception {
        // The reply body is not checked; only the Accept header, the requested type plus
        // application/json joined by a comma, matters.
        replies.addElement("");
        MediaControl.fetchMediaSize("http://127.0.0.1:18080/media/download/m1", "image/jpeg");
        assertEquals("image/jpeg,application/json", accept);
    }
}
