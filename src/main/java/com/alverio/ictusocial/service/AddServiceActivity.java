/*
 * Form screen for submitting a new contact for one service type. The type comes from the launching
 * intent and is used in the toolbar title. The user can pick an image through the system chooser,
 * and onActivityResult decodes it into the bitmap field. The fab calls upload, which checks name
 * and phone, shows a progress dialog and builds an info JSON with the fields, the image as Base64
 * JPEG and the account email. It posts that with action "add", and the listener dismisses the
 * dialog and shows a toast with the server status or error.
 */
package com.alverio.ictusocial.service;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alverio.ictusocial.R;
import com.alverio.ictusocial.main.BaseActivity;
import com.alverio.ictusocial.volley.Json;

import com1.util.AppUtil;
import com1.util.Var;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Add contact service bus, taxi, hotel,....
 */

public class AddServiceActivity extends BaseActivity {
    private EditText editName, editPhone, editDecription;
    private ImageView img;
    /**
     * Stays null until an image is picked successfully; upload then sends an empty img value.
     */
    private Bitmap bitmap;

    /**
     * Request code that onActivityResult checks to recognise the chooser's result.
     */
    private final int PICK_IMAGE_REQUEST = 1;
    private ProgressDialog progress;

    private int serviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_service);
        Intent intent = getIntent();
        // Taxi is the default if the caller gives no SERVICE_ID extra.
        serviceId = intent.getIntExtra(FragmentService.SERVICE_ID, ContactService.SERVICE_TAXI);
        // Must run after serviceId is read, because the toolbar title built here depends on it.
        connectView();
    }

    private void connectView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title string is formatted with the resource that ServiceActivity.getTitleId returns
        // for this serviceId.
        getSupportActionBar().setTitle(Var.getString(context, R.string.add_service, ServiceActivity.getTitleId(serviceId)));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upload();
            }
        });
        editName = (EditText) findViewById(R.id.editName);
        editPhone = (EditText) findViewById(R.id.editPhone);
        editDecription = (EditText) findViewById(R.id.editDecription);
        img = (ImageView) findViewById(R.id.iv);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseImage();
            }
        });
        progress = new ProgressDialog(context);
        // The user cannot dismiss the dialog; only the upload listener does.
        progress.setCancelable(false);
    }

    private void chooseImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    private void upload() {

        // The upload proceeds only when checkInput returns null for name and phone; the
        // description is optional and may be empty.
        if (Var.checkInput(context, editName, editPhone) == null) {
            // The guard avoids calling show again while the dialog is already visible.
            if (!progress.isShowing()) {
                progress.setMessage(context.getResources().getString(R.string.uploading));
                progress.show();
            }
            String name = editName.getText().toString().trim();
            String phone = editPhone.getText().toString().trim();
            String decription = editDecription.getText().toString().trim();
            String email = AppUtil.getEmail(context);
            String strImg = encodeTobase64(bitmap);
            // encodeTobase64 returns null when no image was picked, so an empty string is sent
            // instead.
            if (strImg == null) strImg = "";

            JSONObject object = new JSONObject();
            try {
                object.put("name", name);
                object.put("phone", phone);
                object.put("decription", decription);
                object.put("img", strImg);
                object.put("service_id", "" + serviceId);
                // group is "1" only for SERVICE_XEOM: serviceId 2 gives "1", while 1 or 3 gives
                // "0". Both values go out as strings.
                object.put("group", (serviceId == ContactService.SERVICE_XEOM ? "1" : "0"));
                object.put("email_post", (email != null ? email : ""));
            } catch (JSONException e) {
                // If a put fails, the error is printed and the object built so far is still sent.
                e.printStackTrace();
            }

            // Caching is off, the timeout is 120000 ms (two minutes) and the info object travels
            // as a JSON string parameter.
            Json json = Json.init(context).setIsCache(false).put("action", "add").put("info", object.toString())
                    .setUrl("https://api.example/api/social/v5/index.php/addcontact").setTimeout(120000).setDebug(true)
                    .setListener(new Json.JsonListener() {
                        @Override
                        public void onFinishLoadJson(String errMsg, String json, String fromUrl) {
                            // Dismissed first, whatever the outcome.
                            progress.dismiss();
                            if (json != null) {
                                try {
                                    JSONObject object = new JSONObject(json);
                                    // Reads a boolean "status": true shows the pending message and
                                    // false shows upload_fail. A missing key or bad JSON lands in
                                    // the catch and shows error_system.
                                    boolean status = object.getBoolean("status");
                                    if (status) {
                                        Var.toast(context, R.string.upload_success_pending);
                                    } else {
                                        Var.toast(context, R.string.upload_fail);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Var.toast(context, R.string.error_system);
                                }
                            }
                            // Checked separately from json, so when both are set, two toasts
                            // appear.
                            if (errMsg != null) {
                                Var.toast(context, errMsg);
                            }
                        }
                    });
            json.runPost();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result of this request that carries a URI is handled; a cancelled pick
        // leaves the previous bitmap in place.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            // try-with-resources closes the stream. If decodeStream cannot decode the data it
            // returns null, which also clears the preview.
            try (InputStream input = getContentResolver().openInputStream(filePath)) {
                bitmap = BitmapFactory.decodeStream(input);
                img.setImageBitmap(bitmap);
            } catch (IOException | OutOfMemoryError e) {
                e.printStackTrace();
                Var.toast(context, R.string.error_image);
            }
        }
    }

    /**
     * Returns null for a null image. Otherwise it compresses to JPEG at quality 90 and encodes
     * with Base64.DEFAULT, which inserts line breaks into the output.
     */
    public String encodeTobase64(Bitmap image) {
        String imgString = null;
        if (image == null) System.out.println("image null");
        else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            try {
                imgString = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                // Retry with lower quality to reduce memory use
                baos = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                imgString = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            }
        }
        return imgString;
    }
}
