package server;

/**
 * Stand-in server: answers one HTTP path. The returned value becomes the envelope's data
 * (JSONObject, JSONArray, String, Number, Boolean or null); throw ApiError to refuse.
 */
public interface Handler {

    Object handle(Req q);
}
