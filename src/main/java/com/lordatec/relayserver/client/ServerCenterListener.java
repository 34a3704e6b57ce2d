/*
 * Callback for ServerCenter events: onConnected after start registers, onClosed after stop, and
 * onException with the URL whose remote call threw.
 */
package com.lordatec.relayserver.client;

import com.lordatec.relayserver.ServerCenter;

public interface ServerCenterListener {
    public void onConnected(ServerCenter serverCenter, String serverName, int serverIndex, String gatewayUrl);

    public void onClosed(ServerCenter serverCenter, String serverName, int serverIndex, String gatewayUrl);

    public void onException(String url, Throwable clientError);
    
}
