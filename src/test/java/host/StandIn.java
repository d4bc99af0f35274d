package host;

import server.StandInServer;

/**
 * Host setup for the runs and tests: the server stand-in on loopback, one per JVM, and the JVM's
 * standard proxy settings pointing the app's own addresses (MUri) at it.
 */
public final class StandIn {

    private static StandInServer server;

    private StandIn() {
    }

    public static synchronized StandInServer ensureStarted() {
        if (server == null) {
            server = StandInServer.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.httpPort()));
        }
        return server;
    }
}
