/*
 * Robolectric tests drive an agent's profile screen, the image crop flow hosted by NPTempActivity,
 * and the bank list, each starting from the home grid opened with a services intent for an agent
 * number. The profile is reached through the home grid tile labelled "KYC", and the tests wait
 * until its first-name field is filled before touching it. The crop tests register a
 * GalleryCropper with CropActivityRegistry before building NPTempActivity, then read its result
 * and cancelled fields, which the listeners set. Permission state is set on the application shadow
 * before the step that checks it, and the main looper is idled after dialog clicks.
 */
package com.nornenix;

import static com.privedor.AppTestSupport.dialogMessage;
import static com.nornenix.NpTestSupport.labels;
import static com.nornenix.NpTestSupport.open;
import static com.nornenix.NpTestSupport.rows;
import static com.nornenix.NpTestSupport.tap;
import static com.privedor.AppTestSupport.awaitUntil;
import static com.privedor.AppTestSupport.servicesIntent;
import static com.privedor.AppTestSupport.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileCropBankTest {
    private static final String AGENT = "9876543212";          // KYC not yet submitted
    private static final String APPROVED_AGENT = "9876500000"; // KYC approved

    /**
     * Runs the tasks queued on the main looper, so work posted by a dialog item click, such as a
     * permission request, has happened before the test reads the activity shadow.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An image file, as a gallery hands back. */
    private static Uri picture(String name) throws Exception {
        // Writes a 40×30 bitmap, filled with one colour and JPEG-compressed at quality 90, into
        // the cache directory. A second call with the same name overwrites the file. The returned
        // file Uri is what the tests hand back as an ACTION_PICK result's data.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF2E7D32);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * The tile is found by its label rather than by position, so the grid's order can change. The
     * wait is needed because the profile fills its fields asynchronously, and reads made earlier
     * would see empty text.
     */
    private static NPEditeProfile profile(String agent) throws Exception {
        NPHomePage home = NPHomePageTest.openGrid(servicesIntent(agent));
        NPEditeProfile profile = open(NPEditeProfile.class, tap(home, rows(home).get(labelIndex(home, "KYC"))));
        EditText firstName = profile.findViewById(R.id.npeditpro_fname);
        awaitUntil(() -> firstName.getText().length() > 0);
        return profile;
    }

    private static int labelIndex(Activity home, String label) throws Exception {
        // Returns -1 when no row carries the label, and the caller's get(-1) then throws instead
        // of opening the wrong tile.
        return labels(rows(home)).indexOf(label);
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void kycTileShowsTheProfileAndUpdateSendsTheChangesAndThePanImage() throws Exception {
        // Both permissions are denied up front, so each picker option has to request its own
        // permission before launching anything.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        NPEditeProfile profile = profile(AGENT);
        assertEquals("Imran", text(profile, R.id.npeditpro_fname));
        assertEquals("22 Park Street", text(profile, R.id.npeditpro_address1));

        profile.findViewById(R.id.npbtn_kyc).performClick();
        Dialog kyc = ShadowDialog.getLatestDialog();
        // the camera and the gallery each ask for the permission they need first
        kyc.findViewById(R.id.proof_nppancard_image).performClick();
        // Item 0 of the chooser is the camera and item 1 is the gallery, as the permissions
        // asserted after each click show.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals(Manifest.permission.CAMERA, shadowOf(profile).getLastRequestedPermission().requestedPermissions[0]);
        // Drains every activity started for a result. None of them may be a capture intent,
        // because the camera permission is still denied.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(profile).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        }
        kyc.findViewById(R.id.proof_nppancard_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The shadow never answers a permission request by itself. The test grants the permission
        // and calls the callback with the activity's own request code, and only after that should
        // the pick intent be started.
        profile.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Delivers the picked file as the pick result, which attaches the PAN card image.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture("pan.jpg")));
        // the camera's photo is used at the size it was taken
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        kyc.findViewById(R.id.proof_npshop2_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        // The photo is taken 800 pixels wide and the preview bitmap is still 800 wide, so the
        // camera image is not scaled down.
        takePhoto(profile, 800);
        assertEquals(800, ((BitmapDrawable) ((ImageView) kyc.findViewById(R.id.proof_npshop2_image)).getDrawable()).getBitmap().getWidth());
        // Submitting closes the KYC dialog with two images attached, the PAN card and the shop
        // photo. This is why the later success message reports 2 documents.
        kyc.findViewById(R.id.btn_sumbit).performClick();

        ((EditText) profile.findViewById(R.id.npeditpro_address1)).setText("17 Hill Road");
        ((EditText) profile.findViewById(R.id.npedt_emailiD)).setText("imran.shaikh@example.com");
        profile.findViewById(R.id.btn_npeditpro).performClick();
        awaitUntil(() -> "Profile updated. KYC documents received: 2".equals(dialogMessage()));

        // Reopening through the home grid loads the profile again, which shows that the update was
        // stored. Since documents were submitted, the status message now reads "under review".
        NPEditeProfile again = profile(AGENT);
        assertEquals("17 Hill Road", text(again, R.id.npeditpro_address1));
        assertEquals("imran.shaikh@example.com", text(again, R.id.npedt_emailiD));
        awaitUntil(() -> "Your KYC documents are under review".equals(dialogMessage()));

        ((EditText) again.findViewById(R.id.npeditpro_fname)).setText("");
        // The first-name check runs before anything is sent, so its message is asserted straight
        // away without awaitUntil.
        again.findViewById(R.id.btn_npeditpro).performClick();
        assertEquals("Please enter the first name", dialogMessage());
    }

    @Test
    public void anApprovedAgentSeesTheMessageAndReadOnlyFields() throws Exception {
        NPEditeProfile profile = profile(APPROVED_AGENT);
        awaitUntil(() -> "Your KYC is approved".equals(dialogMessage()));
        // For an approved agent, the address field is disabled and the update button is not shown.
        assertFalse(profile.findViewById(R.id.npeditpro_address1).isEnabled());
        assertFalse(profile.findViewById(R.id.btn_npeditpro).isShown());
    }

    /** A caller's picker: asks the gallery for the image to crop. */
    public static class GalleryCropper extends CropActivityBase {
        /**
         * Set by resultListener and by cancelListener, then read by the tests.
         */
        Uri result;
        boolean cancelled;

        GalleryCropper() {
            // The fields are filled in the constructor, so they are in place before the object is
            // registered. "cropped" becomes the output file name that the first crop test checks.
            imageName = "cropped";
            resultListener = uri -> result = uri;
            cancelListener = () -> cancelled = true;
        }

        @Override
        protected void launchImagePicker() {
            // activity is the field provided by CropActivityBase. Request code 200 is the one the
            // crop test expects right after the host's setup.
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), 200);
        }
    }

    @Test
    public void cropPicksAnImageAndHandsTheCroppedOneToTheCaller() throws Exception {
        // Called only for its side effects; the returned intent is not used.
        servicesIntent(AGENT);
        setAppName();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        GalleryCropper cropper = new GalleryCropper();
        // The cropper is registered before the host is built, since the pick request is expected
        // to be already started once setup returns.
        CropActivityRegistry.Companion.getInstance().setCropActivity(cropper);
        NPTempActivity host = Robolectric.buildActivity(NPTempActivity.class).setup().get();

        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(200, pick.requestCode);
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture("photo.jpg")));
        ShadowActivity.IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
        // 69 is uCrop's standard crop request code. Seeing it after code 200 shows that the pick
        // result led to a crop launch.
        assertEquals(69, crop.requestCode);
        // Runs the real UCropActivity on the crop intent and relays its result code and data to
        // the host, as the system would.
        Activity cropScreen = Robolectric.buildActivity(com.yalantis.ucrop.UCropActivity.class, crop.intent).setup().get();
        shadowOf(host).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());

        assertNotNull(cropper.result);
        assertTrue(new File(cropper.result.getPath()).length() > 0);
        assertTrue(cropper.result.getPath().endsWith("/cropped.jpg"));
        // The host finishes once it has handed the cropped Uri to the caller.
        assertTrue(host.isFinishing());
    }

    @Test
    public void aDeniedPermissionCancelsTheCrop() throws Exception {
        servicesIntent(AGENT);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        GalleryCropper cropper = new GalleryCropper();
        CropActivityRegistry.Companion.getInstance().setCropActivity(cropper);
        NPTempActivity host = Robolectric.buildActivity(NPTempActivity.class).setup().get();
        // The denial is delivered directly with request code 201, the code the host is expected to
        // use for the gallery permission. This should fire cancelListener and finish the host.
        host.onRequestPermissionsResult(201, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(cropper.cancelled);
        assertTrue(host.isFinishing());
    }

    private static void setAppName() {
        // Sets the session's app name, which the crop test sets before building the host.
        com.nornenix.model.AppSession.appName = "Privedor";
    }

    @Test
    public void myBankListsTheAgentsBanks() throws Exception {
        // A different agent number from AGENT, whose bank list holds exactly two entries.
        NPHomePage home = NPHomePageTest.openGrid(servicesIntent("9876543210"));
        NPSelfBank bank = open(NPSelfBank.class, tap(home, rows(home).get(labelIndex(home, "My Bank"))));
        assertEquals(Arrays.asList("HDFC Bank", "ICICI Bank"), labels(rows(bank)));
    }
}
