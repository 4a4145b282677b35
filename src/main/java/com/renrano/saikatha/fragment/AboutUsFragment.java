/*
 * Shows the app's version name and a banner ad, and requests an interstitial when its view is
 * created. While resumed, it sets the shared AppUtils.screenVisible flag and listens for local
 * "refresh" broadcasts. On each broadcast it reloads both ads if a network is available.
 */
package com.renrano.saikatha.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrano.saikatha.R;
import com.renrano.saikatha.utils.AppUtils;

public class AboutUsFragment  extends Fragment {
    private TextView versionText;
    private LinearLayout bannerLayout;

    private void bindViews(View view) {
        bannerLayout = (LinearLayout) view.findViewById(R.id.banner1);
        versionText = (TextView) view.findViewById(R.id.tvVersion);
        try {
            String versionName;
            // The version comes from the package's own PackageInfo; if the lookup throws
            // NameNotFoundException it is only logged, and the text keeps its layout value.
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            versionText.setText(getString(R.string.version) + " " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The interstitial is requested before the layout is inflated, using the application
        // context.
        AppUtils.loadInterstitial(0, getActivity().getApplicationContext());
        View view = inflater.inflate(R.layout.activity_about_us_fragment, container, false);
        bindViews(view);

        // Must run after bindViews, which is where bannerLayout is set.
        AppUtils.loadBanner(0, bannerLayout, getActivity().getApplicationContext());
        return view;
    }

    @Override
    public void onResume() {
        AppUtils.screenVisible = true;
        // Registered on every resume and unregistered in onPause(), so the two calls must stay
        // paired.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver,
                new IntentFilter("refresh"));
        super.onResume();
    }

    @Override
    public void onPause() {
        // Cleared on pause so AppUtils sees the screen as hidden until the next onResume.
        AppUtils.screenVisible = false;
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
        super.onPause();
    }

    /**
     * Any exception raised while reloading ads, for example from getActivity() after detach, is
     * caught and only logged.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (AppUtils.isNetworkAvailable(getContext()) && bannerLayout != null) {
                    AppUtils.loadBanner(0, bannerLayout, getActivity().getApplicationContext());
                    AppUtils.loadInterstitial(0, getActivity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
