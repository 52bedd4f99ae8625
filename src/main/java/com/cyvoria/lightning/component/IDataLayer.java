/*
 * Operations a map data layer offers: replace its data, draw it, remove it, stop a draw in
 * progress, and choose whether finishing is broadcast.
 */
package com.cyvoria.lightning.component;

import java.util.ArrayList;

public interface IDataLayer<T>
{
	void updateData(ArrayList<T> pArr);
	void updateData(ArrayList<T> pArr,boolean pIsTotal);
	void drawLayer();
	void removeLayer();
	void stopLoadData();
	
	/**
	 * Setting send Broad cast done 
	 * @param isSend
	 */
	public void setSenBroadCastDone(boolean isSend);
	
	
	/**
	 * Is send Broad cast done
	 */
	public boolean isSenBroadCastDone();

}
