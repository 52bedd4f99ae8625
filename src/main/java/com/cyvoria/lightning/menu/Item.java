/*
 * Menu item contract: whether it is a section, and its integer key.
 */
package com.cyvoria.lightning.menu;

public interface Item {
	public boolean isSection();
	public int getItemKey();
}
