package b.b.a.a;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the billing library's product details, shrunk: the store's json for a product. */
public class j {
    public final JSONObject b;

    public j(String json) throws JSONException {
        b = new JSONObject(json);
    }

    /** The package the product belongs to. */
    public String a() {
        return b.optString("packageName");
    }
}
