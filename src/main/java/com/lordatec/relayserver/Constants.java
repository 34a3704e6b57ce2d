/*
 * Holds the gateway URL list, the names of the known servers and one secret per server name, and
 * checks a name and secret pair against that table. The static block fills both collections before
 * the finals at the bottom are assigned, because static initializers run in textual order. If
 * SERVER_SECRETS were declared above the block, it would capture a null map.
 */
package com.lordatec.relayserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Constants {
    private static List<String> relayServerGatewayUrlsEmp = new ArrayList<String>();
    private static Map<String, String> serverSecretsEmp = null;

    public static final String SERVERNAME_USER = "user";
    public static final String SERVERNAME_CHAT = "chat";
    public static final String SERVERNAME_IMGE = "img";
    public static final String SERVERNAME_RESOURCE = "resource";
    public static final String SERVERNAME_FEED = "feed";
    public static final String SERVERNAME_MOBILE = "mobile";
    public static final String SERVERNAME_ADMIN = "admin";

    static {
        // the system property relayserver.gateway.url, when set, replaces the default relay server URL
        relayServerGatewayUrlsEmp.add(System.getProperty("relayserver.gateway.url",
                "http://192.168.0.131:8088/relayserver/remote/remoteMb"));
        serverSecretsEmp = new HashMap<String, String>();
        serverSecretsEmp.put(SERVERNAME_CHAT, "YOUR_SERVER_SECRET");
        serverSecretsEmp.put(SERVERNAME_USER, "YOUR_SERVER_SECRET");
        serverSecretsEmp.put(SERVERNAME_IMGE, "YOUR_SERVER_SECRET");
        serverSecretsEmp.put(SERVERNAME_RESOURCE, "YOUR_SERVER_SECRET");
        serverSecretsEmp.put(SERVERNAME_FEED, "YOUR_SERVER_SECRET");
        serverSecretsEmp.put(SERVERNAME_MOBILE, "YOUR_SERVER_SECRET");
        serverSecretsEmp.put(SERVERNAME_ADMIN, "YOUR_SERVER_SECRET");
    }

    public static final List<String> RELAYSERVER_GATEWAY_URLS = relayServerGatewayUrlsEmp;

    private static final Map<String, String> SERVER_SECRETS = serverSecretsEmp;

    /**
     * Returns true only when serverName is a key in the table and its stored secret equals the
     * given one. An unknown or null name gives false, and so does a null secret, because equals is
     * called on the stored value.
     */
    public static boolean isAllowedServer(String serverName, String secret) {
        if (SERVER_SECRETS.containsKey(serverName)) {
            if (SERVER_SECRETS.get(serverName).equals(secret)) {
                return true;
            }
        }
        return false;
    }
}
