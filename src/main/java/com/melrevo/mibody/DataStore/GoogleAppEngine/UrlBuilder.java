/*
 * Builds the request URLs for the health-data backend by turning each call's values into query
 * parameters and joining them onto one base URL chosen at construction. Each public method starts
 * a query string with an endpoint name and appends its own parameters. It then finishes through
 * appendQueryToBase, except that measurement add and update methods first pass through shared
 * helpers that append id, timestamp and comment. Free text and timestamps go through
 * getUrlEncodedStr, while unique ids and measurement ids are inserted as given. Every numeric
 * format uses the English locale, so decimals always print with a point.
 */
package com.melrevo.mibody.DataStore.GoogleAppEngine;

import android.util.Log;

import com.melrevo.mibody.DataStore.UserData.BloodPressureData;
import com.melrevo.mibody.DataStore.UserData.BodyMeasurementData;
import com.melrevo.mibody.DataStore.UserData.MeasurementData;
import com.melrevo.mibody.DataStore.UserData.MeasurementUnits;
import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.DataStore.UserData.WeightMeasurementData;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.Utils.GenderSetting;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

// Will build all of the URLs for the backend
public class UrlBuilder 
{
	/**
	 * Prefix for every endpoint path; appendQueryToBase adds no separator, so the default value's
	 * trailing '/' is what keeps the endpoint name apart from the version segment.
	 */
	private String urlBase_m;
	
	private DateTimeFormatter dateTimeFormatter_m;
	private DateTimeFormatter dateFormatter_m;
	private DateTimeFormatter timeFormatter_m;
	
	/**
	 * Reads the base URL once, so changing the mibody.backend property later has no effect on a
	 * builder that already exists; the formatters built here are reused by every call.
	 */
	public UrlBuilder()
	{
		// the system property mibody.backend points the app at another server
		urlBase_m = System.getProperty("mibody.backend", "https://backend.example/_ah/api/healthdata/v1/");
		dateTimeFormatter_m = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss");
		// Date-only pattern with hyphens, used for dates of birth and measurement dates; its
		// output holds only digits and '-', which URL encoding leaves unchanged.
		dateFormatter_m = DateTimeFormat.forPattern("dd-MM-yyyy");
		// 24-hour clock time, so 14:05:09 prints as "14:05:09" and then encodes to "14%3A05%3A09".
		timeFormatter_m = DateTimeFormat.forPattern("HH:mm:ss");
	}
	
	public String resetPasswordUrl(String emailAddress)
	{
		// Only this method checks for null: a null address skips encoding, and String.format then
		// writes the literal text "null" into the query.
		String emailStr = emailAddress != null ? this.getUrlEncodedStr(emailAddress) : emailAddress;
		String queryStr = String.format("ResetPasswordInitialise?EmailAddress=%s", emailStr);
		queryStr += "&SecretKey=YOUR_SECRET_KEY";
		return this.appendQueryToBase(queryStr);
	}
	
	public String userCheckUrl(String uniqueId, String userDataTimestamp, String profilePictureTimestamp)
	{
		// Timestamps are encoded but uniqueId is inserted unchanged, so callers must pass an id
		// that is already URL-safe.
		String userDataTimestampStr = this.getUrlEncodedStr(userDataTimestamp);
		String profilePictureTimestampStr = this.getUrlEncodedStr(profilePictureTimestamp);
		
		String queryStr = String.format("CheckUserDataChanges?UniqueId=%s", uniqueId);
		queryStr += String.format("&UserDataTimestamp=%s", userDataTimestampStr);
		queryStr += String.format("&ProfilePictureTimestamp=%s", profilePictureTimestampStr);
		return this.appendQueryToBase(queryStr);
	}
	
	public String newUserRegistrationUrl(ProfileSetupData profileSetupData, String timestamp)
	{
		String timestampStr = this.getUrlEncodedStr(timestamp);
		String dobStr = this.getUrlEncodedStr(profileSetupData.Dob.toString(dateFormatter_m)).replace('/', '-');
		String nameStr = this.getUrlEncodedStr(profileSetupData.Name);
		String queryStr = String.format("Registration?Email=%s", this.getUrlEncodedStr(profileSetupData.Email));
		queryStr += String.format("&Password=%s", this.getUrlEncodedStr(profileSetupData.Password));
		queryStr += String.format("&DoB=%s", dobStr);
		// Locale.ENGLISH keeps the decimal separator a point, and %f always prints six decimals,
		// so a height of 175.5 becomes "175.500000".
		queryStr += String.format(Locale.ENGLISH, "&Height=%f", profileSetupData.Height);
		queryStr += String.format("&Gender=%s", GenderSetting.GetGenderAsStr(profileSetupData.UserGender));
		queryStr += String.format("&Name=%s", nameStr);
		queryStr += String.format("&Timestamp=%s", timestampStr);

		// The marketing parameter is only sent when the flag is true; when false it is left out
		// rather than sent as 0.
		if(profileSetupData.SendMarketingEmail)
			queryStr += "&RecieveMarketingInfo=1";
		
		return this.appendQueryToBase(queryStr);
	}
	
