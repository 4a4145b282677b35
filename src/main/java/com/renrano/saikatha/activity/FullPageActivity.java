/*
 * Opens one row, chosen by the "shayri_id" extra. The title comes from the database row, but the
 * body text comes from the "shayri" extra. The button flips the favourite flag in memory, writes
 * "Y" or "N" back through DatabaseHelper and relabels itself. The static active flag is true only
 * between onResume and onPause.
 */
package com.renrano.saikatha.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrano.saikatha.R;
import com.renrano.saikatha.db.DatabaseHelper;
import com.renrano.saikatha.utils.ShayriColumns;

import java.util.HashMap;

/** The reader: one story, with a button that marks or unmarks it as favourite. */
public class FullPageActivity extends AppCompatActivity implements View.OnClickListener {
    public static boolean active = false;

    private DatabaseHelper dbHelper;
    private String shayriId;
    private boolean favourite;
    private Button favouriteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_page);
        dbHelper = new DatabaseHelper(this);
        shayriId = getIntent().getStringExtra("shayri_id");
        // If the query returns no row, get(0) throws and the screen never opens, so callers must
        // pass an id that exists.
        HashMap<String, String> row = dbHelper.queryShayris("0", shayriId, "1").get(0);
        // Any value but "Y", including a missing column, counts as not favourite.
        favourite = "Y".equals(row.get(ShayriColumns.FAVOURITE));
        ((TextView) findViewById(R.id.txtTitle)).setText(row.get(ShayriColumns.TITLE));
        ((TextView) findViewById(R.id.txtShayri)).setText(getIntent().getStringExtra("shayri"));
        favouriteButton = (Button) findViewById(R.id.btnFavourite);
        favouriteButton.setOnClickListener(this);
        showFavouriteState();
    }

    private void showFavouriteState() {
        favouriteButton.setText(favourite ? R.string.remove_favourite : R.string.add_favourite);
    }

    @Override
    public void onClick(View v) {
        // The flag is flipped first so that the write and the label both use the new state; for
        // example, a tap on a favourite writes "N" and shows the add label.
        favourite = !favourite;
        dbHelper.updateFavourite(favourite ? "Y" : "N", shayriId);
        showFavouriteState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MainActivity is resumed again by now: it starts the break countdown that the list's
        // click cancelled.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("mainactivity"));
    }
}
