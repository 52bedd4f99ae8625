/*
 * Base class for the content pages that MainActivity hosts in content_frame. It swaps pages in
 * that container and records each swap on the back stack. It leaves a page by closing the activity
 * or popping the back stack, depending on the level isMap() reports. When a page resumes, it
 * receives any result intent that MainActivity holds for its class. Messages queued while the page
 * is stopped are shown as alert dialogs on the next resume, and a one-shot Runnable runs at that
 * point too. The map's back-stack id is kept in MainActivity, saved with the instance state and
 * restored in onCreate, so finish() and replaceFragment() can pop back to the map after
 * recreation.
 */
package com.cyvoria.lightning.fragment.abs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragment;
import com.cyvoria.lightning.MainActivity;
import com.cyvoria.lightning.R;
import com.cyvoria.lightning.app.configs.ConfigBroadcast;
import com.cyvoria.lightning.app.configs.IntentConfig;
import com.cyvoria.lightning.app.configs.PreferenceConfigs;
import com.cyvoria.lightning.app.dialog.AlertMessageDialog;
import com.cyvoria.lightning.app.dialog.BaseDialog;
import com.cyvoria.lightning.app.model.ErrorModel;
import com.cyvoria.lightning.fragment.MapFrament;

import java.util.ArrayList;

