// Part of the backend stand-in: the app's real backend can't be had, so this small working
// replacement answers the app's calls during its runs and tests.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** One request: the endpoint name, its JSON body, the store and the Host it came to. */
final class Req {
    final String name;
    final JsonObject body;
    final Store st;
    final String host;

    Req(String name, JsonObject body, Store st, String host) {
        this.name = name;
        this.body = body;
        this.st = st;
        this.host = host;
    }

    boolean has(String key) {
        return body.has(key) && !body.get(key).isJsonNull();
    }

    /** The value as text ("" when missing); numbers keep their JSON spelling. */
    String s(String key) {
        return str(body.get(key));
    }

    static String str(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** An id sent as 12, "12" or "12.0"; 0 when missing or not a number. */
    int id(String key) {
        return Store.toId(body.get(key));
    }

    /** The first non-zero id among the keys, else the id of the account whose token came along. */
    int owner(String... keys) {
        for (String k : keys) if (id(k) != 0) return id(k);
        JsonObject me = st.accountByToken(s("token"));
        return me == null ? 0 : Store.toId(me.get("personLoginID"));
    }

    /** A new row holding the given keys as text ("" for keys not sent). */
    JsonObject pick(String... keys) {
        JsonObject row = new JsonObject();
        for (String k : keys) row.addProperty(k, s(k));
        return row;
    }

    /** Copies into the row those of the keys that were sent (for updates). */
    void copySent(JsonObject row, String... keys) {
        for (String k : keys) if (has(k)) row.addProperty(k, s(k));
    }

    /** The first of the keys that was sent, as text. */
    String first(String... keys) {
        for (String k : keys) if (has(k)) return s(k);
        return "";
    }
}
