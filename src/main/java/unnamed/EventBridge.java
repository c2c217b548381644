package unnamed;

import org.json.JSONObject;

/** Posts events to the page (WebBridge). */
public interface EventBridge {
    void postEvent(String type, JSONObject detail);
}
