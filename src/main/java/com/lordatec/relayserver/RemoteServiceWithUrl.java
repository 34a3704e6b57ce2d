/*
 * Pairs a RemoteService proxy with the URL it was built for, so the results and errors of a call
 * can be reported per URL.
 */
package com.lordatec.relayserver;

public class RemoteServiceWithUrl {
    private RemoteService remoteService;

    private String url;

    public void setRemoteService(RemoteService remoteService) {
        this.remoteService = remoteService;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public RemoteService getRemoteService() {
        return remoteService;
    }

}
