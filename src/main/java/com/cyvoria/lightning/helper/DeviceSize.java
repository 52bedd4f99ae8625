/*
 * Read-only holder for a width and height pair given by the caller; nothing here checks or
 * converts the values.
 */
package com.cyvoria.lightning.helper;

public class DeviceSize {
	private int mDeviceWidth;
	private int mDeviceHeight;

	public DeviceSize(int pDeviceWidth, int pDeviceHeight) {
		mDeviceWidth = pDeviceWidth;
		mDeviceHeight = pDeviceHeight;
	}
	
	public int getDeviceWidth() {
		return mDeviceWidth;
	}
	
	public int getDeviceHeight() {
		return mDeviceHeight;
	}
}
