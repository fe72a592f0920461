package com.teltario.aihome.family;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.teltario.aihome.util.FileUtils;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PhotoPicker {
    private Context context;
    private Fragment fragment;
    // Camera capture or copied gallery image, removed after cropping
    private Uri captureUri;
    // Image uri for crop result
    private Uri outputUri;
    // Image uri of the finished crop
    private Uri resultUri;
    // Width and height of image
    private int cropSize;

    public PhotoPicker(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
        cropSize = context.getResources().getDimensionPixelSize(R.dimen.photo_picker_crop_size);
    }

    /**
     * Builds a new empty JPEG file in the engine's image folder and returns its file uri. The name
     * only goes down to the second, so a file already holding that name is deleted and recreated
     * empty. If creation fails, the uri is still returned.
     */
    private Uri createImageUri() {
        String fileName = "IMG_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())) + ".jpg";
        String filePath = new File(AiHomeEngine.getInstance().context.getFilesDir(), "images").getPath();
        File file = new File(filePath);
        if (!file.exists()){
            file.mkdirs();
        }
        File fileSave = new File(filePath, fileName);
        try {
            if (fileSave.exists()) {
                fileSave.delete();
            }
            fileSave.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return Uri.fromFile(fileSave);
    }

    /**
     * Only works for file uris, because the uri path is read as a local file path.
     */
    public void deleteFile(Uri uri) {
        File file = new File(uri.getPath());
        if (file.exists()) {
            file.delete();
        }
    }

    public Uri getOutputUri() {
        return outputUri;
    }

    public int getCropSize() {
        return cropSize;
    }

    /**
     * Request codes: 1 is camera capture, 2 is gallery pick, 3 is crop. Any result other than OK
     * removes both temporary files, so nothing is left behind for a cancelled step.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK) {
            Toast.makeText(context, "ActivityResult resultCode error", Toast.LENGTH_SHORT).show();
            if (outputUri != null) {
                deleteFile(outputUri);
            }
            if (captureUri != null) {
                deleteFile(captureUri);
            }
            return;
        }

        switch (requestCode) {
            case 1: {
                // Image capture to crop
                outputUri = createImageUri();
                // The crop app gets content uris for both the source and the destination, not file
                // uris.
                Uri originalUri = FileUtils.getContentUri(context, captureUri);
                Uri croppedImageUri = FileUtils.getContentUri(context, outputUri);
                Intent newIntent = createCropIntent(originalUri, croppedImageUri);
                fragment.startActivityForResult(newIntent, 3);
                break;
            }

            case 2: {
                // Gallery pick result, copy the image and crop it

                Uri originalUri = intent.getData();
                try {
                    // An undecodable pick leaves the flow silently with no crop started. The
                    // picked image is re-encoded as an 80-quality JPEG into a local file, so the
                    // crop app reads from this app's own storage.
                    Bitmap originalBitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(originalUri));
                    if (originalBitmap != null) {
                        captureUri = createImageUri();
                        FileOutputStream fileOutputStream = new FileOutputStream(captureUri.getPath());
                        originalBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);

                        originalUri = FileUtils.getContentUri(context, captureUri);
                        Uri croppedImageUri = FileUtils.getContentUri(context, outputUri);
                        Intent newIntent = createCropIntent(originalUri, croppedImageUri);
                        fragment.startActivityForResult(newIntent, 3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            case 3: {
                // Crop result, set result for callback
                resultUri = outputUri;
                if (captureUri != null) {
                    deleteFile(captureUri);
                }
                break;
            }
        }
    }

    public void showPickerDialog() {
        String[] stringArray = new String[]{context.getString(R.string.photo_picker_camera),
                context.getString(R.string.photo_picker_gallery)};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.photo_picker_dialog_title);
        builder.setItems(stringArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The item index follows the order of stringArray: 0 opens the camera, 1 opens the
                // gallery.
                switch (which) {
                    case 0:
                        startCamera();
                        break;
                    case 1:
                        startGallery();
                        break;
                }
            }
        });
        builder.show();
    }

    public void startGallery() {
        outputUri = createImageUri();
        Uri originalUri = FileUtils.getContentUri(context, outputUri);

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, originalUri);
        fragment.startActivityForResult(intent, 2);
    }

    public void startCamera() {
        // Without the permission, the camera is not opened. The caller must call again once the
        // request-code-1 permission result arrives.
        if (context.checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            fragment.requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 1);
            return;
        }
        captureUri = createImageUri();
        outputUri = null;
        Uri originalUri = FileUtils.getContentUri(context, captureUri);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, originalUri);
        fragment.startActivityForResult(intent, 1);
    }

    private Intent createCropIntent(Uri originalUri, Uri croppedImageUri) {
        // Requests a square crop scaled to cropSize pixels on each side, for example 1:1 at
        // 192x192 when the dimension resolves to 192.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setData(originalUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", cropSize);
        intent.putExtra("outputY", cropSize);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, croppedImageUri);
        // The intent flags only cover the data uri. The output uri travels in an extra, so every
        // app able to handle the crop gets explicit read/write grants on it.
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            // Grant read/write image file to other app
            context.grantUriPermission(packageName, croppedImageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        return intent;
    }
}
