/*
 * Loads the web app's own Spring XML, so RelayServerRemoteService runs with its real beans. The
 * tests register, look up and unsubscribe feed URLs, then check both the lookup answers and what
 * Redis holds. The feed key is cleared before and after each test so runs never see each other's
 * registrations.
 */
package com.lordatec.relayserver.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lordatec.relayserver.Destination;
import com.lordatec.relayserver.jediscache.RedisCacheManager;
import com.lordatec.relayserver.server.remote.RelayServerRemoteService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;

/** The relay server's beans as its web app wires them, against Redis (key servUrl_feed). */
public class RelayServerRegistryTest {

    private static final String SECRET = "YOUR_SERVER_SECRET";

    private FileSystemXmlApplicationContext context;

    private RelayServerRemoteService relay;

    private RedisCacheManager redis;

    @Before
    public void start() throws Exception {
        Properties properties = new Properties();
        properties.load(getClass().getResourceAsStream("/redis.properties"));
        // The servUrl prefix is the one the registry writes under, so deleting feed here removes
        // its stored list.
        redis = new RedisCacheManager(properties, "servUrl");
        redis.Del("feed");
        context = new FileSystemXmlApplicationContext("src/main/webapp/WEB-INF/remote-servlet.xml");
        relay = context.getBean(RelayServerRemoteService.class);
    }

    @After
    public void stop() {
        context.close();
        redis.Del("feed");
    }

    private Set<String> lookup(int serverIndex, int uid) {
        // The server name is passed twice: once as the looked-up name and once inside the
        // Destination.
        return relay.getRemoteServerUrls("feed", new Destination("feed", serverIndex, uid), SECRET);
    }

    private static Set<String> urls(String... urls) {
        return new HashSet<String>(Arrays.asList(urls));
    }

    private static List<ServerUrlObj> storedInRedis() {
        // A fresh manager has nothing cached, so getIndexUrls returns the list as Redis holds it
        // rather than the relay's in-memory copy.
        RemoteServiceUrlCacheManager fresh = new RemoteServiceUrlCacheManager();
        fresh.setJecacheRemoteServiceUrlPath(new ClassPathResource("redis.properties"));
        fresh.init();
        return fresh.getIndexUrls("feed");
    }

    @Test
    public void registerLookUpReplaceAndUnsubscribe() {
        relay.serverRegist("feed", 1, SECRET, "http://127.0.0.1:1/a");
        relay.serverRegist("feed", 2, SECRET, "http://127.0.0.1:2/b");

        // Index -2 returns every registered URL whatever the uid. Index -1 picks one by uid, which
        // this test expects to be index 1 for uid 0 and index 2 for uid 1. A positive index
        // returns only that one, and 0 matches nothing since nothing registered under it.
        assertEquals(urls("http://127.0.0.1:1/a", "http://127.0.0.1:2/b"), lookup(-2, 7));
        assertEquals("chosen by uid", urls("http://127.0.0.1:1/a"), lookup(-1, 0));
        assertEquals("chosen by uid", urls("http://127.0.0.1:2/b"), lookup(-1, 1));
        assertEquals(urls("http://127.0.0.1:2/b"), lookup(2, 7));
        assertEquals(Collections.emptySet(), lookup(0, 7));

        // Registering an index again replaces its URL: the lookup shows c instead of a, and Redis
        // still holds two entries.
        relay.serverRegist("feed", 1, SECRET, "http://127.0.0.1:1/c");
        assertEquals(urls("http://127.0.0.1:1/c", "http://127.0.0.1:2/b"), lookup(-2, 7));
        assertEquals("replaced, not doubled", 2, storedInRedis().size());

        relay.serverUnsubscribe("feed", 1, SECRET);
        assertEquals(urls("http://127.0.0.1:2/b"), lookup(-2, 7));
        List<ServerUrlObj> stored = storedInRedis();
        assertEquals(1, stored.size());
        // Unsubscribing index 1 removes it both from lookups and from the stored list, leaving
        // only index 2.
        assertEquals(2, stored.get(0).getIndex());

        relay.serverRegist("feed", 3, SECRET, "http://127.0.0.1:3/d");
        // feed is already cached by the lookups above, so this checks that a new registration
        // reaches that cache too, not only Redis.
        assertEquals("a new index while feed is cached", urls("http://127.0.0.1:3/d"), lookup(3, 7));
    }

    @Test
    public void aWrongSecretIsRefused() {
        relay.serverRegist("feed", 1, SECRET, "http://127.0.0.1:1/a");

        // A wrong secret gives null, not an empty set, so callers can tell a refusal apart from no
        // match.
        assertNull(relay.getRemoteServerUrls("feed", new Destination("feed", -2, 7), "wrong"));
        relay.serverRegist("feed", 3, "wrong", "http://127.0.0.1:3/x");
        relay.serverUnsubscribe("feed", 1, "wrong");

        // The refused register and unsubscribe changed nothing: the lookup and Redis still show
        // only the first registration.
        assertEquals(urls("http://127.0.0.1:1/a"), lookup(-2, 7));
        assertEquals(1, storedInRedis().size());
    }
}
