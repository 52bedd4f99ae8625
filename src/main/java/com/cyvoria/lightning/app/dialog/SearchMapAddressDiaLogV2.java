/*
 * Base for a dialog that lists map search results and lets a subclass decide what a tap on an
 * entry does. When the content view is built, the subclass's getResultModelsList feeds a
 * SearchMapAdapter on the list, its getOnItemClickListener handles taps, and this class registers
 * itself for the alert buttons. The single middle button dismisses the dialog. Every show, dismiss
 * and cancel path updates isShowDialog, so callers can ask isShowDialog() before showing it again.
 */
package com.cyvoria.lightning.app.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvoria.lightning.R;
import com.cyvoria.lightning.app.adapter.SearchMapAdapter;
import com.cyvoria.lightning.app.dialog.alert.AlertDialogInterface;
import com.cyvoria.lightning.app.dialog.alert.BaseAlertDialog;
import com.cyvoria.lightning.app.model.map.ResultModel;

import java.util.List;

public abstract class SearchMapAddressDiaLogV2 extends BaseAlertDialog
		implements AlertDialogInterface.IAlertButtonClickListener {
	/**
	 * <b>DECLARE CONSTANTS<b>
	 */
	private static final String LOG_TAG = SearchMapAddressDiaLogV2.class
			.getSimpleName();

	/**
	 * <b>DECLARE VARIABLES<b>
	 */
	private ListView mListViewSearchMapAddress;
	private SearchMapAdapter mSearchMapAdapter;
	/**
	 * Set to true in both show methods and false in both dismiss methods and on cancel, such as
	 * by the back button.
	 */
	private boolean isShowDialog = false;

	public boolean isShowDialog() {
		return isShowDialog;
	}

	@Override
	protected void onCreateAlertDialog(AlertDialog.Builder builder, View customTitle,
			View customContent) {

		super.setTitle(getString(R.string.txtDialogAddressTitleText));

		super.setTextButtonMiddle(getString(R.string.btn_cancel_dialog_addressText));

	}

	@Override
	protected View getCustomContentView(LayoutInflater pLayoutInflater) {
		View v = pLayoutInflater.inflate(R.layout.lv_searchmap_v2, null);
		mListViewSearchMapAddress = (ListView) v.findViewById(R.id.lv_searchmap);
		// getResultModelsList is called only when the content view is built, so the subclass must
		// have its results ready before the dialog is shown.
		mSearchMapAdapter = new SearchMapAdapter(this.getActivityContext(), getResultModelsList());
		mListViewSearchMapAddress.setAdapter(mSearchMapAdapter);
		// Taps on entries are handled only by the subclass's listener; nothing here dismisses the
		// dialog on a tap.
		mListViewSearchMapAddress.setOnItemClickListener(getOnItemClickListener());
        super.registerAlertButtonClickListener(this);

		return v;
	}

	@Override
	public void onAlertButtonClick(AlertDialogInterface.AlertButtonType pAlertButtonType) {
		// Only MIDDLE is handled; any other button type passes through with no effect.
		switch (pAlertButtonType) {
		case MIDDLE:
			this.dismiss();
			break;
		}
	}

	public abstract List<ResultModel> getResultModelsList();
	public abstract AdapterView.OnItemClickListener getOnItemClickListener();

	@Override
	public void show(Fragment pFragment) {
		isShowDialog = true;
		super.show(pFragment);
	}

	@Override
	public void show(FragmentManager pFragmentManager) {

		isShowDialog = true;
		super.show(pFragmentManager);
	}

	@Override
	public void dismiss() {

		// The flag is cleared before the base dismiss, so it already reads false when the base
		// class starts the dismissal.
		isShowDialog = false;
		super.dismiss();
	}

	@Override
	public void dismissAllowingStateLoss() {
		isShowDialog = false;
		super.dismissAllowingStateLoss();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		isShowDialog = false;
		super.onCancel(dialog);
	}
	
	

}
