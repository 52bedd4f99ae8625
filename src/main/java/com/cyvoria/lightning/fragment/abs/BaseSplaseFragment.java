/*
 * Base for splash pages. It inflates one fixed layout and fills its header, HTML content and
 * bottom button from four abstract methods that subclasses implement.
 */
package com.cyvoria.lightning.fragment.abs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyvoria.lightning.R;

public abstract class BaseSplaseFragment extends Fragment {

	private static final String LOG_TAG = BaseSplaseFragment.class
			.getSimpleName();

	protected View content_info;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent, so the layout parameters on the XML root are not applied
		// here.
		View v = inflater.inflate(R.layout.splash_content, null);
		TextView headerText = (TextView) v.findViewById(R.id.txtHeaderText);
		headerText.setText(getHeaderText());
		TextView contentText = (TextView) v.findViewById(R.id.txtContentText);
		// The content is parsed as HTML, and LinkMovementMethod makes its links clickable.
		contentText.setText(Html.fromHtml(getContentText()));
		contentText.setMovementMethod(LinkMovementMethod.getInstance());
		Button btnBottom = (Button) v.findViewById(R.id.btnBottom);
		btnBottom.setText(getButtonText());
		btnBottom.setOnClickListener(getButtonClickListener());
		// Kept so subclasses can show, hide or fill this area after onCreateView.
		content_info = v.findViewById(R.id.content_info);
		return v;

	}

	public abstract View.OnClickListener getButtonClickListener();

	public abstract String getButtonText();

	public abstract String getContentText();

	public abstract String getHeaderText();
	
	
}
