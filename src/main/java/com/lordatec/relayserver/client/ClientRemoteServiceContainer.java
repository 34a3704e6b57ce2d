/*
 * Sends one named call to every remote service in its list and collects the outcomes. The
 * callMethod overloads call each service in list order on the caller's thread and add one
 * CallResult per service to a CallResultList whose expected size is the list size. A failed call
 * gets error code 4, and its exception goes to the listener through a BackgroundTasksManager task.
 * The async overloads run the whole loop as one task and only report failures. The list and the
 * listener are set once in the constructor and shared by every call.
 */
package com.lordatec.relayserver.client;

import com.lordatec.relayserver.BackgroundTasksManager;
import com.lordatec.relayserver.CallResult;
import com.lordatec.relayserver.CallResultList;
import com.lordatec.relayserver.RemoteServiceContainer;
import com.lordatec.relayserver.RemoteServiceWithUrl;

import java.util.List;

public class ClientRemoteServiceContainer implements RemoteServiceContainer {

    private static final long serialVersionUID = 5240599268268538720L;

    /**
     * Targets of every call, visited in list order; the constructor keeps the given list itself
     * rather than a copy.
     */
    private List<RemoteServiceWithUrl> remoteServiceWithUrls;

    /**
     * May be null; every use checks it first.
     */
    private ServerCenterListener serverCenterListener;

    public ClientRemoteServiceContainer(List<RemoteServiceWithUrl> remoteServiceWithUrls,
            ServerCenterListener serverCenterListener) {
        this.remoteServiceWithUrls = remoteServiceWithUrls;
        this.serverCenterListener = serverCenterListener;
    }

    /**
     * A failure on one service does not stop the loop: its entry is still added with a null
     * result, error code 4 and its URL. For example, three services where the second throws give
     * three entries, and the middle one carries error code 4.
     */
    public CallResultList callMethod(String methodName, Object[] args) {
        CallResultList l = new CallResultList();
        l.setExpectedSize(remoteServiceWithUrls.size());
        for (RemoteServiceWithUrl remoteServiceWithUrl : remoteServiceWithUrls) {
            CallResult res = new CallResult();
            Object o = null;
            final String url = remoteServiceWithUrl.getUrl();

            try {
                o = remoteServiceWithUrl.getRemoteService().invokeMethod(methodName, args);
            } catch (final Throwable e) {
                res.setErrorCode(4);
                if (serverCenterListener != null) {
                    // The listener call is handed to BackgroundTasksManager rather than made
                    // inline. url and e are final so the anonymous Runnable can read them.
                    BackgroundTasksManager.getInstance().execute(new Runnable() {

                        public void run() {
                            serverCenterListener.onException(url, e);
                        }
                    });
                }
            }
            // Runs on both paths, and o is still null when the call threw. A method may also
            // return null itself, so the error code, not a null result, tells a failure apart.
            res.setResult(o);
            res.setUrl(url);
            l.add(res);
        }
        return l;
    }

    /**
     * Same as the two-argument form, but passes argsClass on to each service's invokeMethod;
     * results, error code and listener handling are identical.
     */
    public CallResultList callMethod(String methodName, Object[] args, Class[] argsClass) {
        CallResultList l = new CallResultList();
        l.setExpectedSize(remoteServiceWithUrls.size());
        for (RemoteServiceWithUrl remoteServiceWithUrl : remoteServiceWithUrls) {
            CallResult res = new CallResult();
            Object o = null;
            final String url = remoteServiceWithUrl.getUrl();

            try {
                o = remoteServiceWithUrl.getRemoteService().invokeMethod(methodName, args, argsClass);
            } catch (final Throwable e) {
                res.setErrorCode(4);
                if (serverCenterListener != null) {
                    BackgroundTasksManager.getInstance().execute(new Runnable() {

                        public void run() {
                            serverCenterListener.onException(url, e);
                        }
                    });
                }
            }
            res.setResult(o);
            res.setUrl(url);
            l.add(res);
        }
        return l;
    }

    /**
     * Hands a single task to BackgroundTasksManager. That task calls each service in order, drops
     * the return values and reports failures straight to the listener. With no listener, failures
     * are ignored.
     */
    public void callAsyncMethod(final String methodName, final Object[] args) {
        BackgroundTasksManager.getInstance().execute(new Runnable() {

            public void run() {
                for (RemoteServiceWithUrl remoteServiceWithUrl : remoteServiceWithUrls) {
                    String url = remoteServiceWithUrl.getUrl();
                    try {
                        remoteServiceWithUrl.getRemoteService().invokeMethod(methodName, args);
                    } catch (Throwable e) {
                        if (serverCenterListener != null) {
                            serverCenterListener.onException(url, e);
                        }
                    }
                }
            }
        });

    }

    /**
     * Same as the two-argument async form, with argsClass passed on to each call.
     */
    public void callAsyncMethod(final String methodName, final Object[] args, final Class[] argsClass) {
        BackgroundTasksManager.getInstance().execute(new Runnable() {

            public void run() {
                for (RemoteServiceWithUrl remoteServiceWithUrl : remoteServiceWithUrls) {
                    String url = remoteServiceWithUrl.getUrl();
                    try {
                        remoteServiceWithUrl.getRemoteService().invokeMethod(methodName, args, argsClass);
                    } catch (Throwable e) {
                        if (serverCenterListener != null) {
                            serverCenterListener.onException(url, e);
                        }
                    }
                }
            }
        });
    }

}
