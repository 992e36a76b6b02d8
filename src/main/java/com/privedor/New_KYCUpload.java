/*
 * A KYC upload screen: the user fills in ID numbers and attaches up to eight images (shop, member,
 * PAN card, Aadhaar front and back, driving licence, election card, GST), then posts them all in
 * one SOAP request. Tapping an image view asks for permissions, opens a Camera/Gallery chooser and
 * records in the static imageKind which slot is being filled. The result returns through
 * onActivityResult under request code 100 for the camera or 203 for the crop library, which
 * decodes the image, shows it in that slot's view and stores an encoded string and an extension in
 * that slot's field pair. The submit button checks the required fields and calls submitKyc, which
 * resets every slot and number field when the server answers with status 0.
 */
package com.privedor;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import com.norvalia.GlobalVariables;
import com.norvalia.BasePage;
import com.norvalia.model.MemberEntry;
import com.norvalia.model.ResponseHandler;
import com.norvalia.ServiceUtils;
import com.privedor.callback.PermissionResultCallback;
import com.privedor.crash.CrashReportHandler;
import com.privedor.adapter.MemberAdapter;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements PermissionResultCallback, but its one method here does nothing. Permission answers
 * are handled in onRequestPermissionsResult instead.
 */
public class New_KYCUpload extends BaseActivity implements PermissionResultCallback {

    /**
     * Each of these views is both a tap target and a preview. A chosen image is drawn into it and
     * the view is resized to 200 by 150 pixels.
     */
    private ImageView shopImage, userImage, aadhaarImage, drivingImage, electionImage, gstImage;
    /**
     * When checked, the upload is for the logged-in member. When unchecked, the member is taken
     * from the autocomplete.
     */
    private RadioButton selfRadio;
    /**
     * Suggests members from memberAdapter once three characters are typed. The chosen entry's id
     * becomes memberId.
     */
    private AutoCompleteTextView memberAutoComplete;
    private LinearLayout memberLayout;
    private Button submitButton;
    /**
     * Stays null unless the member picker is shown and loadMembers returns a list.
     */
    private ArrayList<MemberEntry> members = null;
    private MemberAdapter memberAdapter;
    /**
     * The member id sent with the request. It starts as the logged-in member's id and changes with
     * the radio button and autocomplete picks.
     */
    private String memberId = "";
    /**
     * Encoded image per slot, as returned by BasePage.encodeImage. An empty string means no image
     * has been picked yet. Submit requires the shop, member and PAN card entries, and every entry
     * is cleared after a successful upload.
     */
    private String shopImageData = "", panCardImageData = "", aadhaarImageData = "", drivingImageData = "", electionImageData = "", gstImageData = "", aadhaarBackImageData = "", userImageData = "";
    /**
     * Pairs with the data field of the same slot. It holds "png" or "jpg", or an empty string
     * until an image is stored.
     */
    private String shopImageExtension = "", panCardImageExtension = "", aadhaarImageExtension = "", drivingImageExtension = "", electionImageExtension = "", gstImageExtension = "", aadhaarBackImageExtension = "", userImageExtension = "";
    private EditText panNumberField, aadhaarNumberField;
    /**
     * Filled in onCreate with the single permission passed to requestPermissions under code 200.
     */
    String[] storagePermissions;
    private EditText drivingNumberField, electionNumberField, gstNumberField;
    private ImageView aadhaarBackImage;
    /**
     * Names the slot that the next camera or crop result fills: "shop", "Userproof", "pancard",
     * "aadhar", "aadharback", "driving", "election" or "gst". Because it is static, it is shared
     * by every instance of this activity in the process. A result is written into whichever slot
     * was tapped last.
     */
    private static String imageKind = "";
    private ImageView panCardImage;
    /** The file the camera saves its photo to, read back when the capture returns. */
    private File cameraFile;

