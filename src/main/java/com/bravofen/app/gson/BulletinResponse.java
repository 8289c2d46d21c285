/*
 * Pairs an integer error code with a BulletinResult; each setter stores its argument directly and
 * the matching getter returns it.
 */
package com.bravofen.app.gson;

// Bulletin response
public class BulletinResponse
{
    /**
     * Stays 0 until set.
     */
    private int error_code;
    private BulletinResult ret;

    public void setErroCode(int nErrorCode)
    {
        error_code = nErrorCode;
    }

    public int getErroCode()
    {
        return error_code;
    }

    public void setBulletinResult(BulletinResult bulletinResult)
    {
        ret = bulletinResult;
    }

    public BulletinResult getBulletinResult()
    {
        return ret;
    }
}
