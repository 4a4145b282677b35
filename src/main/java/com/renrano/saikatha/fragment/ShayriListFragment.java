/*
 * Lists shayris from DatabaseHelper, showing every row or only favourites according to the filter
 * passed to the constructor. Tapping a row opens FullPageActivity for that item. The English and
 * Hindi buttons apply and store the locale, then rebuild the list. The back key exits only when
 * pressed twice within two seconds. The public static shayriList is replaced by each loadShayris
 * call, and the item click listener reads from it by position.
 */
package com.renrano.saikatha.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrano.saikatha.MainApplication;
import com.renrano.saikatha.R;
import com.renrano.saikatha.activity.FullPageActivity;
import com.renrano.saikatha.activity.MainActivity;
import com.renrano.saikatha.adapter.ShayriAdapter;
import com.renrano.saikatha.db.DatabaseHelper;
import com.renrano.saikatha.utils.AppUtils;
import com.renrano.saikatha.utils.LanguagePrefs;
import com.renrano.saikatha.utils.ShayriColumns;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressLint("ValidFragment")
public class ShayriListFragment extends Fragment implements View.OnClickListener {

    private Button hindiButton, englishButton;
    /**
     * Static and public, so it outlives this instance; every loadShayris call replaces it, which
     * keeps click positions in step with the adapter.
     */
    public static ArrayList<HashMap<String, String>> shayriList;
    private ListView listView;
    private DatabaseHelper dbHelper;

    private TextView noDataText;
    private LinearLayout addViewLayout;
    /**
     * Stays true for 2000 ms after the first back press; a second press in that window finishes
     * the activity.
     */
    private boolean exitPending = false;
    /**
     * "0" lists every row and any other value takes the favourites path; it is also sent to
     * FullPageActivity under "isFaourite".
     */
    private String favouriteFilter;

    public ShayriListFragment(String filter) {
        this.favouriteFilter = filter;
    }

