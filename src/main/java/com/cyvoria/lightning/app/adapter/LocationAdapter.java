/*
 * Lists saved ring locations, one row each with a name, an address, an on/off toggle, a two-choice
 * radius spinner and edit/delete buttons. A toggle or spinner change goes to the server through
 * updateRingTask. On success the model is changed and saved to preferences; on failure the control
 * is put back, or the row is dropped if the server reports the ring missing. Delete asks for
 * confirmation, then sends a delete request. notifyDataSetChanged rewrites every preference slot
 * from the list and tells the fragment the new row count.
 */
package com.cyvoria.lightning.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cyvoria.lightning.MainActivity;
import com.cyvoria.lightning.R;
import com.cyvoria.lightning.app.configs.IntentConfig;
import com.cyvoria.lightning.app.configs.PreferenceConfigs;
import com.cyvoria.lightning.app.configs.RequestConfigs;
import com.cyvoria.lightning.app.dialog.confirm.ConfirmDialog;
import com.cyvoria.lightning.app.dialog.confirm.ConfirmDialogInterface;
import com.cyvoria.lightning.app.model.ErrorModel;
import com.cyvoria.lightning.app.model.LocationPreferenModel;
import com.cyvoria.lightning.app.prefers.LightningPreferences;
import com.cyvoria.lightning.fragment.AddEditLocationName;
import com.cyvoria.lightning.fragment.LocationManagerFragment;
import com.cyvoria.lightning.gcm.GCMRequester;
import com.cyvoria.lightning.helper.ApiUtils;
import com.cyvoria.lightning.helper.CommonUtility;
import com.cyvoria.lightning.helper.DialogUtility;
import com.cyvoria.lightning.networks.task.UpdateRingTask;
import com.cyvoria.lightning.networks.task.abs.HttpLightningTask;

import java.util.List;

public class LocationAdapter extends ArrayAdapter<LocationPreferenModel> {
	private static final String LOG_TAG = LocationAdapter.class.getSimpleName();
	/**
	 * Receives edit navigation and the row count after each data change.
	 */
	private LocationManagerFragment mLocationManagerFragment;

