/*
 * Pairs a bitmap with a timestamp parsed from day-first text in the pattern "dd-MM-yyyy HH:mm:ss".
 * Text that does not match makes the constructor throw IllegalArgumentException.
 */
package com.melrevo.mibody.DataStore.UserData;

import android.graphics.Bitmap;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class GaeProfilePictureData {

    private DateTimeFormatter dateTimeFormatter_m = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss");

    public Bitmap ProfilePicture;
    public DateTime Timestamp;

    public GaeProfilePictureData(Bitmap bitmap, String timestamp) {
        ProfilePicture = bitmap;
        Timestamp = dateTimeFormatter_m.parseDateTime(timestamp);
    }

}
