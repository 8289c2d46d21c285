/*
 * Base for HTTP responses: stores the listener from the request and an integer result code.
 * parseResult hands a non-empty body to the subclass's parseContent, which sets the code;
 * invokeCallback then passes this object to the listener, which reads the parsed model through
 * getModelResult.
 */
package com.bravofen.app.httpservice;

import android.util.Log;

public abstract class BaseResponse {
    /**
     * Codes -1 to -21 form one range and -255 to -259 another; 0 and 1 are the only non-negative
     * codes.
     */
    public final static int USER_NOT_EXIST = -1;
    public final static int MOBILE_NOT_EXIST = -2;
    public final static int OPERATE_DATABASE_FAILED = -3;
    public final static int PASSWORD_NOT_SET = -4;
    public final static int PASSWORD_NOT_CORRECT = -5;
    public final static int USER_STATUS_OFFLINE = -6;
    public final static int RECENT_DEVICE_CHANGED = -7;
    public final static int REACH_MAX_TRACE_NUMBER = -8;
    public final static int TRACE_NOT_SUPPORT = -9;
    public final static int PROJECT_NOT_EXIST = -10;
    public final static int EXTRACT_CONTENT_FAILED = -11;
    public final static int MOBILE_ALREADY_EXIST = -12;
    public final static int APPLY_UPGRADE_FAILED = -13;
    public final static int INVITATION_CODE_ERROR = -14;
    public final static int SEND_VERIFICATION_CODE_FAILED = -15;
    public final static int VERIFICATION_CODE_ERROR = -16;
    public final static int VERIFICATION_RECEIPT_ERROR = -17;
    public final static int UNKNOWN_THIRD_PARTY = -18;
    public final static int NEW_THIRD_PARTY_USER = -19;

    public final static int USER_NAME_NOT_EXIST = -20;
    public final static int USER_NAME_ALREADY_USED = -21;

    public final static int NETWORK_ERROR = -255;
    public final static int PARSE_HEADER_FAILED = -256;
    public final static int PARSE_DATA_FAILED = -257;
    public final static int UNKNOWN_REQUEST = -258;
    public final static int PARSE_RESULT_FAILED = -259;
    public final static int NETWORK_SUCCEED = 0;
    public final static int SEND_REQUEST_SUCCEED = 1;
    protected HttpRequestManager.IHttpListener m_callback;
    /**
     * Starts at -1, the same value as USER_NOT_EXIST, so a response that was never set or parsed
     * reads as that code.
     */
    protected int m_response_result = -1;

    public BaseResponse(HttpRequestManager.IHttpListener callback) {
        m_callback = callback;
    }

    public int getResultCode() {
        return m_response_result;
    }

    public void setResult(int result) {
        m_response_result = result;
    }

    public abstract <T> T getModelResult();

    protected abstract void parseContent(String xmlStr);

    public int parseResult(String xmlStr) {
        // Only an empty string skips parsing; a null body throws NullPointerException here.
        if (xmlStr.length() != 0) {
            parseContent(xmlStr);
        } else {
            m_response_result = PARSE_RESULT_FAILED;
            // Log.d takes a tag and then a message, so the format text becomes the tag and the
            // class name the message, with no formatting applied.
            Log.d("%s: Empty response!", getClass().getName());
        }

        // Returns whatever parseContent left in the field, or PARSE_RESULT_FAILED for an empty
        // body.
        return m_response_result;
    }

    public void invokeCallback() {
        // Throws NullPointerException if the response was constructed with a null listener.
        m_callback.onHttpRequestFinish(this);
    }
}
