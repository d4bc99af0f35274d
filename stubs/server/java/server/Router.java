package server;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in server: path -> handler table for HTTP, and packet type (t) -> handler for the chat
 * socket. Registering the same path or t twice fails at start, so two Api classes never answer
 * the same thing.
 */
public class Router {

    static class Route {
        final Handler handler;
        final boolean open;

        Route(Handler handler, boolean open) {
            this.handler = handler;
            this.open = open;
        }
    }

    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final Map<Integer, PacketHandler> packets = new HashMap<Integer, PacketHandler>();

    /** A path that needs doctorId + verifyCode of a logged-in doctor (else errorcode 100003). */
    public void on(String path, Handler handler) {
        add(path, new Route(handler, false));
    }

    /** A path served without login (login, SMS code, upload...). */
    public void open(String path, Handler handler) {
        add(path, new Route(handler, true));
    }

    /** A socket packet type handled by an Api instead of the Hub's plain relay. */
    public void onPacket(int t, PacketHandler handler) {
        if (t == 0 || t == 18 || packets.containsKey(t)) {
            throw new IllegalStateException("packet type registered twice or reserved: " + t);
        }
        packets.put(t, handler);
    }

    private void add(String path, Route route) {
        if (routes.containsKey(path)) {
            throw new IllegalStateException("path registered twice: " + path);
        }
        routes.put(path, route);
    }

    Route route(String path) {
        return routes.get(path);
    }

    PacketHandler packet(int t) {
        return packets.get(t);
    }
}
