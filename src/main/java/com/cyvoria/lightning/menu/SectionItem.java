/*
 * A drawer header whose isSection is always true, so EntryAdapter draws it bold and disabled.
 */
package com.cyvoria.lightning.menu;

/**
 * A menu header row. It is not clickable, and its key is outside the menu keys.
 */
public class SectionItem implements Item {

	public String title;

	public SectionItem(String title) {
		this.title = title;
	}

	@Override
	public boolean isSection() {
		return true;
	}

	@Override
	public int getItemKey() {
		return -1;
	}

}
