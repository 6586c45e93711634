package com.veldato.module.common.event;

/**
 * Event holder of a size.
 *
 */
public class SizeHolder {
    private int size;
    /**
     * Any int is accepted as the size, including zero and negative values.
     */
    public SizeHolder(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
