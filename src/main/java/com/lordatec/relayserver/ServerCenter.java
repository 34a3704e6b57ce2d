/*
 * Lifecycle of a server that joins the relay. Name, index, secret and gateway URL are set first.
 * start and stop then register or unregister the server, and getRemoteServer resolves a
 * destination to services that can be called.
 */
package com.lordatec.relayserver;

import com.lordatec.relayserver.client.ClientRemoteServiceContainer;
import com.lordatec.relayserver.client.ServerCenterListener;

import java.io.Serializable;

public interface ServerCenter extends Serializable {

    public void setServerName(String serverName);

    public void setServerIndex(int serverIndex);

    public void setSecret(String secret);

    public void setGatewayUrl(String gatewayUrl);

    public ClientRemoteServiceContainer getRemoteServer(Destination destination) throws Exception;

    public void start();

    public void stop();

    public void setServerCenterListener(ServerCenterListener serverCenterListener);

}
