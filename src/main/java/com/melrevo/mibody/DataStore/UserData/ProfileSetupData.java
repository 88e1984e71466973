/*
 * Holds a user's profile: identity, credentials, birth date, gender (default male), picture,
 * marketing choice, height, units and a last-touch timestamp. getUserPrefix turns the email into a
 * per-user key. The Date accessors convert the Joda fields and keep null as null.
 */
package com.melrevo.mibody.DataStore.UserData;

import android.graphics.Bitmap;
import android.util.Log;

import com.melrevo.mibody.System.Gender;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import org.joda.time.DateTime;

/**
 * ProfileSetupData:
 *      - Data model class
 */
public class ProfileSetupData {

    public String Name;
    public String Email;
    public String Password;
    public String UniqueKey;

    public DateTime Dob;
    public Gender UserGender = Gender.Male;
    public Bitmap ProfilePicture;
    public boolean SendMarketingEmail;

    public double Height;
    public MeasurementUnits UserMeasurementUnits = new MeasurementUnits();

    public DateTime LastTouchTimestamp;

    /**
     * Only email and password are checked, and each must be non-null and non-empty; the result is
     * a boxed Boolean.
     */
    public Boolean IsValid() {

        boolean validEmail = Email != null && !Email.equals("");
        boolean validPass = Password != null && !Password.equals("");

        return (validEmail && validPass);
    }

    public void InvalidateData() {

        // Only UniqueKey changes, to "-1"; every other field keeps its value.
        UniqueKey = "-1";
    }

    /**
     * Compares name, email, password, birth instant, gender and picture pixels through
     * Bitmap.sameAs. Height, units, key, marketing flag and timestamp are not compared. Every
     * compared field on this object must be non-null.
     */
    public boolean isEqual(ProfileSetupData data) {
        boolean sameValues = true;

        sameValues = sameValues && Name.equals(data.Name);
        sameValues = sameValues && Email.equals(data.Email);
        sameValues = sameValues && Password.equals(data.Password);
        sameValues = sameValues && Dob.isEqual(data.Dob);
        sameValues = sameValues && UserGender.equals(data.UserGender);
        sameValues = sameValues && ProfilePicture.sameAs(data.ProfilePicture);

        return sameValues;
    }

    public String getUserPrefix() {

        String userPrefix = null;

        if(Email != null) {
            try {
                userPrefix = URLEncoder.encode(Email.toLowerCase(), "utf-8");
            }
            catch (UnsupportedEncodingException e) {
                Log.e("UserProfileInterface", "Failed to encode e-mail in utf-8", e);
            }
        }

        return userPrefix;
    }

    public void setLastTouchTimestamp(Date date) {
        LastTouchTimestamp = (date != null) ? new DateTime(date) : null;
    }

    public Date getLastTouchTimestamp() {
        return (LastTouchTimestamp == null) ? null : LastTouchTimestamp.toDate();
    }

    public void setDob(Date date) {
        Dob = (date != null) ? new DateTime(date) : null;
    }

    public Date getDob() {
        return (Dob == null) ? null : Dob.toDate();
    }

}