	/**
	 * Sends only the encoded email and password, with no timestamp or profile fields.
	 */
	public String existingUserRegistrationUrl(ProfileSetupData profileSetupData)
	{
		String queryStr = String.format("ExistingRegistration?Email=%s", this.getUrlEncodedStr(profileSetupData.Email));
		queryStr += String.format("&Password=%s", this.getUrlEncodedStr(profileSetupData.Password));
		return this.appendQueryToBase(queryStr);
	}
	
	public String userIdentificationUrl(String uniqueId)
	{
		String queryStr = String.format("Identification?UniqueId=%s", uniqueId);
		return this.appendQueryToBase(queryStr);
	}
	
	public String userUpdateUrl(ProfileSetupData profileSetupData, String timestamp)
	{
		String timestampStr = this.getUrlEncodedStr(timestamp);
		String nameStr = this.getUrlEncodedStr(profileSetupData.Name);
		// Unlike in newUserRegistrationUrl, the date of birth is not encoded here; the dd-MM-yyyy
		// output holds only digits and hyphens, which encoding would leave unchanged anyway.
		String dobStr = profileSetupData.Dob.toString(dateFormatter_m);

		// UniqueKey goes in unencoded, like the other ids.
		String queryStr = String.format("Update?UniqueId=%s", profileSetupData.UniqueKey);
		queryStr += String.format("&Name=%s", nameStr);
		queryStr += String.format(Locale.ENGLISH, "&Height=%f", profileSetupData.Height);
		queryStr += String.format("&Gender=%s", GenderSetting.GetGenderAsStr(profileSetupData.UserGender));
		queryStr += String.format("&Password=%s", this.getUrlEncodedStr(profileSetupData.Password));
		queryStr += String.format("&Timestamp=%s", timestampStr);
		queryStr += String.format("&DoB=%s", dobStr);
		
		return this.appendQueryToBase(queryStr);
	}
	
	/**
	 * Bare endpoint path with no query at all, not even the user id.
	 */
	public String profilePictureSetUrl()
	{
		return this.appendQueryToBase("ProfilePicture");
	}
	
	public String profilePictureGetUrl(String uniqueId)
	{
		String queryStr = String.format("GetUserProfilePicture?UniqueId=%s", uniqueId);
		return this.appendQueryToBase(queryStr);
	}
	
	/**
	 * Appends the seven scale values in a fixed order. It then hands off to
	 * addMeasurementUrlWithCommonParameters, which adds date, time, timestamp, id and comment and
	 * prepends the base URL.
	 */
	public String addScalesMeasurementUrl(WeightMeasurementData measurementData, String timestamp, String uniqueId)
	{
		String urlStr = String.format("NewScalesMeasurements?UniqueId=%s", uniqueId);
		urlStr += String.format(Locale.ENGLISH, "&WeightMeasurement=%f", measurementData.Weight);
		urlStr += String.format(Locale.ENGLISH, "&BodyWaterMeasurement=%f", measurementData.BodyWater);
		urlStr += String.format(Locale.ENGLISH, "&BmiMeasurement=%f", measurementData.Bmi);
		urlStr += String.format(Locale.ENGLISH, "&BodyFatMeasurement=%f", measurementData.BodyFat);
		urlStr += String.format(Locale.ENGLISH, "&MuscleMassMeasurement=%f", measurementData.MuscleMass);
		urlStr += String.format(Locale.ENGLISH, "&BoneMassMeasurement=%f", measurementData.BoneMass);
		urlStr += String.format(Locale.ENGLISH, "&BmrMeasurement=%f", measurementData.Bmr);
		return this.addMeasurementUrlWithCommonParameters(measurementData, urlStr, timestamp);
	}
	
