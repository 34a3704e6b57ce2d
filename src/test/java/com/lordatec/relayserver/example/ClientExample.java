/*
 * Shows a full application-server round trip and supplies the pieces the client test reuses.
 * export() serves an EchoService over Spring's HTTP invoker at GATEWAY_URL, and serverCenter()
 * builds a ClientServerCenter for chat index 1 with that URL. main() exports the gateway before
 * starting the center, so the registered URL already answers. It then calls echo and add through
 * the relay server, fires one async echo and stops.
 */
package com.lordatec.relayserver.example;

import com.lordatec.relayserver.BaseRemoteService;
import com.lordatec.relayserver.CallResult;
import com.lordatec.relayserver.CallResultList;
import com.lordatec.relayserver.Constants;
import com.lordatec.relayserver.Destination;
import com.lordatec.relayserver.RemoteService;
import com.lordatec.relayserver.client.ClientRemoteServiceContainer;
import com.lordatec.relayserver.client.ClientServerCenter;

import java.util.Collections;

import org.springframework.remoting.httpinvoker.SimpleHttpInvokerServiceExporter;
import org.springframework.remoting.support.SimpleHttpServerFactoryBean;

import com.sun.net.httpserver.HttpHandler;

/**
 * An application server's part: it exports EchoService at its own gateway URL, registers that URL
 * with the relay server (relayserver.gateway.url) as chat#1, calls chat through the relay server's
 * lookup and unsubscribes. Arguments: a text and two whole numbers.
 */
public class ClientExample {

    /**
     * The host, port and path here must match what export() binds, or registered calls reach
     * nothing.
     */
    public static final String GATEWAY_URL = "http://127.0.0.1:18089/gateway";

    /**
     * Its methods are reached by name through callMethod, so renaming one breaks every caller that
     * names it as a string.
     */
    public static class EchoService extends BaseRemoteService {
        private static final long serialVersionUID = 1L;

        public String echo(String text) {
            System.out.println("EchoService received: " + text);
            return "echo: " + text;
        }

        public int add(int a, int b) {
            return a + b;
        }
    }

    /** Serves the service over HTTP invoker at GATEWAY_URL until destroy(). */
    public static SimpleHttpServerFactoryBean export(RemoteService service) throws Exception {
        // The exporter and the server factory are used outside a Spring container, so
        // afterPropertiesSet() is called by hand. For the factory bean, that call creates and
        // starts the JDK HTTP server.
        SimpleHttpInvokerServiceExporter exporter = new SimpleHttpInvokerServiceExporter();
        exporter.setService(service);
        exporter.setServiceInterface(RemoteService.class);
        exporter.afterPropertiesSet();
        SimpleHttpServerFactoryBean server = new SimpleHttpServerFactoryBean();
        server.setHostname("127.0.0.1");
        server.setPort(18089);
        server.setContexts(Collections.singletonMap("/gateway", (HttpHandler) exporter));
        server.afterPropertiesSet();
        return server;
    }

    public static ClientServerCenter serverCenter(String secret) {
        ClientServerCenter center = new ClientServerCenter();
        center.setServerName(Constants.SERVERNAME_CHAT);
        center.setServerIndex(1);
        center.setSecret(secret);
        center.setGatewayUrl(GATEWAY_URL);
        return center;
    }

    public static void main(String[] args) throws Exception {
        SimpleHttpServerFactoryBean server = export(new EchoService());
        ClientServerCenter center = serverCenter("YOUR_SERVER_SECRET");
        center.start();
        try {
            // Index -2 asks for every chat server, so each registered URL gives its own
            // CallResult, printed one per line.
            ClientRemoteServiceContainer chat = center.getRemoteServer(new Destination(Constants.SERVERNAME_CHAT, -2, 0));
            // args[1] and args[2] must be whole numbers, or Integer.valueOf throws
            // NumberFormatException before any call is made. Fewer than three arguments throws
            // ArrayIndexOutOfBoundsException. With the arguments hi 2 3, echo prints echo: hi and
            // add prints 5.
            Object[] numbers = { Integer.valueOf(args[1]), Integer.valueOf(args[2]) };
            print("echo", chat.callMethod("echo", new Object[] { args[0] }));
            print("add", chat.callMethod("add", numbers));
            print("add with argsClass", chat.callMethod("add", numbers, new Class[] { int.class, int.class }));
            chat.callAsyncMethod("echo", new Object[] { args[0] + " (async)" });
        } finally {
            // unsubscribes, then waits for the async call
            center.stop();
            // The gateway is destroyed last, so the async echo can still reach it while the center
            // stops.
            server.destroy();
        }
    }

    private static void print(String call, CallResultList results) {
        for (CallResult result : results) {
            System.out.println(call + ": url=" + result.getUrl() + " errorCode=" + result.getErrorCode()
                    + " result=" + result.getResult());
        }
    }
}
