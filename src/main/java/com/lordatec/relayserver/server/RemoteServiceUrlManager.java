/*
 * Turns a destination into a set of gateway URLs, using RemoteServiceUrlCacheManager to store
 * them. Registration and removal pass straight through to putIndexUrl and removeIndexUrl. Lookups
 * read the list stored under the server name and pick entries by the destination's server index.
 * The cache manager must be injected before any call.
 */
package com.lordatec.relayserver.server;

import com.lordatec.relayserver.Destination;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RemoteServiceUrlManager
{
	
	private RemoteServiceUrlCacheManager remoteServiceUrlCacheManager;
	
	public RemoteServiceUrlCacheManager getRemoteServiceUrlCacheManager()
	{
		return remoteServiceUrlCacheManager;
	}
	
	public void setRemoteServiceUrlCacheManager(RemoteServiceUrlCacheManager remoteServiceUrlCacheManager)
	{
		this.remoteServiceUrlCacheManager = remoteServiceUrlCacheManager;
	}
	
	public void addRemoteService(String serverName, int serverIndex, String gatewayUrl)
	{
		this.remoteServiceUrlCacheManager.putIndexUrl(serverName, serverIndex, gatewayUrl);
	}
	
	public void removeRemoteService(String serverName, int serverIndex)
	{
		this.remoteServiceUrlCacheManager.removeIndexUrl(serverName, serverIndex);
	}
	
	/**
	 * Returns null when nothing is stored for the server name. An index of -1 picks one URL by the
	 * uid, -2 returns every URL, and a positive index returns the first URL with that index. Zero
	 * or any other negative index gives an empty set.
	 */
	public Set<String> getRemoteServerUrls(Destination destination)
	{
		Set<String> s = null;
		List<ServerUrlObj> l = this.remoteServiceUrlCacheManager.getIndexUrls(destination.getServerName());
		if (l != null && l.size() > 0)
		{
			s = new HashSet<String>();
			if (destination.getServerIndex() == -1)
			{
				// random, chosen by uid
				int index = Math.abs(Integer.valueOf(destination.getUid()).hashCode()) % l.size();
				// An Integer's hash code equals its int value, so a uid of 7 with three URLs gives
				// index 7 % 3 = 1. The same uid keeps hitting the same URL while the list is
				// unchanged.
				s.add(l.get(index).getUrl());
			}
			else if (destination.getServerIndex() == -2)
			{
				// all
				for (ServerUrlObj urlObj : l)
				{
					// The set merges URLs that are registered under more than one index.
					s.add(urlObj.getUrl());
				}
			}
			else if (destination.getServerIndex() > 0)
			{
				// exactly
				for (ServerUrlObj urlObj : l)
				{
					if (urlObj.getIndex() == destination.getServerIndex())
					{
						s.add(urlObj.getUrl());
						break;
					}
				}
			}
		}
		return s;
	}
}
