/*
 * Lets the signed-in user request money from another user and then attach a picture to that
 * request. onCreate loads the user list into a spinner. Picking an entry stores the receiver id in
 * rec_id and in preferences, and the request button validates the amount and posts it with that
 * id. A successful post saves the returned request id and opens a dialog whose image view starts a
 * gallery or camera chooser once storage permissions are granted. onActivityResult routes the
 * picked or captured image into selectedFile, and uploadImage sends it as multipart form data
 * against the saved request id, so the upload depends on the request having succeeded first.
 */
package com.evlalin.minfulmachine.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.evlalin.minfulmachine.AppPrefrences.AppPreferences;
import com.evlalin.minfulmachine.Model.RequestMake;
import com.evlalin.minfulmachine.Model.UserListData.Datum;
import com.evlalin.minfulmachine.Model.UserListData.UserList;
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
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class RequestMoneyActivity extends AppCompatActivity {
    private Spinner user_spn;
    /**
     * Replaced wholesale by the server's list on a successful load; user_nameList and userIdList
     * are then filled from it in the same order.
     */
    private List<Datum> UserListDetails = new ArrayList<>();
    private ArrayAdapter<String> adapter1;
    /**
     * user_nameList feeds the spinner and userIdList holds the ids at matching positions, so one
     * spinner position indexes both lists.
     */
    final ArrayList<String> user_nameList = new ArrayList<>();
    final ArrayList<String> userIdList = new ArrayList<>();
    private AppPreferences appPreferences;
    private EditText et_amount;
    private Button request_Btn;
    private String et_amountvalue;
    private ImageView imageView;
    /**
     * Request code shared by the gallery pick and the camera capture; onActivityResult tells the
     * two apart by whether the returned intent carries a data URI.
     */
    final int cameraAndGalleryIntent = 100;
    Uri galleryImageUri;
    private TextView close;
    /**
     * Read by uploadImage to choose how the MIME type is looked up: from galleryImageUri when
     * true, otherwise through a MediaStore entry made for the saved camera file.
     */
    Boolean isGallery = false;
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * The file uploadImage sends; set by handleGalleryData or handleCameraData just before each
     * upload call.
     */
    File selectedFile;
    /**
     * Receiver id of the spinner's current selection; it is assigned only in the spinner listener
     * and sent as requestedTo.
     */
    String rec_id;


    /**
     * setStatusBarColor needs API 21. The translucent flag is cleared and the bar-background flag
     * added so that the white colour is actually drawn behind the status bar.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_white));
        setContentView(R.layout.activity_request_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        appPreferences = new AppPreferences(RequestMoneyActivity.this);
        user_spn = findViewById(R.id.user_spn);
        et_amount = findViewById(R.id.et_amount);


        request_Btn = findViewById(R.id.request_Btn);
        // Starts the user-list fetch; the spinner stays empty until the response arrives.
        loadSpinnerdata();

        request_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validation()) {
                    // validation() has checked that the text parses as an int.
                    requestMoney(Integer.parseInt(et_amount.getText().toString()));
                }
            }
        });


    }


    /**
     * Fetches the user list with the stored token and shows a progress dialog until a response or
     * failure arrives. On success it binds the names to the spinner and installs the selection
     * listener.
     */
    private void loadSpinnerdata() {
        final CustomProgressDialog customProgressDialog = CommonUtils.showProgressDialog(RequestMoneyActivity.this, getString(R.string.gettingusers));
        ApiService apiService = ApiUtils.getHeaderAPIService(appPreferences.getUsertoken());
        Call<UserList> call = apiService.getUserList();

        call.enqueue(new Callback<UserList>() {
            @Override
            public void onResponse(Call<UserList> call, Response<UserList> response) {
                CommonUtils.hideProgressDialog(customProgressDialog);
                if (response.isSuccessful()) {
                    UserListDetails = response.body().getData();
                    for (int i = 0; i < UserListDetails.size(); i++) {

                        user_nameList.add(UserListDetails.get(i).getFullname());
                        userIdList.add(UserListDetails.get(i).getId());
                    }

                    adapter1 = new ArrayAdapter<String>(RequestMoneyActivity.this, android.R.layout.simple_spinner_item, user_nameList);
                    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    user_spn.setAdapter(adapter1);
                    user_spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // i is the spinner position. Both lists were filled in one loop, so
                            // the entry shown at position 2 is user_nameList[2] and selecting it
                            // stores userIdList[2].
                            rec_id = userIdList.get(i);
                            appPreferences.setReceiverId(rec_id);


                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                } else {
                    // Error responses are passed to CommonUtils with their body and status code;
                    // the spinner is left without an adapter.
                    CommonUtils.unsuccessfull(response.errorBody(), response.code(), RequestMoneyActivity.this);

                }

            }

            @Override
            public void onFailure(Call<UserList> call, Throwable t) {
                // A network failure only logs and hides the progress dialog; no message is shown
                // and the spinner stays empty.
                Log.e("fail", call.toString());
                CommonUtils.hideProgressDialog(customProgressDialog);


            }
        });
    }


    /**
     * Checks that the amount is not empty and fits an int. Its sign is not checked here.
     */
    private boolean validation() {
        boolean isValidate = true;

        // For example "250" passes, while "12.5", "abc" or "99999999999" (above Integer.MAX_VALUE)
        // make parseInt throw NumberFormatException and fail.
        et_amountvalue = et_amount.getText().toString();

        if (TextUtils.isEmpty(et_amountvalue)) {
            Toast.makeText(this, "Amount field can't be empty", Toast.LENGTH_SHORT).show();
            isValidate = false;

        } else {
            try {
                Integer.parseInt(et_amountvalue);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Please enter a valid amount", Toast.LENGTH_SHORT).show();
                isValidate = false;
            }
        }

        return isValidate;
    }
    /**
     * Posts a JSON body such as {"amount": 250, "requestedTo": rec_id} with the user's token. On
     * success the server's request id is stored in preferences before the image dialog opens,
     * because uploadImage later reads that id to address the upload.
     */
    private void requestMoney(int amount) {
        final CustomProgressDialog customProgressDialog = CommonUtils.showProgressDialog(RequestMoneyActivity.this, getString(R.string.requesting));
        ApiService apiService = ApiUtils.getHeaderAPIService(appPreferences.getUsertoken());
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("amount",amount);
        jsonObject.addProperty("requestedTo",rec_id);
        final Call<RequestMake> call = apiService.makeRequest(jsonObject);

        call.enqueue(new Callback<RequestMake>() {
            @Override
            public void onResponse(Call<RequestMake> call, Response<RequestMake> response) {
                CommonUtils.hideProgressDialog(customProgressDialog);
                if (response.isSuccessful()) {
                    RequestMake requestMake = response.body();
                    appPreferences.setMoneyRequestID(requestMake.getData().getId());

                    showImageUploadDialog();
                    Toast.makeText(RequestMoneyActivity.this, requestMake.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    CommonUtils.unsuccessfull(response.errorBody(), response.code(), RequestMoneyActivity.this);
                }
            }

            @Override
            public void onFailure(Call<RequestMake> call, Throwable t) {
                // A failure only logs, so the dialog is not opened and no picture can be attached
                // to this attempt.
                Log.e("fail", call.toString());
                CommonUtils.hideProgressDialog(customProgressDialog);


            }
        });


    }

    /**
     * Builds the picture dialog and wires its two views. Back can cancel it but outside touches
     * cannot, and close both dismisses it and finishes the activity. imageView is kept in a field
     * because the result handlers load the chosen picture into it later.
     */
    private void showImageUploadDialog(){

        final Dialog dialog = new Dialog(this, R.style.theme_sms_receive_dialog);
        dialog.setContentView(R.layout.image_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        imageView = dialog.findViewById(R.id.imageView);
        close = dialog.findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });



        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // checkPermission wants read and write storage. requestPermission asks for both
                // and for the camera.
                if(checkPermission()){

                    askForGalleryAndCamera();
                }else {

                    requestPermission();

                }

            }
        });




    }



    private boolean checkPermission() {
        int writeExternalStoragePermission = ContextCompat.checkSelfPermission(RequestMoneyActivity.this, WRITE_EXTERNAL_STORAGE);
        int readExternalStoragePermission = ContextCompat.checkSelfPermission(RequestMoneyActivity.this, READ_EXTERNAL_STORAGE);
        return writeExternalStoragePermission == PackageManager.PERMISSION_GRANTED && readExternalStoragePermission == PackageManager.PERMISSION_GRANTED;


    }

    /**
     * Opens a chooser whose main entry picks from the shared image collection and whose extra
     * entry captures a photo; either result returns under cameraAndGalleryIntent. A capture
     * started without an output URI returns only a small bitmap in the "data" extra, which
     * handleCameraData reads.
     */
    private void askForGalleryAndCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        Intent chooserIntent = Intent.createChooser(galleryIntent, "Some text here");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
        startActivityForResult(chooserIntent, cameraAndGalleryIntent);
    }


    /**
     * shouldShowRequestPermissionRationale is true after the write permission was denied earlier,
     * and then the user is sent to the app's settings page. Otherwise the system dialog is asked
     * for all three permissions under PERMISSION_REQUEST_CODE.
     */
    private void requestPermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(RequestMoneyActivity.this, WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(RequestMoneyActivity.this, " Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();

            openPermissionIntent();
        } else {
            ActivityCompat.requestPermissions(RequestMoneyActivity.this, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA}, PERMISSION_REQUEST_CODE);


        }

    }

    /**
     * Opens the system details page for this app, addressed by a package: URI built from
     * getPackageName().
     */
    private void openPermissionIntent() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        android.net.Uri uri = android.net.Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);

    }

    /**
     * Resolves a content URI to a file path through the DATA column, reading only the first row;
     * null when the query gives no row. managedQuery ties the cursor to this activity's lifecycle.
     */
    public String getRealPathFromURI(Uri contentUri) {

        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, // Which columns to
                // return
                null, // WHERE clause; which rows to return (all rows)
                null, // WHERE clause selection arguments (none)
                null); // Order-by clause (ascending by name)
        if (cursor == null) {
            return null;
        }
        // getColumnIndexOrThrow raises IllegalArgumentException if the provider has no DATA
        // column.
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

        return cursor.moveToFirst() ? cursor.getString(column_index) : null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture is ignored. For any other result code, only this activity's
        // request code with a non-null intent is handled.
        if (resultCode == RESULT_CANCELED) {


        } else {

            if (requestCode == cameraAndGalleryIntent && data != null) {
                // A data URI means a gallery item; without one the intent is treated as a camera
                // result carrying a thumbnail.
                if (data.getData() != null) {
                    handleGalleryData(data);
                } else {
                    handleCameraData(data);
                }
            }
        }
    }

    /**
     * Shows the picked image at once, then resolves it to a file path. When no path is found, the
     * upload is skipped after the toast.
     */
    private void handleGalleryData(Intent data) {
        isGallery = true;
        Uri uri = data.getData();


        Glide.with(this).load(data.getData()).into(imageView);
        // Kept for uploadImage, which asks the content resolver for this URI's MIME type.
        galleryImageUri=uri;
        String path = getRealPathFromURI(uri);
        if (path == null) {
            Toast.makeText(this, "This picture can't be uploaded, please choose another", Toast.LENGTH_SHORT).show();
            return;
        }
        selectedFile = new File(path);
        uploadImage();
    }

    /**
     * Writes the camera thumbnail as a PNG to a new file on external storage, then uploads it. The
     * file name is the current time in milliseconds, so a clock reading of 1234 gives 1234.png.
     */
    private void handleCameraData(Intent data) {

        Bitmap photo = (Bitmap) data.getExtras().get("data");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so the encoder ignores the quality value 90.
        photo.compress(Bitmap.CompressFormat.PNG, 90, bytes);

        File f = new File(android.os.Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".png");
        // If writing fails, the user is told and nothing is uploaded.
        try {
            f.createNewFile();

            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bytes.toByteArray());
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "Picture could not be saved", Toast.LENGTH_SHORT).show();
            return;
        } catch (IOException ie) {
            ie.printStackTrace();
            Toast.makeText(this, "Picture could not be saved", Toast.LENGTH_SHORT).show();
            return;
        }
        // The preview and selectedFile are set only after the file write has succeeded.
        imageView.setImageBitmap(photo);
        selectedFile = f;
        uploadImage();
    }

    /**
     * Sends selectedFile as the "picture" part to the endpoint for the stored money-request id,
     * using the image service built from the user's token. A progress dialog covers the call and
     * is hidden on response or failure.
     */
    @SuppressLint("NewApi")
    private void uploadImage() {
        ApiService apiService = ApiUtils.getImageAPIService(appPreferences.getUsertoken());
        final CustomProgressDialog customProgressDialog = CommonUtils.showProgressDialog(RequestMoneyActivity.this, "Uploading Image.. ");
        RequestBody reqFile = null;
        try {
            if (isGallery){

                // Gallery branch: the type comes from the picked content URI.
                reqFile = RequestBody.create(MediaType.parse(getContentResolver().getType(galleryImageUri)), selectedFile);
            }else
            {
                // Camera branch: the saved file is first inserted into MediaStore so that the
                // resolver can report a type for its content URI.
                reqFile = RequestBody.create(MediaType.parse(getContentResolver().getType(convertFileToContentUri(selectedFile))), selectedFile);

            }
        } catch (Exception e) {
            // Any exception while building the typed body leaves reqFile null, and the part below
            // then falls back.
            e.printStackTrace();
        }
        // The picture's own type when it was found, else a generic image type.
        MultipartBody.Part body = MultipartBody.Part.createFormData("picture", selectedFile.getName(), reqFile != null ? reqFile : RequestBody.create(MediaType.parse("image/*"), selectedFile));
        // finally, execute the request
        Call<JsonObject> call = apiService.requestImageMoney(appPreferences.getMoneyRequestID(),body);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Logged before the status is checked, so it also appears for error responses.
                Log.v("Upload", "success");
                CommonUtils.hideProgressDialog(customProgressDialog);
                if (response.isSuccessful()) {
                    Toast.makeText(RequestMoneyActivity.this, "Uploaded successfully !!", Toast.LENGTH_SHORT).show();

                } else {
                    CommonUtils.unsuccessfull(response.errorBody(), response.code(), RequestMoneyActivity.this);

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A failure only hides the progress dialog, with no message.
                CommonUtils.hideProgressDialog(customProgressDialog);

            }
        });
    }

    /**
     * Adds the file as a new MediaStore image and parses the returned URI string back into a Uri.
     */
    protected Uri convertFileToContentUri(File file) throws Exception {
        return Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), null, null));

    }



    /**
     * Every menu item is reported as handled by returning true; only the home (up) button finishes
     * the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() ==  android.R.id.home) {
            finish();
        }
        return true;
    }
}
