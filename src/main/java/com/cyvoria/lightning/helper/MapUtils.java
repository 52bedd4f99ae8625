/*
 * Static helpers for a Google Maps screen, covering bitmap preparation, marker drawing, camera
 * moves, view-tree and fragment cleanup, and centre-point math. The only shared state is the
 * BitmapContainer cache, keyed by resource id, which getBitMapFromResoure reads before decoding
 * and fills after. drawMarker checks for a null map, and moveCamera for a null map or position;
 * both log rather than throw.
 */
package com.cyvoria.lightning.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.cyvoria.lightning.app.configs.MapConstants;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class MapUtils {

	private static final String LOG_TAG = MapUtils.class.getSimpleName();

	/**
	 * Returns the cached bitmap for this resource id if BitmapContainer holds one. Otherwise it
	 * decodes the resource once and caches it, so later calls for the same id share one Bitmap
	 * instance.
	 */
	public static Bitmap getBitMapFromResoure(Context pContext, int pResoureId) {
		Bitmap bp = null;
		if (BitmapContainer.isContain(pResoureId)) {
			bp = BitmapContainer.getBitmapCache(pResoureId);
		} else {
			bp = BitmapFactory.decodeResource(pContext.getResources(), pResoureId);
			BitmapContainer.addToCache(pResoureId, bp);
		}
		return bp;
	}

	/**
	 * Scales every pixel's alpha by opacity/255 by drawing, with DST_IN, a black colour whose
	 * alpha byte is opacity. For example, opacity 128 gives 0x80000000 and roughly halves each
	 * alpha. A mutable input is changed in place; an immutable one is first copied as ARGB_8888.
	 */
	public static Bitmap adjustOpacity(Bitmap bitmap, int opacity) {
		Bitmap mutableBitmap = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(mutableBitmap);
		int colour = (opacity & 0xFF) << 24;
		canvas.drawColor(colour, PorterDuff.Mode.DST_IN);
		return mutableBitmap;
	}

	/**
	 * Wraps the bitmap in a BitmapDescriptor and delegates to the overload below.
	 */
	public static Marker drawMarker(GoogleMap pMap, LatLng position, String title,Bitmap pBitmap) {
		return drawMarker(pMap, position, title, BitmapDescriptorFactory.fromBitmap(pBitmap));
	}

	/**
	 * Returns the added marker, or null when the map is null or addMarker throws a
	 * NullPointerException.
	 */
	public static Marker drawMarker(GoogleMap pMap, LatLng position, String title,BitmapDescriptor icon) {
		Marker marker = null;
		if (pMap != null) {
			try {
				marker = pMap.addMarker(new MarkerOptions().position(position).title(title).icon(icon));
			} catch (NullPointerException e) {
				e.printStackTrace();
				Log.e(LOG_TAG, "null pointer");
			}
		} else {
			Log.e(LOG_TAG, "Map is null , can't draw maker !");
		}
		return marker;
	}

	public static void moveCamera(LatLng moveToposition, GoogleMap pMap) {
		if (moveToposition != null && pMap != null) {
			// Reuses the current zoom and changes only the target, so the animation pans without
			// zooming.
			CameraPosition position  = new CameraPosition.Builder().target(moveToposition).zoom(pMap.getCameraPosition().zoom).build();
			pMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), MapConstants.CAMERA_MOVE_DURARION, new GoogleMap.CancelableCallback() {

				@Override
				public void onFinish() {
				}

				@Override
				public void onCancel() {
				}
			});
		} else {
			Log.e(LOG_TAG, "LatLng or GoogleMap is null !");
		}

	}

	/**
	 * Walks the view tree depth-first. Each SurfaceView found at any depth gets a transparent
	 * background and has setZOrderOnTop set to false.
	 */
	public static void setMapTransparent(ViewGroup group) {
		int childCount = group.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				setMapTransparent((ViewGroup) child);
			} else if (child instanceof SurfaceView) {
				child.setBackgroundColor(Color.TRANSPARENT);
				((SurfaceView) child).setZOrderOnTop(false);
			}
		}
	}

	/**
	 * Removes the fragment with this id if one is found. Any exception thrown during lookup,
	 * removal or commit is swallowed.
	 */
	public static void removeMap(FragmentActivity pAFragmentActivity, int pMapId) {
		try {
			Fragment fragment = pAFragmentActivity.getSupportFragmentManager().findFragmentById(pMapId);
			if (null != fragment) {
				FragmentTransaction ft = pAFragmentActivity.getSupportFragmentManager().beginTransaction();
				ft.remove(fragment);
				ft.commit();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Each string is "longitude,latitude" (index 0 is longitude, index 1 latitude), and the result
	 * is their arithmetic mean. For example, "103.8,1.3" and "104.0,1.5" give LatLng(1.4, 103.9).
	 * An empty list gives NaN for both values.
	 */
	@SuppressWarnings("boxing")
	public static LatLng getCenterCoordinateFromPoints(ArrayList<String> pPoint) {
		double lat = 0;
		double log = 0;
		for(String s : pPoint) {
			final String[] arrPoint = s.split(",");
			final double tempLat = Double.parseDouble(arrPoint[1]);
			final double tempLog = Double.parseDouble(arrPoint[0]);
			lat +=tempLat;
			log += tempLog;
		}
		final LatLng latlngCenter = new LatLng(lat/pPoint.size(),log/pPoint.size());
		return latlngCenter;
	}
}
