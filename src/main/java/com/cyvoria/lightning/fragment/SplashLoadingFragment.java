/*
 * Shows the splash loading layout and nothing else; with no parent passed, layout parameters from
 * a container are not applied.
 */
package com.cyvoria.lightning.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvoria.lightning.R;

public class SplashLoadingFragment extends Fragment {
    private static final String LOG_TAG = SplashLoadingFragment.class.getSimpleName();
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.splash_loading_screen, null);
    }

}
