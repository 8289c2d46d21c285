/*
 * Serializable group of items of one type under a part key and a name; data starts as an empty
 * list rather than null.
 */
package com.bravofen.app.business.module;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AssembleInfo<T> implements Serializable {

    public enum AssemblePart {
        BULLETIN_PART, CHANNEL_PART, NEWS_PART
    }

    public AssemblePart key;
    public List<T> data;
    public String name;

    public AssembleInfo() {
        data = new ArrayList<>();
    }
}
