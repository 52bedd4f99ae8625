/*
 * Gives HelpFragmentV2 a bundled HTML asset URL for the terms page and a localized title.
 */
package com.cyvoria.lightning.fragment;

import com.cyvoria.lightning.R;

public class TermOfUseFragmentV2 extends HelpFragmentV2 {
    @Override
    protected String getAssetsFilePath() {
        return "file:///android_asset/termofuse/term_page_1.html";
    }

    @Override
    protected String getTitle() {
        return getString(R.string.str_TERM);
    }
}
