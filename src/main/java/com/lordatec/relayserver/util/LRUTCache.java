/*
 * Bounds a map by size and by age together. A LinkedHashMap in access order evicts the least
 * recently used entry on each put, and every entry keeps its put time beside the value so get can
 * drop it once too old. Every method locks the cache, because even a get reorders the map.
 */
package com.lordatec.relayserver.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A thread-safe cache of at most maxSize entries: past that the least recently used entry goes,
 * and get gives null for an entry put more than the given seconds ago.
 */
public class LRUTCache<K, V>
{
	private final long lifetimeMillis;
	
	private final LinkedHashMap<K, Object[]> entries;
	
	public LRUTCache(final int maxSize, int seconds)
	{
		// Multiplying by a long keeps large second counts from overflowing int.
		this.lifetimeMillis = seconds * 1000L;
		// The third argument true orders entries by access, so a get moves its key to the end.
		// With maxSize 2, putting a and b, getting a, then putting c evicts b.
		this.entries = new LinkedHashMap<K, Object[]>(16, 0.75f, true)
		{
			private static final long serialVersionUID = 1L;
			
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, Object[]> eldest)
			{
				return size() > maxSize;
			}
		};
	}
	
	@SuppressWarnings("unchecked")
	public synchronized V get(K key)
	{
		Object[] entry = entries.get(key);
		if (entry == null)
		{
			return null;
		}
		// Age counts from the last put, not the last get, so reading an entry does not extend its
		// life. An expired entry is removed here rather than on a timer.
		if (System.currentTimeMillis() - (Long)entry[0] > lifetimeMillis)
		{
			entries.remove(key);
			return null;
		}
		return (V)entry[1];
	}
	
	public synchronized void put(K key, V value)
	{
		entries.put(key, new Object[] { System.currentTimeMillis(), value });
	}
	
	@SuppressWarnings("unchecked")
	public synchronized Collection<V> values()
	{
		// Copies into a new list so callers can iterate without holding the lock. Ages are not
		// checked, so entries past their lifetime are included until a get removes them.
		Collection<V> l = new ArrayList<V>();
		for (Object[] entry : entries.values())
		{
			l.add((V)entry[1]);
		}
		return l;
	}
}
