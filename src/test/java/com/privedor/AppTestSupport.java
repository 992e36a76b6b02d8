package com.privedor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.norvalia.GlobalVariables;
import com.norvalia.model.ResponseHandler;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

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
