/*
 * Creates a camp from a name, venue and date, then lets the user attach a picture to it. The
 * create button checks the three fields and posts them as JSON, with the stored user id as
 * manager. On success the returned id goes into campID and a dialog opens whose image starts a
 * gallery-or-camera chooser once storage permissions are granted. onActivityResult sends the
 * result to the gallery or camera handler. Each handler sets selectedFile and calls uploadImage,
 * which posts the file for campID, so an upload can only follow a successful create.
 */
package com.evlalin.minfulmachine.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.evlalin.minfulmachine.AppPrefrences.AppPreferences;
import com.evlalin.minfulmachine.Model.CampDetail;
import com.evlalin.minfulmachine.NetworkRetrofit.ApiService;
import com.evlalin.minfulmachine.NetworkRetrofit.ApiUtils;
import com.evlalin.minfulmachine.R;
import com.evlalin.minfulmachine.Utility.CommonUtils;
import com.evlalin.minfulmachine.Utility.CustomProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddNewCampActivity extends AppCompatActivity {
    private TextView tv_create;
    private EditText et_name, et_venue, et_campDate;
    private String campName, campVenue, campDate;
    private  AppPreferences appPreferences;
    private DatePickerDialog.OnDateSetListener date;
    private Calendar myCalendar;
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Request code for the chooser; onActivityResult handles only results that carry it.
     */
    final int cameraAndGalleryIntent = 100;
    TextView close;
    ImageView imageView;
    Uri galleryImageUri;
    /**
     * Set by handleGalleryData; uploadImage reads it to decide whether the MIME type comes from
     * galleryImageUri or from a MediaStore entry for selectedFile.
     */
    Boolean isGallery = false;
    File selectedFile;
    /**
     * Filled from the create response and used as the target of every picture upload.
     */
    String campID;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // Clears translucency and lets the window draw its own status bar so it can be painted
        // white; setStatusBarColor needs API 21, hence the annotation on onCreate.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_white));
        setContentView(R.layout.activity_add_new_camp);

        appPreferences = new AppPreferences(this);

        et_name = findViewById(R.id.et_name);
        et_venue = findViewById(R.id.et_venue);
        et_campDate = findViewById(R.id.et_Date);

        tv_create = findViewById(R.id.tv_create);

        myCalendar = Calendar.getInstance();

        // Copies the picked day into myCalendar and rewrites the date field, so the next picker
        // opens on the last chosen day instead of today.
        date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }
        };

        et_campDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Opening only on ACTION_DOWN gives one dialog per touch; returning false leaves
                // the event to the EditText.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    new DatePickerDialog(AddNewCampActivity.this, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
                return false;
            }
        });

        tv_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validation()){
                    addCamp();
                }
            }
        });
    }

    private void updateLabel() {
        String myFormat = "dd-MMM-yyyy";
        // Locale.US keeps the month abbreviation in English whatever the device language, giving a
        // two-digit day, short month and four-digit year joined by dashes.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        et_campDate.setText(sdf.format(myCalendar.getTime()));
    }

    private void addCamp(){
        final CustomProgressDialog customProgressDialog = CommonUtils.showProgressDialog(this, getString(R.string.adding_camp));
        // The header service is built with the stored user token for this request.
        ApiService apiService = ApiUtils.getHeaderAPIService(appPreferences.getUsertoken());

        JsonObject jo = new JsonObject();

        // The values are read from the views again; they equal campName, campVenue and campDate
        // because validation read them just before.
        jo.addProperty("camp_name", et_name.getText().toString());
        jo.addProperty("camp_venue", et_venue.getText().toString());
        jo.addProperty("camp_date", et_campDate.getText().toString());
        jo.addProperty("camp_manager", appPreferences.getUserId());

        apiService.CreateCamp(jo).enqueue(new Callback<CampDetail>() {
            @Override
            public void onResponse(Call<CampDetail> call, Response<CampDetail> response) {
                CommonUtils.hideProgressDialog(customProgressDialog);

                if (response.isSuccessful()){
                    CampDetail campDetail = response.body();
                    // campID must be set before the dialog opens, since any upload started from it
                    // uses this id.
                    campID = campDetail.getId();
                    Toast.makeText(AddNewCampActivity.this, "Camp Created successfully !!", Toast.LENGTH_SHORT).show();
                    showImageUploadDialog();
                }else{
                    // A non-2xx reply goes to the shared error handler with its body and status
                    // code, and no dialog opens.
                    CommonUtils.unsuccessfull(response.errorBody(), response.code(), AddNewCampActivity.this);
                }
            }

            @Override
            public void onFailure(Call<CampDetail> call, Throwable t) {
                // A network failure logs the call and hides the progress dialog; the form stays
                // filled for another attempt.
                Log.e("fail" , call.toString());
                CommonUtils.hideProgressDialog(customProgressDialog);
            }
        });

    }
    /**
     * Checks name, venue, then date, and stops at the first empty one with its own toast.
     * TextUtils.isEmpty is true only for null or zero length, so a value of spaces passes.
     */
    private boolean validation(){
        campName = et_name.getText().toString();
        campVenue = et_venue.getText().toString();
        campDate = et_campDate.getText().toString();

        if (TextUtils.isEmpty(campName)){
            Toast.makeText(AddNewCampActivity.this, "Camp Name can't be empty, please enter Camp Name !!", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(campVenue)){
            Toast.makeText(AddNewCampActivity.this, "Camp Venue can't be empty, please enter Camp Venue !!", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(campDate)){
            Toast.makeText(AddNewCampActivity.this, "Camp Date can't be empty, please enter Camp Date !!", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void showImageUploadDialog(){
        final Dialog dialog = new Dialog(AddNewCampActivity.this, R.style.theme_sms_receive_dialog);
        dialog.setContentView(R.layout.image_dialog);
        // Back can dismiss the dialog but a touch outside cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // imageView and close are fields bound to this dialog; the result handlers draw the
        // preview into this imageView, so they rely on the dialog having been shown.
        imageView = dialog.findViewById(R.id.imageView);
        close = dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Closing also finishes the activity; the camp created above stays on the server.
                finish();
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chooser opens only when both storage permissions are held; otherwise
                // permission is requested and the image must be tapped again.
                if (checkPermission()) {
                    askForGalleryAndCamera();
                } else {
                    requestPermission();
                }
            }
        });

    }

    private boolean checkPermission() {
        int writeExternalStoragePermission = ContextCompat.checkSelfPermission(AddNewCampActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int readExternalStoragePermission = ContextCompat.checkSelfPermission(AddNewCampActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        // Only the two storage permissions are checked here, although requestPermission also asks
        // for CAMERA.
        return writeExternalStoragePermission == PackageManager.PERMISSION_GRANTED
                && readExternalStoragePermission == PackageManager.PERMISSION_GRANTED;
    }

    private void askForGalleryAndCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The chooser wraps the gallery pick and adds camera capture as an initial intent, so both
        // appear in one list and return under cameraAndGalleryIntent.
        Intent chooser = Intent.createChooser(galleryIntent, "Some text here");
        Intent[] arr = new Intent[1];
        arr[0] = cameraIntent;
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arr);
        startActivityForResult(chooser, cameraAndGalleryIntent);
    }

    // Requesting permission
    private void requestPermission() {
        // When the system says a rationale should be shown for write storage, the user is sent to
        // the app settings page; otherwise write, read and camera are requested together.
        if (ActivityCompat.shouldShowRequestPermissionRationale(AddNewCampActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(AddNewCampActivity.this, " Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
            openPermissionIntent();
        } else {
            ActivityCompat.requestPermissions(AddNewCampActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
        }
    }

    private void openPermissionIntent() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI with this app's name makes the settings screen open on this app's details.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Reads the file path from the DATA column of the first row; null when the query gives no row.
     */
    public String getRealPathFromURI(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        // getColumnIndexOrThrow throws IllegalArgumentException if the provider gives no DATA
        // column.
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        return cursor.moveToFirst() ? cursor.getString(column_index) : null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A dismissed chooser or camera leaves the current picture and upload state untouched.
        if (resultCode == RESULT_CANCELED){
            return;
        }
        if (requestCode == cameraAndGalleryIntent) {
            if (data != null) {
                // A gallery pick returns a content URI in getData; a camera capture without an
                // output URI returns none, so its absence selects the camera handler. A null
                // intent is ignored.
                if (data.getData() != null){
                    handleGalleryData(data);
                }else{
                    handleCameraData(data);
                }
            }
        }
    }

    private void handleGalleryData(Intent data){
        isGallery = true;
        Uri selectedImageUri = data.getData();
        Glide.with(this).load(selectedImageUri).into(imageView);
        galleryImageUri = selectedImageUri;
        // The MIME type later comes from galleryImageUri, but the upload body needs a real file
        // path; without one the picture is previewed yet not uploaded.
        String path = getRealPathFromURI(selectedImageUri);
        if (path == null) {
            Toast.makeText(this, "This picture can't be uploaded, please choose another", Toast.LENGTH_SHORT).show();
            return;
        }
        selectedFile = new File(path);
        uploadImage();
    }
    private void handleCameraData(Intent data){
        // ACTION_IMAGE_CAPTURE without an output URI returns a small bitmap under the "data"
        // extra.
        Bitmap photo = (Bitmap) data.getExtras().get("data");
        // Convert bitmap to byte array
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 90 has no effect.
        photo.compress(Bitmap.CompressFormat.PNG, 90, bytes);

        // The current time in milliseconds gives each capture a new file name in the external
        // storage root.
        File destination = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".png");
        FileOutputStream fo;
        try {
            // On a write error the method toasts and returns before the preview and upload, so
            // selectedFile keeps its earlier value.
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "Picture could not be saved", Toast.LENGTH_SHORT).show();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Picture could not be saved", Toast.LENGTH_SHORT).show();
            return;
        }
        // Preview and selectedFile change only after the file is fully written and closed.
        imageView.setImageBitmap(photo);
        selectedFile = destination;
        uploadImage();
    }

    @SuppressLint("NewApi")
    private void uploadImage(){
        ApiService apiService = ApiUtils.getImageAPIService(appPreferences.getUsertoken());
        final CustomProgressDialog customProgressDialog = CommonUtils.showProgressDialog(AddNewCampActivity.this, "Uploading Image.. ");
        RequestBody type = null;
        // Any failure while resolving the MIME type, including the MediaStore insert, is caught
        // and printed. The upload below runs either way, with a generic image type then.
        try {
            if (isGallery){
                // For a gallery pick the content resolver reports the type of the picked URI.
                type = RequestBody.create(MediaType.parse(getContentResolver().getType(galleryImageUri)), selectedFile);
            }else{
                // A camera file has no content URI yet, so it is added to MediaStore to obtain one
                // whose type can be queried.
                Uri returnUri = convertFileToContentUri(selectedFile);
                type = RequestBody.create(MediaType.parse(getContentResolver().getType(returnUri)), selectedFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The server receives the file under the form field "picture", with its own file name and
        // its type.
        MultipartBody.Part reqFile = MultipartBody.Part.createFormData("picture", selectedFile.getName(), type != null ? type : RequestBody.create(MediaType.parse("image/*"), selectedFile));
        Call<JsonObject> call = apiService.uploadFile(campID, reqFile);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.v("Upload", "success");
                CommonUtils.hideProgressDialog(customProgressDialog);
                // The dialog stays open after either outcome, so tapping the image again picks and
                // uploads another picture to the same camp.
                if (response.isSuccessful()){
                    Toast.makeText(AddNewCampActivity.this, "Uploaded successfully !!", Toast.LENGTH_SHORT).show();
                }else{
                    CommonUtils.unsuccessfull(response.errorBody(), response.code(), AddNewCampActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure only hides the progress dialog.
                CommonUtils.hideProgressDialog(customProgressDialog);
            }
        });

    }
    protected Uri convertFileToContentUri(File imageFile) throws Exception {
        // insertImage returns a URL string, or null when the insert fails; the declared Exception
        // lets uploadImage's catch handle a failed parse.
        String path =  android.provider.MediaStore.Images.Media.insertImage(getContentResolver(), imageFile
                .getAbsolutePath(), null, null);
        return Uri.parse(path);
    }
}
