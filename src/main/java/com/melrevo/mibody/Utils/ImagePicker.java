package com.melrevo.mibody.Utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

public class ImagePicker {
    /**
     * These codes tell the two flows apart in onActivityResult; they must differ from any other
     * request codes the activity uses.
     */
    private static final int requestImageCaptureID_sc     = 1;
    private static final int requestGalleryPictureID_sc   = 2;

    private final Activity activity_m;
    private ImagePickerClient client_m;

    private File _cameraImage;
    private Uri _cameraOutput; //uri that references the output file used as the 'output' extra param on android capture intent

    public interface ImagePickerClient
    {
        /**
         *
         * @param bitmap
         * @param imageOrientation From ExifInterface:
         *          "The image's orientation, encoded as the ExifInteface.ORIENTATION_* constants.",
         *          "See the ExifInteface documentation for constant definitions:"
         *          "http://developer.android.com/reference/android/media/ExifInterface.html" },
         */
        void onImageCaptured(Bitmap bitmap, int imageOrientation);
    }

    public ImagePicker(Activity a) {
        activity_m = a;
    }

    /**
     * starts an activity to get an image from the camera
     */
    public void requestCameraImage(ImagePickerClient c) {
        // Only the most recent client receives the result.
        client_m = c;

        // create activity
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File outputDir = activity_m.getExternalFilesDir(null); // context being the Activity pointer
        try {
            // The photo gets a random name in the app's external files directory; it is deleted
            // after the capture result is handled.
            _cameraImage = File.createTempFile(UUID.randomUUID().toString(), ".jpg", outputDir);
            // The authority must match a FileProvider declared for this app, or getUriForFile
            // throws IllegalArgumentException.
            _cameraOutput = FileProvider.getUriForFile(activity_m, "com.melrevo.mibody.provider", _cameraImage);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, _cameraOutput);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }catch (IOException ex) {
            // Without EXTRA_OUTPUT the camera returns only a thumbnail bitmap in the "data" extra.
            _cameraOutput = null; //use normal thumbnail output method
        }

        // On API 19 and below, the intent flags do not grant access to the EXTRA_OUTPUT URI, so
        // every camera app that can handle the intent is granted explicitly. The grants are
        // revoked in onActivityResult.
        if (Build.VERSION.SDK_INT <= 19) {
            List<ResolveInfo> resInfoList = activity_m.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                activity_m.grantUriPermission(packageName, _cameraOutput, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity_m.grantUriPermission(packageName, _cameraOutput, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }

        // If no app handles the intent, nothing starts and the client is never called.
        if (intent.resolveActivity(activity_m.getPackageManager()) != null)
            activity_m.startActivityForResult(intent, requestImageCaptureID_sc);

    }

    /**
     * starts an activity to get an image from the gallery
     */
    public void requestLibraryImage(ImagePickerClient c) {
        client_m = c;
        
        // create activity
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        if (intent.resolveActivity(activity_m.getPackageManager()) != null)
            activity_m.startActivityForResult(intent, requestGalleryPictureID_sc);
    }

    // the public activity must call this within the onActivityResult method of the activity
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; for other camera results only the temp file is deleted.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requestImageCaptureID_sc) {
                if (Build.VERSION.SDK_INT <= 19) {
                    activity_m.revokeUriPermission(_cameraOutput, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity_m.revokeUriPermission(_cameraOutput, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }

                if (client_m != null) {
                    Bitmap bitmap = null;
                    Uri uri = null;

                    // Prefers a URI returned by the camera; without one the photo is in
                    // the temp file, unless the camera left it empty.
                    if (data != null)
                        uri = data.getData();
                    if (uri == null && _cameraImage != null && _cameraImage.length() != 0)
                        uri = Uri.fromFile(_cameraImage);

                    if (uri != null) {
                        decodeAndRotateImage(uri);
                    }
                    else if (data != null) {
                        bitmap = (Bitmap) data.getExtras().get("data");

                        client_m.onImageCaptured(bitmap, ExifInterface.ORIENTATION_NORMAL);
                    }

                    // Deleted only after decodeAndRotateImage has finished reading the file
                    // synchronously.
                    if (_cameraImage != null) {
                        _cameraImage.delete();
                       _cameraImage = null;
                    }
                }
            }
            else if (requestCode == requestGalleryPictureID_sc && client_m != null && data != null) {
                decodeAndRotateImage(data.getData());
            }
        }
        else if (requestCode == requestImageCaptureID_sc && _cameraImage != null) {
            _cameraImage.delete();
            _cameraImage = null;
        }
    }

    /**
     * Decodes the image at reduced size and reads its EXIF orientation. The pixels are passed to
     * the client unrotated, with the orientation alongside. client_m must be non-null.
     */
    private void decodeAndRotateImage(final Uri uri) {
        try {
            Bitmap bitmap = null;

            //Decode the image (scaling appropriately)
            try {
                InputStream input = activity_m.getContentResolver().openInputStream(uri);

                //Scale the down to reduce likelihood of running out of heap space
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 2 halves each dimension, e.g. 4000x3000 becomes 2000x1500, a
                // quarter of the memory.
                options.inSampleSize = 2;
                bitmap = BitmapFactory.decodeStream(input, null, options);

                input.close();
            } catch (FileNotFoundException ex) {
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            //Extract the EXIF data from the image.
            //First work out the file path
            String file_path = null;
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            try {
                Cursor cursor = activity_m.getContentResolver().query(
                        uri, null, null, null, null);

                if (cursor != null) {
                    cursor.moveToFirst();
                    // The DATA column holds a filesystem path for media store URIs; getColumnIndex
                    // returns -1 when the provider lacks it.
                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (idx != -1) {
                        file_path = cursor.getString(idx);
                    }
                    cursor.close();
                }

                if (file_path == null) {
                    file_path = uri.getEncodedPath();
                }

                ExifInterface ei = new ExifInterface(file_path);
                // Orientation stays ORIENTATION_NORMAL when the EXIF data cannot be read.
                orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
            } catch (IOException e) {
                Log.e(this.getClass().getName(), "Failed to decode EXIF info for " + uri.toString(), e);
            } catch (IllegalArgumentException e) {
                Log.e(this.getClass().getName(), "Failed to decode EXIF info for " + uri.toString(), e);
            }
            client_m.onImageCaptured(bitmap, orientation);
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }
}
