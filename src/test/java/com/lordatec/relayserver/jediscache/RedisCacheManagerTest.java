/*
 * Checks RedisCacheManager against the Redis named in redis.properties, with all keys under the
 * relayserverTest prefix. The third constructor argument 100 becomes the setRS time-to-live, as
 * the ttl check shows. JUnit makes a new instance for each test, and the @After step deletes every
 * key in KEYS so a rerun starts empty.
 */
package com.lordatec.relayserver.jediscache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

public class RedisCacheManagerTest {

    private static final String[] KEYS = { "object", "text", "timed", "counter" };

    private RedisCacheManager cache;

    public RedisCacheManagerTest() throws Exception {
        Properties properties = new Properties();
        properties.load(getClass().getResourceAsStream("/redis.properties"));
        cache = new RedisCacheManager(properties, "relayserverTest", 100);
    }

    @After
    public void deleteKeys() {
        for (String key : KEYS) {
            cache.Del(key);
        }
    }

    @Test
    public void valuesAreStoredUnderThePrefix() {
        cache.set("object", Collections.singletonMap("url", "http://127.0.0.1/a"));
        // A map is stored as JSON text. get without a class returns that text, and get with
        // Map.class parses it back.
        assertEquals("{\"url\":\"http://127.0.0.1/a\"}", cache.get("object"));
        assertEquals("http://127.0.0.1/a", ((Map<?, ?>) cache.get("object", Map.class)).get("url"));

        cache.set("text", "plain");
        assertEquals("plain", cache.get("text"));

        cache.setRS("timed", "soon gone");
        // The expiry comes from the constructor's 100, so the remaining time must lie between 1
        // and 100 seconds.
        long ttl = cache.Ttl("timed");
        assertTrue("ttl " + ttl, ttl > 0 && ttl <= 100);

        // Incr on a missing key starts from 0, so the first call returns 1.
        assertEquals(1, cache.Incr("counter"));
        assertEquals(2, cache.Incr("counter"));
        assertEquals(1, cache.Decr("counter"));

        assertTrue(cache.Exists("counter"));
        cache.Del("counter");
        assertFalse(cache.Exists("counter"));
        assertNull(cache.get("counter"));
    }

    @Test
    public void aRefusedSetRSGivesItsConnectionBack() throws Exception {
        Properties properties = new Properties();
        properties.load(getClass().getResourceAsStream("/redis.properties"));
        // One connection and a 500 ms wait mean that if either refused setRS kept its connection,
        // the following set would find the pool empty and fail.
        properties.setProperty("redis.pool.maxActive", "1");
        properties.setProperty("redis.pool.maxWait", "500");
        // no refreshPeriod, so Redis refuses setex with 0 seconds
        RedisCacheManager onePool = new RedisCacheManager(properties, "relayserverTest");
        onePool.setRS("timed", "refused");
        // The cast picks the Object overload, so both setRS variants are checked for returning
        // their connection.
        onePool.setRS("timed", (Object) "refused");

        onePool.set("text", "still served");
        assertEquals("still served", onePool.get("text"));
    }
}
