/*
 * Gives a wheel its item count, indexed item text and maximum length.
 */
package com.fd036.lidl.view.wheel;

/**
 * Adapter interface
 */
public interface WheelAdapter {

	int getItemsCount();

	String getItem(int index);

	int getMaximumLength();
}
