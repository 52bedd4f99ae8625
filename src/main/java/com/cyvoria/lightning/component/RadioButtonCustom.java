/*
 * A radio button that carries a separate selected flag alongside its normal checked state.
 */
package com.cyvoria.lightning.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class RadioButtonCustom extends RadioButton {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = RadioButtonCustom.class
            .getSimpleName();

    /**
     * This flag is independent of isChecked: it changes only through setSelectedButton and is
     * never updated by checking or clicking the button.
     */
    private boolean isButtonSelected = false;

    public RadioButtonCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButtonCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RadioButtonCustom(Context context) {
        super(context);
    }

    public boolean isSelectedButton() {
        return isButtonSelected;
    }

    public void setSelectedButton(boolean isButtonSelected) {
        this.isButtonSelected = isButtonSelected;
    }

    @Override
    public void setChecked(boolean checked) {
        // Delegates directly to RadioButton and does not touch isButtonSelected.
        super.setChecked(checked);
    }
}
