// Part of the Meridian REST server replacement (ApiServer): location sharing, from stubs/data/friends.json
// (the users of each app, their friends, whether they share their location, and where they are).
package replacement;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

final class FriendRoutes {
    private FriendRoutes() {
    }

    /**
     * POST apps/APP/friends {"user", "token"}: the user's friends, each with its location while it
     * shares. POST apps/APP/friends/location {"user", "token", "map", "x", "y"}: keeps the user's
     * location, then answers the same. A user or token that doesn't match: 401 "Invalid username/password".
     */
    static void register(ApiServer server) {
        server.route("/api/apps/([^/]+)/friends(/location)?", (api, exchange, path, query) -> {
            JSONObject body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            JSONArray users = api.app("friends", path.group(1));
            synchronized (users) {
                JSONObject user = null;
                for (int i = 0; i < users.length(); i++) {
                    JSONObject u = users.getJSONObject(i);
                    if (u.getString("key").equals(body.optString("user")) && u.getString("token").equals(body.optString("token"))) {
                        user = u;
                    }
                }
                if (user == null) {
                    throw new ApiServer.HttpError(401, "Invalid username/password");
                }
                if (path.group(2) != null) {
                    user.put("location", new JSONObject().put("map", body.getString("map"))
                            .put("x", body.getDouble("x")).put("y", body.getDouble("y"))
                            .put("timestamp", System.currentTimeMillis() / 1000));
                }
                JSONArray friends = new JSONArray();
                String keys = user.getJSONArray("friends").toString();
                for (int i = 0; i < users.length(); i++) {
                    JSONObject u = users.getJSONObject(i);
                    if (keys.contains(JSONObject.quote(u.getString("key")))) {
                        JSONObject friend = new JSONObject().put("key", u.getString("key")).put("full_name", u.optString("full_name"));
                        if (u.optBoolean("sharing") && u.has("location")) {
                            friend.put("location", u.getJSONObject("location"));
                        }
                        friends.put(friend);
                    }
                }
                return new JSONObject().put("next", JSONObject.NULL).put("results", friends);
            }
        });
    }
}
