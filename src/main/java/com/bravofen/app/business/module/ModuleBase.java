/*
 * Lifecycle contract; BusinessManager forwards start, pause and resume to each module.
 */
package com.bravofen.app.business.module;

public abstract class ModuleBase {

    public abstract void onStart();
    public abstract void onPause();
    public abstract void onResume();
}
