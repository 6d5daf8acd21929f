/*
 * Serves the text of each array element by index and reports the longest text, which the wheel
 * uses to size its width.
 */
package com.fd036.lidl.view.wheel;

/**
 * The items of an array, shown through toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		// An index outside the array gives null, and WheelView skips a null row when it draws.
		if (index < 0 || index >= items.length) {
			return null;
		}
		return items[index].toString();
	}

	@Override
	public int getMaximumLength() {
		int length = 0;
		// Returns 0 for an empty array.
		for (T item : items) {
			length = Math.max(length, item.toString().length());
		}
		return length;
	}
}
