/*
 * Starts a loopback HTTP server, points the API host system property at it, and posts through
 * HttpConfig.addCommonParams to check what the request carries on the wire. The server's handler
 * reduces each request to path, mktoken header and raw form body, and puts that line on a queue.
 * The test thread polls the queue with a timeout because OkGo's execute with a callback runs the
 * call asynchronously. The host property and HttpConfig's static token and userId are cleared
 * afterwards, since they are process-wide.
 */
package cn.garvevel.phone.api;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // BaseApplication joins the build with the screen cycle
public class HttpConfigTest {

    private HttpServer server;

    @After
    public void release() {
        server.stop(0);
        // With the property cleared, buildApiUrl falls back to its default host for the tests that
        // follow.
        System.clearProperty("garvevel.host");
        HttpConfig.token = "";
        HttpConfig.userId = "";
    }

    @Test
    public void addCommonParamsSendsTheTokenHeaderAndTheMemberParams() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Port 0 lets the system choose a free port, which is read back below to build the host
        // URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            // Drains the request body byte by byte until end of stream.
            for (int b; (b = in.read()) != -1; ) body.write(b);
            received.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("mktoken")
                    + " " + body.toString(StandardCharsets.UTF_8.name()));
            // A length of -1 sends no response body, so the client gets an empty 200.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("garvevel.host", "http://127.0.0.1:" + server.getAddress().getPort());
        // init runs before token and userId are set, yet the expected line carries both, so
        // addCommonParams picks them up when it is called.
        HttpConfig.init(RuntimeEnvironment.getApplication(), false);
        HttpConfig.token = "t0k3n";
        HttpConfig.userId = "7";

        HttpConfig.addCommonParams(OkGo.<String>post(ApiEndpoints.buildApiUrl(ApiEndpoints.studentLogin)))
                .execute(new AbsCallback<String>() {
                    @Override
                    public String convertResponse(okhttp3.Response response) {
                        // The reply is ignored; only what the server received is checked.
                        return "";
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                    }
                });

        // If nothing arrives, poll returns null after 10 seconds and the compare fails instead of
        // hanging. The form body holds userId, identityType and dataType in that order.
        assertEquals("/api/student/login t0k3n userId=7&identityType=0&dataType=3", received.poll(10, TimeUnit.SECONDS));
    }
}
