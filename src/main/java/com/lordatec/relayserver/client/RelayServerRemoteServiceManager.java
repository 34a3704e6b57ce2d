/*
 * Process-wide holder of HTTP invoker proxies for the gateways listed in
 * Constants.RELAYSERVER_GATEWAY_URLS. The lazily created singleton builds a proxy for every listed
 * URL at construction and caches them by URL. getRelayServerRemoteService picks one gateway per
 * uid and rebuilds its proxy if the cache no longer holds it. getAllRelayServerRemoteService
 * returns a snapshot of the cached proxies, which ClientServerCenter uses to register and
 * unregister.
 */
package com.lordatec.relayserver.client;

import com.lordatec.relayserver.Constants;
import com.lordatec.relayserver.server.remote.RelayServerRemoteService;
import com.lordatec.relayserver.util.LRUTCache;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.springframework.remoting.httpinvoker.CommonsHttpInvokerRequestExecutor;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;

public class RelayServerRemoteServiceManager {
    private static volatile RelayServerRemoteServiceManager relayServerRemoteServiceManager;
    private static final Object key = new Object();

    private LRUTCache<String, RelayServerRemoteService> relayServerRemoteServices;

    private RelayServerRemoteServiceManager() {
        init();
    }

    /**
     * Double-checked locking on the private key object; the volatile field makes the fully built
     * instance visible to threads that skip the lock.
     */
    public static RelayServerRemoteServiceManager getInstance() {
        if (relayServerRemoteServiceManager == null) {
            synchronized (key) {
                if (relayServerRemoteServiceManager == null) {
                    relayServerRemoteServiceManager = new RelayServerRemoteServiceManager();
                }
            }
        }
        return relayServerRemoteServiceManager;
    }

    /**
     * With no configured URLs, init returns before the cache is created, so
     * relayServerRemoteServices stays null.
     */
    private void init() {
        if(Constants.RELAYSERVER_GATEWAY_URLS==null||Constants.RELAYSERVER_GATEWAY_URLS.size()<=0){
            return;
        }
        // URLs whose proxy fails to build are left out of the cache, so
        // getAllRelayServerRemoteService does not see them until a uid lookup builds them.
        relayServerRemoteServices = new LRUTCache<String, RelayServerRemoteService>(10, 60 * 60 * 24);
        for (String url : Constants.RELAYSERVER_GATEWAY_URLS) {
            RelayServerRemoteService remoteService = createRelayServerRemoteService(url);
            if (remoteService != null) {
                relayServerRemoteServices.put(url, remoteService);
            }
        }
    }

    /**
     * Maps a uid to one gateway: the absolute value of its Integer hash code, which for Integer is
     * the value itself, modulo the URL count. A given uid reaches the same gateway while the list
     * is unchanged. For example, uid 7 with three URLs gives 7 % 3 = 1, the second URL, and uid -5
     * gives 5 % 3 = 2.
     */
    public RelayServerRemoteService getRelayServerRemoteService(int uid) {
        RelayServerRemoteService remote = null;
        int index = Math.abs((Integer.valueOf(uid).hashCode())) % Constants.RELAYSERVER_GATEWAY_URLS.size();
        String url = Constants.RELAYSERVER_GATEWAY_URLS.get(index);
        remote = relayServerRemoteServices.get(url);
        if (remote == null) {
            remote = createRelayServerRemoteService(url);
            if (remote != null) {
                relayServerRemoteServices.put(url, remote);
            }
        }
        return remote;
    }

    /**
     * Returns a new HashSet holding only the proxies now in the cache, so callers iterate a copy
     * rather than the cache.
     */
    public Set<RelayServerRemoteService> getAllRelayServerRemoteService() {
        return new HashSet<RelayServerRemoteService>(relayServerRemoteServices.values());
    }

    /**
     * Built the same way as in ClientRemoteServiceManager, but for the RelayServerRemoteService
     * interface: 50 connections per host and in total, five-minute connect and read timeouts, and
     * any Throwable printed with null returned.
     */
    private RelayServerRemoteService createRelayServerRemoteService(String url) {
        HttpInvokerProxyFactoryBean invokerProxyFactory = null;
        RelayServerRemoteService remoteService = null;
        try {
            invokerProxyFactory = new HttpInvokerProxyFactoryBean();
            invokerProxyFactory.setServiceUrl(url);
            invokerProxyFactory.setServiceInterface(RelayServerRemoteService.class);

            CommonsHttpInvokerRequestExecutor re = new CommonsHttpInvokerRequestExecutor();
            HttpClient httpClient = re.getHttpClient();
            HttpConnectionManagerParams httpConnectionManagerParams = httpClient.getHttpConnectionManager().getParams();
            httpConnectionManagerParams.setDefaultMaxConnectionsPerHost(50);
            httpConnectionManagerParams.setMaxTotalConnections(50);
            httpConnectionManagerParams.setConnectionTimeout(1000 * 60 * 5);
            httpConnectionManagerParams.setSoTimeout(1000 * 60 * 5);
            invokerProxyFactory.setHttpInvokerRequestExecutor(re);

            invokerProxyFactory.afterPropertiesSet();
            remoteService = (RelayServerRemoteService) invokerProxyFactory.getObject();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return remoteService;
    }
}
