/*
 * Binds each row map's TITLE value into txtTitle of the shayri_row layout. The other keys stay in
 * the map but are not displayed, so item clicks can still read them.
 */
package com.renrano.saikatha.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.renrano.saikatha.R;
import com.renrano.saikatha.utils.ShayriColumns;

import java.util.ArrayList;
import java.util.HashMap;

/** Shows the title of each row map, one a list row. */
public class ShayriAdapter extends SimpleAdapter {
    public ShayriAdapter(Context context, ArrayList<HashMap<String, String>> shayriList) {
        super(context, shayriList, R.layout.shayri_row, new String[]{ShayriColumns.TITLE},
                new int[]{R.id.txtTitle});
    }
}
