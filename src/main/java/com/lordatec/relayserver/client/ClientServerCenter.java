/*
 * Client-side ServerCenter that registers this server with every relay gateway and looks up where
 * calls should go. The setters store name, index, secret and gateway URL. start checks name and
 * secret against Constants, calls serverRegist on each gateway proxy and then notifies the
 * listener. stop does the same with serverUnsubscribe and onClosed, then destroys
 * BackgroundTasksManager. getRemoteServer asks the gateway chosen by the destination's uid for
 * matching URLs and wraps a client proxy for each in a ClientRemoteServiceContainer.
 */
package com.lordatec.relayserver.client;

import com.lordatec.relayserver.BackgroundTasksManager;
import com.lordatec.relayserver.Constants;
import com.lordatec.relayserver.Destination;
import com.lordatec.relayserver.RelayServerException;
import com.lordatec.relayserver.RemoteService;
import com.lordatec.relayserver.RemoteServiceWithUrl;
import com.lordatec.relayserver.ServerCenter;
import com.lordatec.relayserver.server.remote.RelayServerRemoteService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ClientServerCenter implements ServerCenter {

    private static final long serialVersionUID = 2318756449541049280L;

    private String serverName;

    private int serverIndex;

    private String secret;

    private String gatewayUrl;

    private ServerCenterListener serverCenterListener;

    public void setServerCenterListener(ServerCenterListener serverCenterListener) {
        this.serverCenterListener = serverCenterListener;
    }

    /**
     * The lookup goes to the gateway chosen from destination.getUid(), passing this server's name
     * and secret, and a failure of that remote call is rethrown as RelayServerException. URLs
     * whose proxy could not be built are skipped. If none remain, or the gateway returned null or
     * an empty set, the method throws with the destination's server name, index and uid, so a
     * returned container never has an empty list.
     */
    public ClientRemoteServiceContainer getRemoteServer(Destination destination) {
        RelayServerRemoteService relayServerRemoteService = RelayServerRemoteServiceManager.getInstance()
                .getRelayServerRemoteService(destination.getUid());
        Set<String> urls = null;
        try {
            urls = relayServerRemoteService.getRemoteServerUrls(serverName, destination, secret);
        } catch (Exception e1) {
            throw new RelayServerException(e1);
        }
        List<RemoteServiceWithUrl> remoteServiceWithUrls = null;
        if (urls != null && urls.size() > 0) {
            remoteServiceWithUrls = new ArrayList<RemoteServiceWithUrl>();
            for (String url : urls) {
                RemoteService remote = ClientRemoteServiceManager.getInstance().getRemoteService(url);
                if (remote != null) {
                    RemoteServiceWithUrl remoteServiceWithUrl = new RemoteServiceWithUrl();
                    remoteServiceWithUrl.setUrl(url);
                    remoteServiceWithUrl.setRemoteService(remote);
                    remoteServiceWithUrls.add(remoteServiceWithUrl);
                }
            }
        }
        if (remoteServiceWithUrls != null && remoteServiceWithUrls.size() > 0) {
            return new ClientRemoteServiceContainer(remoteServiceWithUrls, serverCenterListener);
        } else {
            throw new RelayServerException("未找到对应服务！" + destination.getServerName() + ";" + destination.getServerIndex()
                    + ";" + destination.getUid());
        }
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setServerIndex(int serverIndex) {
        this.serverIndex = serverIndex;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setGatewayUrl(String gatewayUrl) {
        this.gatewayUrl = gatewayUrl;
    }

    public void start() {
        // setServerName and setSecret must be called before start, because a name and secret pair
        // missing from the Constants table makes it throw before any gateway is contacted.
        if (!Constants.isAllowedServer(this.serverName, this.secret)) {
            throw new RelayServerException("非法应用");
        }
        Set<RelayServerRemoteService> relayServerRemoteServices = RelayServerRemoteServiceManager.getInstance()
                .getAllRelayServerRemoteService();
        // The first gateway that throws ends the loop with a wrapped RelayServerException.
        // Gateways already registered stay registered, and the listener is not told.
        for (RelayServerRemoteService relayServerRemoteService : relayServerRemoteServices) {

            try {
                relayServerRemoteService.serverRegist(this.serverName, this.serverIndex, this.secret, this.gatewayUrl);
            } catch (Exception e) {
                throw new RelayServerException("start error", e);
            }

        }
        // onConnected fires only after every cached gateway accepted the registration.
        if (serverCenterListener != null) {
            serverCenterListener.onConnected(this, this.serverName, this.serverIndex, this.gatewayUrl);
            System.out.println("55555555555555555555");
        }
    }

    public void stop() {
        System.out.println("=========stop=========");
        if (!Constants.isAllowedServer(this.serverName, this.secret)) {
            throw new RelayServerException("非法应用");
        }
        Set<RelayServerRemoteService> relayServerRemoteServices = RelayServerRemoteServiceManager.getInstance()
                .getAllRelayServerRemoteService();
        // As in start, the first failing gateway aborts the loop, so onClosed and the
        // BackgroundTasksManager shutdown are then skipped.
        for (RelayServerRemoteService relayServerRemoteService : relayServerRemoteServices) {
            try {
                relayServerRemoteService.serverUnsubscribe(this.serverName, this.serverIndex, this.secret);
            } catch (Exception e) {
                throw new RelayServerException(e);
            }
        }
        System.out.println("over!!");
        if (serverCenterListener != null) {
            serverCenterListener.onClosed(this, this.serverName, this.serverIndex, this.gatewayUrl);
        }

        // BackgroundTasksManager is destroyed last, after onClosed has run, and only when
        // isUnInstance returns false.
        if (!BackgroundTasksManager.isUnInstance()) {
            BackgroundTasksManager.getInstance().destroy();
        }
    }

}
