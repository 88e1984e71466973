package com.melrevo.mibody.System;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.melrevo.mibody.Utils.GraphicsUtils;

//Contains functions to process a user image selected from the Android Gallery or Camera
public class UserImageProcessing {


    public static Bitmap processUserImage(Bitmap bmp, int orientation) {
        //Resize our bitmap
        int desiredUserImageDim = 512;
        bmp = GraphicsUtils.resizedBitmap(bmp, desiredUserImageDim);

        //Clip our bitmap into a circle
        bmp = GraphicsUtils.clipBitmapToCircle(bmp);

        //Rotate our user image based on the captured Exif orientation information
        switch (orientation) {
            // Only the three pure rotations are applied. Any other Exif orientation, including
            // flipped, transposed or undefined, leaves the bitmap as clipped.
            case ExifInterface.ORIENTATION_NORMAL:
                // Normal case. Do nothing
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                bmp = GraphicsUtils.rotateBitmap(bmp, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bmp = GraphicsUtils.rotateBitmap(bmp, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                bmp = GraphicsUtils.rotateBitmap(bmp, 270);
                break;
        }

        return bmp;
    }
}
