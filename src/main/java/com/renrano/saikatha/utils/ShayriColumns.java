/*
 * FullPageActivity, ShayriAdapter and the tests read row values through these keys, so each one
 * must match its database column exactly.
 */
package com.renrano.saikatha.utils;

/** Column names of saikatha_tbl, also the keys of the row maps that DatabaseHelper returns. */
public final class ShayriColumns {
    public static final String SHAYRI_ID = "renrano_id";
    public static final String TITLE = "title";
    public static final String SHAYRI = "shayri";
    public static final String FAVOURITE = "favourite";
}
