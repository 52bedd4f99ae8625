/*
 * Pads a TextView's text with spaces to beyond its measured width, then ends it with a dot.
 */
package com.cyvoria.lightning.helper;

import android.widget.TextView;

public class TextUtil {

	public static void appendSpace(TextView tv) {
		final float viewWidth =tv.getMeasuredWidth(); 
		final float textWidth = tv.getPaint().measureText(tv.getText().toString());
		final float widthAWord = tv.getPaint().measureText(" ");
		final float freeWidth = viewWidth-textWidth;
		if(freeWidth>0) {
			// For example, with width 200, text 150 and space 5, this adds 50/5+3 = 13 spaces.
			// Before layout the measured width is 0, so nothing is added.
			final int appendWord = (int)(freeWidth/widthAWord) + 3;
			String s = tv.getText().toString();
			for(int i=0;i<appendWord;i++) {
				s = s +" ";
			}
			s = s+ ".";
			tv.setText(s);
		}
	}

}
