/*
 * Robolectric tests for the home grid and the screens its tiles open. Each test builds NPHomePage
 * from an intent made by servicesIntent for one agent mobile and waits for the grid's adapter. It
 * then reads tiles through NpTestSupport.rows and labels, which bind each adapter position to a
 * fresh row view. Taps are checked through the next started activity or the latest toast, and
 * server replies through dialogMessage. Several tests write AppSession's static fields directly
 * before building a screen instead of passing an intent.
 */
package com.nornenix;

import static com.privedor.AppTestSupport.awaitUntil;
import static com.privedor.AppTestSupport.servicesIntent;
import static com.privedor.AppTestSupport.dialogMessage;
import static com.nornenix.NpTestSupport.labels;
import static com.nornenix.NpTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.nornenix.model.AppSession;
import com.privedor.AppTestSupport;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NPHomePageTest {
    /**
     * The rights of each mobile decide which tiles appear: ALL_RIGHTS yields the full fourteen
     * tiles and FEW_RIGHTS only four, as the tests below assert.
     */
    private static final String ALL_RIGHTS = "9876543210";   // TFAS 0
    private static final String FEW_RIGHTS = "9876543211";   // rights 101,121,901,911,912; TFAS 2
    private static final String AUTH_FIRST = "9876500000";   // TFAS 1

    /**
     * Also used by WalletCardUpiTest. setup() runs create, start and resume, but the adapter is
     * attached later, so the helper polls until it exists and callers can read rows at once.
     */
    static NPHomePage openGrid(Intent intent) throws Exception {
        NPHomePage page = Robolectric.buildActivity(NPHomePage.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.other_recycler_view);
        awaitUntil(() -> list.getAdapter() != null);
        return page;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTheTilesOfTheAgentsRightsAndTheNews() throws Exception {
        NPHomePage page = openGrid(servicesIntent(ALL_RIGHTS));
        TextView news = page.findViewById(R.id.tv_npnewslist);
        // The news text arrives separately from the grid, so it is awaited before the screenshot
        // and the assertions.
        awaitUntil(() -> news.getText().length() > 0);
        AppTestSupport.showScreen(page, "NPHomePage");

        List<RecyclerView.ViewHolder> rows = rows(page);
        // Order matters: other tests address tiles by position in this list, for example 2 Wallet
        // Transfer, 3 Credit Card Bill, 4 AEPS, 8 the UPI tile, 9 Reports and 13 Settings.
        assertEquals(Arrays.asList("Utility Services", "Other Utility", "Wallet Transfer", "Credit Card Bill", "AEPS",
                "Aadhaar Pay", "Mini ATM", "CMS", "Paytm UPI", "Reports", "KYC", "My Bank", "Fund Settlement", "Settings"), labels(rows));
        // Icons run parallel to the labels above; each is compared by the resource id it was
        // created from, not by pixels.
        int[] icons = {R.drawable.icnp_utilityservice, R.drawable.icnp_other, R.drawable.icnp_wallet, R.drawable.icnp_creditcard,
                R.drawable.icnp_aeps, R.drawable.np_adhar, R.drawable.icnp_atm, R.drawable.icnp_cms, R.drawable.icnp_paytmupi,
                R.drawable.icnp_report, R.drawable.icnp_kyc, R.drawable.icnp_bank, R.drawable.icnp_fund, R.drawable.npsettings};
        for (int i = 0; i < icons.length; i++) {
            android.widget.ImageView icon = rows.get(i).itemView.findViewById(R.id.item_image);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        assertEquals("Fastag recharge is now live..Settlement to bank accounts runs every hour..", news.getText().toString());
    }

    @Test
    public void anAgentWithFewerRightsSeesFewerTiles() throws Exception {
        NPHomePage page = openGrid(servicesIntent(FEW_RIGHTS));
        // Tiles the agent lacks rights for are dropped, and the rest keep their relative order, so
        // positions shift: Reports is at index 2 here, which
        // reportListShowsTheReportsOfTheAgentsRights relies on.
        assertEquals(Arrays.asList("Utility Services", "Wallet Transfer", "Reports", "Settings"), labels(rows(page)));
    }

    @Test
    public void eachTileOpensItsScreen() throws Exception {
        NPHomePage page = openGrid(servicesIntent(ALL_RIGHTS));
        List<RecyclerView.ViewHolder> rows = rows(page);
        // Entries run parallel to the fourteen labels. Null marks the two tiles that only toast
        // "Coming Soon". The first two tiles both open NPUtilityCategory and differ only by the
        // pagenm extra checked at i == 1.
        Class<?>[] screens = {NPUtilityCategory.class, NPUtilityCategory.class, NPWallet.class, NPIPCreditCardActivity.class,
                NPAeps.class, NPAdharpay.class, null, null, NP_PaytmUPIActivity.class, NPReportList.class, NPEditeProfile.class,
                NPSelfBank.class, NPAepsFundsettlemnt.class, NPSettingsList.class};
        for (int i = 0; i < screens.length; i++) {
            rows.get(i).itemView.performClick();
            if (screens[i] == null) {
                assertEquals("Coming Soon", ShadowToast.getTextOfLatestToast());
                continue;
            }
            // The start may be posted, so it is awaited. getNextStartedActivity then consumes it,
            // so the next iteration sees only its own start.
            awaitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
            Intent started = shadowOf(page).getNextStartedActivity();
            // The tile's label is the failure message, so a mismatch names the tile that opened
            // the wrong class.
            assertEquals(labels(rows).get(i), screens[i].getName(), started.getComponent().getClassName());
            if (i == 1) assertEquals("Other Utility", started.getStringExtra("pagenm"));
        }
        assertTrue(page.isFinishing());
    }

    @Test
    public void aepsTilesAskTheTwoFactorStatusFirst() throws Exception {
        // For this agent the AEPS tile first opens NPAepsFAAuthentication. Its extras carry the
        // method code, the screen to open afterwards (nextpagenm) and the agent's AANO and Mob
        // values.
        NPHomePage page = openGrid(servicesIntent(AUTH_FIRST));
        rows(page).get(4).itemView.performClick();
        awaitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(NPAepsFAAuthentication.class.getName(), started.getComponent().getClassName());
        assertEquals("10", started.getStringExtra("Method"));
        assertEquals("AEPS", started.getStringExtra("nextpagenm"));
        assertEquals("987654321012", started.getStringExtra("AANO"));
        assertEquals(AUTH_FIRST, started.getStringExtra("Mob"));
    }

    @Test
    public void settingsRefreshClearsTheCachedServiceLists() throws Exception {
        // The returned intent is discarded, because NPSettingsList is built without one; the
        // fields it needs are set on AppSession just below.
        servicesIntent(ALL_RIGHTS);
        AppSession.appName = "Privedor";
        AppSession.retryCount = 6;
        AppSession.colour = "#17375E";
        // Same database name and version as the screens use, so the inserted NPserType row is the
        // one the refresh must delete.
        OperatorDbHelper db = new OperatorDbHelper(org.robolectric.RuntimeEnvironment.getApplication(), "NPPrivedor", null, 6);
        db.getWritableDatabase().execSQL("INSERT INTO NPserType VALUES ('1', 'Electricity')");
        NPSettingsList settings = Robolectric.buildActivity(NPSettingsList.class).setup().get();
        List<RecyclerView.ViewHolder> rows = rows(settings);
        // Settings has a single row, and its label keeps a trailing space.
        assertEquals(Arrays.asList("Refresh "), labels(rows));

        rows.get(0).itemView.performClick();
        assertEquals("Refresh Successfully", ShadowToast.getTextOfLatestToast());
        Cursor cursor = db.selectAllRows("NPserType");
        // Zero rows after the tap proves the refresh emptied the cached service-type table, not
        // just showed the toast.
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    @Test
    public void reportListShowsTheReportsOfTheAgentsRights() throws Exception {
        NPHomePage page = openGrid(servicesIntent(FEW_RIGHTS));
        // Among the four FEW_RIGHTS tiles, Reports is index 2. Its intent is passed on to
        // NPReportList so that screen sees the same agent, whose rights leave two reports.
        rows(page).get(2).itemView.performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        NPReportList reports = Robolectric.buildActivity(NPReportList.class, intent).setup().get();
        assertEquals(Arrays.asList("Utility Report", "Wallet Report"), labels(rows(reports)));
    }

    @Test
    public void backClosesTheSessionAndReturnsTheResult() throws Exception {
        Intent intent = servicesIntent(ALL_RIGHTS);
        NPHomePage page = openGrid(intent);
        // Back asks for confirmation first. The positive button closes the session, then the page
        // finishes with RESULT_OK and a msg extra.
        page.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitUntil(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(shadowOf(page).getResultIntent().hasExtra("msg"));

        // the stand-in no longer takes that session
        Robolectric.buildActivity(NPHomePage.class, intent).setup();
        // Reusing the very same intent shows the session was really closed: a second open is
        // refused with the expired-session dialog.
        awaitUntil(() -> "Invalid or expired session. Please sign in again.".equals(dialogMessage()));
    }

    @Test
    public void aMissingExtraReturnsItsMessageInsteadOfOpening() throws Exception {
        // An empty Colour extra counts as missing. The page finishes at once and puts "Please
        // provide Colour" in the result's msg extra.
        NPHomePage page = Robolectric.buildActivity(NPHomePage.class, servicesIntent(ALL_RIGHTS).putExtra("Colour", "")).setup().get();
        assertTrue(page.isFinishing());
        assertEquals("Please provide Colour", shadowOf(page).getResultIntent().getStringExtra("msg"));
    }

    @Test
    public void backFromAServiceScreenWithAnOpenSessionWaitsForItsClose() throws Exception {
        // AEPS, Aadhaar Pay, Reports, KYC, Settings; then AEPS for an agent who authenticates first
        String[] agents = {ALL_RIGHTS, ALL_RIGHTS, ALL_RIGHTS, ALL_RIGHTS, ALL_RIGHTS, AUTH_FIRST};
        // Positions in the full grid. The last entry repeats 4 with AUTH_FIRST, so that run checks
        // back on NPAepsFAAuthentication rather than NPAeps.
        int[] tiles = {4, 5, 9, 10, 13, 4};
        for (int i = 0; i < tiles.length; i++) {
            NPHomePage page = openGrid(servicesIntent(agents[i]));
            Intent started = NpTestSupport.tap(page, rows(page).get(tiles[i]));
            // The class is resolved from the started intent, so one loop can build each different
            // screen with the extras its tile passed.
            Class<? extends Activity> screen = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            NpTestSupport.backClosesTheSessionFirst(Robolectric.buildActivity(screen, started).setup().get());
        }
    }

    @Test
    public void aServiceTypeOpensThatServiceDirectly() throws Exception {
        // A Sertype extra bypasses the grid. Here 901 with ATstatus true goes straight to
        // NPReportList, and the home page finishes.
        Intent intent = servicesIntent(ALL_RIGHTS).putExtra("Sertype", "901").putExtra("ATstatus", true);
        NPHomePage page = Robolectric.buildActivity(NPHomePage.class, intent).setup().get();
        awaitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(NPReportList.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());

        // Sertype 111 opens NPUtilityCategory. Its list lives under categorylistrv rather than the
        // grid's id, and its first type leads to NPOtherUtilityService.
        NPHomePage other = Robolectric.buildActivity(NPHomePage.class, servicesIntent(ALL_RIGHTS).putExtra("Sertype", "111")).setup().get();
        awaitUntil(() -> shadowOf(other).peekNextStartedActivity() != null);
        NPUtilityCategory category = NpTestSupport.open(NPUtilityCategory.class, shadowOf(other).getNextStartedActivity());
        List<RecyclerView.ViewHolder> types = rows(category, R.id.categorylistrv);
        assertEquals(Arrays.asList("Education Fees", "Housing Society"), labels(types));
        assertEquals(NPOtherUtilityService.class.getName(), NpTestSupport.tap(category, types.get(0)).getComponent().getClassName());
    }

    @Test
    public void theTestHomePageReachesTheStandInWhichRefusesItsPlaceholderSession() throws Exception {
        // The intent is again discarded. NPHomePage_test sets up its own session and server
        // address, and both are checked below: the session is refused and the address stays in
        // AppSession.serverUrl.
        servicesIntent(ALL_RIGHTS);
        Robolectric.buildActivity(NPHomePage_test.class).setup();
        awaitUntil(() -> "Invalid or expired session. Please sign in again.".equals(dialogMessage()));
        assertEquals("https://api.recharge.example/NPWAPI/", AppSession.serverUrl);
    }

    @Test
    public void anUnreachableServerShowsAnError() throws Exception {
        // The URL extra overrides the server address. A host that cannot be resolved makes the
        // first request fail with the connection error dialog.
        Intent intent = servicesIntent(ALL_RIGHTS).putExtra("URL", "https://unknown-host.example/NPWAPI/");
        Robolectric.buildActivity(NPHomePage.class, intent).setup();
        awaitUntil(() -> "Unable to reach the server. Please try again.".equals(dialogMessage()));
        // Drains the main looper so callbacks posted after the dialog still run inside this test.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
