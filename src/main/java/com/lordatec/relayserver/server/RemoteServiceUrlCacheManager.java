package com.lordatec.relayserver.server;

import com.lordatec.relayserver.jediscache.RedisCacheManager;
import com.lordatec.relayserver.util.LRUTCache;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.core.io.Resource;

/**
 * Keeps each server name's registered URL list in a Redis-backed store, with a local LRU cache in
 * front for reads.
 */
public class RemoteServiceUrlCacheManager
{
	private RedisCacheManager redisServerUrls;
	
	private Resource jecacheRemoteServiceUrlPath;
	
	public Resource getJecacheRemoteServiceUrlPath()
	{
		return jecacheRemoteServiceUrlPath;
	}
	
	public void setJecacheRemoteServiceUrlPath(Resource jecacheRemoteServiceUrlPath)
	{
		this.jecacheRemoteServiceUrlPath = jecacheRemoteServiceUrlPath;
	}
	
	private LRUTCache<String, List<ServerUrlObj>> lruServerUrls;
	
	/**
	 * If the properties file cannot be read, the Redis manager stays null. Later Redis lookups
	 * then fail inside their catch blocks and return null instead of throwing.
	 */
	public void init()
	{
		try
		{
			String path = jecacheRemoteServiceUrlPath.getFile().getAbsolutePath();
			Properties properties = new Properties();
			try
			{
				try (FileInputStream in = new FileInputStream(path))
				{
					properties.load(in);
				}
				this.redisServerUrls = new RedisCacheManager(properties, "servUrl");
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		lruServerUrls = new LRUTCache<String, List<ServerUrlObj>>(30, 60 * 30 * 60);
	}
	
	/**
	 * Returns null when nothing is stored for the name. A null result is never cached, so a name
	 * with nothing stored goes to Redis on every call.
	 */
	public List<ServerUrlObj> getIndexUrls(String serverName)
	{
		List<ServerUrlObj> l = lruServerUrls.get(serverName);
		// An empty cached list counts as a miss, so an empty entry is re-read from Redis on each
		// call.
		if (l == null || l.size() < 1)
		{
			l = getIndexUrlsFromRedis(serverName);
			if (l != null)
			{
				lruServerUrls.put(serverName, l);
			}
		}
		return l;
	}
	
	/**
	 * Redis hands each entry back as a generic map, so every element is converted to a
	 * ServerUrlObj with Jackson. Returns null if the key is absent or any step throws; an empty
	 * stored list gives an empty list.
	 */
	@SuppressWarnings("unchecked")
	private List<ServerUrlObj> getIndexUrlsFromRedis(String serverName)
	{
		List<ServerUrlObj> l = null;
		try
		{
			Object indexUrls = this.redisServerUrls.get(serverName, List.class);
			if (indexUrls != null)
			{
				l = new ArrayList<ServerUrlObj>();
				List<Map> storedUrls = (List<Map>)indexUrls;
				ObjectMapper m = new ObjectMapper();
				for (int i = 0; i < storedUrls.size(); i++)
				{
					ServerUrlObj so = m.convertValue(storedUrls.get(i), ServerUrlObj.class);
					l.add(so);
				}
				return l;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return l;
	}
	
	/**
	 * Registers or replaces the URL for one index under a server name, then writes the list back
	 * to Redis and to the local cache.
	 */
	public void putIndexUrl(String serverName, int serverIndex, String url)
	{
		ServerUrlObj urlObj = new ServerUrlObj(serverIndex, url);
		List<ServerUrlObj> urls = null;
		try
		{
			// clean old
			urls = removeIndexUrl(serverName, serverIndex);
			// add new
			urls.add(urlObj);
			// redis
			this.redisServerUrls.set(serverName, urls);
			lruServerUrls.put(serverName, urls);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the first entry with a matching index is removed. Redis and the local cache are updated
	 * only when something was actually removed. Returns the list left, empty when nothing is
	 * stored.
	 */
	public List<ServerUrlObj> removeIndexUrl(String serverName, int serverIndex)
	{
		List<ServerUrlObj> urls = new ArrayList<ServerUrlObj>();
		try
		{
			// first from redis
			List<ServerUrlObj> l = getIndexUrlsFromRedis(serverName);
			if (l != null)
			{
				// drop the matching index and refresh Redis and the local cache
				urls = l;
				int index = -1;
				for (int i = 0; i < urls.size(); i++)
				{
					if (urls.get(i).getIndex() == serverIndex)
					{
						index = i;
						break;
					}
				}
				if (index >= 0)
				{
					urls.remove(index);
					this.redisServerUrls.set(serverName, urls);
					lruServerUrls.put(serverName, urls);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return urls;
	}
	
	public static void main(String[] args)
	{
	}
	
}
