/*
 * Base for HTTP requests: holds the URL, a body buffer, headers, a listener and an optional upload
 * file. A caller sets the URL and headers, calls buildRequestBody so the subclass's buildContent
 * fills the buffer, then reads getHttpBody; createResponseObject supplies the matching
 * BaseResponse.
 */
package com.bravofen.app.httpservice;

import java.util.Hashtable;

public abstract class BaseRequest {
    protected String m_url;
    protected StringBuilder m_buffer = null;
    protected HttpRequestManager.IHttpListener m_callback;
    protected Hashtable<String, String> m_headers;
    protected boolean m_blUploadFile;
    protected String m_strFile;

    /**
     * Starts with an empty URL, body, header table and file name, and upload off, so the getters
     * return null only if a setter was given null.
     */
    public BaseRequest(HttpRequestManager.IHttpListener callback) {
        m_buffer = new StringBuilder();
        m_url = "";
        m_callback = callback;
        m_headers = new Hashtable<String, String>();
        m_blUploadFile = false;
        m_strFile = "";
    }

    public void setUploadFlag(boolean blUpload, String strFile) {
        m_blUploadFile = blUpload;
        m_strFile = strFile;
    }

    public boolean getUploadFlag() {
        return m_blUploadFile;
    }

    public String getFile() {
        return m_strFile;
    }

    /**
     * Hashtable rejects null keys and values with NullPointerException; a repeated key replaces
     * the earlier value.
     */
    public void addHttpHeader(String key, String value) {
        m_headers.put(key, value);
    }

    public Hashtable<String, String> getHttpHeaders() {
        return m_headers;
    }

    public String getHttpUrl() {
        return m_url;
    }

    public void setHttpUrl(String url) {
        m_url = url;
    }

    /**
     * Empty until buildRequestBody has run and buildContent has appended to the buffer.
     */
    public String getHttpBody() {
        return m_buffer.toString();
    }

    public HttpRequestManager.IHttpListener getCallback() {
        return m_callback;
    }

    public void buildRequestBody() {
        buildContent();
    }

    // Put all data to buffer
    protected abstract void buildContent();

    // Create a response object to handle the result
    public abstract BaseResponse createResponseObject();
}
