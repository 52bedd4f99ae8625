/*
 * Shows the lightning legend, a local HTML page from the assets folder, in a WebView, and hands
 * menu selections over to the chosen fragment.
 */
package com.cyvoria.lightning.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyvoria.lightning.R;
import com.cyvoria.lightning.fragment.abs.BaseFragment;

public class LegendFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_lightning_legend, container, false);
        WebView legend =(WebView)rootView.findViewById(R.id.webLegend);
        // JavaScript is off by default in a WebView, so it is turned on before the page loads.
        legend.getSettings().setJavaScriptEnabled(true);
        legend.loadUrl("file:///android_asset/Lightning_Legend/index.html");
        return rootView;
    }

    @Override
    public void onMenuSelected(Class<? extends BaseFragment> pFragment) {
        super.onMenuSelected(pFragment);
        replaceFragment(pFragment);
    }
}