	public String addMonitorMeasurementUrl(BloodPressureData measurementData, String timestamp, String uniqueId)
	{
		String urlStr = String.format("NewMonitorMeasurements?UniqueId=%s", uniqueId);
		urlStr += String.format(Locale.ENGLISH, "&SystolicMeasurement=%f", measurementData.Systolic);
		urlStr += String.format(Locale.ENGLISH, "&DiastolicMeasurement=%f", measurementData.Diastolic);
		// Bpm is formatted with %d, so it must be an integral type; String.format throws
		// IllegalFormatConversionException for a floating-point value.
		urlStr += String.format(Locale.ENGLISH, "&BpmMeasurement=%d", measurementData.Bpm);
		return this.addMeasurementUrlWithCommonParameters(measurementData, urlStr, timestamp);
	}
	
	public String addBodyMeasurementUrl(BodyMeasurementData measurementData, String timestamp, String uniqueId)
	{
		String urlStr = String.format("NewBodyMeasurements?UniqueId=%s", uniqueId);
		urlStr += String.format(Locale.ENGLISH, "&NeckMeasurement=%f", measurementData.NeckMeasurement);
		urlStr += String.format(Locale.ENGLISH, "&UpperArmMeasurement=%f", measurementData.UpperArmMeasurement);
		urlStr += String.format(Locale.ENGLISH, "&ChestMeasurement=%f", measurementData.ChestMeasurement);
		urlStr += String.format(Locale.ENGLISH, "&WaistMeasurement=%f", measurementData.WaistMeasurement);
		urlStr += String.format(Locale.ENGLISH, "&HipsMeasurement=%f", measurementData.HipsMeasurement);
		urlStr += String.format(Locale.ENGLISH, "&ThighMeasurement=%f", measurementData.ThighMeasurement);
		urlStr += String.format(Locale.ENGLISH, "&CalfMeasurement=%f", measurementData.CalfMeasurement);
		return this.addMeasurementUrlWithCommonParameters(measurementData, urlStr, timestamp);
	}

	public String updateScalesMeasurementUrl(WeightMeasurementData measurementData, String timestamp, String uniqueId)
	{
		String urlStr = String.format("UpdateScalesMeasurements?UniqueId=%s", uniqueId);
		// The first five values use Measurement...Value parameter names, unlike the add request,
		// while bone mass and BMR keep the add request's names.
		urlStr += String.format(Locale.ENGLISH, "&MeasurementWeightValue=%f", measurementData.Weight);
		urlStr += String.format(Locale.ENGLISH, "&MeasurementBodyWaterValue=%f", measurementData.BodyWater);
		urlStr += String.format(Locale.ENGLISH, "&MeasurementBmiValue=%f", measurementData.Bmi);
		urlStr += String.format(Locale.ENGLISH, "&MeasurementBodyFatValue=%f", measurementData.BodyFat);
		urlStr += String.format(Locale.ENGLISH, "&MeasurementMuscleMassValue=%f", measurementData.MuscleMass);
		urlStr += String.format(Locale.ENGLISH, "&BoneMassMeasurement=%f", measurementData.BoneMass);
		urlStr += String.format(Locale.ENGLISH, "&BmrMeasurement=%f", measurementData.Bmr);
		// Update requests go through measurementUpdateUrlWithCommonParameters, which sends no date
		// or time of measurement, only timestamp, id and comment.
		return this.measurementUpdateUrlWithCommonParameters(measurementData, urlStr, timestamp);
	}

	public String updateMonitorMeasurementUrl(BloodPressureData measurementData, String timestamp, String uniqueId)
	{
		String urlStr = String.format("UpdateMonitorMeasurements?UniqueId=%s", uniqueId);
		urlStr += String.format(Locale.ENGLISH, "&SystolicMeasurement=%f", measurementData.Systolic);
		urlStr += String.format(Locale.ENGLISH, "&DiastolicMeasurement=%f", measurementData.Diastolic);
		urlStr += String.format(Locale.ENGLISH, "&BpmMeasurement=%d", measurementData.Bpm);
		return this.measurementUpdateUrlWithCommonParameters(measurementData, urlStr, timestamp);
	}

