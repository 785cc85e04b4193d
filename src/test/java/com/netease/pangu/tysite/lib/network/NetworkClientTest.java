/*
 * Runs service interfaces through NetworkClient.create against a local JDK HttpServer that records
 * the last request's method, URI, headers and body and always answers with the same JSON body and
 * a settable status. setUp registers a NetworkRegister that points the API server at that endpoint
 * and supplies a user agent, a header, an extra parameter and a String converter that joins status
 * and raw body. tearDown stops the server and restores the tysite.server system property that some
 * tests set. The tests cover GET query building, multipart POST, timeout annotations, refused
 * service shapes and how failures come back as results.
 */
package com.netease.pangu.tysite.lib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.netease.pangu.tysite.lib.network.annotation.Field;
import com.netease.pangu.tysite.lib.network.annotation.GET;
import com.netease.pangu.tysite.lib.network.annotation.POST;
import com.netease.pangu.tysite.lib.network.annotation.TimeOut;
import com.netease.pangu.tysite.lib.network.converter.Converter;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Service interfaces through NetworkClient, NetworkManager and BaseRestClient to a recording endpoint. */
@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {
    /**
     * Each method exercises one rule; twoVerbs carries two verb annotations, which the client
     * refuses when it is called.
     */
    interface Api {
        @GET("/q")
        String get(@Field("a") String a, @Field("n") Integer n, @Field("x") String x);

        @GET("https://api.portal.example/abs")
        BaseResult absolute();

        @POST("/p")
        @TimeOut(readTimeOut = 30001, writeTimeOut = 30002, connectTimeOut = 30003)
        BaseResult post(@Field("gbId") String gbId, @Field("fileData") byte[] file, String unannotated);

        @GET("/a")
        @POST("/b")
        BaseResult twoVerbs();
    }

    /**
     * Child only extends Api, and create refuses such an interface outright.
     */
    interface Child extends Api {
    }

    private HttpServer server;
    /**
     * The handler fills these on the server's thread; the test reads them after the blocking call
     * returns. oldServer keeps the property value to put back.
     */
    private String base, method, uri, body, oldServer;
    private Headers headers;
    /**
     * status applies to every later response, so a test sets it before making its call.
     */
    private int status = 200;

    @Before
    public void setUp() throws Exception {
        oldServer = System.getProperty("tysite.server");
        // Port 0 lets the system choose a free port; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            method = ex.getRequestMethod();
            uri = ex.getRequestURI().toString();
            headers = ex.getRequestHeaders();
            // The body is read in full before responding so the whole multipart payload is
            // captured.
            body = read(ex.getRequestBody());
            byte[] out = "{\"resCode\":0}".getBytes("UTF-8");
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        // The real port is known only once the server has bound, so base is built here.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        NetworkClient.register(new NetworkRegister() {
            // Relative service urls are prefixed with this, so "/q" reaches the recorder as
            // "/api/q".
            public String getApiServer() { return base + "/api"; }
            public String getUserAgent() { return "ua/1"; }
            public Map<String, String> getHeader() { return Collections.singletonMap("tycredidential", "c1"); }
            public Map<String, Object> getExtraParams() { return Collections.<String, Object>singletonMap("x", "extra"); }
            public Map<Class<?>, Converter<?>> getConverters() {
                // For a String return type the response becomes its status followed by the raw
                // body, e.g. 200 then the JSON text.
                return Collections.<Class<?>, Converter<?>>singletonMap(String.class,
                        (Converter<String>) r -> r.getRawCode() + r.getRaw());
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
        // System properties outlive a test in the same JVM, so the old value is restored or the
        // property removed.
        if (oldServer == null) {
            System.clearProperty("tysite.server");
        } else {
            System.setProperty("tysite.server", oldServer);
        }
    }

    @Test
    public void getPutsFieldsAndExtrasInQueryPrefixesRelativeUrlsAndConvertsByReturnType() {
        Api api = NetworkClient.create(Api.class);
        // null argument left out; the extra "x" replaces the service's own value
        assertEquals("200{\"resCode\":0}", api.get("1", null, "mine"));
        assertEquals("GET", method);
        // The /api prefix stays, and only the two surviving pairs are sent, a before x.
        assertEquals("/api/q?a=1&x=extra", uri);
        assertEquals("ua/1", headers.getFirst("User-Agent"));
        assertEquals("c1", headers.getFirst("tycredidential"));

        // a url with a scheme is used as is (here sent on to the endpoint by tysite.server)
        System.setProperty("tysite.server", base);
        BaseResult raw = api.absolute();
        // Only the path of the absolute url arrives here, and the extra parameter is still
        // appended.
        assertEquals("/abs?x=extra", uri);
        // absolute returns BaseResult, so the String converter is not involved and the raw status
        // is kept.
        assertEquals(200, raw.getRawCode());
    }

    @Test
    public void postSendsMultipartWithBytesAsFilePartAndPassesErrorStatusOn() {
        // The endpoint now answers 500, yet the call below returns a result carrying that code
        // instead of throwing.
        status = 500;
        // The third argument has no @Field, so it is never sent.
        BaseResult r = NetworkClient.create(Api.class).post("g1", "WAV".getBytes(), "dropped");
        assertEquals("POST", method);
        assertEquals("/api/p", uri);
        assertTrue(headers.getFirst("Content-Type").startsWith("multipart/"));
        // A byte[] value goes out as a file part named after its field, typed
        // application/octet-stream.
        assertTrue(body.contains("name=\"fileData\"; filename=\"fileData\""));
        assertTrue(body.contains("application/octet-stream"));
        assertTrue(body.contains("WAV"));
        assertTrue(body.contains("name=\"gbId\""));
        // The registered extra parameter also rides in the multipart body.
        assertTrue(body.contains("name=\"x\""));
        assertFalse(body.contains("dropped"));
        assertEquals(500, r.getRawCode());
        assertEquals("{\"resCode\":0}", r.getRaw());
    }

    @Test
    public void timeOutAnnotationSetsAllThreeTimeouts() throws Exception {
        // ServiceMethod is built straight from the reflected method, so the assembled
        // NetworkParams can be read without sending anything.
        NetworkParams p = new ServiceMethod.Builder<>(Api.class.getMethod("post", String.class, byte[].class,
                String.class)).build().assembleParameters("g", null, "u").build();
        assertEquals(30001, p.getReadTimeOut());
        assertEquals(30002, p.getWriteTimeOut());
        assertEquals(30003, p.getConnectTimeOut());
        // absolute has no @TimeOut and gets the builder defaults; GET comes from its own
        // annotation.
        NetworkParams d = new ServiceMethod.Builder<>(Api.class.getMethod("absolute")).build()
                .assembleParameters().build();
        assertEquals(NetworkParams.Builder.DEFAULT_READ_TIMEOUT, d.getReadTimeOut());
        assertEquals(HttpMethod.GET, d.getHttpMethod());
    }

    @Test
    public void malformedServicesAndCallsAreRefused() {
        // An inheriting interface is refused at create time, while twoVerbs fails only once
        // called, and a wrong argument count fails at assembly.
        assertThrows(IllegalArgumentException.class, () -> NetworkClient.create(Child.class));
        assertThrows(IllegalArgumentException.class, () -> NetworkClient.create(Api.class).twoVerbs());
        assertThrows(IllegalArgumentException.class, () -> new ServiceMethod.Builder<>(
                Api.class.getMethod("get", String.class, Integer.class, String.class)).build().assembleParameters("1"));
    }

    @Test
    public void failuresComeBackAsResultMessages() {
        // The absolute url is routed to the local server, which is then stopped, so the call
        // cannot connect.
        System.setProperty("tysite.server", base);
        server.stop(0);
        BaseResult down = NetworkClient.create(Api.class).absolute();
        // A transport failure gives code 0 and a non-null message in raw.
        assertEquals(0, down.getRawCode());
        assertNotNull(down.getRaw());

        // With no register, the call returns a result holding a fixed message instead of throwing.
        NetworkClient.register(null);
        assertEquals("NetworkClientProxy should be register first", NetworkClient.create(Api.class).absolute().getRaw());
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        // ISO-8859-1 maps each byte to one char, so binary parts survive and the ASCII part
        // headers can be searched.
        return out.toString("ISO-8859-1");
    }
}
