/*
 * Builds an Android AlertDialog from text fields and optional custom title and content views, and
 * turns its native button clicks into LEFT, RIGHT or MIDDLE events. onCreateDialog always
 * delegates to getAlertDialog. That method asks subclasses for custom views, lets them adjust the
 * builder and fields in onCreateAlertDialog, and only then applies the title, message and button
 * texts. Button clicks pass through DialogButtonOnClick to the single registered
 * IAlertButtonClickListener.
 */
package com.cyvoria.lightning.app.dialog.alert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cyvoria.lightning.app.dialog.BaseDialog;

public abstract class BaseAlertDialog extends BaseDialog {

    @SuppressWarnings("unused")
    private static final String						LOG_TAG						= BaseAlertDialog.class.getSimpleName();

    /** Text title */
    protected String								mTitle;

    /** Text message */
    protected String								mMessage;

    /** Text button middle */
    protected String								mTextButtonMiddle;

    /** Text button left */
    protected String								mTextButtonLeft;

    /** Text button right */
    protected String								mTextButtonRight;

    /**
     * Custom content view kept from the last dialog build; findViewById searches it.
     */
    private View									mContentView;

    /** Alert button click listener */
    private AlertDialogInterface.IAlertButtonClickListener	mAlertButtonClickListener;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String pTitle) {
        this.mTitle = pTitle;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String pMessage) {
        this.mMessage = pMessage;
    }

    public String getTextButtonMiddle() {
        return mTextButtonMiddle;
    }

    public void setTextButtonMiddle(String pTextButtonMiddle) {
        this.mTextButtonMiddle = pTextButtonMiddle;
    }

    public String getTextButtonLeft() {
        return mTextButtonLeft;
    }

    public void setTextButtonLeft(String pTextButtonLeft) {
        this.mTextButtonLeft = pTextButtonLeft;
    }

    public String getTextButtonRight() {
        return mTextButtonRight;
    }

    public void setTextButtonRight(String pTextButtonRight) {
        this.mTextButtonRight = pTextButtonRight;
    }

    protected abstract void onCreateAlertDialog(AlertDialog.Builder pBuilder, View pTitleView, View pContentView);

    protected View getCustomTitleView(LayoutInflater pInflater) {
        return null;
    }

    protected View getCustomContentView(LayoutInflater pInflater) {
        return null;
    }

    /**
     * Holds one listener, and a later call replaces it. The field is read at click time, so
     * registering after the dialog is built still takes effect.
     */
    public void registerAlertButtonClickListener(AlertDialogInterface.IAlertButtonClickListener pAlertButtonClickListener) {
        this.mAlertButtonClickListener = pAlertButtonClickListener;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return getAlertDialog();
    }

    /**
     * Final and always 0, because content comes from getCustomContentView rather than from a
     * layout id.
     */
    @Override
    protected final int getContentViewId() {
        return 0;
    }

    @Override
    protected void onCreateDialogView(Dialog pDialog, View pViewDialog) {
    }

    /**
     * Works only after getAlertDialog has run and getCustomContentView returned a non-null view;
     * otherwise mContentView is null.
     */
    @Override
    protected View findViewById(int pViewId) {
        return mContentView.findViewById(pViewId);
    }

    private AlertDialog getAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(super.getActivity());

        View titleView = getCustomTitleView(super.getLayoutInflater());
        mContentView = getCustomContentView(super.getLayoutInflater());

        builder.setCustomTitle(titleView);
        builder.setView(mContentView);

        // The subclass hook runs after the custom views are set and before the fields are applied.
        // Setters called inside it, as ConfirmDialog does for button texts, therefore decide what
        // the dialog shows.
        onCreateAlertDialog(builder, titleView, mContentView);

        builder.setTitle(mTitle);
        builder.setMessage(mMessage);

        // Left maps to the negative button, right to positive and middle to neutral;
        // DialogButtonOnClick reverses this mapping on click.
        builder.setNeutralButton(mTextButtonMiddle, new DialogButtonOnClick());
        builder.setPositiveButton(mTextButtonRight, new DialogButtonOnClick());
        builder.setNegativeButton(mTextButtonLeft, new DialogButtonOnClick());

        return builder.create();
    }

    private class DialogButtonOnClick implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mAlertButtonClickListener != null) {
                // Any other which value leaves button null, and the listener is then called with
                // null.
                AlertDialogInterface.AlertButtonType button = null;
                if (which == Dialog.BUTTON_NEGATIVE) {
                    button = AlertDialogInterface.AlertButtonType.LEFT;
                } else if (which == Dialog.BUTTON_POSITIVE) {
                    button = AlertDialogInterface.AlertButtonType.RIGHT;
                } else if (which == Dialog.BUTTON_NEUTRAL) {
                    button = AlertDialogInterface.AlertButtonType.MIDDLE;
                }
                mAlertButtonClickListener.onAlertButtonClick(button);
            }
        }

    }
}