	public String updateBodyMeasurementUrl(BodyMeasurementData measurementData, String timestamp, String uniqueId)
	{
		String urlStr = String.format("UpdateBodyMeasurements?UniqueId=%s", uniqueId);
		urlStr += String.format(Locale.ENGLISH, "&NeckMeasurement=%f", measurementData.NeckMeasurement);
		urlStr += String.format(Locale.ENGLISH, "&UpperArmMeasurement=%f", measurementData.UpperArmMeasurement);
		urlStr += String.format(Locale.ENGLISH, "&ChestMeasurement=%f", measurementData.ChestMeasurement);
		urlStr += String.format(Locale.ENGLISH, "&WaistMeasurement=%f", measurementData.WaistMeasurement);
		urlStr += String.format(Locale.ENGLISH, "&HipsMeasurement=%f", measurementData.HipsMeasurement);
		urlStr += String.format(Locale.ENGLISH, "&ThighMeasurement=%f", measurementData.ThighMeasurement);
		urlStr += String.format(Locale.ENGLISH, "&CalfMeasurement=%f", measurementData.CalfMeasurement);
		return this.measurementUpdateUrlWithCommonParameters(measurementData, urlStr, timestamp);
	}

	/**
	 * Picks the endpoint from the major type and returns null for any type other than Scales,
	 * Heart or Body, so callers must handle a null URL. A null type throws NullPointerException at
	 * the switch.
	 */
	public String removeMeasurementUrl(Metrics.MajorType measurementMajorType, String measurementId, String timestamp, String uniqueId)
	{
		String urlStr;
		String timestampStr = this.getUrlEncodedStr(timestamp);
		
		switch(measurementMajorType)
		{
			case Scales:
				urlStr = String.format("RemoveScalesMeasurements?UniqueId=%s", uniqueId);
				break;
			case Heart:
				urlStr = String.format("RemoveMonitorMeasurements?UniqueId=%s", uniqueId);
				break;
			case Body:
				urlStr = String.format("RemoveBodyMeasurements?UniqueId=%s", uniqueId);
				break;
			default:
				return null;
		}

		// Id and timestamp follow the endpoint-specific first parameter; the measurement id is
		// inserted unencoded.
		urlStr += String.format("&MeasurementId=%s", measurementId);
		urlStr += String.format("&LastTouchTimestamp=%s", timestampStr);
		return this.appendQueryToBase(urlStr);
	}
	
	public String allMeasurementsRetrieveUrl(String uniqueId, int allFlag, String timestamp)
	{
		String timestampStr = this.getUrlEncodedStr(timestamp);
		String queryStr = String.format("GetMeasurements?UniqueId=%s", uniqueId);
		// allFlag is passed through as an integer with no range check.
		queryStr += String.format(Locale.ENGLISH, "&AllFlag=%d", allFlag);
		queryStr += String.format("&LastTouchTimestamp=%s", timestampStr);
		return this.appendQueryToBase(queryStr);
	}
	
	public String measurementUnitsGetUrl(String uniqueId)
	{
		String queryStr = String.format("GetMeasurementUnits?UniqueId=%s", uniqueId);
		return this.appendQueryToBase(queryStr);
	}
	
	public String measurementUnitsSetUrl(MeasurementUnits units, String uniqueId, String timestamp)
	{
		String timestampStr = this.getUrlEncodedStr(timestamp);
		// Each unit is sent as an index looked up in Metrics rather than as its name; the query
		// lists mass first, then length, then pressure.
		int lengthUnitIndex = Metrics.getLengthUnitIndexForUnit(units.UnitsLength);
		int massUnitIndex = Metrics.getMassUnitIndexForUnit(units.UnitsMass);
		int pressureUnitIndex = Metrics.getPressureUnitIndexForUnit(units.UnitsPressure);
		// For indexes 1, 0 and 2 the result reads
		// "SetMeasurementUnits?UniqueId=<id>&WeightUnit=1&LengthUnit=0&PressureUnit=2&Timestamp=<encoded>".
		String urlStr = String.format(Locale.ENGLISH, "SetMeasurementUnits?UniqueId=%s&WeightUnit=%d&LengthUnit=%d&PressureUnit=%d&Timestamp=%s", 
				uniqueId, 
				massUnitIndex,
				lengthUnitIndex,
				pressureUnitIndex, 
				timestampStr);
		return this.appendQueryToBase(urlStr);
	}

    /**
     * Bare endpoint with no parameters, like iconsSetAllUrl and profilePictureSetUrl.
     */
    public String goalsSetAllUrl()
    {
        return this.appendQueryToBase("SetAllGoals");
    }

