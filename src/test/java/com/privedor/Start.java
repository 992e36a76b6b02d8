package com.privedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: opens the launcher screen, HomePage, signed in as a seeded member, against the
 * stand-in server; prints the texts on the screen and saves a screenshot. The README's start
 * command runs this alone (-Dmember=<mobile> picks another seeded member).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void homePageShowsMemberBalanceTilesAndNews() throws Exception {
        // The same property and default are read again for the title check, so the two must change
        // together.
        AppTestSupport.signInAs(System.getProperty("member", "9876543210"));
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        TextView footer = home.findViewById(R.id.home_foter);
        // Waits for the footer text so that the screenshot and the checks below see the loaded
        // page.
        AppTestSupport.awaitUntil(() -> footer.getText().length() > 0);

        AppTestSupport.showScreen(home, "HomePage");

        ActionBar bar = home.getSupportActionBar();
        assertEquals(AppTestSupport.seededMember(System.getProperty("member", "9876543210")).getString("MEMBERNAME"), bar.getTitle().toString());
        assertTrue(bar.getSubtitle().toString().startsWith("Bal: "));
        assertEquals(4, ((GridView) home.findViewById(R.id.gridView1)).getAdapter().getCount());
        assertTrue(footer.getText().toString().contains("Electricity bill payments now settle instantly"));
    }
}
