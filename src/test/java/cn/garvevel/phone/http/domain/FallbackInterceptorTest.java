/*
 * Runs a plain OkHttp client with FallbackInterceptor against two loopback servers, whose URLs go
 * into the host and backup-host system properties, and records which server saw each request. The
 * call sequence checks three things. The request host is rewritten to the current property. A
 * refused connection is retried on the backup and sets the static useBackup flag. The next success
 * on the backup clears the flag, so later calls go to the primary again. Both properties and the
 * flag are reset after the test because they are process-wide.
 */
package cn.garvevel.phone.http.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.garvevel.phone.api.ApiEndpoints;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.After;
import org.junit.Test;

/** The interceptor against two loopback servers named by the garvevel.host settings. */
public class FallbackInterceptorTest {

    private final List<HttpServer> servers = new ArrayList<>();
    /**
     * Synchronized because the servers' handler threads append to it while the test thread reads
     * it.
     */
    private final List<String> hits = Collections.synchronizedList(new ArrayList<>());

    @After
    public void release() {
        for (HttpServer server : servers) server.stop(0);
        System.clearProperty("garvevel.host");
        System.clearProperty("garvevel.host.backup");
        FallbackInterceptor.useBackup = false;
    }

    @Test
    public void rewritesTheHostSwitchesToTheBackupOnIoErrorAndBackAfterASuccess() throws IOException {
        String primary = serve("primary");
        System.setProperty("garvevel.host", primary);
        System.setProperty("garvevel.host.backup", serve("backup"));
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new FallbackInterceptor()).build();

        call(client);
        // Points the primary at a port with nothing listening, so connecting fails with an
        // IOException.
        System.setProperty("garvevel.host", closedPort());
        call(client); // the primary refuses the connection: retried on the backup, which stays in use
        assertTrue(FallbackInterceptor.useBackup);
        call(client); // a success on the backup turns back to the primary
        System.setProperty("garvevel.host", primary);
        // With the flag cleared and the primary restored, this call reaches the primary again.
        call(client);

        String path = " /api/student/login?from=test";
        // Four calls give four hits; the refused attempt records nothing, so the second entry is
        // its retry on the backup. Path and query survive the host rewrite unchanged.
        assertEquals(Arrays.asList("primary" + path, "backup" + path, "backup" + path, "primary" + path), hits);
    }

    private void call(OkHttpClient client) throws IOException {
        // The URL comes from buildApiUrl, but the interceptor decides which server is hit by
        // rewriting its host.
        String url = ApiEndpoints.buildApiUrl(ApiEndpoints.studentLogin) + "?from=test";
        // Try-with-resources closes the response, freeing its connection for the next call.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
        }
    }

    private String serve(final String name) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            hits.add(name + " " + exchange.getRequestURI());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        servers.add(server);
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static String closedPort() throws IOException {
        // Binds a free port and closes the socket on return, leaving a port with no listener.
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }
}
