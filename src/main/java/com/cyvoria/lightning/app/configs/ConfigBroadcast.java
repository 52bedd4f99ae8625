/*
 * Int codes and strings shared as message identifiers. The ten int codes all differ, so a switch
 * over them has no clashing cases.
 */
package com.cyvoria.lightning.app.configs;

public interface ConfigBroadcast {
	public static final int MSG_GET_LAYERS_COMPLETED = 12013; 
	public static final String COMPLETED = "completed";
	public static final String REGISTER_COMPLETED = "completed regis gcm";
	public static final int SERVICE_WHAT = 1101;
	public static final int MSG_CHANGE_OPACITY_SHOW_HIDE_LAYERS = 22013; 
	public static final int MSG_CHANGE_FREQ_TIME = 32013; 
	public static final int MSG_REGISTER_SUCCESS = 42013; 
	public static final int MSG_TICK_SNOOZE = 52013; 
	public static final int MSG_MODE_DELIVERY_CHANGE = 62013; 
	public static final int MSG_RING_LAYER_CHANGED = 72013; 
	public static final int MSG_DRAW_MARKER_DONE = 82013; 
	public static final int MSG_REGISTER_ERROR = 112013; 
	
	/**
	 * This is held as a String, so it compares only with string values and is not interchangeable
	 * with the int codes above.
	 */
	public static final String MSG_TICK_SNOOZE_MSS = "62013";
	
	

}
