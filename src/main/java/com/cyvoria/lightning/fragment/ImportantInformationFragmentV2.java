/*
 * Reuses the help page layout to show the important-information asset page under its own title.
 */
package com.cyvoria.lightning.fragment;

import com.cyvoria.lightning.R;

public class ImportantInformationFragmentV2 extends HelpFragmentV2 {
    @Override
    protected String getAssetsFilePath() {
        return  "file:///android_asset/importantinfor/important_1.html";
    }

    @Override
    protected String getTitle() {
        return  getString(R.string.str_IMPORTANT);
    }
}