    /**
     * Same shape as iconsGetAllUrl: the unencoded id plus an encoded Timestamp.
     */
    public String goalsGetAllUrl(String uniqueId, String timestamp)
    {
        String timestampStr = this.getUrlEncodedStr(timestamp);
        String queryStr = String.format("GetAllGoals?UniqueId=%s", uniqueId);
        queryStr += String.format("&Timestamp=%s", timestampStr);
        return this.appendQueryToBase(queryStr);
    }

    public String iconsSetAllUrl(){
        return this.appendQueryToBase("SetAllIcons");
    }

    public String iconsGetAllUrl(String uniqueId, String timestamp){
        String timestampStr = this.getUrlEncodedStr(timestamp);
        String queryStr = String.format("GetAllIcons?UniqueId=%s", uniqueId);
        queryStr += String.format("&Timestamp=%s", timestampStr);
        return this.appendQueryToBase(queryStr);
    }

	/**
	 * Shared ending for update requests: appends the encoded timestamp, the raw measurement id and
	 * the encoded comment, then prepends the base URL. A null comment is replaced inside the
	 * caller's object, so the passed MeasurementData is changed as a side effect.
	 */
	public String measurementUpdateUrlWithCommonParameters(MeasurementData measurementData, String urlStr, String timestamp)
	{
		// Default a missing comment to an empty string
		if(measurementData.MeasurementComment == null)
		{
			measurementData.MeasurementComment = "";
		}
		
		String commentStr = this.getUrlEncodedStr(measurementData.MeasurementComment);
		String timestampStr = this.getUrlEncodedStr(timestamp);

		urlStr += String.format("&LastTouchTimestamp=%s", timestampStr);
		urlStr += String.format("&MeasurementId=%s", measurementData.MeasurementId);
		urlStr += String.format("&Comment=%s", commentStr);
		return this.appendQueryToBase(urlStr);
	}

	/**
	 * Shared ending for add requests: splits MeasurementDateTime into separate date and time
	 * parameters ahead of the fields shared with updates. MeasurementDateTime must be non-null
	 * because toString is called on it directly, and a null comment is written back into the
	 * object as an empty string.
	 */
	public String addMeasurementUrlWithCommonParameters(MeasurementData measurementData, String urlStr, String timestamp)
	{
		// Convert the strings to URL strings
		DateTime measurementDateTime = measurementData.MeasurementDateTime;
		
		// Default a missing comment to an empty string
		if(measurementData.MeasurementComment == null)
		{
			measurementData.MeasurementComment = "";
		}
		
		String dateStr = this.getUrlEncodedStr(measurementDateTime.toString(dateFormatter_m));
		// A measurement taken at 14:05:09 yields TimeOfMeasurement=14%3A05%3A09 once encoded.
		String timeStr = this.getUrlEncodedStr(measurementDateTime.toString(timeFormatter_m));
		String commentStr = this.getUrlEncodedStr(measurementData.MeasurementComment);
		String timestampStr = this.getUrlEncodedStr(timestamp);

		// Add to the URI
		urlStr += String.format("&DateOfMeasurement=%s", dateStr);
		urlStr += String.format("&TimeOfMeasurement=%s", timeStr);
		urlStr += String.format("&LastTouchTimestamp=%s", timestampStr);
		urlStr += String.format("&MeasurementId=%s", measurementData.MeasurementId);
		urlStr += String.format("&Comment=%s", commentStr);
		return this.appendQueryToBase(urlStr);
	}
	
	// Append the query to the base URL
	private String appendQueryToBase(String queryStr)
	{
		// Append the query to the base without worrying about / ? as these MUST be added to the beginning / end of the string manually
		return this.urlBase_m + queryStr;
	}

	// Takes an input string and converts it to a URL encoded string (e.g. space character becomes +)
	private String getUrlEncodedStr(String nonUrlEncoded)
	{
		String urlEncoded;
		
        try
        {
            // Form encoding keeps letters, digits and . - * _ as they are, turns a space into '+',
            // and turns every other character into %XX of its UTF-8 bytes, so "a b&c" becomes
            // "a+b%26c". Only UnsupportedEncodingException is caught here, so any other failure
            // propagates to the caller.
            urlEncoded = URLEncoder.encode(nonUrlEncoded, "UTF-8");
        }
        catch (UnsupportedEncodingException error)
        {
        	Log.e("UrlBuilder", "Error encoding string in urlbuilder");
        	// Every Java platform must support UTF-8, so this branch is not expected to run; if it
        	// did, the parameter would be sent empty instead of the URL build failing.
        	urlEncoded = "";
        }

		return urlEncoded;
	}
}
