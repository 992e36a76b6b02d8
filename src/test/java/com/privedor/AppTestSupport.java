package com.privedor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.norvalia.GlobalVariables;
import com.norvalia.model.ResponseHandler;
import com.nornenix.NPHomePage;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/** Shared by the tests and the start: the stand-in server, a signed-in member, waiting for replies. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** The seeded member with this mobile number, as the stand-in's data file holds it. */
    public static JSONObject seededMember(String mobile) throws Exception {
        JSONArray members = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("standin.seed"))),
                StandardCharsets.UTF_8)).getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getString("MOBILENO").equals(mobile)) return members.getJSONObject(i);
        }
        throw new IllegalArgumentException(mobile);
    }

    /** The message of the newest dialog, or null. */
    public static String dialogMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** How many rows the app's local table holds. */
    public static int rows(android.content.Context context, String table) {
        android.database.Cursor cursor = new com.norvalia.HelperLib.LoadingHelper(context).getData(table);
        if (cursor == null) return 0;
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Starts the stand-in, then sets what the login screen (not part of this code) sets for a
     * seeded member, and gives the device a location.
     */
    public static void signInAs(String mobile) throws Exception {
        StandInServer.ensureStarted();
        JSONObject member = seededMember(mobile);
        ResponseHandler.setMobileNo(member.getString("MOBILENO"));
        ResponseHandler.setSmsPassword(member.getString("SMSPWD"));
        ResponseHandler.setDisplayName(member.getString("MEMBERNAME"));
        ResponseHandler.setBalance(member.getString("BALANCE"));
        ResponseHandler.setMemberGroupId(member.getString("MEMBERGROUPID"));
        ResponseHandler.setRetailerGroupId(member.getString("RETAILERGROUPID"));
        ResponseHandler.setMemberId(member.getString("MEMBERID"));
        ResponseHandler.setMemberLevel(member.getString("MEMBERLEVEL"));
        ResponseHandler.setRetailerLevel(member.getString("RETAILERLEVEL"));
        GlobalVariables.memberLevel = member.getInt("MEMBERLEVEL");
        GlobalVariables.retailerLevel = member.getInt("RETAILERLEVEL");
        ResponseHandler.setLatitude("");
        ResponseHandler.setLongitude("");
        ResponseHandler.setAccuracy("");
        ResponseHandler.setStatusCode("");
        ResponseHandler.setStatusMessage("");
        BaseActivity.firstServiceLoad = true;
        BaseActivity.firstMemberLoad = true;
        BaseActivity.newsText = "";
        GlobalVariables.menuList = null;

        Application app = RuntimeEnvironment.getApplication();
        // the phone's shared storage is mounted, with its picture folder
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).mkdirs();
        // FileProvider keeps each authority's folders while the JVM runs, but each test has its own
        Field fileProviderFolders = FileProvider.class.getDeclaredField("sCache");
        fileProviderFolders.setAccessible(true);
        ((Map<?, ?>) fileProviderFolders.get(null)).clear();
        // the manifest's PicassoProvider, as the system would start it
        Robolectric.setupContentProvider(PicassoProvider.class, "com.privedor.com.squareup.picasso");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(19.0760);
        here.setLongitude(72.8777);
        here.setAccuracy(12f);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    /**
     * The phone's camera app: takes the capture that the screen started, saves a photo this wide
     * to the output file it was handed, and returns to the screen.
     */
    public static void takePhoto(Activity screen, int width) throws Exception {
        ShadowActivity.IntentForResult shot = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = screen.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(width, width * 3 / 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
    }

    /**
     * Signs in, opens HomePage and taps a tile as the member would: the intent HomePage starts
     * the services module with, carrying the stand-in's session.
     */
    public static Intent servicesIntent(String mobile) throws Exception {
        signInAs(mobile);
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        // the started-for-result list is shared by all screens: drop what earlier ones left there
        while (shadowOf(home).getNextStartedActivityForResult() != null) {
        }
        ((GridView) home.findViewById(R.id.gridView1)).getChildAt(0).performClick();
        awaitUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        NPHomePage.NewsCache.INSTANCE.setEnabled(true);
        NPHomePage.NewsCache.INSTANCE.setNewsText("");
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).clearNextStartedActivities();
        return intent;
    }

    /** Prints the texts on the activity's screen and saves a screenshot (needs native graphics). */
    public static void showScreen(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        System.out.println(name + " shows:");
        for (String text : texts) System.out.println("  " + text);

        File dir = new File(System.getProperty("screenshots", "target/screenshots"));
        dir.mkdirs();
        File png = new File(dir, name.toLowerCase() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Runs the main looper until the condition holds (replies arrive on background threads). */
    public static void awaitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the app");
            Thread.sleep(20);
        }
    }
}