    /**
     * Binds the views, sets up the member picker for the eligible user level, then wires the
     * submit button and the eight image taps. Views must be bound before any listener refers to
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_new_kycupload);
        ActionBar actionBar = getSupportActionBar();
        // Colours the action bar with the app's status bar colour. The title below is wrapped in a
        // white font tag so it reads against that background.
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        // Html.fromHtml turns the font tag into a styled span, so only the colour changes and the
        // text is the kyc_upload string.
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.kyc_upload) + "</font>"));
        // Asks for the media and camera permissions as soon as the screen opens, under request
        // code 1. onRequestPermissionsResult ignores that code.
        requestMediaPermissions();
        // Used only by requestStoragePermission under request code 200, which
        // onRequestPermissionsResult answers by opening the gallery; from Android 13 on it is the
        // permission that hasImagePermission checks, before that the storage one.
        storagePermissions = new String[]{Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE};

        panNumberField = findViewById(R.id.proof_pancard_no);
        aadhaarNumberField = findViewById(R.id.proof_aadhaarcard_no);
        drivingNumberField = findViewById(R.id.proof_driving_no);
        electionNumberField = findViewById(R.id.proof_election_no);
        gstNumberField = findViewById(R.id.proof_gst_no);

        shopImage = findViewById(R.id.proof_shop_image);
        userImage = findViewById(R.id.proof_user_image);

        aadhaarBackImage = findViewById(R.id.proof_aadhaarcardback_image);
        panCardImage = findViewById(R.id.proof_pancard_image);
        aadhaarImage = findViewById(R.id.proof_aadhaarcard_image);
        drivingImage = findViewById(R.id.proof_driving_image);
        electionImage = findViewById(R.id.proof_election_image);
        gstImage = findViewById(R.id.proof_gst_image);

        selfRadio = findViewById(R.id.rdbSelf);
        memberAutoComplete = findViewById(R.id.autoCompleteMember);
        memberLayout = findViewById(R.id.memberLayou);
        submitButton = findViewById(R.id.submitBtn);

        // The default target is the logged-in member. The self radio button and the member picker
        // can change it before submit.
        memberId = ResponseHandler.getMemberId();

        // the member picker is only offered at this user level
        if (GlobalVariables.memberLevel == GlobalVariables.retailerLevel - 1) {

            memberLayout.setVisibility(View.VISIBLE);
            // With a null list the picker layout is still shown, but no adapter or listeners are
            // attached to it.
            members = loadMembers(New_KYCUpload.this, "");
            if (members != null) {
                memberAdapter = new MemberAdapter(New_KYCUpload.this, R.layout.autocompletetextview_layout,
                        members);
                // Suggestions start only after three characters. For example, typing "ab" shows
                // nothing and "abc" queries the adapter.
                memberAutoComplete.setThreshold(3);
                memberAutoComplete.setAdapter(memberAdapter);
                // Switching away from self clears memberId, so the next id comes only from picking
                // a suggestion. Switching back restores the logged-in member's id.
                selfRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        if (isChecked) {
                            memberAutoComplete.setVisibility(View.GONE);
                            memberId = ResponseHandler.getMemberId();
                        } else {
                            memberAutoComplete.setVisibility(View.VISIBLE);
                            memberId = "";
                        }
                    }
                });
                // Picking a suggestion hides the keyboard and takes the id of the entry at the
                // clicked position in the adapter's current list.
                memberAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The click is ignored when the adapter currently has no entries.
                        if (memberAdapter.getCount() > 0) {
                            try {
                                hideKeyboard(New_KYCUpload.this);
                                MemberEntry member = memberAdapter.getItem(position);
                                memberId = member.getId();

                            } catch (Exception e) {
                                // On a failure here, CrashReportHandler is installed as the
                                // process-wide default uncaught-exception handler. The exception
                                // itself is not rethrown, and memberId keeps its previous value.
                                Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(New_KYCUpload.this));
                            }

                        }
                    }
                });
            }

        } else {
            memberLayout.setVisibility(View.GONE);
        }

        // Checks run in a fixed order and stop at the first failure, which shows a message and
        // focuses the related view. Only when all checks pass does submitKyc run.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The numbers are read as typed, without trimming. A field holding only spaces
                    // therefore counts as filled.
                    String panNumber = panNumberField.getText().toString();
                    String aadhaarNumber = aadhaarNumberField.getText().toString();
                    String electionNumber = electionNumberField.getText().toString();
                    String gstNumber = gstNumberField.getText().toString();
                    String drivingNumber = drivingNumberField.getText().toString();
                    // The shop image and member image are required. Their data fields stay empty
                    // until a camera or crop result is encoded.
                    if (shopImageData.equals("")) {
                        BasePage.showMessage(New_KYCUpload.this, "Please Select Shop Image", R.drawable.error);
                        shopImage.requestFocus();
                        return;
                    }
                    if (userImageData.equals("")) {
                        BasePage.showMessage(New_KYCUpload.this, "Please Select Member Image", R.drawable.error);
                        userImage.requestFocus();
                        return;
                    }

                    // The PAN number is required.
                    if (panNumber.length() <= 0) {
                        BasePage.showMessage(New_KYCUpload.this, "Enter Pan Number", R.drawable.error);
                        panNumberField.requestFocus();
                        return;
                    }

                    // At least one of the four other ID numbers must be present. For example, an
                    // empty Aadhaar, driving and election number with GST "X1" passes, because
                    // only the GST length is above zero.
                    if (aadhaarNumber.length() <= 0 && electionNumber.length() <= 0 && gstNumber.length() <= 0 && drivingNumber.length() <= 0) {
                        BasePage.showMessage(New_KYCUpload.this, "Please Enter Details Of Aadhaar Card OR Driving License OR Election Card OR GST No.", R.drawable.error);
                        aadhaarNumberField.requestFocus();
                        return;
                    }

                    // The PAN card image is checked last, after the numbers. The Aadhaar, driving,
                    // election and GST images are optional here.
                    if (panCardImageData.equals("")) {
                        BasePage.showMessage(New_KYCUpload.this, "Please Select Pan Card Image", R.drawable.error);
                        panCardImage.requestFocus();
                        return;
                    }

                    submitKyc(panNumber, aadhaarNumber, electionNumber, gstNumber, drivingNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        // Every image tap follows the same three steps: request permissions, show the chooser,
        // then record the slot in imageKind. The dialog only appears after this handler returns,
        // so imageKind is always set before the user can pick a source and before any result
        // arrives.
        shopImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMediaPermissions();
                showImageSourceDialog();
                // The camera and crop branches in onActivityResult match these exact strings,
                // including their case.
                imageKind = "shop";
            }
        });

        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMediaPermissions();
                showImageSourceDialog();
                // The capital U must match the "Userproof" checks in onActivityResult.
                imageKind = "Userproof";

            }
        });


        panCardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMediaPermissions();
                showImageSourceDialog();
                // The PAN slot fills panCardImageData and panCardImageExtension.
                imageKind = "pancard";
            }
        });

        aadhaarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMediaPermissions();
                showImageSourceDialog();
                // The Aadhaar front slot fills aadhaarImageData and aadhaarImageExtension.
                imageKind = "aadhar";
            }
        });

        aadhaarBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMediaPermissions();
                showImageSourceDialog();
                // The Aadhaar back slot fills aadhaarBackImageData and aadhaarBackImageExtension.
                imageKind = "aadharback";
            }
        });

        drivingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMediaPermissions();
                showImageSourceDialog();
                // The driving licence slot fills drivingImageData and drivingImageExtension.
                imageKind = "driving";
            }
        });

        electionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMediaPermissions();
                showImageSourceDialog();
                // The election card slot fills electionImageData and electionImageExtension.
                imageKind = "election";
            }
        });

        gstImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMediaPermissions();
                showImageSourceDialog();
                // The GST slot fills gstImageData and gstImageExtension.
                imageKind = "gst";
            }
        });

    }

    /**
     * Back goes to HomePage with the extra backpage=home and a slide-out animation, then finishes
     * this screen. FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing HomePage in
     * the task instead of stacking a new one on top.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(New_KYCUpload.this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "home");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        New_KYCUpload.this.finish();
    }

    /**
     * Builds the request from the current memberId and all slot fields, posts it, and reports the
     * outcome with BasePage.showMessage. The progress dialog opened here is closed in both network
     * callbacks. Nothing is sent when no connection is available.
     */
    private void submitKyc(String panNumber, String aadhaarNumber, String electionNumber, String gstNumber, String drivingNumber) {
        try {
            // BasePage.isInternetAvailable decides whether to send. When it returns false, only
            // the check-internet message is shown.
            if (BasePage.isInternetAvailable(New_KYCUpload.this)) {
                BasePage.showProgressDialog(New_KYCUpload.this);


                // Each ID document is passed as its number followed by its image data and
                // extension. The Aadhaar back image follows the Aadhaar front, and the shop and
                // member images come last as data and extension only. Optional slots that were
                // never picked are sent as empty strings.
                String requestXml = ServiceUtils.getKycUploadRequest("MKU", memberId, panNumber, panCardImageData, panCardImageExtension,
                        aadhaarNumber, aadhaarImageData, aadhaarImageExtension, aadhaarBackImageData, aadhaarBackImageExtension,
                        drivingNumber, drivingImageData, drivingImageExtension, electionNumber, electionImageData, electionImageExtension,
                        gstNumber, gstImageData, gstImageExtension, shopImageData, shopImageExtension, userImageData, userImageExtension);

                // BasePage.buildSoapRequest wraps the request body for the MemberKYCUpload
                // operation. The result is sent as the raw POST body.
                String rawContent = BasePage.buildSoapRequest(requestXml, "MemberKYCUpload");
                ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.post("https://login.rechargeservice.example/mRechargewsa/Service.asmx");
                requestBuilder.setContentType("application/soap+xml");
                // The envelope goes out as bytes in the platform default charset, which is UTF-8
                // on Android.
                requestBuilder.addByteBody(rawContent.getBytes());
                // The tag names the request in the networking library, for example so it can be
                // cancelled by tag.
                requestBuilder.setTag("MemberKYCUpload");
                // High priority places this upload ahead of normal-priority requests queued in the
                // same library.
                requestBuilder.setPriority(Priority.HIGH);
                // onError handles a transport error and onResponse a response body; both hide
                // the progress dialog first.
                requestBuilder.build().getAsString(new StringRequestListener() {
                    @Override
                    public void onError(ANError error) {
                        BasePage.closeProgressDialog();
                        if (error.getErrorCode() != 0) {
                            Log.d("TestUser", "onError errorCode : " + error.getErrorCode());
                            Log.d("TestUser", "onError errorBody : " + error.getErrorBody());
                        }
                        Log.d("TestUser", "onError errorDetail : " + error.getErrorDetail());
                        BasePage.showMessage(New_KYCUpload.this, getResources().getString(R.string.error_occured), R.drawable.error);
                    }

                    @Override
                    public void onResponse(String content) {
                        BasePage.closeProgressDialog();
                        // An empty body closes the dialog and shows nothing further.
                        if (!(content.isEmpty())) {
                            BasePage.closeProgressDialog();
                            try {
                                // The service returns JSON embedded in the SOAP reply, so the text
                                // from the first "{" to the last "}" is cut out. For example,
                                // <Result>{"MRRESP":{"STCODE":0,"STMSG":"Done"}}</Result> becomes
                                // {"MRRESP":{"STCODE":0,"STMSG":"Done"}}. A body with no braces
                                // makes substring throw, and the catch below shows the generic
                                // error.
                                content = content.substring(content.indexOf("{"), content.lastIndexOf("}") + 1);
                                JSONObject jsonObject = new JSONObject(content);
                                Log.d("TestUser", "" + jsonObject);
                                // The reply object MRRESP must carry an integer STCODE and a
                                // string STMSG. If either is missing, the JSON call throws and the
                                // generic error is shown.
                                JSONObject reply = jsonObject.getJSONObject("MRRESP");
                                int statusCode = reply.getInt("STCODE");
                                // Status 0 means success. The server's STMSG is shown, and the
                                // form is cleared so the next upload starts empty.
                                if (statusCode == 0) {
                                    BasePage.showMessage(New_KYCUpload.this, reply.getString("STMSG"), R.drawable.success);

                                    // The two-argument getDrawable, which takes a theme, exists
                                    // from API 21. Older versions use the one-argument form. Both
                                    // branches put the platform gallery icon back into all eight
                                    // previews.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        shopImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery, null));
                                        userImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery, null));
                                        panCardImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery, null));
                                        aadhaarImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery, null));
                                        aadhaarBackImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery, null));
                                        drivingImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery, null));
                                        electionImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery, null));
                                        gstImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery, null));

                                    } else {
                                        shopImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
                                        userImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
                                        panCardImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
                                        aadhaarImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
                                        aadhaarBackImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
                                        drivingImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
                                        electionImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
                                        gstImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
                                    }

                                    // The encoded images, their extensions and the number
                                    // fields are reset with the previews.
                                    shopImageData = panCardImageData = aadhaarImageData = drivingImageData = electionImageData = gstImageData = aadhaarBackImageData = userImageData = "";
                                    shopImageExtension = panCardImageExtension = aadhaarImageExtension = drivingImageExtension = electionImageExtension = gstImageExtension = aadhaarBackImageExtension = userImageExtension = "";
                                    panNumberField.setText("");
                                    aadhaarNumberField.setText("");
                                    drivingNumberField.setText("");
                                    electionNumberField.setText("");
                                    gstNumberField.setText("");

                                } else {
                                    // A non-zero status shows the server's message as an error.
                                    // The images and numbers are kept, so the user can correct
                                    // them and submit again.
                                    BasePage.showMessage(New_KYCUpload.this, reply.getString("STMSG"), R.drawable.error);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                // A body that cannot be parsed as this JSON shape lands here and
                                // shows the generic error. The dialog has already been closed.
                                BasePage.showMessage(New_KYCUpload.this, getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                        }
                    }
                });
            } else {
                // No request is built or sent without a connection, so the progress dialog is
                // never opened on this path.
                BasePage.showMessage(New_KYCUpload.this, getResources().getString(R.string.checkinternet), R.drawable.error);
            }
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Partial grants are not acted on here.
     */
    @Override
    public void PartialPermissionGranted(int requestCode, ArrayList<String> grantedPermissions) {

    }

    /**
     * Checks READ_MEDIA_IMAGES on every Android version, and the gallery choice depends on this
     * result. It returns a boxed Boolean that is unboxed where it is used.
     */
    private Boolean hasImagePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Starts the crop library's activity with no source image. The library lets the user pick one,
     * then crop it, and returns the result to onActivityResult under request code 203.
     */
    private void openGallery() {
        CropImage.activity().start(this);
    }

    /**
     * Uses the framework's Activity.requestPermissions rather than ActivityCompat. The answer
     * comes back under code 200, where a grant opens the gallery.
     */
    private void requestStoragePermission() {
        requestPermissions(storagePermissions, 200);
    }



    /**
     * The values are raw pixels written straight into the existing layout params, so the view must
     * already have params from its layout. FIT_XY stretches the bitmap to that box without keeping
     * its aspect ratio.
     */
    private void setImageViewSize(int height, int width, ImageView imageView) {
        imageView.getLayoutParams().height = height;
        imageView.getLayoutParams().width = width;
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }


    /**
     * Routes picked images into the slot named by imageKind. Code 203 carries a cropped image from
     * the crop library. Code 100 carries a camera photo. In each block the slot checks are
     * separate if statements, but only the one matching imageKind runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 203: cropped image picked from the gallery
        if (requestCode == 203) {
            // CropImage reads the cropped image's URI from the returned intent.
            CropImageView.CropResult result = CropImage.getActivityResult(intent);
            // A cancelled crop leaves every slot and preview unchanged.
            if (resultCode == RESULT_OK) {

                // Shop slot: the image is passed to addToMediaStore, checked by its URI text,
                // decoded, previewed and then encoded. The seven other slots below repeat these
                // steps, each with its own view and field pair.
                if (imageKind.equals("shop")) {
                    try {
                        Uri imageUri = result.getUri();
                        addToMediaStore(imageUri, this);

                        // The format is judged only from the URI text. For example,
                        // ".../cropped.jpeg" passes, while a URI with none of ".jpg", ".jpeg" or
                        // ".png" in it gets the format message and no image is stored.
                        if (imageUri.toString().contains(".jpg") || imageUri.toString().contains(".jpeg") || imageUri.toString().contains(".png")) {
                            try {
                                // The bitmap is decoded from the content resolver at full size. It
                                // is used both for the preview and for encoding.
                                Bitmap bitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(imageUri));
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 0, stream);

                                shopImage.setImageBitmap(bitmap);
                                setImageViewSize(200, 150, shopImage);

                                // Only ".png" keeps PNG. Both ".jpg" and ".jpeg" are stored as
                                // extension "jpg" with JPEG encoding, so "photo.jpeg" is sent as
                                // "jpg".
                                if (imageUri.toString().contains(".png")) {
                                    shopImageExtension = "png";
                                    // BasePage.encodeImage produces the string sent in the
                                    // request, using the given format and the value 40.
                                    shopImageData = BasePage.encodeImage(bitmap, Bitmap.CompressFormat.PNG, 40);
                                } else {
                                    shopImageExtension = "jpg";
                                    shopImageData = BasePage.encodeImage(bitmap, Bitmap.CompressFormat.JPEG, 40);
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else {
                            BasePage.showMessage(New_KYCUpload.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                        }
                    } catch (Exception e) {
                    }
                }


                // Member photo slot: it fills userImage, userImageData and userImageExtension, the
                // pair that submit requires second.
                if (imageKind.equals("Userproof")) {
                    try {
                        Uri imageUri = result.getUri();
                        addToMediaStore(imageUri, this);

                        if (imageUri.toString().contains(".jpg") || imageUri.toString().contains(".jpeg") || imageUri.toString().contains(".png")) {
                            try {
                                Bitmap bitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(imageUri));
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 0, stream);

                                userImage.setImageBitmap(bitmap);
                                setImageViewSize(200, 150, userImage);

                                if (imageUri.toString().contains(".png")) {
                                    userImageExtension = "png";
                                    userImageData = BasePage.encodeImage(bitmap, Bitmap.CompressFormat.PNG, 40);
                                } else {
                                    userImageExtension = "jpg";
                                    userImageData = BasePage.encodeImage(bitmap, Bitmap.CompressFormat.JPEG, 40);
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else {
                            BasePage.showMessage(New_KYCUpload.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                        }
                    } catch (Exception e) {
                    }
                }

                // PAN slot: Picasso also loads the same URI into the preview, and the decoded
                // bitmap is set directly below. The stored data comes only from the decoded
                // bitmap.
                if (imageKind.equals("pancard")) {
                    try {
                        Uri imageUri = result.getUri();
                        Picasso.get().load(imageUri).into(panCardImage);
                        addToMediaStore(imageUri, this);

                        if (imageUri.toString().contains(".jpg") || imageUri.toString().contains(".jpeg") || imageUri.toString().contains(".png")) {
                            try {
                                Bitmap bitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(imageUri));
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 0, stream);

                                panCardImage.setImageBitmap(bitmap);
                                setImageViewSize(200, 150, panCardImage);

                                if (imageUri.toString().contains(".png")) {
                                    panCardImageExtension = "png";
                                    panCardImageData = BasePage.encodeImage(bitmap, Bitmap.CompressFormat.PNG, 40);
                                } else {
                                    panCardImageExtension = "jpg";
                                    panCardImageData = BasePage.encodeImage(bitmap, Bitmap.CompressFormat.JPEG, 40);
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else {
                            BasePage.showMessage(New_KYCUpload.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                        }
                    } catch (Exception e) {
                    }
                }

                // Aadhaar front slot: it fills aadhaarImage and its field pair. Submit does not
                // require this image.
                if (imageKind.equals("aadhar")) {
                    try {
                        Uri imageUri = result.getUri();
                        addToMediaStore(imageUri, this);

                        if (imageUri.toString().contains(".jpg") || imageUri.toString().contains(".jpeg") || imageUri.toString().contains(".png")) {
                            try {
                                Bitmap bitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(imageUri));
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 0, stream);

                                aadhaarImage.setImageBitmap(bitmap);
                                setImageViewSize(200, 150, aadhaarImage);

                                if (imageUri.toString().contains(".png")) {
                                    aadhaarImageExtension = "png";
                                    aadhaarImageData = BasePage.encodeImage(bitmap, Bitmap.CompressFormat.PNG, 40);
                                } else {
                                    aadhaarImageExtension = "jpg";
                                    aadhaarImageData = BasePage.encodeImage(bitmap, Bitmap.CompressFormat.JPEG, 40);
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else {
                            BasePage.showMessage(New_KYCUpload.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                        }
                    } catch (Exception e) {
                    }
                }

                // Aadhaar back slot: it fills aadhaarBackImage, which the request carries right
                // after the Aadhaar front.
                if (imageKind.equals("aadharback")) {
                    try {
                        Uri imageUri = result.getUri();
                        addToMediaStore(imageUri, this);

                        if (imageUri.toString().contains(".jpg") || imageUri.toString().contains(".jpeg") || imageUri.toString().contains(".png")) {
                            try {
                                Bitmap bitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(imageUri));
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 0, stream);

                                aadhaarBackImage.setImageBitmap(bitmap);
                                setImageViewSize(200, 150, aadhaarBackImage);

                                if (imageUri.toString().contains(".png")) {
                                    aadhaarBackImageExtension = "png";
                                    aadhaarBackImageData = BasePage.encodeImage(bitmap, Bitmap.CompressFormat.PNG, 40);
                                } else {
                                    aadhaarBackImageExtension = "jpg";
                                    aadhaarBackImageData = BasePage.encodeImage(bitmap, Bitmap.CompressFormat.JPEG, 40);
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else {
                            BasePage.showMessage(New_KYCUpload.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                        }
                    } catch (Exception e) {
                    }
                }

                // Driving licence slot.
                if (imageKind.equals("driving")) {
                    try {
                        Uri imageUri = result.getUri();
                        addToMediaStore(imageUri, this);

                        if (imageUri.toString().contains(".jpg") || imageUri.toString().contains(".jpeg") || imageUri.toString().contains(".png")) {
                            try {
                                Bitmap bitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(imageUri));
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 0, stream);

                                drivingImage.setImageBitmap(bitmap);
                                setImageViewSize(200, 150, drivingImage);

                                if (imageUri.toString().contains(".png")) {
                                    drivingImageExtension = "png";
                                    drivingImageData = BasePage.encodeImage(bitmap, Bitmap.CompressFormat.PNG, 40);
                                } else {
                                    drivingImageExtension = "jpg";
                                    drivingImageData = BasePage.encodeImage(bitmap, Bitmap.CompressFormat.JPEG, 40);
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else {
                            BasePage.showMessage(New_KYCUpload.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                        }
                    } catch (Exception e) {
                    }
                }

                // Election card slot.
                if (imageKind.equals("election")) {
                    try {
                        Uri imageUri = result.getUri();
                        addToMediaStore(imageUri, this);

                        if (imageUri.toString().contains(".jpg") || imageUri.toString().contains(".jpeg") || imageUri.toString().contains(".png")) {
                            try {
                                Bitmap bitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(imageUri));
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 0, stream);

                                electionImage.setImageBitmap(bitmap);
                                setImageViewSize(200, 150, electionImage);

                                if (imageUri.toString().contains(".png")) {
                                    electionImageExtension = "png";
                                    electionImageData = BasePage.encodeImage(bitmap, Bitmap.CompressFormat.PNG, 40);
                                } else {
                                    electionImageExtension = "jpg";
                                    electionImageData = BasePage.encodeImage(bitmap, Bitmap.CompressFormat.JPEG, 40);
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else {
                            BasePage.showMessage(New_KYCUpload.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                        }
                    } catch (Exception e) {
                    }
                }


                // GST slot, the last of the eight crop branches.
                if (imageKind.equals("gst")) {
                    try {
                        Uri imageUri = result.getUri();
                        addToMediaStore(imageUri, this);

                        if (imageUri.toString().contains(".jpg") || imageUri.toString().contains(".jpeg") || imageUri.toString().contains(".png")) {
                            try {
                                Bitmap bitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(imageUri));
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 0, stream);

                                gstImage.setImageBitmap(bitmap);
                                setImageViewSize(200, 150, gstImage);

                                if (imageUri.toString().contains(".png")) {
                                    gstImageExtension = "png";
                                    gstImageData = BasePage.encodeImage(bitmap, Bitmap.CompressFormat.PNG, 40);
                                } else {
                                    gstImageExtension = "jpg";
                                    gstImageData = BasePage.encodeImage(bitmap, Bitmap.CompressFormat.JPEG, 40);
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else {
                            BasePage.showMessage(New_KYCUpload.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                        }
                    } catch (Exception e) {
                    }
                }


            }
        }


        // 100: photo taken with the camera, saved to a temp file first
        if (requestCode == 100) {
            // The photo saved to the output file is handed to the branches below as "data", where
            // a camera that returns only a thumbnail puts it.
            if (cameraFile != null && cameraFile.length() > 0) {
                // The intent is replaced before any slot reads it, so the branches below only look
                // at "data". If the file is missing or empty, the original result intent is used
                // as it is.
                intent = new Intent().putExtra("data", BitmapFactory.decodeFile(cameraFile.getPath()));
            }
            // Camera path for the shop slot. The bitmap is written as a JPEG at quality 100 to a
            // new file in the cache's .temp folder, and that file is read back through its URI.
            // From there on, the steps match the crop path.
            if (imageKind.equals("shop")) {
                try {
                    // A missing extra or a null intent throws here. The catch at the end of this
                    // slot then leaves it unchanged.
                    Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                    File root = getCacheDir();
                    // A hidden .temp folder under the app cache. mkdir returns false when the
                    // folder already exists, which is ignored.
                    File file = new File(root.getAbsolutePath() + "/.temp/");
                    file.mkdir();
                    File tempFile = null;
                    try {
                        // createTempFile adds a unique number between the prefix and suffix, for
                        // example "topup482913.jpg". Each capture gets its own file.
                        tempFile = File.createTempFile("topup", ".jpg", file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ByteArrayOutputStream bytes;
                    bytes = new ByteArrayOutputStream();
                    // This JPEG-encoded copy is what the temp file holds.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    byte[] byteArray = bytes.toByteArray();

                    // The stream is opened, written, flushed and closed in turn, and each step has
                    // its own catch. A failure at one step is printed and the next step still runs
                    // on the same stream.
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(tempFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.write(byteArray);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Uri imageUri = Uri.fromFile(tempFile);

                    addToMediaStore(imageUri, this);
                    if (imageUri.toString().contains(".jpg") || imageUri.toString().contains(".jpeg") || imageUri.toString().contains(".png")) {
                        try {
                            // The photo is decoded again from the written JPEG, so the preview
                            // shows the re-encoded image.
                            Bitmap imgbitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(imageUri));
                            ByteArrayOutputStream streamG = new ByteArrayOutputStream();
                            imgbitmap.compress(Bitmap.CompressFormat.JPEG, 100, streamG);

                            shopImage.setImageBitmap(imgbitmap);
                            setImageViewSize(200, 150, shopImage);
                            if (imageUri.toString().contains(".png")) {
                                shopImageExtension = "png";
                                shopImageData = BasePage.encodeImage(imgbitmap, Bitmap.CompressFormat.PNG, 40);
                            } else {
                                shopImageExtension = "jpg";
                                shopImageData = BasePage.encodeImage(imgbitmap, Bitmap.CompressFormat.JPEG, 40);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        BasePage.showMessage(New_KYCUpload.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                    }

                } catch (Exception e) {
                }
            }

            // Camera path for the member photo slot. Unlike the shop branch, an exception here is
            // printed before being dropped.
            if (imageKind.equals("Userproof")) {
                try {
                    Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                    File root = getCacheDir();
                    File file = new File(root.getAbsolutePath() + "/.temp/");
                    file.mkdir();
                    File tempFile = null;
                    try {
                        tempFile = File.createTempFile("topup", ".jpg", file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ByteArrayOutputStream bytes;
                    bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    byte[] byteArray = bytes.toByteArray();

                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(tempFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.write(byteArray);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Uri imageUri = Uri.fromFile(tempFile);

                    addToMediaStore(imageUri, this);
                    if (imageUri.toString().contains(".jpg") || imageUri.toString().contains(".jpeg") || imageUri.toString().contains(".png")) {
                        try {
                            Bitmap imgbitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(imageUri));
                            ByteArrayOutputStream streamG = new ByteArrayOutputStream();
                            imgbitmap.compress(Bitmap.CompressFormat.JPEG, 100, streamG);
                            userImage.setImageBitmap(imgbitmap);
                            setImageViewSize(200, 150, userImage);
                            if (imageUri.toString().contains(".png")) {
                                userImageExtension = "png";
                                userImageData = BasePage.encodeImage(imgbitmap, Bitmap.CompressFormat.PNG, 40);
                            } else {
                                userImageExtension = "jpg";
                                userImageData = BasePage.encodeImage(imgbitmap, Bitmap.CompressFormat.JPEG, 40);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        BasePage.showMessage(New_KYCUpload.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Camera path for the PAN slot.
            if (imageKind.equals("pancard")) {
                try {
                    Bitmap bitmap = (Bitmap) intent.getExtras().get("data");


                    File root = getCacheDir();
                    File file = new File(root.getAbsolutePath() + "/.temp/");
                    file.mkdir();
                    File tempFile = null;
                    try {
                        tempFile = File.createTempFile("topup", ".jpg", file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ByteArrayOutputStream bytes;
                    bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    byte[] byteArray = bytes.toByteArray();

                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(tempFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.write(byteArray);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Uri imageUri = Uri.fromFile(tempFile);

                    addToMediaStore(imageUri, this);
                    if (imageUri.toString().contains(".jpg") || imageUri.toString().contains(".jpeg") || imageUri.toString().contains(".png")) {
                        try {
                            Bitmap imgbitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(imageUri));
                            ByteArrayOutputStream streamG = new ByteArrayOutputStream();
                            imgbitmap.compress(Bitmap.CompressFormat.JPEG, 100, streamG);
                            panCardImage.setImageBitmap(imgbitmap);
                            setImageViewSize(200, 150, panCardImage);
                            if (imageUri.toString().contains(".png")) {
                                panCardImageExtension = "png";
                                panCardImageData = BasePage.encodeImage(imgbitmap, Bitmap.CompressFormat.PNG, 40);
                            } else {
                                panCardImageExtension = "jpg";
                                panCardImageData = BasePage.encodeImage(imgbitmap, Bitmap.CompressFormat.JPEG, 40);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        BasePage.showMessage(New_KYCUpload.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Camera path for the Aadhaar front slot.
            if (imageKind.equals("aadhar")) {
                try {
                    Bitmap bitmap = (Bitmap) intent.getExtras().get("data");


                    File root = getCacheDir();
                    File file = new File(root.getAbsolutePath() + "/.temp/");
                    file.mkdir();
                    File tempFile = null;
                    try {
                        tempFile = File.createTempFile("topup", ".jpg", file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ByteArrayOutputStream bytes;
                    bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    byte[] byteArray = bytes.toByteArray();

                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(tempFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.write(byteArray);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Uri imageUri = Uri.fromFile(tempFile);

                    addToMediaStore(imageUri, this);
                    if (imageUri.toString().contains(".jpg") || imageUri.toString().contains(".jpeg") || imageUri.toString().contains(".png")) {
                        try {
                            Bitmap imgbitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(imageUri));
                            ByteArrayOutputStream streamG = new ByteArrayOutputStream();
                            imgbitmap.compress(Bitmap.CompressFormat.JPEG, 100, streamG);

                            aadhaarImage.setImageBitmap(imgbitmap);
                            setImageViewSize(200, 150, aadhaarImage);
                            if (imageUri.toString().contains(".png")) {
                                aadhaarImageExtension = "png";
                                aadhaarImageData = BasePage.encodeImage(imgbitmap, Bitmap.CompressFormat.PNG, 40);
                            } else {
                                aadhaarImageExtension = "jpg";
                                aadhaarImageData = BasePage.encodeImage(imgbitmap, Bitmap.CompressFormat.JPEG, 40);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        BasePage.showMessage(New_KYCUpload.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                    }

                } catch (Exception e) {
                }
            }

            // Camera path for the Aadhaar back slot.
            if (imageKind.equals("aadharback")) {
                try {
                    Bitmap bitmap = (Bitmap) intent.getExtras().get("data");


                    File root = getCacheDir();
                    File file = new File(root.getAbsolutePath() + "/.temp/");
                    file.mkdir();
                    File tempFile = null;
                    try {
                        tempFile = File.createTempFile("topup", ".jpg", file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ByteArrayOutputStream bytes;
                    bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    byte[] byteArray = bytes.toByteArray();

                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(tempFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.write(byteArray);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Uri imageUri = Uri.fromFile(tempFile);

                    addToMediaStore(imageUri, this);
                    if (imageUri.toString().contains(".jpg") || imageUri.toString().contains(".jpeg") || imageUri.toString().contains(".png")) {
                        try {
                            Bitmap imgbitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(imageUri));
                            ByteArrayOutputStream streamG = new ByteArrayOutputStream();
                            imgbitmap.compress(Bitmap.CompressFormat.JPEG, 0, streamG);

                            aadhaarBackImage.setImageBitmap(imgbitmap);
                            setImageViewSize(200, 150, aadhaarBackImage);
                            if (imageUri.toString().contains(".png")) {
                                aadhaarBackImageExtension = "png";
                                aadhaarBackImageData = BasePage.encodeImage(imgbitmap, Bitmap.CompressFormat.PNG, 40);
                            } else {
                                aadhaarBackImageExtension = "jpg";
                                aadhaarBackImageData = BasePage.encodeImage(imgbitmap, Bitmap.CompressFormat.JPEG, 40);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        BasePage.showMessage(New_KYCUpload.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                    }

                } catch (Exception e) {
                }
            }

            // Camera path for the driving licence slot.
            if (imageKind.equals("driving")) {
                try {
                    Bitmap bitmap = (Bitmap) intent.getExtras().get("data");


                    File root = getCacheDir();
                    File file = new File(root.getAbsolutePath() + "/.temp/");
                    file.mkdir();
                    File tempFile = null;
                    try {
                        tempFile = File.createTempFile("topup", ".jpg", file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ByteArrayOutputStream bytes;
                    bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    byte[] byteArray = bytes.toByteArray();

                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(tempFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.write(byteArray);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Uri imageUri = Uri.fromFile(tempFile);

                    addToMediaStore(imageUri, this);
                    if (imageUri.toString().contains(".jpg") || imageUri.toString().contains(".jpeg") || imageUri.toString().contains(".png")) {
                        try {
                            Bitmap imgbitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(imageUri));
                            ByteArrayOutputStream streamG = new ByteArrayOutputStream();
                            imgbitmap.compress(Bitmap.CompressFormat.JPEG, 0, streamG);

                            drivingImage.setImageBitmap(imgbitmap);
                            setImageViewSize(200, 150, drivingImage);
                            if (imageUri.toString().contains(".png")) {
                                drivingImageExtension = "png";
                                drivingImageData = BasePage.encodeImage(imgbitmap, Bitmap.CompressFormat.PNG, 40);
                            } else {
                                drivingImageExtension = "jpg";
                                drivingImageData = BasePage.encodeImage(imgbitmap, Bitmap.CompressFormat.JPEG, 40);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        BasePage.showMessage(New_KYCUpload.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                    }

                } catch (Exception e) {
                }
            }

            // Camera path for the election card slot.
            if (imageKind.equals("election")) {
                try {
                    Bitmap bitmap = (Bitmap) intent.getExtras().get("data");


                    File root = getCacheDir();
                    File file = new File(root.getAbsolutePath() + "/.temp/");
                    file.mkdir();
                    File tempFile = null;
                    try {
                        tempFile = File.createTempFile("topup", ".jpg", file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ByteArrayOutputStream bytes;
                    bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    byte[] byteArray = bytes.toByteArray();

                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(tempFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.write(byteArray);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Uri imageUri = Uri.fromFile(tempFile);

                    addToMediaStore(imageUri, this);
                    if (imageUri.toString().contains(".jpg") || imageUri.toString().contains(".jpeg") || imageUri.toString().contains(".png")) {
                        try {
                            Bitmap imgbitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(imageUri));
                            ByteArrayOutputStream streamG = new ByteArrayOutputStream();
                            imgbitmap.compress(Bitmap.CompressFormat.JPEG, 0, streamG);
                            electionImage.setImageBitmap(imgbitmap);
                            setImageViewSize(200, 150, electionImage);
                            if (imageUri.toString().contains(".png")) {
                                electionImageExtension = "png";
                                electionImageData = BasePage.encodeImage(imgbitmap, Bitmap.CompressFormat.PNG, 40);
                            } else {
                                electionImageExtension = "jpg";
                                electionImageData = BasePage.encodeImage(imgbitmap, Bitmap.CompressFormat.JPEG, 40);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        BasePage.showMessage(New_KYCUpload.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                    }

                } catch (Exception e) {
                }
            }

            // Camera path for the GST slot, the last of the eight camera branches.
            if (imageKind.equals("gst")) {
                try {
                    Bitmap bitmap = (Bitmap) intent.getExtras().get("data");


                    File root = getCacheDir();
                    File file = new File(root.getAbsolutePath() + "/.temp/");
                    file.mkdir();
                    File tempFile = null;
                    try {
                        tempFile = File.createTempFile("topup", ".jpg", file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ByteArrayOutputStream bytes;
                    bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    byte[] byteArray = bytes.toByteArray();

                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(tempFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.write(byteArray);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Uri imageUri = Uri.fromFile(tempFile);

                    addToMediaStore(imageUri, this);
                    if (imageUri.toString().contains(".jpg") || imageUri.toString().contains(".jpeg") || imageUri.toString().contains(".png")) {
                        try {
                            Bitmap imgbitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(imageUri));
                            ByteArrayOutputStream streamG = new ByteArrayOutputStream();
                            imgbitmap.compress(Bitmap.CompressFormat.JPEG, 0, streamG);

                            gstImage.setImageBitmap(imgbitmap);
                            setImageViewSize(200, 150, gstImage);
                            if (imageUri.toString().contains(".png")) {
                                gstImageExtension = "png";
                                gstImageData = BasePage.encodeImage(imgbitmap, Bitmap.CompressFormat.PNG, 40);
                            } else {
                                gstImageExtension = "jpg";
                                gstImageData = BasePage.encodeImage(imgbitmap, Bitmap.CompressFormat.JPEG, 40);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        BasePage.showMessage(New_KYCUpload.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                    }

                } catch (Exception e) {
                }
            }


        }
    }

    /**
     * Requests six media, storage and camera permissions together under code 1, but only when
     * BasePage.hasPermissions reports that they are not all held. It runs on create and before
     * every chooser, and onRequestPermissionsResult takes no action for code 1.
     */
    public void requestMediaPermissions() {
        String[] permissions = {

                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO
        };
        if (!BasePage.hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }


    /**
     * Offers two sources. Camera captures to a file and returns under code 100, while Gallery goes
     * through the crop library and returns under code 203. The dialog is shown without waiting, so
     * the tap handler that called this sets imageKind right after.
     */
    private void showImageSourceDialog() {
        String[] options = new String[]{"Camera", "Gallery"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Pick Image From");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Index 0 is "Camera" and index 1 is "Gallery", in the order of the options array.
                if (which == 0) {
                    // User chose Camera

                    String[] cameraPermissions = {
                            Manifest.permission.CAMERA
                    };

                    // Without the permission it is asked for, and Camera is picked again once it is
                    // granted.
                    if (!BasePage.hasPermissions(New_KYCUpload.this, cameraPermissions)) {
                        // Code 1 is also the code used by requestMediaPermissions, and
                        // onRequestPermissionsResult does nothing for it.
                        ActivityCompat.requestPermissions(New_KYCUpload.this, cameraPermissions, 1);
                        return;
                    }
                    // The camera saves the photo at full size to this file, through the app's
                    // file provider.
                    File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The file is kept in a field so the code-100 branch can read the saved photo
                    // back after the camera app returns.
                    cameraFile = file;
                    // The authority is the package name plus ".fileprovider". It has to match the
                    // provider declared for this app, or getUriForFile throws.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(New_KYCUpload.this, getPackageName() + ".fileprovider", file));

                    // The result comes back in onActivityResult under code 100, which reads
                    // cameraFile.
                    startActivityForResult(intent, 100);
                } else if (which == 1) {
                    // User chose Gallery
                    if (!hasImagePermission()) {
                        // Without image access, the permission request runs first, and a grant
                        // under code 200 opens the crop gallery.
                        requestStoragePermission();

                    } else {
                        openGallery();
                    }

                }
            }
        });
        // The dialog is built and shown on each tap, with no reference kept to it.
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Continues the gallery flow once a permission request completes. Other codes, including 1
     * from requestMediaPermissions and the camera request, fall to the default branch and do
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 200:
                // An empty result array, as when the request is interrupted, does nothing.
                // Otherwise the first result alone decides between opening the gallery and showing
                // a toast.
                if (grantResults.length > 0) {
                    boolean storageAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (storageAccepted) {
                        openGallery();
                    } else {
                        Toast.makeText(this, "Please Enable Storage Permissions", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Code 100 reads two results, storage first and camera second, and opens the crop
            // gallery only when both are granted.
            case 100:
                if (grantResults.length > 0) {
                    boolean storageAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean cameraAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (cameraAccepted && storageAccepted) {
                        openGallery();
                    } else {
                        Toast.makeText(this, "Please Enable Camera and Storage Permissions", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }

    }


}
