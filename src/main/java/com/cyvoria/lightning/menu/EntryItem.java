/*
 * Non-section menu entry holding a display title and an integer key, which getItemKey returns
 * unchanged.
 */
package com.cyvoria.lightning.menu;

public class EntryItem implements Item {

	public String title;
	private int itemKey;

	public EntryItem(String title, int itemKey) {
		this.title = title;
		this.itemKey = itemKey;
	}

	@Override
	public boolean isSection() {
		return false;
	}

	@Override
	public int getItemKey() {
		return itemKey;
	}

}
