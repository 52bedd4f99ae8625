/*
 * A toggle button that keeps its own selected flag, swaps between two background resources, and on
 * click can clear a group of sibling buttons before reporting its new state to a listener.
 */
package com.cyvoria.lightning.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class NewsButton extends Button implements View.OnClickListener {

    private static final String LOG_TAG = NewsButton.class.getSimpleName();
    private boolean isSelected = false;
    /**
     * A value of -1 means no resource was supplied, so the background is left unchanged for that
     * state.
     */
    private int mActive = -1, mNonActive = -1;
    private INewsButtonOnclick mNewsButtonOnclick = null;
    private NewsButton[] mOthers;

    public NewsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnClickListener(this);
    }

    public void registerNewsButtonOnClickListener(INewsButtonOnclick pNewsButtonOnclick, NewsButton[] pOthers) {
        this.mNewsButtonOnclick = pNewsButtonOnclick;
        this.mOthers = pOthers;
    }

    @Override
    public boolean isSelected() {
        return this.isSelected;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        if (this.isSelected) {
            if (mActive != -1) {
                this.setBackgroundResource(mActive);
            }
        } else {
            if (mNonActive != -1) {
                this.setBackgroundResource(mNonActive);
            }
        }
    }

    /**
     * Both resources are set and the default state is applied at once, so the matching background
     * shows immediately.
     */
    public void setBackgroundSelector(int pActive, int pNonActive, boolean pIsActiveDefault) {
        mActive = pActive;
        mNonActive = pNonActive;
        setSelected(pIsActiveDefault);
    }

    @Override
    public void onClick(View v) {
        setSelected(!isSelected);
        // Siblings are cleared only when a listener is registered; the listener then receives this
        // button's flag as read after that clearing.
        if (mNewsButtonOnclick != null) {
            if (mOthers != null)
                for (int i = 0; i < mOthers.length; i++)
                    mOthers[i].setSelected(false);

            mNewsButtonOnclick.onNewsButtonClick(v, isSelected);
        }
    }

    public interface INewsButtonOnclick {
        void onNewsButtonClick(View v, boolean isSelected);
    }
}
