package server;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in server: one JSON packet received on the chat socket from an authenticated client.
 */
public class Packet {

    /** The packet as sent; sendUserId is set to the sender's authenticated id. */
    public final JSONObject json;
    /** The authenticated id of the sending client (doctor id or patient id). */
    public final String userId;
    /** True when the sender authenticated as a doctor (clientType 2). */
    public final boolean fromDoctor;
    public final Hub hub;
    public final Store store;

    Packet(JSONObject json, String userId, boolean fromDoctor, Hub hub, Store store) {
        this.json = json;
        this.userId = userId;
        this.fromDoctor = fromDoctor;
        this.hub = hub;
        this.store = store;
    }

    /** The Hub's default handling: see Hub.relay. */
    public JSONObject relay() {
        return hub.relay(json);
    }

    /** Sends a packet back to the sending user's connections. */
    public void reply(JSONObject packet) {
        hub.send(userId, packet);
    }
}
