/*
 * Shows a loading fragment, then after a one-second delay decides where the app goes. If the terms
 * flag is stored as accepted and the stored version equals the installed version name, it opens
 * MainActivity and finishes; otherwise it deletes the log file and swaps in TeamOfUseFragment. The
 * delayed step runs on the main thread through a Handler, and onDestroy cancels it. Pause and
 * resume toggle a background flag, and a fragment swap that the delayed step reaches while paused
 * is deferred to onResume.
 */
package com.cyvoria.lightning;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.cyvoria.lightning.app.prefers.LightningPreferences;
import com.cyvoria.lightning.fragment.SplashLoadingFragment;
import com.cyvoria.lightning.fragment.TeamOfUseFragment;
import com.cyvoria.lightning.helper.LogTracker;

public class SplashActivity extends SherlockFragmentActivity {

    private static final String LOG_TAG = SplashActivity.class.getSimpleName();
    /**
     * Delay in milliseconds before the routing check runs, so 1000 gives one second of splash.
     */
    private static final int SPLASH_TIME = 1000;
    private Handler mHandler = new Handler();
    private Runnable mRunnable;
    private SplashLoadingFragment mSplashLoadingFragment;
    /**
     * Set by onPause and cleared by onResume; the delayed step reads it to decide whether a
     * fragment swap can be committed now.
     */
    private boolean inBackGround = false;
    /**
     * Records a terms-of-use swap skipped while paused, so onResume performs it once and then
     * clears it.
     */
    private boolean isPenDingGotoTeamOfUseFragment = false;

    public boolean isInBackGround() {
        return inBackGround;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        //check and load team of use
        setContentView(R.layout.splash);
        mSplashLoadingFragment = new SplashLoadingFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content, mSplashLoadingFragment).commit();
        mRunnable = new Runnable() {
            @Override
            public void run() {

                // Without the accepted flag the stored version is not consulted at all.
                boolean isTeamOfUseAccepted = LightningPreferences.getTeamOfUseValue("KEY_TEAM_OF_USE", false);
                if (isTeamOfUseAccepted) {
                    // load Version
                    String version  = LightningPreferences.getVersion();

                    // check whether the stored version is the same as this version
                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        // A null stored version counts as a version change: the log is deleted and
                        // the terms are shown again.
                        if(version != null  ) {
                            if(version.equals(pInfo.versionName)){
                                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                finish();
                            }
                            else{
                                // delete file log
                                LogTracker.deleteLogFile();
                                // show team of use
                                if(! isInBackGround()) {
                                    gotoTeamOfUseFragment();
                                }
                                else
                                {
                                    isPenDingGotoTeamOfUseFragment = true;
                                }

                            }
                        }
                        else{
                            // delete file log
                            LogTracker.deleteLogFile();
                            if(! isInBackGround()) {
                                gotoTeamOfUseFragment();
                            }
                            else
                            {
                                isPenDingGotoTeamOfUseFragment = true;
                            }
                        }

                    } catch (Exception e) {
                        // If the package lookup throws, nothing is routed and the splash stays on
                        // the loading fragment.
                        e.printStackTrace();
                    }

                } else {
                    // delete file log
                    LogTracker.deleteLogFile();
                    if(! isInBackGround()) {
                        gotoTeamOfUseFragment();
                    }
                    else
                    {
                        isPenDingGotoTeamOfUseFragment = true;
                    }
                }


                // Runs on every path, including after the MainActivity launch and after a caught
                // exception.
                LogTracker.startUsingApp();
            }
        };
        mHandler.postDelayed(mRunnable, SPLASH_TIME);
    }



    public ProgressBar progressBar;

    public void setShowHideLoading(boolean isShow) {
        // Looks up the bar on each call, so it only works once onCreate has set the splash layout.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void gotoTeamOfUseFragment() {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.content, new TeamOfUseFragment()).commit();
    }

    @Override
    protected void onResume() {
        inBackGround = false;
        super.onResume();
        if(isPenDingGotoTeamOfUseFragment)
        {
            gotoTeamOfUseFragment();
            isPenDingGotoTeamOfUseFragment = false;
        }
    }

    @Override
    protected void onPause() {
        inBackGround = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending step so it cannot route or commit fragments after the activity is
        // destroyed, for example when the user leaves within the first second.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }


}
