/*
 * Runs the relay server web app in an embedded Jetty and drives a real ClientServerCenter against
 * it. One server and one Redis handle are shared by the whole class, and a local gateway exports
 * an EchoService. The client's start, calls, async call and stop are checked in that order. The
 * Redis keys for chat and admin are cleared first, so registrations from earlier runs cannot
 * change what the lookups return.
 */
package com.lordatec.relayserver.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordatec.relayserver.CallResult;
import com.lordatec.relayserver.CallResultList;
import com.lordatec.relayserver.Constants;
import com.lordatec.relayserver.Destination;
import com.lordatec.relayserver.RelayServerException;
import com.lordatec.relayserver.ServerCenter;
import com.lordatec.relayserver.example.ClientExample;
import com.lordatec.relayserver.jediscache.RedisCacheManager;

import java.net.URL;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.remoting.support.SimpleHttpServerFactoryBean;

/**
 * The client jobs against the relay server web app in Jetty, at relayserver.gateway.url (key
 * servUrl_chat and servUrl_admin).
 */
public class ClientServerCenterTest {

    private static Server relayServer;

    private static RedisCacheManager redis;

    @BeforeClass
    public static void startRelayServer() throws Exception {
        Properties properties = new Properties();
        properties.load(ClientServerCenterTest.class.getResourceAsStream("/redis.properties"));
        // The servUrl prefix matches the key the relay server keeps registrations under, so Del
        // here removes them.
        redis = new RedisCacheManager(properties, "servUrl");
        redis.Del("chat");
        redis.Del("admin");
        // The Jetty port comes from the first configured gateway URL, so the client reaches this
        // server without extra setup. The web app is mounted at /relayserver.
        relayServer = new Server(new URL(Constants.RELAYSERVER_GATEWAY_URLS.get(0)).getPort());
        relayServer.setHandler(new WebAppContext("src/main/webapp", "/relayserver"));
        relayServer.start();
    }

    @AfterClass
    public static void stopRelayServer() throws Exception {
        relayServer.stop();
        // Only chat needs deleting here, since no test registers admin.
        redis.Del("chat");
    }

    @Test
    public void registerCallAndUnsubscribe() throws Exception {
        // Counts down when the gateway's echo actually runs. This is how the async call is
        // observed, since callAsyncMethod gives back no result to check.
        final CountDownLatch asyncCalls = new CountDownLatch(1);
        SimpleHttpServerFactoryBean gateway = ClientExample.export(new ClientExample.EchoService() {
            private static final long serialVersionUID = 1L;

            @Override
            public String echo(String text) {
                asyncCalls.countDown();
                return super.echo(text);
            }
        });
        final CountDownLatch failures = new CountDownLatch(1);
        // This is the secret the relay server accepts; refusals shows that a wrong one makes
        // start() throw.
        ClientServerCenter center = ClientExample.serverCenter("YOUR_SERVER_SECRET");
        center.setServerCenterListener(new ServerCenterListener() {
            public void onConnected(ServerCenter serverCenter, String serverName, int serverIndex, String gatewayUrl) {
            }

            public void onClosed(ServerCenter serverCenter, String serverName, int serverIndex, String gatewayUrl) {
            }

            public void onException(String url, Throwable clientError) {
                failures.countDown();
            }
        });
        // Index 1 asks for exactly the chat server registered under 1, which is the gateway
        // exported above.
        Destination chat = new Destination(Constants.SERVERNAME_CHAT, 1, 0);
        try {
            center.start();
            ClientRemoteServiceContainer container = center.getRemoteServer(chat);

            // Boxed Integers still reach add(int, int) through loose matching. The second call
            // names the parameter types for the exact lookup.
            assertResult(5, container.callMethod("add", new Object[] { 2, 3 }));
            assertResult(7, container.callMethod("add", new Object[] { 3, 4 }, new Class[] { int.class, int.class }));

            // A method the service lacks still yields a CallResult, with error code 4 instead of
            // an exception. The listener's onException is called as well.
            CallResult failed = container.callMethod("missing", new Object[] {}).get(0);
            assertEquals(4, failed.getErrorCode());
            assertTrue("onException", failures.await(10, TimeUnit.SECONDS));

            container.callAsyncMethod("echo", new Object[] { "async" });
            assertTrue("async call", asyncCalls.await(10, TimeUnit.SECONDS));
        } finally {
            // The center stops before the gateway is destroyed, which frees port 18089 for the
            // next test. Afterwards chat index 1 is no longer registered, so the lookup below must
            // throw.
            center.stop();
            gateway.destroy();
        }
        try {
            center.getRemoteServer(chat);
            fail("found after stop");
        } catch (RelayServerException expected) {
        }
    }

    /**
     * Exactly one result is expected because only one URL is registered for chat index 1.
     */
    private static void assertResult(Object expected, CallResultList results) {
        assertEquals(1, results.size());
        assertEquals(ClientExample.GATEWAY_URL, results.get(0).getUrl());
        assertEquals(0, results.get(0).getErrorCode());
        assertEquals(expected, results.get(0).getResult());
    }

    @Test
    public void refusals() {
        try {
            // A wrong secret makes start() throw RelayServerException instead of registering.
            ClientExample.serverCenter("wrong").start();
            fail("started with a wrong secret");
        } catch (RelayServerException expected) {
        }
        try {
            // Index -2 asks for all admin servers. With none registered, since the key was cleared
            // at class start, the lookup must throw.
            ClientExample.serverCenter("YOUR_SERVER_SECRET").getRemoteServer(new Destination(Constants.SERVERNAME_ADMIN, -2, 0));
            fail("found a server that never registered");
        } catch (RelayServerException expected) {
        }
    }
}
