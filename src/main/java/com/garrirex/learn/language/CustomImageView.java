/*
 * Lets the user replace the app's background picture with a photo taken with the camera or picked
 * from the album, cropped to the screen's aspect. The edit button opens a two-item dialog. The
 * camera path saves to a new temp file and, on request 1, sends it to a crop activity under
 * request 2. The album path goes straight to a crop-capable picker under request 2. Both paths
 * record their target file in currentPhotoPath, which the result handler compresses into the fixed
 * imageFileName and then redisplays. Screen size and density are read in onCreate, kept across
 * recreation, and size both crop and compression.
 */
package com.garrirex.learn.language;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bokay.learn.language.arabic.free.R;
import com.garrirex.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomImageView extends Activity implements View.OnClickListener {

    private LinearLayout titleIconLayout;
    private TextView titleView;
    private LinearLayout navTitleLayout;
    private TouchImageView cardImage;
    private TextView editButton;
    /**
     * Shared name of the stored background file; the other screens build the same path from it to
     * show the picture.
     */
    public final static String imageFileName = ImageUtil.toUuidString("learndebg");
    /**
     * Screen metrics read in onCreate. They set the crop aspect and output size, pick the
     * landscape or portrait default picture, and feed the compression.
     */
    private int screenWidth , densityDpi , screenHeight; 
    /**
     * Absolute path of the last file made by createImageFile. It is saved in the instance state
     * because the camera or cropper may run while this activity is recreated.
     */
    private String currentPhotoPath;
    private String logTag = "imageViewActivity";

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.image_view);
        titleIconLayout = (LinearLayout) findViewById(R.id.action_title_icon);
        titleIconLayout.setVisibility(View.VISIBLE);
        titleIconLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.action_title_view);
        titleView.setText(R.string.app_background_title);
        navTitleLayout = (LinearLayout) findViewById(R.id.nav_title);
        
        editButton = (TextView) findViewById(R.id.ibtn_edit);
        editButton.setOnClickListener(this);
        cardImage =  (TouchImageView) findViewById(R.id.card_img);
      
        // Values come from the current display, so they follow rotation: a 720x1280 portrait
        // screen later asks for a 720:1280 crop.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        densityDpi = dm.densityDpi;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Log.i(logTag, "density=" + dm.density + " ,densityDpi=" + densityDpi + " ,widthPixels=" + screenWidth + " ,heightPixels=" + screenHeight);
    }

    @Override
    protected void onResume() {
        super.onResume();
      
        // Reloads on every resume so a picture written while another activity was in front shows
        // on return.
        refreshImage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onRestoreInstanceState checks; renaming one means
        // changing both.
        outState.putString("savePhotoPath", currentPhotoPath);
        outState.putInt("densityDpi", densityDpi);
        outState.putInt("mStandarWidth", screenWidth);
        outState.putInt("mStandarHeight", screenHeight);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Each key is checked on its own, so a missing key leaves the value set in onCreate in
        // place.
        if (savedInstanceState.containsKey("savePhotoPath")) {
            currentPhotoPath = savedInstanceState.getString("savePhotoPath");
        }
        if (savedInstanceState.containsKey("densityDpi")) {
            densityDpi = savedInstanceState.getInt("densityDpi");
        }
        if (savedInstanceState.containsKey("mStandarWidth")) {
            screenWidth = savedInstanceState.getInt("mStandarWidth");
        }
        if (savedInstanceState.containsKey("mStandarHeight")) {
            screenHeight = savedInstanceState.getInt("mStandarHeight");
        }
        Log.i("Attachment", "(恢复mCurrentPhotoFile) = " + currentPhotoPath+" ,densityDpi= "+densityDpi+" ,mStandarWidth= "+screenWidth+" ,mStandarHeight= "+screenHeight);
    }

    private void refreshImage() {
        File myphoto = new File(ImageUtil.getImageDirectory(this).getAbsoluteFile() + File.separator + imageFileName);
        if (myphoto.exists()) {
            // Setting a null bitmap clears the stored URI, so setImageURI with the same file URI
            // reloads the rewritten file instead of keeping the old image.
            cardImage.setImageBitmap(null);
            cardImage.setImageURI(Uri.fromFile(myphoto));
        } else {
            // With no saved picture, a wider-than-tall screen gets imageh; a portrait or square
            // screen gets images.
            if (screenWidth > screenHeight) {
                cardImage.setImageResource(R.drawable.imageh);
            } else {
                cardImage.setImageResource(R.drawable.images);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_edit:
                // Both picture paths write into the image directory, so the choice dialog only
                // appears when external storage reports mounted.
                String state = Environment.getExternalStorageState();
                Log.i("Attachment","state = "+state);
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(android.R.drawable.ic_menu_more);
                    builder.setTitle(R.string.notice_select_picture);
                    builder.setItems(R.array.text_chat_message_camera_album_select, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // Item 0 of the array starts the album picker; any other item takes a
                            // photo.
                            if (which == 0) {
                                selectPicture();
                            } else {
                                try {
                                    // createImageFile sets currentPhotoPath before the camera
                                    // starts, so the request 1 branch of onActivityResult knows
                                    // where the photo was written.
                                    File imageFile = createImageFile();
                                    Log.i("Attachment", "(exists) = " + imageFile.exists() + " ,Path=" + imageFile.getAbsolutePath());
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                                    // Request code 1 routes the camera result to the crop step in
                                    // onActivityResult.
                                    startActivityForResult(intent, 1);
                                } catch (Exception e) {
                                    // Catches a failure to create the file as well as a missing
                                    // camera activity.
                                    Toast.makeText(CustomImageView.this, "not found", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    String notice = "The external storage(SD Card) is not ready ! Please check again.";
                    Toast.makeText(this, notice, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_title_icon:
                finish();
                break;
        }
    }

    /**
     * Album path: the picker itself carries the crop extras and output file, so its result uses
     * request 2 and goes straight to compression.
     */
    protected final void selectPicture() {
        try {
            Intent intent = createCropIntent(null);
            String bodyTitle = getResources().getString(R.string.notice_select_picture);
            Intent picIntent = Intent.createChooser(intent, bodyTitle);
            startActivityForResult(picIntent, 2);
        } catch (ActivityNotFoundException activityNotFound) {
            String toastText = "not found";
            Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds one intent for both paths: with a URI it crops that image, with null it is a content
     * picker with the same crop extras. Aspect and output size both equal the screen, so 1280x720
     * asks for a 1280:720 crop scaled to 1280 by 720 pixels.
     */
    private Intent createCropIntent(Uri uri) {
        Intent intent = null;
        if (uri != null) {
            intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.setType("image/*");
        }
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", screenWidth);
        intent.putExtra("aspectY", screenHeight);
        intent.putExtra("scale", true);
        intent.putExtra("outputX", screenWidth);
        intent.putExtra("outputY", screenHeight);
        intent.putExtra("return-data", false); //true返回bitmap ,false返回Uri
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        try {
            // Every call makes a fresh temp file and moves currentPhotoPath to it. After a camera
            // shot, the crop therefore writes a new file rather than over the photo.
            intent.putExtra("output", Uri.fromFile(createImageFile()));
        } catch (Exception e) {
            // no output file: an earlier path must not be taken for the picture
            currentPhotoPath = null;
        }
        return intent;
    }

    /**
     * Names the file JPEG_ plus a timestamp to the second. createTempFile adds a unique part,
     * creates the empty file in the image directory and returns it; the absolute path is then
     * recorded as currentPhotoPath.
     */
    final File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = ImageUtil.getImageDirectory(this);
         File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("Attachment", "requestCode = " + requestCode + " , resultCode=" + resultCode);
        // Cancelled or failed results stop here and leave currentPhotoPath unchanged.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 1:
                // Camera branch: with no recorded path there is no known photo, so nothing further
                // happens.
                if (!TextUtils.isEmpty(currentPhotoPath)) {
                    Log.i("Attachment", "Take Photo mCurrentPhotoPath = " + currentPhotoPath);
                    try {
                        // 把照片保存到系统相册里
                        Uri picUri = Uri.fromFile(new File(currentPhotoPath));
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(picUri);
                        this.sendBroadcast(mediaScanIntent);

                        // createCropIntent calls createImageFile again. currentPhotoPath now
                        // points at the crop output, so the request 2 branch compresses the
                        // cropped copy.
                        Intent intent = createCropIntent(picUri);
                        String bodyTitle = getResources().getString(R.string.notice_crop_picture);
                        Intent cropIntent = Intent.createChooser(intent, bodyTitle);
                        startActivityForResult(cropIntent, 2);
                    } catch (Exception e) {
                        String toastText = "not found";
                        Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 2:
                // Crop and album branch: currentPhotoPath is the output file named in the intent.
                if (!TextUtils.isEmpty(currentPhotoPath)) {
                    Log.i("Attachment", "Select Photo mCurrentPhotoPath = " + currentPhotoPath);
                    // An album that hands the picture back as data leaves the output file empty.
                    if (data != null && data.getData() != null && new File(currentPhotoPath).length() == 0) {
                        // Copies the returned content into the output file in 8192-byte chunks
                        // until read returns zero or less.
                        try {
                            InputStream in = getContentResolver().openInputStream(data.getData());
                            FileOutputStream out = new FileOutputStream(currentPhotoPath);
                            byte[] buffer = new byte[8192];
                            for (int count; (count = in.read(buffer)) > 0;) {
                                out.write(buffer, 0, count);
                            }
                            in.close();
                            out.close();
                        } catch (IOException e) {
                            Log.i("Attachment", "picture not read: " + e);
                        }
                    }
                    // The result always overwrites the same shared file name, which the other
                    // screens read as their background.
                    String toPath = ImageUtil.getImageDirectory(CustomImageView.this).getAbsoluteFile() + File.separator + imageFileName;
                    // Compresses using the saved density and screen size. The view refreshes only
                    // when ImageUtil reports success, so after a failed compress the previous
                    // picture stays on screen.
                    boolean isCompress = ImageUtil.compressImage(currentPhotoPath, toPath, densityDpi, screenWidth, screenHeight);
                    if (isCompress) {
                        refreshImage();
                    }
                }
                break;
        }

    }
}
