/*
 * Process-wide cache of Spring HTTP invoker client proxies for RemoteService, keyed by URL.
 * getInstance creates the single instance lazily, with double-checked locking on a private lock
 * object, and relies on the volatile field so other threads see a fully built instance.
 * getRemoteService looks the URL up in an LRUTCache and builds and stores a proxy when it is
 * missing.
 */
package com.lordatec.relayserver.client;

import com.lordatec.relayserver.RemoteService;
import com.lordatec.relayserver.util.LRUTCache;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.springframework.remoting.httpinvoker.CommonsHttpInvokerRequestExecutor;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;

public class ClientRemoteServiceManager {
    private static volatile ClientRemoteServiceManager clientRemoteServiceManager;
    private final static Object keySyn = new Object();

    private LRUTCache<String, RemoteService> remoteServices;

    private ClientRemoteServiceManager() {
        init();
    }

    public static ClientRemoteServiceManager getInstance() {
        if (clientRemoteServiceManager == null) {
            synchronized (keySyn) {
                if (clientRemoteServiceManager == null) {
                    clientRemoteServiceManager = new ClientRemoteServiceManager();
                }
            }
        }
        return clientRemoteServiceManager;
    }

    private void init() {
        remoteServices = new LRUTCache<String, RemoteService>(20, 60 * 60 * 24);
    }

    /**
     * Only proxies that were built are stored. A URL whose proxy could not be created returns null
     * now and is tried again on the next call.
     */
    public RemoteService getRemoteService(String url) {
        RemoteService remote = remoteServices.get(url);
        if (remote == null) {
            remote = createRemoteService(url);
            if (remote != null) {
                remoteServices.put(url, remote);
            }
        }
        return remote;
    }

    /**
     * Builds a proxy for the URL with its own Commons HttpClient executor. It allows 50
     * connections per host and 50 in total, with connect and read timeouts of 1000 * 60 * 5 =
     * 300000 ms, five minutes. Any exception is printed and null is returned instead of thrown.
     */
    private RemoteService createRemoteService(String url) {
        HttpInvokerProxyFactoryBean invokerProxyFactory = null;
        RemoteService remoteService = null;
        try {
            invokerProxyFactory = new HttpInvokerProxyFactoryBean();
            invokerProxyFactory.setServiceUrl(url);
            invokerProxyFactory.setServiceInterface(RemoteService.class);

            CommonsHttpInvokerRequestExecutor re = new CommonsHttpInvokerRequestExecutor();
            HttpClient httpClient = re.getHttpClient();
            HttpConnectionManagerParams httpConnectionManagerParams = httpClient.getHttpConnectionManager().getParams();
            httpConnectionManagerParams.setDefaultMaxConnectionsPerHost(50);
            httpConnectionManagerParams.setMaxTotalConnections(50);
            httpConnectionManagerParams.setConnectionTimeout(1000 * 60 * 5);
            httpConnectionManagerParams.setSoTimeout(1000 * 60 * 5);
            invokerProxyFactory.setHttpInvokerRequestExecutor(re);

            // afterPropertiesSet has to come after every setter so the proxy is created with them;
            // getObject then returns the proxy that implements RemoteService.
            invokerProxyFactory.afterPropertiesSet();
            remoteService = (RemoteService) invokerProxyFactory.getObject();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return remoteService;
    }
}
