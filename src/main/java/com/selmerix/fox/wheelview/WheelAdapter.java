/*
 * Text wheel source: item by index, item count, maximum length.
 */
package com.selmerix.fox.wheelview;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
    public String getItem(int index);

    public int getItemsCount();

    public int getMaximumLength();

}
