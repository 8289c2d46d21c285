// Stand-in for the Tencent XG push SDK's local notification (com.tencent.android.tpush.XGLocalMessage), which no registry serves.
package com.tencent.android.tpush;

public class XGLocalMessage {

    private String mTitle;

    private String mContent;

    private String mDate;

    private String mHour;

    private String mMin;

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }

    /** Date as yyyy-MM-dd. */
    public void setDate(String date) {
        mDate = date;
    }

    public String getDate() {
        return mDate;
    }

    public void setHour(String hour) {
        mHour = hour;
    }

    public String getHour() {
        return mHour;
    }

    public void setMin(String min) {
        mMin = min;
    }

    public String getMin() {
        return mMin;
    }
}
