/*
 * Shows android.location.Address results as list rows, with each row's text built by
 * LocationUtilv1 from the Address. Row views are reused through a holder kept in the view tag.
 */
package com.cyvoria.lightning.app.adapter;

import android.content.Context;
import android.location.Address;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyvoria.lightning.R;
import com.cyvoria.lightning.helper.CommonUtility;
import com.cyvoria.lightning.helper.LocationUtilv1;

import java.util.List;

public class SearchMapAdapterV3 extends ArrayAdapter<Address> {

	private static final String LOG_TAG = SearchMapAdapterV3.class.getSimpleName();

	public SearchMapAdapterV3(Context context, List<Address> objects) {
		// getView is overridden, so the base class never inflates from this resource id.
		super(context, -1, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HodelView hodelView;
		// Inflates only when there is no recycled view; otherwise the holder from the tag is
		// reused.
		if (convertView == null) {
			hodelView = new HodelView();
			convertView = CommonUtility.getLayoutInflater(getContext()).inflate(R.layout.lv_searchmap_item, null);
			hodelView.txtAddress = (TextView) convertView.findViewById(R.id.txtAddressName);

			convertView.setTag(hodelView);
		} else {
			hodelView = (HodelView) convertView.getTag();
		}

		Address modelItem = getItem(position);
		// The display text comes from LocationUtilv1 rather than from a single Address field.
		hodelView.txtAddress.setText(LocationUtilv1.getAddressNameForAddress(modelItem));

		return convertView;
	}

	static class HodelView {
		TextView txtAddress;
	}

}
