package com.veldato.module.common.event;

/**
 * Event holder of an id.
 *
 */
public class IdHolder {
    String id;

    /**
     * The id is stored as given; the constructor accepts null or empty ids.
     */
    public IdHolder(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
