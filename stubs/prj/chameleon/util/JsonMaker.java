package prj.chameleon.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the channel host's JSON helper: builds the login result that a plug-in hands to
 * the host.
 */
public class JsonMaker {

    public static JSONObject makeLoginResponse(String uid, String name, String sessionId,
                                               String channel, boolean guest, String extra) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("name", name);
            json.put("session_id", sessionId);
            json.put("channel", channel);
            json.put("guest", guest);
            json.put("extra", extra);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
