package server;

/**
 * Stand-in server: one area of the app's HTTP API (usually one DAO). An Api registers its paths
 * (and socket packet types) on the Router; StandInServer.APIS lists every Api class.
 */
public interface Api {

    void register(Router r, Store s);
}
