package com.bravofen.app.baseFunction;

/**
 * Slot type of StaticFunction's data manager entry.
 */
public class DataManagerHelper {
}
