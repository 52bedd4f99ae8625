/*
 * Shows map search results as list rows, each with its formatted address text. Row views are
 * reused through a holder kept in the view tag.
 */
package com.cyvoria.lightning.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyvoria.lightning.R;
import com.cyvoria.lightning.app.model.map.ResultModel;
import com.cyvoria.lightning.helper.CommonUtility;

import java.util.List;

public class SearchMapAdapter extends ArrayAdapter<ResultModel> {

	private static final String LOG_TAG = SearchMapAdapter.class.getSimpleName();

	public SearchMapAdapter(Context context, List<ResultModel> objects) {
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

		ResultModel modelItem = getItem(position);
		// The row shows only the result's formatted address.
		hodelView.txtAddress.setText(modelItem.getFormatted_address());

		return convertView;
	}

	static class HodelView {
		TextView txtAddress;
	}

}
