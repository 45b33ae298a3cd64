package app.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON object wrapper
 */
public final class JsonWrapper {
    
    public final JSONObject jsonObject;
    
    public JsonWrapper(final String jsonStr) throws JSONException {
        this(new JSONObject(jsonStr));
    }

    private JsonWrapper(final JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }



    public final String getString(final String accessPattern) {

        if (accessPattern == null) {
            return null;
        }

        final Object value = this.resolveValue(accessPattern, this.jsonObject);
        if (value == null) {
            return null;
        }
        else {
            return String.valueOf(value);
        }
    }



    /**
     * Retrieves the scalar value from the JSON object.
     *
     * @param accessPattern The syntax "abc:def:ghi" to denote the children names
     * @param jsonObject Current JSON object to check for the children node
     */
    private Object resolveValue(final String accessPattern, final JSONObject jsonObject) {

        // Gets the 1st level name to access
        final int colonPos = accessPattern.indexOf(":");

        final int fieldNameEndPos = (colonPos != -1) ? colonPos : accessPattern.length();
        final String fieldName = accessPattern.substring(0, fieldNameEndPos);

        Object obj = null;
        try {
            obj = jsonObject.get(fieldName);
        } catch (final JSONException e) {
            // Property not found
            Logger.logDebug("EnhancedJSONObjectWrapper", "Property missed: " + fieldName);
        }
        
        // A value that is no object has no field to go on to
        if (colonPos != -1 && !(obj instanceof JSONObject)) {
            return null;
        }

        // An empty string counts as no value
        if (obj instanceof String) {
            if ("".equals(obj)) return null;
            return obj;
        }

        else if (obj instanceof JSONObject) {
            final JSONObject subObj = (JSONObject) obj;
            // No more colon available, this is another JSONObject. No value type casting available
            if (colonPos == -1) {
                return null;
            }
            // Returns value from next level of JSON node
            return this.resolveValue(accessPattern.substring(colonPos + 1), subObj);
        }

        // Return default object
        return obj;
    }



    public String toString() {
        return "EnhancedJSONObjectWrapper [jsonObject=" + jsonObject + "]";
    }
}