	public LocationAdapter(Context context, List<LocationPreferenModel> objects, LocationManagerFragment pLocationManagerFragment) {
		super(context, -111, objects);
		this.mLocationManagerFragment = pLocationManagerFragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The holder caches the row's child views in the view tag, so recycled rows skip
		// findViewById.
		ViewHodel viewHodel;
		if (convertView == null) {
			viewHodel = new ViewHodel();
			convertView = CommonUtility.getLayoutInflater(getContext()).inflate(R.layout.view_location_item, null);
			viewHodel.tv_my_location_name = (TextView) convertView.findViewById(R.id.tv_my_location_name);
			viewHodel.btn_edit_location = (ImageView) convertView.findViewById(R.id.btn_edit_location);
			viewHodel.btn_delete_location = (ImageView) convertView.findViewById(R.id.btn_delete_location);
			viewHodel.tv_cur_loca_name = (TextView) convertView.findViewById(R.id.tv_cur_loca_name);
			viewHodel.btn_onoff_my_location_item = (ToggleButton) convertView.findViewById(R.id.btn_onoff_my_location_item);
			viewHodel.ring_radius = (Spinner) convertView.findViewById(R.id.ring_radius);
			convertView.setTag(viewHodel);
		} else {
			viewHodel = (ViewHodel) convertView.getTag();
		}

		final LocationPreferenModel modelValue = getItem(position);

		// hide add new cell
		if (modelValue.getId() == Integer.MAX_VALUE || modelValue.isCurent()) {
			// INVISIBLE keeps the buttons' space in the layout, so rows with the Integer.MAX_VALUE
			// id or the current flag keep the same shape as other rows.
			viewHodel.btn_delete_location.setVisibility(View.INVISIBLE);
			viewHodel.btn_edit_location.setVisibility(View.INVISIBLE);
		} else {
			// A recycled view may come from a hidden row, so visibility must be set again on every
			// bind.
			viewHodel.btn_delete_location.setVisibility(View.VISIBLE);
			viewHodel.btn_edit_location.setVisibility(View.VISIBLE);

			// Listeners are set on every bind because each one holds the modelValue of the row now
			// shown.
			viewHodel.btn_delete_location.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					showConfirmDiaLog(modelValue);
				}
			});

			viewHodel.btn_edit_location.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Bundle data = new Bundle();
					data.putInt("RESULT_KEY", IntentConfig.RESULT_EDIT_LOCATION);
					data.putString("LOCATION_ADDRESS_KEY", modelValue.getAddress());
					data.putDouble("LOCATION_LATITUE_KEY", modelValue.getLatitude());
					data.putDouble("LOCATION_LONGTITUE_KEY", modelValue.getLongitude());
					data.putInt("LOCATION_ID_KEY", modelValue.getId());
					// On/off goes into the Bundle as the ON/OFF int, not as a boolean.
					data.putInt("LOCATION_ISON_KEY", modelValue.isOn() ? PreferenceConfigs.ON : PreferenceConfigs.OFF);
					data.putInt("LOCATION_RADIUS_KEY", modelValue.getRadius());
					data.putString("LOCATION_NAME_KEY", modelValue.getName());
					mLocationManagerFragment.replaceFragment(AddEditLocationName.class, data);
				}
			});
		}

		// Clearing the listener first stops setChecked on a recycled row from sending an update
		// for the row's stored state.
		viewHodel.btn_onoff_my_location_item.setOnCheckedChangeListener(null);
		viewHodel.btn_onoff_my_location_item.setChecked(modelValue.isOn());
		viewHodel.btn_onoff_my_location_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				boolean isOn = modelValue.isOn();
				// Only a change from the model sends a request. If the model is off and the user
				// checks, a request goes out; if it fails, setChecked(false) fires this listener
				// again, but false equals the model, so nothing is sent.
				if (isOn != isChecked) {
					// The toggle is passed as the view so the callback knows to update or revert
					// the on/off field.
					updateRingTask(modelValue, modelValue.getId(), modelValue.getLatitude(), modelValue.getLongitude(), modelValue.getName(), modelValue.getRadius(), isChecked ? PreferenceConfigs.ON : PreferenceConfigs.OFF, isChecked, buttonView, position);
				}
			}
		});

		viewHodel.tv_my_location_name.setText(modelValue.getName());
		viewHodel.tv_cur_loca_name.setText(modelValue.getAddress());

		// Cleared for the same reason as the toggle listener above.
		viewHodel.ring_radius.setOnItemSelectedListener(null);
		// Index 0 stands for DEFAULT_LOCATION_RADIUS; any other stored radius shows index 1.
		viewHodel.ring_radius.setSelection(modelValue.getRadius() == PreferenceConfigs.DEFAULT_LOCATION_RADIUS ? 0 : 1);
		viewHodel.ring_radius.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int positionSpinner, long id) {
				int radius = PreferenceConfigs.DEFAULT_LOCATION_RADIUS;
				// Index 1 maps to LOCATION_RADIUS_EIGHT; every other index keeps the default.
				if (positionSpinner == 1) {
					radius = PreferenceConfigs.LOCATION_RADIUS_EIGHT;
				}

				// A selection that matches the stored radius, such as one the spinner reports
				// after setSelection, sends no request.
				if (modelValue.getRadius() != radius) {
					updateRingTask(modelValue, modelValue.getId(), modelValue.getLatitude(), modelValue.getLongitude(), modelValue.getName(), radius, modelValue.isOn() ? PreferenceConfigs.ON : PreferenceConfigs.OFF, modelValue.isOn(), parent, position);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		return convertView;
	}

	/**
	 * Override the notifyDataSetChanged for save location
	 */
	@Override
	public void notifyDataSetChanged() {
		// Writes NUMBER_LOCATION_MAX slots. For an index past the list, getItem throws, the catch
		// leaves the placeholder model with DEFAULT_INT_VALUE, and that is saved. With two rows,
		// slots 0 and 1 get the rows and every later slot gets the placeholder.
		for (int i = 0; i < PreferenceConfigs.NUMBER_LOCATION_MAX; i++) {
			LocationPreferenModel model = new LocationPreferenModel();
			model.setId(IntentConfig.DEFAULT_INT_VALUE);
			try {
				model = getItem(i);

				Log.d(LOG_TAG, model.getName());

			} catch (Exception e) {

			}
			LightningPreferences.saveLocationValue(model, i);
		}
		super.notifyDataSetChanged();

		// The fragment uses the count after the refresh to decide whether the add button shows.
		this.mLocationManagerFragment.checkVisibleBtnAdd(getCount());
	}

	private void showMessage(String pMess) {
		CommonUtility.showToastMessager(getContext(), pMess);
	}

	private String getStringFromResource(int pStringResouceId) {
		return getContext().getResources().getString(pStringResouceId);
	}

	/**
	 * The isOn int goes into the request, while isChecked and radius are held for the callback.
	 * pView decides which field is written on success or reverted on failure.
	 */
	private void updateRingTask(final LocationPreferenModel modelValue, int pId, double lat, double log, String name, final int radius, int isOn,
			final boolean isChecked, final View pView, final int position) {
		// The placeholders are filled in argument order: device registration id, id, latitude,
		// longitude, radius, name, toggle.
		String URL = ApiUtils.getUpdateRingUrl("/ring/update?deviceToken={0}&id={1}&loc={2},{3}&radius={4}&name={5}&toggle={6}", GCMRequester.getInstance().getRegistrationId(), pId, lat, log, radius, name, isOn);
		UpdateRingTask<ErrorModel> updateRingOnOf = new UpdateRingTask<ErrorModel>(getContext(), true, URL) {

		};
		updateRingOnOf.registerSaveSettingsListener(new HttpLightningTask.ISaveSettingsListener() {

			@Override
			public void onResponseRequestTask(HttpLightningTask pTask, boolean isSaved, int errorCode, ErrorModel pResult) {
				// error code 32 => this item is removed locally
				if (isSaved) {
					// Only the changed field is written to the model, and the location is then
					// saved at its current row position, which a delete meanwhile may have moved.
					if (pView instanceof ToggleButton) {
						// update new status checked
						modelValue.setOn(isChecked);
					}

					if (pView instanceof Spinner) {
						modelValue.setRadius(radius);
					}
					LightningPreferences.saveLocationValue(modelValue, getPosition(modelValue));
				} else {
					// The server no longer has this ring, so the row is dropped and
					// notifyDataSetChanged rewrites the stored slots.
					if (errorCode == RequestConfigs.RESULT_CODE_ERROR_RING_NOT_EXIT) {
						remove(modelValue);
						notifyDataSetChanged();
					} else {
						// The model is unchanged at this point, so the control goes back to it and
						// its listener sends nothing.
						if (pView instanceof ToggleButton) {
							((ToggleButton) pView).setChecked(!isChecked);
						}
						// Uses the same radius-to-index mapping as getView, applied to the
						// unchanged model radius.
						if (pView instanceof Spinner) {
							((Spinner) pView).setSelection(modelValue.getRadius() != PreferenceConfigs.DEFAULT_LOCATION_RADIUS ? 1 : 0);
						}
						DialogUtility.alert(getContext(), R.string.str_setting_not_save);
					}
				}
			}
		});
		updateRingOnOf.execute();
	}

	private static class ViewHodel {
		TextView tv_my_location_name;
		ImageView btn_edit_location;
		ImageView btn_delete_location;
		TextView tv_cur_loca_name;
		ToggleButton btn_onoff_my_location_item;
		Spinner ring_radius;
	}

	/**
	 * show confirm dialog for delete item
	 * 
	 * @param pModelValue
	 */
	private void showConfirmDiaLog(final LocationPreferenModel pModelValue) {

		// Only the OK choice sends a delete request; every other confirm type does nothing.
		ConfirmDialog confirm = new ConfirmDialog();
		confirm.setMessage(pModelValue.getName() + " " + getStringFromResource(R.string.confrim_delete_location));
		confirm.registerConfirmButtonClickListener(new ConfirmDialogInterface.IConfirmButtonClickListener() {

			@Override
			public void onConfirmButtonClick(ConfirmDialogInterface.ConfirmType pConfirmType) {
				switch (pConfirmType) {
				case OK:

					String URL = ApiUtils.getDeleteRingUrl("/ring/delete?deviceToken={0}&id={1}", GCMRequester.getInstance().getRegistrationId(), pModelValue.getId());
					DeleteRingTask<ErrorModel> deleteRingTask = new DeleteRingTask<ErrorModel>(getContext(), true, URL) {

					};
					deleteRingTask.registerSaveSettingsListener(new HttpLightningTask.ISaveSettingsListener() {
						@Override
						public void onResponseRequestTask(HttpLightningTask pTask, boolean isSaved, int errorCode, ErrorModel pResult) {
							// Deleted or already missing on the server, the row is removed locally
							// either way.
							if (isSaved || errorCode == RequestConfigs.RESULT_CODE_ERROR_RING_NOT_EXIT) {
								remove(pModelValue);
								// Rewrites the preference slots, so rows after the removed one
								// move down one slot.
								notifyDataSetChanged();
							} else {
								showMessage(pModelValue.getName() + " " + getContext().getResources().getString(R.string.mess_delete_location_error));
							}

						}
					});
					deleteRingTask.execute();

					break;

				default:
					break;
				}
			}

		});

		confirm.show(getFragmentManager());
	}

	private FragmentManager getFragmentManager() {
		// The adapter's context must be a MainActivity, or this cast throws ClassCastException.
		return ((MainActivity) getContext()).getSupportFragmentManager();
	}

	/**
	 * An HttpLightningTask whose createUrl returns the URL given at construction.
	 */
	private class DeleteRingTask<Result extends ErrorModel> extends HttpLightningTask<Result> {

		String mUrl = "";

		public DeleteRingTask(Context pContext, boolean pShowLoading, String pUrl) {
			super(pContext, pShowLoading);
			this.mUrl = pUrl;
		}

		@Override
		protected String createUrl() {
			return this.mUrl;
		}

	}
}
