/*
 * Drives HomePage under Robolectric for a retailer and an upper-level member. Each test signs in
 * through open and builds the screen with setup, then taps grid tiles, the footer, menu items or
 * back, or feeds in a location. Replies come on background threads, so results are awaited with
 * awaitUntil on a started activity, the latest dialog or a local table's row count. Setting the
 * SMS password to "0000" after sign-in makes the server refuse, which the refusal tests use to
 * check that the message is shown and nothing is opened.
 */
package com.privedor;

import static com.privedor.AppTestSupport.awaitUntil;
import static com.privedor.AppTestSupport.rows;
import static com.privedor.AppTestSupport.signInAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.norvalia.HelperLib.LoadingHelper;
import com.norvalia.model.ResponseHandler;
import com.nornenix.NPHomePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    private static final String RETAILER = "9876543210";
    private static final String DISTRIBUTOR = "9876500000";
    /**
     * The exact refusal text, compared with the message of the latest AlertDialog.
     */
    private static final String REFUSAL = "Invalid mobile number or SMS password";

    private static HomePage open(String mobile) throws Exception {
        // Signs in before setup, so that the screen's first loads run for this member.
        signInAs(mobile);
        return Robolectric.buildActivity(HomePage.class).setup().get();
    }

    private static void tapTile(HomePage home, int position) {
        ((GridView) home.findViewById(R.id.gridView1)).getChildAt(position).performClick();
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }


    @Test
    public void tileTapGetsAnAccessKeyAndOpensTheServicesModule() throws Exception {
        HomePage home = open(RETAILER);
        tapTile(home, 1);
        // The tile's key request is answered on a background thread, so the started activity is
        // awaited rather than checked at once.
        awaitUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(33, started.requestCode);
        Intent intent = started.intent;
        assertEquals(NPHomePage.class.getName(), intent.getComponent().getClassName());
        // The session key must be 32 lower-case hex digits and the access key 32 upper-case ones.
        assertTrue(intent.getStringExtra("sesionkey").matches("[0-9a-f]{32}"));
        assertTrue(intent.getStringExtra("accesskey").matches("[0-9A-F]{32}"));
        assertEquals("Privedor", intent.getStringExtra("app_name"));
        // These come from the last known location that signInAs sets: 19.0760 prints as "19.076"
        // and accuracy 12f as "12.0".
        assertEquals("19.076", intent.getStringExtra("Latitude"));
        assertEquals("72.8777", intent.getStringExtra("Longitude"));
        assertEquals("12.0", intent.getStringExtra("Accuracy"));
        assertEquals("https://api.novitypay.com/NPWAPI/", intent.getStringExtra("URL"));
        assertEquals("#17375E", intent.getStringExtra("Colour"));
    }

    @Test
    public void wrongSmsPasswordShowsTheRefusalInsteadOfOpening() throws Exception {
        HomePage home = open(RETAILER);
        // Changed after sign-in, so the tile's request is refused and HomePage starts nothing.
        ResponseHandler.setSmsPassword("0000");
        tapTile(home, 0);
        awaitUntil(() -> REFUSAL.equals(latestMessage()));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void footerTapOpensTheNewsTicker() throws Exception {
        HomePage home = open(RETAILER);
        home.findViewById(R.id.home_foter).performClick();
        awaitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsTickerActivity.class.getName(), intent.getComponent().getClassName());
        // Opening the ticker also finishes HomePage.
        assertTrue(home.isFinishing());
        // Builds the ticker from the very intent HomePage sent, so the news it shows comes through
        // that intent or the ticker's own load.
        NewsTickerActivity ticker = Robolectric.buildActivity(NewsTickerActivity.class, intent).setup().get();
        String news = ((TextView) ticker.findViewById(R.id.news_text)).getText().toString();
        assertTrue(news.contains("Electricity bill payments now settle instantly"));
        assertTrue(news.contains("AEPS cash withdrawal limit raised to Rs 10000"));
    }

    @Test
    public void refusedNewsShowsTheServersMessage() throws Exception {
        HomePage home = open(RETAILER);
        ResponseHandler.setSmsPassword("0000");
        home.findViewById(R.id.home_foter).performClick();
        awaitUntil(() -> REFUSAL.equals(latestMessage()));
        // A refused news call leaves HomePage open.
        assertFalse(home.isFinishing());
    }

    @Test
    public void firstLoadStoresTheServiceListForARetailer() throws Exception {
        HomePage home = open(RETAILER);
        // A retailer's first load fills the service table with four rows and leaves the member
        // table empty.
        awaitUntil(() -> rows(home, LoadingHelper.serviceTable) == 4);
        assertEquals(0, rows(home, LoadingHelper.MEMBER_TABLE));
    }

    @Test
    public void firstLoadStoresTheMemberListForAnUpperLevelMember() throws Exception {
        HomePage home = open(DISTRIBUTOR);
        // An upper-level member's first load stores two members, with the first row's NAME column
        // holding the firm name.
        awaitUntil(() -> rows(home, LoadingHelper.MEMBER_TABLE) == 2);
        Cursor cursor = new LoadingHelper(home).getData(LoadingHelper.MEMBER_TABLE);
        cursor.moveToFirst();
        assertEquals("Asha Traders", cursor.getString(cursor.getColumnIndexOrThrow("NAME")));
        cursor.close();
    }

    @Test
    public void rechargeStatusShowsTheRecentRecharges() throws Exception {
        HomePage home = open(RETAILER);
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_recharge_status));
        // clickMenuItem returns true only when the item exists and was handled. The list arrives
        // later, as an appcompat AlertDialog.
        awaitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(text.contains("TX1001  Airtel  Rs 199.00  Success"));
        assertTrue(text.contains("TX1002  Tata Play  Rs 350.00  Pending"));
    }

    @Test
    public void upperLevelMemberWithoutRechargesOnlyHasSignOut() throws Exception {
        HomePage home = open(DISTRIBUTOR);
        MenuBuilder menu = new MenuBuilder(home);
        // Fills a fresh MenuBuilder directly to inspect which items this member gets.
        home.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.action_recharge_status));
        assertNotNull(menu.findItem(R.id.action_signout));
    }

    @Test
    public void signOutForgetsTheMemberAndCloses() throws Exception {
        HomePage home = open(RETAILER);
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_signout));
        assertTrue(home.isFinishing());
        assertEquals("", ResponseHandler.getMobileNo());
        // Sign-out clears the mobile number and resets firstServiceLoad, so the next sign-in loads
        // again.
        assertTrue(BaseActivity.firstServiceLoad);
    }

    @Test
    public void backAsksBeforeSigningOut() throws Exception {
        HomePage home = open(RETAILER);
        // Back only shows a confirmation dialog; the screen stays open until the positive button
        // is pressed.
        home.onBackPressed();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(home.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the handling the button click posts, after which HomePage finishes and the SMS
        // password is cleared.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        assertEquals("", ResponseHandler.getSmsPassword());
    }

    @Test
    public void aLocationUpdateStoresTheWholePositionAndTheUpdatesEndWithTheScreen() throws Exception {
        signInAs(RETAILER);
        ActivityController<HomePage> screen = Robolectric.buildActivity(HomePage.class).setup();
        HomePage home = screen.get();
        Location moved = new Location("gps");
        moved.setLatitude(12.5);
        moved.setLongitude(77.25);
        moved.setAccuracy(5f);
        // Called directly, and the values are stored as strings: 12.5 stays "12.5" and 5f becomes
        // "5.0".
        home.onLocationChanged(moved);
        assertEquals("12.5", ResponseHandler.getLatitude());
        assertEquals("77.25", ResponseHandler.getLongitude());
        assertEquals("5.0", ResponseHandler.getAccuracy());

        LocationManager locations = home.getSystemService(LocationManager.class);
        assertTrue(shadowOf(locations).getRequestLocationUpdateListeners().contains(home));
        // Destroying the screen must unregister HomePage as a location listener.
        screen.destroy();
        assertFalse(shadowOf(locations).getRequestLocationUpdateListeners().contains(home));
    }
}
