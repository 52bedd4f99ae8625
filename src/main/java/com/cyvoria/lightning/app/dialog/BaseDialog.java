package com.cyvoria.lightning.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Dialog is base all other dialog and it is subclass to create all dialog view
 * inside app. Subclasses configure special method
 * <ul>
 * <li>{@link #getContentViewId()}</li>
 * <li>{@link #onCreateDialogView(Dialog, View)}</li>
 * </ul>
 * <p>
 * and are shown with {@link #show(Fragment)} or
 * {@link #show(FragmentManager)}
 */
public abstract class BaseDialog extends DialogFragment {

    /**
     * <b>DECLARE CONSTANTS<b>
     */

    private static final String LOG_TAG = BaseDialog.class.getSimpleName();

    /**
     * <b>DECLARE VARIABLES<b>
     */
    private View mViewDialog;

    /**
     * Stays null until registerOnDialogItemActionListener is called, so subclasses must check it
     * before calling it.
     */
    protected IOnDialogItemActionListener mOnDialogItemActionListener;

    public void registerOnDialogItemActionListener(
            IOnDialogItemActionListener pOnDialogItemActionListener) {
        this.mOnDialogItemActionListener = pOnDialogItemActionListener;
    }

    public static interface IOnDialogItemActionListener {
        public void onDialogItemAction(String key, View pView, Bundle data);
    }

    /**
     * <b>CONSTRUCTOR<b>
     */

    public BaseDialog() {
        // Empty constructor is required for DialogFragment
    }

    /**
     * The tag is the concrete class name, so every instance of one subclass shares the same
     * fragment tag.
     */
    public String getDialogTag() {
        return this.getClass().getName();
    }

    /**
     * Shows through the given fragment's own FragmentManager, not its child manager.
     */
    public void show(Fragment pFragment) {
        show(pFragment.getFragmentManager());
        return;
    }

    public void show(FragmentManager pFragmentManager) {
        super.show(pFragmentManager, this.getDialogTag());
        return;
    }

    /**
     * <b>BASIC METHODS<b>
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Inflat dialog layout and create dialog view base on it
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Runs before inflating because window features such as no-title must be requested before
        // the dialog's content is set. It needs the fragment shown as a dialog so that getDialog()
        // returns one.
        this.setConfigDialog(); // Config dialog

        int resId = this.getContentViewId(); // Initialze resource id
        // On failure only an error is logged. mViewDialog keeps its earlier value, which is null
        // on first creation, and that value still goes to the subclass and is returned.
        try {
            this.mViewDialog = inflater.inflate(resId, container, false);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Inflate error with resId:" + resId);
        }

        // Call to subclass
        this.onCreateDialogView(super.getDialog(), mViewDialog);
        return mViewDialog;
    }

    @Override
    public final void onDestroyView() {
        // Subclass cleanup runs while the view still exists, before the fragment tears it down.
        this.onDestroyDialogView(); // Call to subclass
        super.onDestroyView();
    }

    /**
     * Call to subclass when onDestroyView in dialog will be called
     */
    protected void onDestroyDialogView() {
        // Call to subclass
    }

    /**
     * Valid only after onCreateView has inflated the layout, since mViewDialog is null before
     * then.
     */
    protected View findViewById(int pViewId) {
        return this.mViewDialog.findViewById(pViewId);
    }

    protected Context getActivityContext() {
        return super.getActivity();
    }

    /**
     * Auto create dialog will no title and will not close when touch outside a
     * dialog
     */
    private void setConfigDialog() {
        super.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent color, so no default window background shows behind the layout.
        super.getDialog().getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A touch outside the dialog does not close it.
        super.getDialog().setCanceledOnTouchOutside(false);
    }

    /**
     * Get LayoutInflater from system service
     * 
     * @return LayoutInflater system service
     */
    protected LayoutInflater getLayoutInflater() {
        return (LayoutInflater) super.getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Method return content view id
     * 
     * @return {@link Integer}
     */
    protected abstract int getContentViewId();

    /**
     * Method create dialog view.
     * 
     * @param pDialog
     * @param pViewDialog
     */
    protected abstract void onCreateDialogView(Dialog pDialog,
            View pViewDialog);

}
