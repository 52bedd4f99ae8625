package com.cyvoria.lightning.app.jsons;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for parsers that read values from jsons objects.
 * <p/>
 */
public abstract class AbsJsonParser {
    /**
     * Sentinel that getInt returns on failure. A stored value of -1 cannot be told apart from a
     * missing key.
     */
    protected static final int ERROR_CODE = -1;

    /**
     * Get the json object from jsons object by name.
     *
     * @param jsonObj jsons object.
     * @param name    Tag name of jsons object what need to get
     * @return a json object child.
     */
    protected JSONObject getJsonObject(JSONObject jsonObj, String name) {
        JSONObject jsonObject = null;
        try {
            // A missing key or non-object value gives an empty object, not null, so callers can
            // chain lookups. A null jsonObj is not checked here.
            jsonObject = jsonObj.getJSONObject(name);
        } catch (JSONException e) {
            jsonObject = new JSONObject();
            e.printStackTrace();
        }
        return jsonObject;

    }

    /**
     * Get the json object from jsons array by position in jsons array.
     *
     * @param jsonArr  jsons array
     * @param position of jsons object in jsons array.
     * @return A JsonObject
     */
    protected JSONObject getJsonObject(JSONArray jsonArr, int position) {

        JSONObject jsonObject = null;

        try {
            // An out-of-range position or non-object element also gives an empty object.
            jsonObject = jsonArr.getJSONObject(position);
        } catch (JSONException e) {
            jsonObject = new JSONObject();
            e.printStackTrace();
        }
        return jsonObject;

    }

    /**
     * Get the jsons array from jsons object by name.
     *
     * @param jsonObj jsons object.
     * @param name    Tag name of jsons array what need to get
     * @return a jsons array child.
     */
    protected JSONArray getJSONArray(JSONObject jsonObj, String name) {

        JSONArray jsonArr;
        // A null parent gives an empty array, so loops over the result run zero times.
        if (jsonObj == null) {
            jsonArr = new JSONArray();
        } else {
            try {
                jsonArr = jsonObj.getJSONArray(name);
            } catch (JSONException e) {
                jsonArr = new JSONArray();
                e.printStackTrace();

            }

        }

        return jsonArr;

    }

    /**
     * Get an URL-decoded string that has tag name subName from json object.
     *
     * @param jsObj   The json object parent
     * @param subName Tag name of attribute in json object
     * @return An String
     */
    protected String getString(JSONObject jsObj, String subName) {
        String result = "";

        try {
            // The value is URL-decoded: "New+York%21" becomes "New York!". A missing key leaves
            // "". A malformed escape throws IllegalArgumentException, which is not caught here.
            result = URLDecoder.decode(jsObj.getString(subName), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return new String(result == null ? "" : result);

    }

    /**
     * Get data int that has tag name subName from json object.
     *
     * @param jsObj   The json object parent
     * @param subName Tag name of attribute in json object
     * @return A int
     */
    protected int getInt(JSONObject jsObj, String subName) {
        // A missing or non-numeric value returns ERROR_CODE (-1).
        int result = ERROR_CODE;
        try {
            result = jsObj.getInt(subName);
        } catch (JSONException e) {
            e.printStackTrace();

        }

        return result;

    }

    /**
     * Get data boolean that has tag name subName from json object.
     *
     * @param jsObj   The json object parent
     * @param subName Tag name of attribute in json object
     * @return A boolean
     */
    protected boolean getBoolean(JSONObject jsObj, String subName) {
        // A missing value reads as false, the same as a stored false.
        boolean result = false;
        try {
            result = jsObj.getBoolean(subName);
        } catch (JSONException e) {
            e.printStackTrace();

        }

        return result;

    }

    protected long getLong(JSONObject jsObj, String subName) {
        // Same -1 failure value as ERROR_CODE, as a long.
        long result = ERROR_CODE;
        try {
            result = jsObj.getLong(subName);
        } catch (JSONException e) {
            e.printStackTrace();

        }

        return result;

    }

}
