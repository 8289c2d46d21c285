/*
 * Pairs an integer error code with a SearchAggregationDict result held in ret, exposed through
 * setDict and getDict.
 */
package com.bravofen.app.gson.channel;

//Channel response of content
public class ChannelResponse {
    /**
     * Stays 0 until set.
     */
    private int error_code;
    private SearchAggregationDict ret;

    public void setErroCode(int nErroCode) {
        error_code = nErroCode;
    }

    public int getErroCode() {
        return error_code;
    }

    public void setDict(SearchAggregationDict dict) {
        ret = dict;
    }

    public SearchAggregationDict getDict() {
        return ret;
    }
}