public abstract class BaseFragment extends SherlockFragment implements PreferenceConfigs, IntentConfig,
		ConfigBroadcast {

	protected final String LOG_RESPONSE = "SERVER_RESPONSE :  ";

	private static final String LOG_TAG = "BaseFragment";

	/**
	 * Page levels returned by isMap(). For MAP, finish() closes the activity; for LEVEL_1 it pops
	 * back through the map entry; for any other value it pops one entry.
	 */
	protected static final int MAP = 0;

	protected static final int LEVEL_1 = 1;

	protected static final int LEVEL_2 = 2;

	protected final boolean IS_MENU_SELECT = true;

	protected final boolean IS_BACK_SELECT = false;

	/**
	 * Starts true, becomes false in onResume and true again in onStop.
	 */
	public boolean inBackGround = true;

	/**
	 * When true, the next onResume shows every queued message and then resets this to false.
	 */
	public boolean hasPendingDialog = false;

	/**
	 * Run by the next onResume and then cleared, so it runs at most once per set.
	 */
	public Runnable penddingHandler;

	BaseDialog dialog;

	private static final int MAX_MESSAGES_PENDING = 25;
	/**
	 * Messages queued while the page is not showing, capped at MAX_MESSAGES_PENDING. It is null
	 * from a resume that showed them until the next onStop.
	 */
	private ArrayList<String> mMessagePending = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			
			// Restores into MainActivity the map back-stack id that onSaveInstanceState stored;
			// getInt yields 0 if the key is absent.
			int mapId = savedInstanceState.getInt("FR_MAP_ID");
			Log.e(LOG_TAG, "savedInstanceState ok !");
			getMainActivity().setMapId(mapId);
		}

	}

	public void setPenddingHandler(Runnable pRunnable) {
		penddingHandler = pRunnable;
	}

	/**
	 * @return the hosting MainActivity
	 */
	public MainActivity getMainActivity() {
		return (MainActivity) getSherlockActivity();
	}

	/**
	 * Return code of BaseFragement type. Style of Page.
	 * 
	 * @return 0: for Map page. 1: for Level 1. 2: for Level 2.
	 */
	public int isMap() {
		// Defaults to LEVEL_1; subclasses override it to change how finish() leaves the page.
		return LEVEL_1;
	}

	/**
	 * Return true to keep the current fragment when onReplaceFragment is called.
	 * 
	 * @return
	 */
	public boolean onSwitchFragment() {
		return false;
	}

	/**
	 * onBackPressed.
	 */
	public void onBackFragment() {

		finish();
	}

	/**
	 * Leave this page according to its level.
	 */
	public void finish() {
		if (isMap() == MAP) {
			getSherlockActivity().finish();
		} else if (isMap() == LEVEL_1) {
			// Pops every entry down to and including the one whose id MainActivity holds as the
			// map id.
			getFragmentManager().popBackStack(getMainActivity().getMapId(),
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else {
			getFragmentManager().popBackStack();
		}
	}

	public void onMenuSelected(Class<? extends BaseFragment> pFragment) {
	};

	/**
	 * Call this method to switch fragment.
	 * 
	 * @param pFragment
	 */
	public void replaceFragment(Class<? extends BaseFragment> pFragment) {
		replaceFragment(pFragment, null);
	}

	/**
	 * Call this method to switch fragment with arguments.
	 * 
	 * @param pFragment
	 */
	public void replaceFragment(Class<? extends BaseFragment> pFragment,
			Bundle pData) {

		// The fragment in content_frame must be a BaseFragment, or this cast throws.
		BaseFragment currentFrag = (BaseFragment) getFragmentManager()
				.findFragmentById(R.id.content_frame);

		// Class names are compared ignoring case; asking for the class already showing does
		// nothing.
		if (currentFrag != null
				&& currentFrag.getClass().getName()
						.equalsIgnoreCase(pFragment.getName())) {
			Log.d(LOG_TAG,
					"Not Swith because current is :"
							+ currentFrag.getClass().getName());
		} else {

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			Fragment frag;
			try {

				// Needs a public no-argument constructor. If creation fails, the stack trace is
				// printed and no transaction is committed.
				frag = pFragment.newInstance();

				// For the map the new instance is not used. With a stored map id (not -1), the
				// stack is popped back through the existing map entry; otherwise a fresh map
				// fragment is added under its class name.
				if (frag instanceof MapFrament) {
					if (getMainActivity().mapId != -1) {
						getMainActivity()
								.getSupportFragmentManager()
								.popBackStack(getMainActivity().mapId,
										FragmentManager.POP_BACK_STACK_INCLUSIVE);

					} else {
						ft.replace(R.id.content_frame, new MapFrament());
						ft.addToBackStack(MapFrament.class.getName());
					}

				} else {

					// Arguments go only to non-map fragments; a null bundle leaves none set.
					frag.setArguments(pData);
					ft.replace(R.id.content_frame, frag);
					ft.addToBackStack(pFragment.getName());
				}

				// In the map pop case this commits an empty transaction.
				ft.commit();

			} catch (java.lang.InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}

	};

	/**
	 * Unlike replaceFragment, this acts only when content_frame holds a fragment and that
	 * fragment's onSwitchFragment() returns false. It does not special-case the map and sets no
	 * arguments.
	 */
	protected void onReplaceFragment(Class<? extends BaseFragment> pFragment,
			String pTitle) {

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Replace the contents of the container with the new fragment

		Fragment currentFrag = getFragmentManager().findFragmentById(
				R.id.content_frame);
		BaseFragment cur = (BaseFragment) currentFrag;
		if (cur != null) {
			if (currentFrag != null
					&& currentFrag.getClass().getName()
							.equalsIgnoreCase(pFragment.getName())) {
				Log.d(LOG_TAG,
						"Not Swith because current is :"
								+ currentFrag.getClass().getName());
			} else {
				if (cur.onSwitchFragment() == false) {
					try {
						ft.replace(R.id.content_frame, pFragment.newInstance());

					} catch (java.lang.InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					// Adding this to history (Back button behavior)

					ft.addToBackStack(pFragment.getName());

					ft.commit();
				}

			}
		}
	}

	/**
	 * Get Title Resource string default.
	 */
	protected int getTitleResourceString() {
		return R.string.str_lightning_title;
	}

	protected void setTile(String pTitle) {

		getMainActivity().setTitleActionBar(pTitle);
	}

	protected void setTile(int pResId) {

		getMainActivity().setTitleActionBar(pResId);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Resets the action bar title on every resume, so a title set elsewhere lasts only until
		// the next resume.
		setTile(getTitleResourceString());

		// MainActivity keeps one result intent. It is handed to onResultData only when its action
		// equals this class's name, ignoring case, and is then cleared so it is handled once.
		if (getMainActivity().getResultData() != null) {
			if (getMainActivity().getResultData().getAction()
					.equalsIgnoreCase(getClass().getName())) {
				// onResultData
				onResultData(getMainActivity().getResultData());
				getMainActivity().clearDataResult();
			}
		}
		inBackGround = false;
		if (hasPendingDialog) {
			// Shows the queued messages in order, one dialog each, skipping empty or
			// whitespace-only strings.
			for (int i = 0; i < mMessagePending.size(); i++) {
				String msg = mMessagePending.get(i);
				if (!msg.isEmpty() && msg.length() > 0 && !msg.trim().equals("")) {
					AlertMessageDialog msgBox = new AlertMessageDialog();
					msgBox.setMessage(msg);
					msgBox.show(this);
				}
			}
			mMessagePending = null;
			hasPendingDialog = false;
		}
		// Runs once, on the first resume after it was set.
		if (penddingHandler != null) {
			penddingHandler.run();
			penddingHandler = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Marks the page as hidden and starts an empty queue, so messages queued earlier but not
		// yet shown are dropped.
		inBackGround = true;
		mMessagePending = new ArrayList<String>();
	}

	public void saveResultData(Class<? extends BaseFragment> pClass,
			Intent pIntentDataResult) {
		getMainActivity().saveResultData(pClass, pIntentDataResult);
	}

	protected void onResultData(Intent pIntentDataResult) {
	};

	protected void onResponseRequest(boolean isSaved, ErrorModel pResult,
			Class<? extends BaseFragment> pFragment, boolean isMenuSelected) {
	};

	public void setPendingDialog(BaseDialog dialog) {
		this.dialog = dialog;
	}

	public void setPendingMessage(String pMessage) {
		// Once 25 are queued the oldest is dropped first. For example, a 26th message removes the
		// first one, keeping the size at 25.
		if (mMessagePending.size() >= MAX_MESSAGES_PENDING) {
			mMessagePending.remove(0);
			mMessagePending.add(pMessage);
		} else {
			mMessagePending.add(pMessage);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		// Stores MainActivity's map id before the superclass saves state, for onCreate to restore.
		outState.putInt("FR_MAP_ID", getMainActivity().getMapId());
		super.onSaveInstanceState(outState);
	}
}
