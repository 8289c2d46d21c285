/*
 * Serializable channel with an id, a name and a sort order; toString returns the name.
 */
package com.bravofen.app.business.module;

import java.io.Serializable;

public class ChannelInfo implements Serializable{

    public String id;
    public String name;

    public int sort_id;

    @Override
    public String toString() {
        return this.name;
    }
}
