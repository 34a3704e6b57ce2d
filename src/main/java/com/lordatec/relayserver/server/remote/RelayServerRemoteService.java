/*
 * Remote contract through which servers register or unsubscribe a gateway URL by name and index,
 * and look up URLs for a destination; each call carries a secret.
 */
package com.lordatec.relayserver.server.remote;

import com.lordatec.relayserver.Destination;

import java.io.Serializable;
import java.util.Set;

public interface RelayServerRemoteService extends Serializable
{
	public void serverRegist(String serverName, int serverIndex, String secret, String gatewayUrl);
	
	public void serverUnsubscribe(String serverName, int serverIndex, String secret);
	
	public Set<String> getRemoteServerUrls(String serverName, Destination destination, String secret);
}
