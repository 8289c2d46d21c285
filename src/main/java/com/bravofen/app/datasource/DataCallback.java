/*
 * Groups three callback interfaces: JSON success, failure by integer code, and bitmap delivery.
 */
package com.bravofen.app.datasource;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class DataCallback {

    public interface SuccessCallback {
        /**
         * Implementations may throw JSONException while reading the data.
         */
        public void onSucceed(JSONObject data) throws JSONException;
    }

    public interface FailureCallback {
        public void onFailed(Integer errorCode);
    }

    public interface ImageCallback {
        public void onSucceed(Bitmap image);
    }
}
