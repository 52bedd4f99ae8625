/*
 * Pages through help screens in a ViewPager, one WebView per relative URL. Each page loads
 * ROOT_PATH joined to its list entry, with JavaScript enabled. addData swaps the whole list and
 * refreshes the pager. The inflated page view is also the key returned to the pager, so
 * isViewFromObject is a plain identity check.
 */
package com.cyvoria.lightning.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyvoria.lightning.R;
import com.cyvoria.lightning.helper.CommonUtility;

import java.util.ArrayList;

public class WebViewPageAdapter extends PagerAdapter {

	private ArrayList<String> DataUrl;
	private Context ctx;
	private String ROOT_PATH;

	/**
	 * Add data
	 * 
	 * @param pData
	 */
	public void addData(ArrayList<String> pData) {
		// The list is replaced, not merged, and notifyDataSetChanged makes the pager re-read
		// getCount.
		DataUrl = pData;
		notifyDataSetChanged();
	}

	public WebViewPageAdapter(ArrayList<String> pDataUrl, Context pContext, String pRoot) {

		DataUrl = pDataUrl;
		ctx = pContext;
		ROOT_PATH = pRoot;
	}

	@Override
	public int getCount() {
		// DataUrl must not be null, or this throws.
		return DataUrl.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = CommonUtility.getLayoutInflater(ctx).inflate(R.layout.webview_help, null);
		WebView web = (WebView) view.findViewById(R.id.web_help);
		web.getSettings().setJavaScriptEnabled(true);
		// Plain concatenation with no separator: root "a/" and entry "b.html" load "a/b.html".
		web.loadUrl(ROOT_PATH + DataUrl.get(position));
		((ViewPager) container).addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The pager later passes this view back to isViewFromObject and destroyItem as the page's
		// key.
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((WebView) object);
	}
}
