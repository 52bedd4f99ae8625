/*
 * A holder for the Opacity enum, whose values pair each map layer with its preference key and
 * carry a mutable level.
 */
package com.cyvoria.lightning.fragment.settingsfragment;

import com.cyvoria.lightning.app.configs.PreferenceConfigs;

/**
 * Holds the opacity settings of the map layers.
 */
public class OpacityFragment {

	/**
	 * Each value's name is the preference key of its level (0..2).
	 */
	public enum Opacity {
		TOTAL(PreferenceConfigs.KEY_OP_TOTAL), C2C(PreferenceConfigs.KEY_OP_C2C),
		C2G(PreferenceConfigs.KEY_OP_C2G), FORECAST(PreferenceConfigs.KEY_OP_FORECAST),
		RADAR(PreferenceConfigs.KEY__OP_RADAR), RING(PreferenceConfigs.KEY_OP_RING);

		private final String name;
		/**
		 * One value per constant for the whole process, since enum constants are singletons; it
		 * starts at 0 and changes only through setLevel.
		 */
		private int level;

		Opacity(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setLevel(int level) {
			this.level = level;
		}
	}
}
