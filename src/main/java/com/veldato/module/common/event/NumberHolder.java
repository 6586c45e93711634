package com.veldato.module.common.event;

/**
 * Event holder of a number.
 *
 */
public class NumberHolder {
    private int number;

    /**
     * Any int is accepted, including zero and negatives; no range check is made.
     */
    public NumberHolder(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
