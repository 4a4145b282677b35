/*
 * Works on the shipped database, so its titles and ids are the shipped rows. Favourites are set
 * either through DatabaseHelper or through the reader's button. The reader test reuses the Intent
 * that the list click produced to open FullPageActivity repeatedly. The language test switches
 * between Hindi and English and checks the saved code, the translated toolbar title and the
 * highlighted button.
 */
package com.renrano.saikatha;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renrano.saikatha.activity.FullPageActivity;
import com.renrano.saikatha.activity.MainActivity;
import com.renrano.saikatha.db.DatabaseHelper;
import com.renrano.saikatha.utils.LanguagePrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

import static com.renrano.saikatha.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home and favourites lists over the shipped database, the reader, the language switch. */
@RunWith(RobolectricTestRunner.class)
public class ShayriListTest {
    @Before
    public void setUp() {
        newInstall();
    }

    @Test
    public void newInstallListsEveryShippedRowInOrder() {
        assertEquals(Arrays.asList("The Lamp by the Well", "Bread for Two", "The Patient Gardener",
                "A Word Kept", "The Quiet Guest"), listedTitles(start()));
    }

    @Test
    public void favouritesListOnlyTheMarkedRows() {
        MainActivity activity = start();
        DatabaseHelper db = new DatabaseHelper(activity);
        // Marked as 4 and then 2, but listed as Bread for Two before A Word Kept, so the
        // favourites keep the home order, not the marking order.
        db.updateFavourite("Y", "4");
        db.updateFavourite("Y", "2");
        openFromDrawer(activity, R.id.nav_Favourite);
        assertEquals(Arrays.asList("Bread for Two", "A Word Kept"), listedTitles(activity));
    }

    @Test
    public void noFavouritesShowsTheNoDataText() {
        MainActivity activity = start();
        openFromDrawer(activity, R.id.nav_Favourite);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNodata).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.listview).getVisibility());
    }

    @Test
    public void readerMarksAndUnmarksTheTappedStory() {
        MainActivity activity = start();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Clicking position 1, the second row, must start FullPageActivity; that recorded Intent
        // is reused below as the reader's launch Intent.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullPageActivity.class.getName(), opened.getComponent().getClassName());

        toggleFavourite(opened, "Remove from favourites");
        // toggleFavourite set breakTimer to null before opening the reader, so a value here can
        // only come from the broadcast sent by the reader's onDestroy.
        assertNotNull("the reader's close starts the break countdown", MainActivity.breakTimer);
        openFromDrawer(activity, R.id.nav_Favourite);
        assertEquals(Collections.singletonList("Bread for Two"), listedTitles(activity));

        // The same Intent reopens the now-favourite row, so the button starts as the remove label
        // and a tap turns it back to the add label.
        toggleFavourite(opened, "Add to favourites");
        openFromDrawer(activity, R.id.nav_Favourite);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNodata).getVisibility());
    }

    /** Opens the reader, checks it shows the second story, taps its button and closes it. */
    private static void toggleFavourite(Intent opened, String buttonAfter) {
        // Cleared so the caller can tell whether closing the reader started a new countdown.
        MainActivity.breakTimer = null;
        ActivityController<FullPageActivity> reader = Robolectric.buildActivity(FullPageActivity.class, opened).setup();
        assertEquals("Bread for Two", ((TextView) reader.get().findViewById(R.id.txtTitle)).getText().toString());
        // Only the start of the body is compared; it comes from the Intent's "shayri" extra, not
        // from the database row.
        assertTrue(((TextView) reader.get().findViewById(R.id.txtShayri)).getText().toString().startsWith("A poor weaver"));
        Button button = (Button) reader.get().findViewById(R.id.btnFavourite);
        button.performClick();
        assertEquals(buttonAfter, button.getText().toString());
        // Driving pause, stop and destroy runs onDestroy, which sends "mainactivity"; idle lets
        // MainActivity's receiver run.
        reader.pause().stop().destroy();
        idle();
    }

    @Test
    public void languageChoiceIsSavedAppliedAndHighlightedAgain() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.btnHindi).performClick();
        assertHighlighted(activity, R.id.btnHindi, R.id.btnEnglish);
        assertEquals("hi", LanguagePrefs.load());

        openFromDrawer(activity, R.id.nav_Favourite);
        // The toolbar shows the Hindi title only if applyLocale changed the resources before this
        // page opened.
        assertEquals("पसंदीदा", MainActivity.toolbar.getTitle().toString());
        openFromDrawer(activity, R.id.nav_Home);
        // Home must still highlight Hindi, so the highlight follows the saved choice and not just
        // the last click.
        assertHighlighted(activity, R.id.btnHindi, R.id.btnEnglish);

        activity.findViewById(R.id.btnEnglish).performClick();
        assertHighlighted(activity, R.id.btnEnglish, R.id.btnHindi);
        assertEquals("en", LanguagePrefs.load());
        openFromDrawer(activity, R.id.nav_Favourite);
        assertEquals("Favourite", MainActivity.toolbar.getTitle().toString());
    }

    private static void assertHighlighted(MainActivity activity, int chosenId, int otherId) {
        Button chosen = (Button) activity.findViewById(chosenId);
        Button other = (Button) activity.findViewById(otherId);
        assertTrue(chosen.getBackground() instanceof GradientDrawable);
        assertEquals(Color.BLACK, chosen.getCurrentTextColor());
        assertFalse(other.getBackground() instanceof GradientDrawable);
        assertEquals(Color.WHITE, other.getCurrentTextColor());
    }
}
