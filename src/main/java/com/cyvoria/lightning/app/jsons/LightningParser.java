package com.cyvoria.lightning.app.jsons;

import org.json.JSONObject;

/**
 * Reads the error code from a lightning jsons response.
 */
public class LightningParser extends AbsJsonParser {
    private JSONObject mJSON;

    public LightningParser(JSONObject jsonObject) {
        mJSON = jsonObject;

    }

    public int getErrorCode() {
        // A null response yields ERROR_CODE, the same as a response without "errorCode".
        return (mJSON != null ? getInt(mJSON, "errorCode") : ERROR_CODE);
    }

}
