// Part of the backend stand-in (stubs/server): the JSON envelope every endpoint answers with.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * {"status":…,"msg":"…","data":…} with data as plain JSON, sent with HTTP 200. A null data is
 * left out unless {@link #withNullData()} asks for "data":null.
 */
public class Reply {

    final int status;
    final String msg;
    final JsonElement data;
    private boolean nullData;

    public Reply(int status, String msg, JsonElement data) {
        this.status = status;
        this.msg = msg == null ? "" : msg;
        this.data = data;
    }

    public static Reply ok() {
        return new Reply(200, "ok", null);
    }

    public static Reply ok(JsonElement data) {
        return new Reply(200, "ok", data);
    }

    public static Reply ok(String msg, JsonElement data) {
        return new Reply(200, msg, data);
    }

    public static Reply fail(int status, String msg) {
        return new Reply(status, msg, null);
    }

    /** Writes "data":null when data is null. */
    public Reply withNullData() {
        nullData = true;
        return this;
    }

    JsonObject toJson() {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        body.addProperty("msg", msg);
        if (data != null) {
            body.add("data", data);
        } else if (nullData) {
            body.add("data", com.google.gson.JsonNull.INSTANCE);
        }
        return body;
    }
}
