/*
 * Shows a titled page whose body is a local HTML file loaded into a WebView. onCreateView sets the
 * title from getTitle and loads getAssetsFilePath, so subclasses reuse the layout by overriding
 * those two methods. Picking a menu entry replaces this fragment with the chosen one.
 */
package com.cyvoria.lightning.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvoria.lightning.R;
import com.cyvoria.lightning.fragment.abs.BaseFragment;

public class HelpFragmentV2 extends BaseFragment {

    private WebView wViewHelp;
    private TextView tv_help_title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_help_v2, container, false);
        wViewHelp = (WebView) rootView.findViewById(R.id.wViewHelp);
        tv_help_title = (TextView) rootView.findViewById(R.id.tv_help_title);
        tv_help_title.setText(getTitle());
        wViewHelp.loadUrl(getAssetsFilePath());
        return rootView;
    }

    @Override
    public void onMenuSelected(Class<? extends BaseFragment> pFragment) {
        super.onMenuSelected(pFragment);
        replaceFragment(pFragment);
    }

    protected String getAssetsFilePath(){
        return  "file:///android_asset/help/newpage.html";
    }

    protected String getTitle(){
        return  getString(R.string.str_HELP);
    }

}
