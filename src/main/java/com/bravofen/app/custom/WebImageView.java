/*
 * Holds one bitmap and fills it by downloading a URL on an AsyncTask, then reports the result and
 * a caller-supplied tag through a callback. asyncRequestImage returns the held bitmap at once.
 * Only when no bitmap is held and no download is running does it start a DownloadImageTask. On
 * completion the task stores the bitmap, clears the busy flag and calls the stored callback.
 * resetImage clears the bitmap, so the next request downloads again.
 */
package com.bravofen.app.custom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class WebImageView {

    private Bitmap m_bmpImage = null;
    private WebImageViewCallback m_callback = null;
    private boolean m_blIsDownloading = false;
    private Object m_oData;

    public WebImageView () {

    }

    public Bitmap asyncRequestImage(String url, WebImageViewCallback callback) {
        return asyncRequestImage(url, callback, null);
    }

    /**
     * Returns null for a new request and the held bitmap otherwise; the downloaded image arrives
     * later through the callback. While a download runs, further calls return the current bitmap,
     * and their callback and data are dropped. Only the first caller is told when the image is
     * ready.
     */
    public Bitmap asyncRequestImage(String url, WebImageViewCallback callback, Object data) {
        if(m_blIsDownloading) {
            return m_bmpImage;
        }

        if(m_bmpImage != null) {
            return m_bmpImage;
        }

        m_callback = callback;
        m_oData = data;
        new DownloadImageTask().execute(url);
        m_blIsDownloading = true;

        return m_bmpImage;
    }

    public void setImage(Bitmap image) {
        m_bmpImage = image;
    }

    public void resetImage() {
        setImage(null);
    }

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... url) {
            String url1 = url[0];
            URL myFileUrl = null;
            Bitmap bitmap = null;
            try {
                myFileUrl = new URL(url1);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // A malformed URL ends the task with a null bitmap, and that null still reaches the
            // callback.
            if (myFileUrl == null) {
                return bitmap;
            }
            try {
                HttpURLConnection conn = (HttpURLConnection) myFileUrl
                        .openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                // decodeStream yields null when the bytes are not a decodable image. An
                // IOException also leaves the bitmap null.
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null result is stored as well, and since the held bitmap is then null, the next
            // request starts a new download.
            m_bmpImage = bitmap;
            m_blIsDownloading = false;
            if(m_callback != null) {
                m_callback.onDownloadImageDone(m_bmpImage, m_oData);
            }
        }
    }

    public interface WebImageViewCallback {
        public void onDownloadImageDone(Bitmap image, Object data);
    }
}
