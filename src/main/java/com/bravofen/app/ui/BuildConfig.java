package com.bravofen.app.ui;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
