/*
 * Supplies BaseLayer with icons built from the round drawables, one per age group, and reads its
 * opacity from the "opacity c2g" preference.
 */
package com.cyvoria.lightning.component;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyvoria.lightning.R;
import com.cyvoria.lightning.app.configs.MapConstants;
import com.cyvoria.lightning.app.model.LightlingBitmap;
import com.cyvoria.lightning.app.model.map.MarkerObject;
import com.cyvoria.lightning.fragment.MapFrament;
import com.cyvoria.lightning.helper.MapUtils;

import java.util.ArrayList;

public class CloudToGroundLayer extends BaseLayer {

	private static final String LOG_TAG = CloudToGroundLayer.class
			.getSimpleName();

	/**
	 * Constructor
	 */
	public CloudToGroundLayer(ArrayList<ArrayList<MarkerObject>> list,
			MapFrament pMapFragment, boolean pIsTotal) {

		super(list, pMapFragment, pIsTotal);
	}

	@Override
	public LightlingBitmap[] getBitmaps() {

		// A new array is built and the drawables are decoded on every call; entry i serves age
		// group i of listOverlay. The context comes from getActivity, so the fragment has to be
		// attached.
		LightlingBitmap[] llBitmap = new LightlingBitmap[MapConstants.NUMBER_TIME_GROUP];
		Bitmap[] arrBitmap = new Bitmap[MapConstants.NUMBER_TIME_GROUP];

		for (int i = 0; i < llBitmap.length; i++) {
			llBitmap[i] = new LightlingBitmap();
		}

		Context context = mMapFragment.getActivity();

		arrBitmap[0] = MapUtils.getBitMapFromResoure(context,
				R.drawable.round_red_5);

		arrBitmap[1] = MapUtils.getBitMapFromResoure(context,
				R.drawable.round_orange_10);

		arrBitmap[2] = MapUtils.getBitMapFromResoure(context,
				R.drawable.round_yellow_15);

		llBitmap[0].setBitmap(arrBitmap[0]);
		// Each resource id goes into the BitmapContainer cache key together with the opacity,
		// keeping the icons apart in the cache.
		llBitmap[0].setResId(R.drawable.round_red_5);
		llBitmap[1].setBitmap(arrBitmap[1]);
		llBitmap[1].setResId(R.drawable.round_orange_10);
		llBitmap[2].setBitmap(arrBitmap[2]);
		llBitmap[2].setResId(R.drawable.round_yellow_15);
		// Index 3 gets no decoded drawable in this method and no resource id.
		llBitmap[3].setBitmap(arrBitmap[3]);

		return llBitmap;
	}

	@Override
	protected String getOpacityKey() {
		return "opacity c2g";
	}

}
