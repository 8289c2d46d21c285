/*
 * Wraps the shared DataSource singleton's version, captcha and image requests, turning each
 * DataSource success or failure callback into the matching ModuleCallback and skipping any
 * callback that is null. Only getVersion keeps state. It stores the three version fields that the
 * accessor methods read, so those accessors return null until a version request has succeeded.
 */
package com.bravofen.app.business.module;

import android.graphics.Bitmap;

import com.bravofen.app.datasource.DataCallback;
import com.bravofen.app.datasource.DataSource;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilModule extends ModuleBase {

    /**
     * Set together only from a successful version response and never cleared, so a later failed
     * request leaves the previous values in place.
     */
    private String mMinVersion;
    private String mTargetVersion;
    private String mDownloadUrl;

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    /**
     * Returns the server-reported targetVersion, not the version of the installed app.
     */
    public String currentVersion() {
        return mTargetVersion;
    }

    public String minVersion() {
        return mMinVersion;
    }

    public String downloadUrl() {
        return mDownloadUrl;
    }

    /**
     * The fields are assigned before success is invoked, so the callback and the accessors see the
     * same values. The callback receives them in the order target version, minimum version,
     * download URL.
     */
    public void getVersion(final ModuleCallback.VersionCallback success, final ModuleCallback.ErrorCallback error) {
        DataSource.getInstance().version(new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject results) throws JSONException {
                // getString throws JSONException when a key is missing, which ends the callback
                // early: fields already read from this response stay assigned and success is not
                // called.
                mMinVersion = results.getString("minVersion");
                mTargetVersion = results.getString("targetVersion");
                mDownloadUrl = results.getString("downloadUrl");

                if (success != null) {
                    success.onSuccess(mTargetVersion, mMinVersion, mDownloadUrl);
                }
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer errorCode) {
                if (error != null) {
                    error.onError(errorCode);
                }
            }
        });
    }

    /**
     * Reports success without reading the response body; phone and verificationType are passed
     * through unchanged.
     */
    public void sendCaptcha(String phone, int verificationType, final ModuleCallback.VoidCallback success, final ModuleCallback.ErrorCallback error) {
        DataSource.getInstance().sendCaptcha(phone, verificationType, new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject results) throws JSONException {
                if (success != null) {
                    success.onSuccess();
                }
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer errorCode) {
                if (error != null) {
                    error.onError(errorCode);
                }
            }
        });
    }

    public void sendVoiceCaptcha(String phone, int verificationType, final ModuleCallback.VoidCallback success, final ModuleCallback.ErrorCallback error) {
        DataSource.getInstance().sendVoiceCaptcha(phone, verificationType, new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject results) throws JSONException {
                if (success != null) {
                    success.onSuccess();
                }
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer errorCode) {
                if (error != null) {
                    error.onError(errorCode);
                }
            }
        });
    }

    /**
     * Forwards the Bitmap as delivered by the data source's image callback; a failure carries only
     * the integer error code.
     */
    public void loadImage(String url, final ModuleCallback.BitmapCallback success, final ModuleCallback.ErrorCallback error) {
        DataSource.getInstance().loadImage(url, new DataCallback.ImageCallback() {
            @Override
            public void onSucceed(Bitmap image) {
                if (success != null) {
                    success.onSuccess(image);
                }
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer errorCode) {
                if (error != null) {
                    error.onError(errorCode);
                }
            }
        });
    }
}
