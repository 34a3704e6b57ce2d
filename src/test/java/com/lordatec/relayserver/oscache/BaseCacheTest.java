/*
 * Checks that BaseCache, built with a refresh period of one second, forgets a removed key at once.
 * It also returns null for a key read 1.5 seconds after its put, half a second past that period.
 */
package com.lordatec.relayserver.oscache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BaseCacheTest {

    @Test
    public void entriesExpireAfterTheRefreshPeriodAndCanBeRemoved() throws Exception {
        BaseCache<String, String> cache = new BaseCache<String, String>("test", 1);
        cache.put("a", "first");
        cache.put("b", "second");
        assertEquals("first", cache.get("a"));

        cache.remove("a");
        assertNull(cache.get("a"));

        Thread.sleep(1500);
        assertNull("older than refreshPeriod", cache.get("b"));
    }
}
