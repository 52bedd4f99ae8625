/*
 * Integer keys for the menu, running from 100 to 111 with a distinct value each, for matching
 * against Item.getItemKey. A new entry needs a value not already used.
 */
package com.cyvoria.lightning.menu;

public interface ItemKey {

	public static final int MAP_VIEW = 100;
	public static final int CONFIG_LOCATION = 101;
	public static final int MODE_OF_DELIVERY = 102;
	public static final int TYPE_OF_ALERT = 103;
	public static final int TIME_WINDOW = 104;
	public static final int UPDATE_FREQUENCY = 105;
	public static final int TERM_OF_USE = 106;
	public static final int HELP = 107;
	public static final int IMPORTANT_INFO = 108;
	public static final int MORE_NEA_APP = 109;
	public static final int CONTACT_US = 110;
	public static final int METEOROLOGICAL_SERVICE = 111;
}