    /**
     * Expects shayriList, noDataText and listView to be set already, so it is called only at the
     * end of loadShayris.
     */
    private void updateEmptyView() {
        if (shayriList.size() == 0) {
            noDataText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            noDataText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void bindViews(View view) {
        englishButton = (Button) view.findViewById(R.id.btnEnglish);
        hindiButton = (Button) view.findViewById(R.id.btnHindi);

        englishButton.setOnClickListener(this);
        hindiButton.setOnClickListener(this);

        listView = (ListView) view.findViewById(R.id.listview);
        // Created here because loadShayris, called at the end of this method, needs it.
        dbHelper = new DatabaseHelper(getActivity());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Intent intent = new Intent(getActivity().getApplicationContext(), FullPageActivity.class);
                intent.putExtra("position", position);
                // The position indexes the static shayriList, so it depends on the list not being
                // replaced between display and tap.
                intent.putExtra("shayri_id", shayriList.get(position).get(ShayriColumns.SHAYRI_ID));
                intent.putExtra("shayri", shayriList.get(position).get(ShayriColumns.SHAYRI));
                intent.putExtra("isFaourite", favouriteFilter);
                startActivity(intent);
                // The ads flag is cleared and the break timer cancelled after the new activity has
                // been started.
                AppUtils.adAllowed = false;
                if (MainActivity.breakTimer != null)
                    MainActivity.breakTimer.cancel();
            }
        });
        // The root view must be focusable and hold focus, or the key listener below never receives
        // the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of the back key is consumed; ACTION_DOWN and all other keys
                // return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    handleBackPress();
                    return true;
                }
                return false;
            }
        });

        // Bound before loadShayris runs, because updateEmptyView inside it changes this view's
        // visibility.
        noDataText = (TextView) view.findViewById(R.id.txtNodata);
        loadShayris(favouriteFilter);
    }

    private void saveLanguage(String lang) {
        AppUtils.applyLocale(lang);
        try {
            LanguagePrefs.save(lang);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void updateLanguageButtons(String lang) {
        // A language matching neither constant leaves both buttons unchanged.
        if (lang.equals(AppUtils.LANG_ENGLISH)) {
            MainApplication.getInstance().getString(R.string.English);
            englishButton.setBackground(getResources().getDrawable(R.drawable.btn_bottam_line));
            hindiButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            englishButton.setTextColor(getResources().getColor(android.R.color.black));
            hindiButton.setTextColor(getResources().getColor(android.R.color.white));
        } else if (lang.equals(AppUtils.LANG_HINDI)) {
            MainApplication.getInstance().getString(R.string.Hindi);
            hindiButton.setBackground(getResources().getDrawable(R.drawable.btn_bottam_line));
            englishButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            hindiButton.setTextColor(getResources().getColor(android.R.color.black));
            englishButton.setTextColor(getResources().getColor(android.R.color.white));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_shayri_list_fragment, container, false);
        bindViews(view);
        try {
            // If the stored language cannot be loaded, the error is only logged and the buttons
            // keep their layout look.
            updateLanguageButtons(LanguagePrefs.load());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Bound after bindViews; onResume and refreshReceiver load the banner into it.
        addViewLayout = (LinearLayout) view.findViewById(R.id.llytAddView);
        return view;
    }

    protected void handleBackPress() {
        if (exitPending) {
            getActivity().finish();
        } else {
            exitPending = true;
            Toast.makeText(getActivity(), "Press once again to exit!", Toast.LENGTH_SHORT).show();
            // The Handler posts to the looper of the thread creating it. With a first press at 0
            // s, a second at 1.5 s exits, but a second at 2.5 s only shows the toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    public void loadShayris(String filter) {
        //ArrayList for Listview
        shayriList = new ArrayList<HashMap<String, String>>();
        // With getId "0", queryShayris ignores the empty id and runs the query for every row.
        if (filter.equals("0")) {
            shayriList = dbHelper.queryShayris(filter, "", "0");
        } else {
            // filter is passed on as tableType, so the IN clause query runs only when filter is
            // "1".
            ArrayList<String> favousriteList = dbHelper.getFavouriteIds();
            // drop duplicate ids
            Set<String> set = new HashSet<String>();
            // Going through a HashSet removes repeats but loses order, for example ids 7, 3, 7
            // become 3 and 7 in any order; rows still come back in SQL order.
            set.addAll(favousriteList);
            favousriteList.clear();
            favousriteList.addAll(set);

            // comma-separated id list for the IN clause
            String favoriteIds = "";
            // Joins the ids, for example ["3", "7", "12"] gives "3,7,12"; an empty list leaves
            // favoriteIds as "".
            for (int i = 0; i < favousriteList.size(); i++) {
                Log.e("shayri "+i, ":-"+favousriteList.get(i));
                if(favoriteIds.isEmpty())
                    favoriteIds = favousriteList.get(i);
                else
                    favoriteIds = favoriteIds + "," +favousriteList.get(i);
            }
            shayriList = dbHelper.queryShayris(filter, favoriteIds, "0");
        }

        //Set the adapter to List View
        ShayriAdapter adapter = new ShayriAdapter(getActivity(), shayriList);
        listView.setAdapter(adapter);

        updateEmptyView();
    }


    @Override
    public void onClick(View v) {
        // Compared by reference against the two bound buttons.
        if (v == englishButton) {
            updateLanguageButtons(AppUtils.LANG_ENGLISH);
            // The locale is applied and stored before the list is rebuilt.
            saveLanguage(AppUtils.LANG_ENGLISH);
            loadShayris(favouriteFilter);
        } else if (v == hindiButton) {
            updateLanguageButtons(AppUtils.LANG_HINDI);
            saveLanguage(AppUtils.LANG_HINDI);
            loadShayris(favouriteFilter);
        }
    }

    @Override
    public void onResume() {
        AppUtils.screenVisible = true;
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver,
                new IntentFilter("refresh"));
        // Re-reads the database on every resume, so the list shows the current favourite flags.
        loadShayris(favouriteFilter);
        AppUtils.loadBanner(0,addViewLayout, getActivity().getApplicationContext());
        super.onResume();
    }


    @Override
    public void onPause() {
        AppUtils.screenVisible = false;
        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
        super.onPause();
    }


    /**
     * Same as in AboutUsFragment: ads reload only when a network is available and addViewLayout is
     * bound, and any exception is only logged.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (AppUtils.isNetworkAvailable(getContext()) && addViewLayout != null) {
                    AppUtils.loadBanner(0,addViewLayout, getActivity().getApplicationContext());
                    AppUtils.loadInterstitial(0,getActivity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
