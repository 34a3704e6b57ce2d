/*
 * Implements the remote service by checking each caller's name and secret with
 * Constants.isAllowedServer before handing the call to RemoteServiceUrlManager. Rejected calls and
 * exceptions are written to the error log instead of being thrown. Lookups then return null, and
 * registration or unsubscription return with no signal of failure.
 */
package com.lordatec.relayserver.server.remote;

import com.lordatec.relayserver.Constants;
import com.lordatec.relayserver.Destination;
import com.lordatec.relayserver.server.RemoteServiceUrlManager;
import com.lordatec.relayserver.util.LogUtils;

import java.util.Set;

public class RelayServerRemoteServiceImpl implements RelayServerRemoteService
{
	
	private static final long serialVersionUID = 2615922949004872799L;
	
	private RemoteServiceUrlManager remoteServiceUrlManager;
	
	public RemoteServiceUrlManager getRemoteServiceUrlManager()
	{
		return remoteServiceUrlManager;
	}
	
	public void setRemoteServiceUrlManager(RemoteServiceUrlManager remoteServiceUrlManager)
	{
		this.remoteServiceUrlManager = remoteServiceUrlManager;
	}
	
	@Override
	public Set<String> getRemoteServerUrls(String serverName, Destination destination, String secret)
	{
		if (!Constants.isAllowedServer(serverName, secret))
		{
			// 非法请求
			LogUtils.log4Error("非法应用请求=>getRemoteServerUrls=>serverName=" + serverName
					+ ";destination=" + destination);
			// A rejected lookup returns null, the same result as a failure or as a name with no
			// stored URLs.
			return null;
		}
		
		try
		{
			// The manager itself returns null when no URLs are stored for the destination's server
			// name.
			return this.remoteServiceUrlManager.getRemoteServerUrls(destination);
		}
		catch (Exception e)
		{
			LogUtils.log4Error("getRemoteServerUrls=>destination=" + destination, e);
			return null;
		}
	}
	
	@Override
	public void serverRegist(String serverName, int serverIndex, String secret, String gatewayUrl)
	{
		System.out.println("应用请求=>getRemoteServerUrls=>serverName=" + serverName
				+ ";gatewayUrl=" + gatewayUrl);
		// This logs before the permission check, so rejected attempts also show up in the
		// registration log, with the secret masked.
		LogUtils.log4RegistInfo(serverName, serverIndex, secret, gatewayUrl);
		if (!Constants.isAllowedServer(serverName, secret))
		{
			// 非法请求
			LogUtils.log4Error("非法应用请求=>getRemoteServerUrls=>serverName=" + serverName
					+ ";gatewayUrl=" + gatewayUrl);
			return;
		}
		
		try
		{
			this.remoteServiceUrlManager.addRemoteService(serverName, serverIndex, gatewayUrl);
		}
		catch (Exception e)
		{
			LogUtils.log4Error("serverRegist=>serverName=" + serverName + ";serverIndex="
					+ serverIndex + ";gatewayUrl=" + gatewayUrl, e);
		}
	}
	
	@Override
	public void serverUnsubscribe(String serverName, int serverIndex, String secret)
	{
		// Like registration, this is logged before the check, so rejected attempts are recorded
		// too.
		LogUtils.log4UnsubscribeInfo(serverName, serverIndex, secret);
		if (!Constants.isAllowedServer(serverName, secret))
		{
			// 非法请求
			LogUtils.log4Error("非法应用请求=>getRemoteServerUrls=>serverName=" + serverName);
			return;
		}
		
		try
		{
			// The remaining list that the cache manager returns is discarded here.
			this.remoteServiceUrlManager.removeRemoteService(serverName, serverIndex);
		}
		catch (Exception e)
		{
			LogUtils.log4Error("serverUnsubscribe=>serverName=" + serverName + ";serverIndex="
					+ serverIndex, e);
		}
		
	}
	
}
