package server;

/**
 * Stand-in server: handles one socket packet type (see Router.onPacket). Packet.relay() does the
 * Hub's default work (stamp, store call messages, deliver to receiver and sender).
 */
public interface PacketHandler {

    void handle(Packet p);
}
