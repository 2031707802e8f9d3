/*
 * Serves a fixed JSON body from a local HttpServer and checks RemoteConfig in three states: the
 * default before a fetch, the served value once the fetch thread has stored it, and the default
 * for a key the body lacks.
 */
package jp.gr.java_conf.siranet.photoviewer;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    @Test
    public void fetchKeepsTheServedValues() throws Exception {
        // Port 0 takes any free port, and backlog 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/config/ump.json", exchange -> {
            byte[] body = "{\"cap\": 7}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            RemoteConfig config = new RemoteConfig(RuntimeEnvironment.getApplication(),
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/config/ump.json");
            // Nothing is stored yet, so the default comes back.
            assertEquals(1440, config.getInt("cap", 1440));
            config.fetch();
            // fetch returns at once, so the test polls up to 100 times at 50 ms, about 5 s, until
            // the value changes.
            for (int i = 0; i < 100 && config.getInt("cap", 1440) == 1440; i++) {
                Thread.sleep(50);
            }
            assertEquals(7, config.getInt("cap", 1440));
            assertEquals(3, config.getInt("missing", 3));
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            server.stop(0);
        }
    }
}
