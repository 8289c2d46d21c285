/*
 * Creates the shared Volley request queue once, on the application context; later init calls keep
 * the first queue, and getRequestQueue returns null until init has run.
 */
package com.bravofen.app.datasource;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue.
 */
public class NetClient {
    private static RequestQueue m_queue = null;

    public static void init(Context context) {
        if (m_queue == null) {
            m_queue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    public static RequestQueue getRequestQueue() {
        return m_queue;
    }
}
