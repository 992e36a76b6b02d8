/*
 * Robolectric tests that drive the KYC upload screen as a member would. Each test signs in through
 * AppTestSupport, opens the screen from HomePage's drawer, and supplies images. Images come either
 * from the camera path, where takePhoto writes the capture, or from the gallery path, where a real
 * crop activity is built and handed a cache file. The tests then press submit and wait for the
 * dialog text built from the server's reply. signInAs does not grant CAMERA or READ_MEDIA_IMAGES,
 * so each test grants or denies those itself before picking images.
 */
package com.privedor;

import static com.privedor.AppTestSupport.awaitUntil;
import static com.privedor.AppTestSupport.dialogMessage;
import static com.privedor.AppTestSupport.rows;
import static com.privedor.AppTestSupport.signInAs;
import static com.privedor.AppTestSupport.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.norvalia.HelperLib.LoadingHelper;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Both tests share one flow, openKyc, then pickRequiredImages, then submit, and differ in the
 * member signed in and the fields filled.
 */
@RunWith(RobolectricTestRunner.class)
public class KycUploadTest {
    /**
     * Both mobile numbers must exist in the seeded member list, or seededMember throws
     * IllegalArgumentException during openKyc.
     */
    private static final String RETAILER = "9876543212";
    private static final String UPPER_LEVEL_MEMBER = "9876500000";

    /**
     * Runs only the main-looper tasks already queued, once; unlike awaitUntil, it does not wait
     * for replies from background threads.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }



    /** HomePage's second drawer entry opens the KYC screen. */
    private static New_KYCUpload openKyc(String mobile) throws Exception {
        signInAs(mobile);
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        // For the upper-level member, waits until the local member table holds at least two rows
        // before the drawer is tapped; awaitUntil fails after 15 seconds otherwise.
        if (mobile.equals(UPPER_LEVEL_MEMBER)) awaitUntil(() -> rows(home, LoadingHelper.MEMBER_TABLE) >= 2);
        // Position 1 is the second drawer entry, because positions start at 0.
        shadowOf((ListView) home.findViewById(R.id.nav_list)).performItemClick(1);
        // getNextStartedActivity removes the intent it returns; it is passed whole to the KYC
        // screen so any extras HomePage set reach it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(New_KYCUpload.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(New_KYCUpload.class, intent).setup().get();
    }

    /**
     * A 40 by 30 single-colour bitmap, small enough for fast writes and distinct from the 800-wide
     * camera photo.
     */
    private static Bitmap photo() {
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF1565C0);
        return image;
    }

    /**
     * The file always holds PNG bytes whatever its name, so "pan.jpg" is a PNG too; it is returned
     * as a file Uri, as a gallery would hand back data.
     */
    private static Uri picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Taps the image and picks "Camera" (0) or "Gallery" (1) in the source dialog. */
    private static void pickFrom(New_KYCUpload kyc, int imageId, int source) {
        kyc.findViewById(imageId).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, source, source);
        idle();
    }

    /** The photo is shown, and sent, at the size the camera took it. */
    private static void camera(New_KYCUpload kyc, int imageId) throws Exception {
        pickFrom(kyc, imageId, 0);
        // takePhoto writes an 800 by 600 JPEG, since 800 * 3 / 4 = 600; the next line checks that
        // the preview kept the full 800 width.
        takePhoto(kyc, 800);
        assertEquals(800, ((BitmapDrawable) ((ImageView) kyc.findViewById(imageId)).getDrawable()).getBitmap().getWidth());
    }

    /** The gallery through the cropper: its screen asks the phone's gallery for the image. */
    private static void gallery(New_KYCUpload kyc, int imageId, String file) throws Exception {
        pickFrom(kyc, imageId, 1);
        // The cropper is started for a result under code 203; the next line fails if the screen
        // used another code.
        ShadowActivity.IntentForResult crop = shadowOf(kyc).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        Activity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The cropper's first started-for-result intent is its gallery pick, answered with the
        // cache file's Uri.
        Intent pick = shadowOf(cropScreen).getNextStartedActivityForResult().intent;
        shadowOf(cropScreen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(file)));
        // The cropper's own result code and intent are forwarded to the KYC screen under the crop
        // intent, so they match its request code.
        shadowOf(kyc).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
    }

    /**
     * Three images, matching the "3 images" the success dialogs expect: the shop photo by camera,
     * then the member and PAN photos by gallery.
     */
    private static void pickRequiredImages(New_KYCUpload kyc) throws Exception {
        camera(kyc, R.id.proof_shop_image);
        gallery(kyc, R.id.proof_user_image, "member.png");
        gallery(kyc, R.id.proof_pancard_image, "pan.jpg");
    }

    @Test
    public void kycUploadSendsThePanNumberAndImagesAndResetsThePreviews() throws Exception {
        New_KYCUpload kyc = openKyc(RETAILER);
        // A retailer gets no member chooser, so the upload is for the signed-in member.
        assertEquals(View.GONE, kyc.findViewById(R.id.memberLayou).getVisibility());

        // the camera waits for its permission
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        pickFrom(kyc, R.id.proof_shop_image, 0);
        assertEquals(Manifest.permission.CAMERA, shadowOf(kyc).getLastRequestedPermission().requestedPermissions[0]);
        // Drains the started-for-result list and checks that no capture was started while CAMERA
        // was denied.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(kyc).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // the gallery asks for the image permission it checks, and opens once it is granted
        pickFrom(kyc, R.id.proof_user_image, 1);
        ShadowActivity.PermissionsRequest asked = shadowOf(kyc).getLastRequestedPermission();
        assertEquals(200, asked.requestCode);
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        kyc.onRequestPermissionsResult(200, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Consuming the crop start here keeps it from being read by the first gallery call in
        // pickRequiredImages.
        assertEquals(203, shadowOf(kyc).getNextStartedActivityForResult().requestCode);

        pickRequiredImages(kyc);
        ((EditText) kyc.findViewById(R.id.proof_aadhaarcard_no)).setText("123412341234");
        kyc.findViewById(R.id.submitBtn).performClick();
        // Aadhaar is filled but PAN is empty, so submit stops at validation without sending.
        assertEquals("Enter Pan Number", dialogMessage());

        ((EditText) kyc.findViewById(R.id.proof_pancard_no)).setText("ABCDE1234F");
        kyc.findViewById(R.id.submitBtn).performClick();
        // The text comes from the server's reply, which arrives off the main thread, hence
        // awaitUntil.
        awaitUntil(() -> "KYC of Imran Shaikh uploaded: PAN ABCDE1234F, 3 images".equals(dialogMessage()));
        idle();
        // After a successful upload each preview is back to the gallery placeholder resource.
        for (int id : new int[]{R.id.proof_shop_image, R.id.proof_user_image, R.id.proof_pancard_image}) {
            assertEquals(android.R.drawable.ic_menu_gallery,
                    shadowOf(((ImageView) kyc.findViewById(id)).getDrawable()).getCreatedFromResId());
        }
        assertEquals("", ((EditText) kyc.findViewById(R.id.proof_pancard_no)).getText().toString());

        // a second upload asks for the images again instead of sending the first one's
        ((EditText) kyc.findViewById(R.id.proof_pancard_no)).setText("ABCDE1234F");
        ((EditText) kyc.findViewById(R.id.proof_aadhaarcard_no)).setText("123412341234");
        kyc.findViewById(R.id.submitBtn).performClick();
        // Validation checks the shop image first, so this message shows that the earlier images
        // were cleared.
        assertEquals("Please Select Shop Image", dialogMessage());
    }

    @Test
    public void anUpperLevelMemberUploadsTheKycOfAChosenDownLineMember() throws Exception {
        New_KYCUpload kyc = openKyc(UPPER_LEVEL_MEMBER);
        // No permission refusal is tested here, so both are granted up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES);
        assertEquals(View.VISIBLE, kyc.findViewById(R.id.memberLayou).getVisibility());
        // Choosing the member radio button shows the down-line picker checked on the next line.
        kyc.findViewById(R.id.rdbMember).performClick();
        AutoCompleteTextView picker = kyc.findViewById(R.id.autoCompleteMember);
        assertTrue(picker.isShown());
        picker.setText("Ravi");
        idle();
        // Typing "Ravi" filters the picker's adapter to exactly one member.
        assertEquals(1, picker.getAdapter().getCount());
        // The item listener is called directly with position 0, because no dropdown needs to be
        // shown for the choice to apply.
        picker.getOnItemClickListener().onItemClick(null, null, 0, 0);

        pickRequiredImages(kyc);
        ((EditText) kyc.findViewById(R.id.proof_pancard_no)).setText("FGHIJ5678K");
        ((EditText) kyc.findViewById(R.id.proof_driving_no)).setText("MH1520110012345");
        kyc.findViewById(R.id.submitBtn).performClick();
        // The name in the reply confirms that the upload went to the chosen down-line member, not
        // the signed-in one.
        awaitUntil(() -> "KYC of Ravi Kumar uploaded: PAN FGHIJ5678K, 3 images".equals(dialogMessage()));
    }
}
