package com.melrevo.mibody.DataStore.UserDataInterface;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.melrevo.mibody.AppSettings.IconSettings;
import com.melrevo.mibody.Controls.IconDockView.DockSite;
import com.melrevo.mibody.DataStore.Database.GoalsHandler;
import com.melrevo.mibody.DataStore.Database.IconsHandler;
import com.melrevo.mibody.DataStore.FileHandlers.CredentialFileHandler;
import com.melrevo.mibody.DataStore.FileHandlers.ProfilePictureFileHandler;
import com.melrevo.mibody.DataStore.FileHandlers.UnitsFileHandler;
import com.melrevo.mibody.DataStore.GoogleAppEngine.AppEngineHandler;
import com.melrevo.mibody.DataStore.UserData.GaeProfilePictureData;
import com.melrevo.mibody.DataStore.UserData.GoalData;
import com.melrevo.mibody.DataStore.UserData.IconsResponseWrapper;
import com.melrevo.mibody.DataStore.UserData.MeasurementUnits;
import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.DataStore.UserData.ProfileSetupResponseWrapper;
import com.melrevo.mibody.Interop;
import com.melrevo.mibody.System.Metrics;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Static class which provides an interface to user profile data, user goals, icons and measurement units, stored locally and on the server
 *
 */
public class UserProfileInterface
{
    /**
     * These are the reasons passed to onSyncFail. createUser maps server code -2 to
     * UserAlreadyRegistered and -5 to InvalidPassword. No reply maps to ErrorCreatingUser, and any
     * other non-zero code to ServerError.
     */
    public enum SyncFailEvents
	{
    	InvalidPassword,
    	ServerError,
    	ErrorCreatingUser,
    	UserAlreadyRegistered
	}
	
	private final static String logTag_m = "UserProfileInterface";
	
	private static Object eventLock_m = new Object();                                                       // lock object for triggering events
    private static Object syncLock_m = new Object();                                                        // lock object for to avoid concurrent synchronisations

    private static UnitsFileHandler unitsHandler_m;                                                         // units handler for the local storage of units data
	private static IconsHandler iconsHandler_m;                                                             // icons handler for the local stoage of icon data		
	private static GoalsHandler goalsHandler_m;                                                             // health data handler for the local storage of goals
	private static int syncTimeout_m;                                                                       // timeout value for synchronisation

	private static UserProfileInterface userProfileInterface_m = null;			                            // instance of the interface
	private static Context context_m = null;                    	                                        // reference to the context
	private static boolean initialisationComplete_m = false;                     		                    // flag will be true when the interface has been fully initialised.
	private static boolean initialisationInProgress_m = false;                     		                    // flag will be true whenever the initialisation is running.  In that this method is run multiple times
														                                                    // running is ignored but if only one call arrives while another call is in progress (as can be the case when
														                                                    // creating a new user), then the call is blocked until initialisation completes
	private static ProfileSetupData cachedUserData_m = null;                                                // User data currently being used
	private static String passwordResetStatus_m = null;                                                     // string representing the status of a success password reset
	private static CredentialFileHandler credentialFileHandler_m;                                           // file handler for the user profile data
	private static ProfilePictureFileHandler profilePictureFileHandler_m;		                            // file handler for the profile picture
	private static DateTimeFormatter dateTimeFormatter_m;                     	                            // data time formatter for the web service reads/writes
	
	private static AppEngineHandler gaeHandler_m;	                                                        // server connection handler

	private static List<IUserProfileEvents> profileEventSubscribers_m = new ArrayList<IUserProfileEvents>();	// profile event subscriber list

	
	/**
	 * context_m must be set before this runs, since the file handlers are built from it.
	 */
	private UserProfileInterface()
	{
		gaeHandler_m = Interop.getInstance().createAppEngineHandler();
		credentialFileHandler_m = new CredentialFileHandler(context_m);
		profilePictureFileHandler_m = new ProfilePictureFileHandler(context_m);
	}

	
	public static void subscribeToUserProfileEvents(IUserProfileEvents eventSubscriber) 
    {
		synchronized(eventLock_m)
		{
			// A subscriber already in the list is not added twice, so each event reaches it once.
			if(!profileEventSubscribers_m.contains(eventSubscriber))
				profileEventSubscribers_m.add(eventSubscriber);
		}
    }


	public static void unsubscribeFromUserProfileEvents(IUserProfileEvents eventSubscriber) 
    {
		synchronized(eventLock_m)
		{
			if(profileEventSubscribers_m.contains(eventSubscriber))
				profileEventSubscribers_m.remove(eventSubscriber);
		}
    }
	

	/**
	 * Called to initialise and use the interface
	 * @param context An android context
	 */
	public static void Initialise(Context context)
	{
        // set the context
		
		if(context_m == null)
			context_m = context;
		
        // check the initialisation.  This will setup the interface if required but it also required so the cached user data is setup

        if(checkInterfaceInitialisation() == false)
			return;

        // setup the cached user data if it hasn't been setup by the interface initialisation

        if(cachedUserData_m == null)
            cachedUserData_m = getLocalUserData();
	}


	/**
	 * Returns the unique key generated for the user when they registered with the server
	 * @return The key or null if none is available
	 */
	public static String getUserKey()
	{
		// check the interface

        if(checkInterfaceInitialisation() == false)
			return null;

        // get the users profile data from the local store

        ProfileSetupData localUserData = getLocalUserData();

        // return the key

        if(localUserData != null)
            return localUserData.UniqueKey;
		else
            return null;
    }


	/**
	 * Gets the local profile data for a user
	 * @return User data or null if none present
	 */
	public static ProfileSetupData getLocalUserData()
	{
		// check the interface

        if(checkInterfaceInitialisation() == false)
			return null;

        // try to get the data from cache

        if(cachedUserData_m != null)
        {
            // A cached profile without a picture reloads it from file on each call until one is
            // found.
            if(cachedUserData_m.ProfilePicture == null)
                setLocalProfilePicture();
        }

        // otherwise attempt to get the data out from the profile file if can't get it from cache

        else
        {
            ProfileSetupData userData = credentialFileHandler_m.GetUserProfileDataFromFile();

            if(userData != null)
            {
                // Units are read from the units file and replace any on the loaded profile.
                userData.UserMeasurementUnits = unitsHandler_m.GetMeasurementUnits();

                // cache the data

                cachedUserData_m = userData;

                // try to add a picture from cache or if not there from the picture file

                setLocalProfilePicture();
            }
        }

        return cachedUserData_m;
    }


	/**
	 * Sets the local user profile data and optionally uploads it to the server
	 * @param userData The data to set
	 * @param uploadToServer If true the data will be uploaded
	 */
	public static void setLocalUserData(ProfileSetupData userData, boolean uploadToServer)
	{   
		// set the date timestamp

        userData.LastTouchTimestamp = DateTime.now();

        // set locally

        updateUserInfo(userData, false, true);

        // optionally upload to the GAE

		if(uploadToServer)
        {
            // The upload runs on its own thread after the local save. syncLock_m serialises it
            // with every other sync, in no guaranteed order.
            new Thread(new Runnable()
            {
                public void run()
                {
                    synchronized (syncLock_m)
                    {
                        uploadUserData();
                    }
                }
            }).start();
        }
	}


    /**
     * Sets local data without uploading it to the GAE
     * @param userData The new user data
     */
    public static void setLocalUserData(ProfileSetupData userData)
    {
        setLocalUserData(userData, false);
    }
    

	/**
	 * Requests user information as it is stored on the GAE
	 * @return User information if available, otherwise null
	 */
	public static ProfileSetupResponseWrapper GetUserInfoFromGAE()
	{
	    // ensure the interface has been initialised

        checkInterfaceInitialisation();

        // get the unique key for the user

        String uniqueKey = getUserKey();

		// request the user information from the server

		ProfileSetupResponseWrapper userDataFromServer = gaeHandler_m.getUserInfoFromGAE(uniqueKey);

        // if no user data was returned then bail

        if(userDataFromServer == null)
			return null;

		// set the e-mail address and password from the local profile

        ProfileSetupData localProfileData = getLocalUserData();

        // E-mail and password in the returned data are replaced by the local profile's, so a local
        // profile must exist here.
        userDataFromServer.UserData.Email = localProfileData.Email;
		userDataFromServer.UserData.Password = localProfileData.Password;

		// get the profile picture

        GaeProfilePictureData userProfilePicture = gaeHandler_m.getUserProfilePicture(uniqueKey);

        if(userProfilePicture != null)
		{
			// Only the returned data receives the bitmap here; the local picture file is not
			// written. The local picture timestamp takes the server's value.
			userDataFromServer.UserData.ProfilePicture = userProfilePicture.ProfilePicture;

			// update the local timestamp
			
			profilePictureFileHandler_m.UpdateProfilePictureTimestamp(userProfilePicture.Timestamp);
		}

		return userDataFromServer;
	}
	

	/**
	 * Attempts to create/register a user on the remote server on a separate thread
	 * @param userData Data for the new user
	 * @param buildingNewProfile Whether building a new profile; if true the interface initialisation check is skipped
	 */
	public static void createUserAsync(final ProfileSetupData userData, final boolean buildingNewProfile)
	{
        new Thread(new Runnable()
        {
            public void run()
            {
                synchronized (syncLock_m)
                {
                    createUser(userData, buildingNewProfile);
                }
            }
        }).start();
	}
	

	/**
	 * Attempts to register an existing user
	 * @param userData Data to send to server
	 */
	public static void existingUserRegistrationAsync(final ProfileSetupData userData)
	{
		new Thread(new Runnable()
        {
          public void run()
          {
        	  synchronized(syncLock_m)
        	  {
                  existingUserRegistration(userData);
        	  }
          }
        }).start();		
	}


	/**
	 * Uploads all user profile data to the GAE
	 * @param resetInterface If true then the interface will be reset after the sync otherwise if false, nothing else will be done
	 */
	public static void saveAllToGaeAsync(final boolean resetInterface)
	{
		// if there's no user key then this isn't a registered user so bail

        if(getUserKey() == null)
			return;
	
		// upload the profile data to the server

		new Thread(new Runnable()
        {
          public void run()
          {
        	  synchronized(syncLock_m)
        	  {
        		// The key is read again under the lock, because a sync that held the lock first
        		// may have reset the interface.
        		String userKey = getUserKey();
        		
        		// upload the profile data and data to the server if there is a key

        		if(userKey != null)
        		{
        			// All uploads run before the reset, which deletes the credential file they
        			// read from.
        			uploadUserData();
	                iconSaveAllInGae();
	                userGoalsSaveAllInGae();
	    			measurementUnitsSaveToGae();

	    			// if requested, clear the interface
	    			
	    			if(resetInterface)
	    				ResetInterface();
	    		}
              }
          }
        }).start();
    }


	/**
	 * Loads the user profile data from the GAE
	 */
	public static void loadAllFromGaeAsync()
	{
		// check the interface is ready

        if(checkInterfaceInitialisation() == false)
			return;
		
		// load the profile data from the server

		new Thread(new Runnable()
        {
          public void run()
          {
        	  synchronized(syncLock_m)
        	  {
        		  loadAllFromGae();
              }
          }
        }).start();
    }

	
	/**
	 * Saves all user goals to the server
	 */
	public static void saveAllUserGoals()
	{
		// if there's no user key then this isn't a registered user so bail

        if(getUserKey() == null)
			return;
	
		// upload the goal data to the server

		new Thread(new Runnable()
        {
          public void run()
          {
        	  synchronized(syncLock_m)
        	  {
        		// The key is read again under the lock for the same reason as in
        		// saveAllToGaeAsync.
        		String userKey = getUserKey();
  	            
        		// store the goal data

        		if(userKey != null)
	                userGoalsSaveAllInGae();
        	  }
        }
        }).start();
	}
	

	/**
	 * Sets measurement units to be used by the application
	 * @param unit The measurement unit to use
	 */
	public static void setMeasurementUnits(MeasurementUnits unit)
	{
		// make sure the interface is ready

        if(checkInterfaceInitialisation() == false)
			return;
	
		// update the data in the profile

		if(cachedUserData_m != null)
			cachedUserData_m.UserMeasurementUnits = unit;
		
		// save the units to file
		
		if(unitsHandler_m != null)
			unitsHandler_m.SaveMeasurementUnits(unit);
	}
	

	/**
	 * Deletes a users goal
	 * @param goalData Public class containing goal data
	 */
	public static void removeUserGoal(GoalData goalData)
	{
		// make sure the interface is ready

        if(checkInterfaceInitialisation() == false)
			return;
	
		// delete the goal from the database

		goalsHandler_m.deleteGoal(goalData.GoalMajorType, goalData.GoalMinorType);
	}


	/**
	 * Gets the goal data for a particular user and measurement
	 * @param majorType The major type
	 * @param minorType The minor type
	 * @return Goal data or null if none
	 */
	public static GoalData getUserGoal(Metrics.MajorType majorType, int minorType)
	{
		// make sure the interface is ready

        if(checkInterfaceInitialisation() == false)
			return null;
		
		// get the goal out of the database

		return goalsHandler_m.retrieveGoalData(majorType, minorType);
	}
	

	/**
	 * Upload goal data to the database
	 * @param newGoal The data for the new goal
	 */
	public static void setUserGoal(GoalData newGoal)
	{
		// make sure the interface is ready

        if(checkInterfaceInitialisation() == false)
			return;
	
		// store the goal in the database

		goalsHandler_m.insertOrUpdateGoal(newGoal);
	}

	
	/**
	 * Gets all the icons for a user
	 * @return List of icons
	 */
	public static List<IconSettings> getAllIconsFromLocalDb()
	{
		// make sure the interface is ready

        checkInterfaceInitialisation();
	
		// get the icons out of the database

        if(iconsHandler_m == null)
			return null;
		else
			return iconsHandler_m.retrieveAllIcons();
	}
	

	/**
	 * Stores icon data in the database
	 * @param icon Data for the icon
	 */
	public static void setIcon(IconSettings icon)
	{
		// make sure the interface is ready

		if(checkInterfaceInitialisation() == false)
			return;
	
		// store the icon

        if(iconsHandler_m != null)
	    	iconsHandler_m.insertOrUpdateIcon(icon);
	}
	

	/**
	 * Removes a users icon
	 * @param icon Data for the icon
	 */
	public static void clearIcon(IconSettings icon)
	{
		// make sure the interface is ready

		if(checkInterfaceInitialisation() == false)
			return;
	
		// clear the icon

        if(iconsHandler_m != null)
			iconsHandler_m.deleteIcon(icon);
	}


	/**
	 * Changes an icons dock position
	 * @param fromDockSite The previous dock site
	 * @param toDockSite The new dock site site
	 */
	public static void iconUpdateDocksite(DockSite fromDockSite, DockSite toDockSite)
	{
		// The long form takes dock then page indexes. updateIconIndex takes both page indexes
		// first, then both dock indexes.
		iconUpdateDocksite(fromDockSite.getRelativeDockIndex(), fromDockSite.getDockPage().getPageIndex(), toDockSite.getRelativeDockIndex(), toDockSite.getDockPage().getPageIndex());
	}
	

	/**
	 * Changes an icons dock position
	 * @param fromDockIndex The previous dock site index
	 * @param fromPageIndex The previous page index
	 * @param toDockIndex The new dock site index
	 * @param toPageIndex The new page index
	 */
	public static void iconUpdateDocksite(int fromDockIndex, int fromPageIndex, int toDockIndex, int toPageIndex)
	{
		// make sure the interface is ready

		if(checkInterfaceInitialisation() == false)
			return;
	
		// update the dock site

		iconsHandler_m.updateIconIndex(fromPageIndex, toPageIndex, fromDockIndex, toDockIndex);
	}


    /**
     * Resets the user profile interface so the next time the interface is called it will load the user data from the file for the interface
     */
    public static void ResetInterface()
    {
		// check the interface

        if(checkInterfaceInitialisation() == false)
			return;

        // delete the credential file which stores the user data

        credentialFileHandler_m.ClearUserDataFile();

        // delete the saved profile picture

        profilePictureFileHandler_m.ClearProfilePicture();
		
		// clean up so can load the next user data
		
		userProfileInterface_m = null;
		// With the instance and flags cleared, the next call recreates the handlers and reruns the
		// file renaming for whichever profile the credential file then holds.
		initialisationComplete_m = false;
        cachedUserData_m = null;
    }


    /**
     * Deletes all user data from the application including goals, icons.  It does not delete user profile data
     */
    public static void DebugClearAll()
    {
    	// check the interface is ready
    	
        checkInterfaceInitialisation();
        
        // delete all data objects
        
        if(iconsHandler_m != null)
        	iconsHandler_m.DeleteDatabaseFile();
        
        if(goalsHandler_m != null)
        	goalsHandler_m.DeleteDatabaseFile();
    }


	/**
	 * Trigger a password reset to occur for the specified email.
	 * @param emailAddress The address for the user the password refers to.
	 */
	public static void ResetPassword(final String emailAddress)
	{
		// Ensure there is no previous status.
		passwordResetStatus_m = null;

		// check the profile data interface has been setup
		
		if(checkInterfaceInitialisation() == false)
			return;
		
		//  Create a thread for the e-mail send method
		new Thread(new Runnable()
        {
          public void run()
          {
          	synchronized(syncLock_m)
          	{
          		String result = gaeHandler_m.resetPassword(emailAddress);
          		if (result != null)
          		{
			        // Only the reply "0" counts as success. A null or any other reply gives
			        // "Error".
			        if (result.equals("0"))
			        	passwordResetStatus_m = "Done. Check email";
					else
						passwordResetStatus_m = "Error";
		        }
          		else
          			passwordResetStatus_m = "Error";
          	}
          }
        }).start();
	}


	/**
	 * Returns the status of any password reset
	 * @return A string representing the result of a password reset or null if a reset hasn't been done
	 */
	public static String getPasswordResetStatus()
	{
		// This is null from the start of ResetPassword until its thread has set a status.
		return passwordResetStatus_m;
	}

// public access methods - above this line / private methods - below this line


    /**
     * Loads a local profile picture
     */
    private static Bitmap setLocalProfilePicture()
    {
        // try to add a picture, try to get it from cache first, else from the picture file

        if(cachedUserData_m.ProfilePicture == null)
            cachedUserData_m.ProfilePicture = profilePictureFileHandler_m.GetProfilePictureFromFile();

        return cachedUserData_m.ProfilePicture;
    }

	
	/**
	 * Loads all profile data from the server
	 */
	private static void loadAllFromGae()
	{
		// attempt to register the user if necessary

		String userKey = getUserKey();

        // Without a key nothing is loaded and no completion event is raised. Otherwise the order
        // is profile, icons, goals, units, then the event. Each of the last three loads keeps
        // local data that has unsent changes.
        if(userKey != null)
        {
            // A stored key of the literal text "null", not Java null, is registered as an existing
            // user. The cache and credential file are replaced only on code 0 with a non-empty
            // key.
            if("null".equals(userKey))
            {
                // get the data for the user

                ProfileSetupData userData = getLocalUserData();

                // register the user

                ProfileSetupResponseWrapper resp = gaeHandler_m.existingUserRegister(userData);

                // check for a valid user

                if(resp != null)
                {
                    if(resp.ResponseCode == 0)
                    {
                        if( (resp.UserData.UniqueKey != null) && (resp.UserData.UniqueKey.isEmpty() == false) )
                        {
                            cachedUserData_m = resp.UserData;
                            credentialFileHandler_m.SaveUserDataToFile(cachedUserData_m);
                        }
                    }
                }
            }

            // download the profile data from the server

            downloadUserData();

            // load icons, goals and units from the server

            iconLoadAllFromGae();
            userGoalLoadAllFromGae();
            measurementUnitsLoadFromGae();

            // trigger an event to indicate the sync has completed.

            triggerProfileSyncCompleteEvent();
        }
	}
	

	/**
	 * Gets the measurement units for a user out of the database
	 * @return The measurement units or null if none
	 */
	private static MeasurementUnits getMeasurementUnitsFromLocalStore()
	{
		// make sure the interface is ready

        if(checkInterfaceInitialisation() == false)
			return null;
	
		// get the unit out of the database
		
		return unitsHandler_m.GetMeasurementUnits();
	}

	
	/**
	 * Loads measurement data from the GAE
	 */
	private static void measurementUnitsLoadFromGae()
	{			
		// make sure the interface is ready

        if(checkInterfaceInitialisation() == false)
			return;
	
		// if units have been modified, don't update with server data

		if(unitsHandler_m.isModified() == false)
		{
			Log.d(logTag_m, "Updating measurement units from GAE");
		
			// request units
	
			MeasurementUnits serverUnits = gaeHandler_m.getAllUserMeasurementUnits(getUserKey());
			
			// if units were returned, update them in the local profile and cached profile
			
	        if(serverUnits != null)
		    {
        		// The flag is cleared after the save, so it ends false whatever the save does to
        		// it.
        		unitsHandler_m.SaveMeasurementUnits(serverUnits);
        		unitsHandler_m.clearModified();

        		// update the cached data
        		
        		if(cachedUserData_m != null)
        			cachedUserData_m.UserMeasurementUnits = serverUnits;
		    }
		}
		
		// if units have been modified then don't update with server data
		
		else
		{
			Log.d(logTag_m, "Measurement units not previously committed to the GAE so keeping local units");
		}
	}
	

	/**
	 * Saves measurement data to the GAE
	 */
	private static void measurementUnitsSaveToGae()
	{
		// make sure the interface is ready

        if(checkInterfaceInitialisation() == false)
			return;
	
		// only upload data if the modified flag is set, it is cleared after a successful upload
		
		if(unitsHandler_m.isModified() == true)
		{
			Log.d(logTag_m, "Attempting to store units to GAE");		
		
			DateTime currentTimestamp = DateTime.now();
			String timestampStr = currentTimestamp.toString(dateTimeFormatter_m);
			MeasurementUnits units = unitsHandler_m.GetMeasurementUnits();
			
			// attempt to store to the GAE

			String success = gaeHandler_m.setAllUserMeasurementUnits(units, getUserKey(), timestampStr);
			
			// clear the modified flag on success
			
	        if( (success != null) && (success.contains("OK") == true) )
	        {
        		// The flag is cleared only after a reply containing "OK"; otherwise the units are
        		// sent again on the next save.
        		unitsHandler_m.clearModified();
	        	Log.d(logTag_m, "Measurement unit data stored to GAE");	
	        }
	        else
	        	Log.d(logTag_m, "Failed to store measurement unit data to GAE");
		}
	}
	

	/**
	 * Does a full load of all goal data from the server
	 */
	private static void userGoalLoadAllFromGae()
	{
		// make sure the interface is ready

        if(checkInterfaceInitialisation() == false)
			return;
	
		// only update goal data from the server if the goal data hasn't been modified.  The flag is cleared after a successful upload to the server
		
		if(goalsHandler_m.isModified() == false)
		{
			Log.d(logTag_m, "Updating goals from GAE");
		
			// make sure there's a user key otherwise bail
		
			String userKey = getUserKey();
	        if(userKey == null)
	        	return;

	        // get all goals the user has set

			List<GoalData> userGoals = gaeHandler_m.getAllGoalsSinceTimestamp("01-01-1900 0:00:01", userKey);	        
			// A null result keeps the local goals and the modified flag. An empty list is a valid
			// answer and clears every local goal below. With the 1900 since-timestamp, the result
			// replaces all local goals.
			if(userGoals == null)
			{
				Log.e(logTag_m, "Unable to retrieve goals from the GAE, retaining local goal settings");
				return;
			}
			else if(userGoals.size() == 0)
			{
				Log.d(logTag_m, "No goals set");
			}
				
			// clear all existing goals

			goalsHandler_m.clearAllUserGoals();
	
			// add all goals

			for(GoalData goal : userGoals)		
	        {
				goalsHandler_m.insertOrUpdateGoal(goal);
	        }

			// clear the modified flag

			goalsHandler_m.clearModified();
		}
		else
		{
			Log.d(logTag_m, "User goals not previously committed to the GAE so keeping local goals");
		}
	}


	/**
	 * Saves all goals stored in the client DB to the server
	 */
	private static void userGoalsSaveAllInGae()
	{

		// make sure the interface is ready

        if(checkInterfaceInitialisation() == false)
			return;
	
		// only upload data if the modified flag is set, it is cleared after a successful upload
		
		if(goalsHandler_m.isModified() == true)
		{
			Log.d(logTag_m, "Attempting to store goals in GAE");
		
			// get all current goals
			
			List<GoalData> userGoals =  goalsHandler_m.retrieveAllGoalData();
			
			// With no local goals, nothing is sent and the modified flag stays set. Loads from the
			// server then stay skipped until goals are added and uploaded.
			if(userGoals.size() == 0)
				return;
			
			// get the timestamp and format it in the form the GAE expects

            DateTime currentTimestamp = DateTime.now();
			String timestampStr = currentTimestamp.toString(dateTimeFormatter_m);
							
			// attempt to store to the GAE

	        String status = gaeHandler_m.setAllUserGoals(userGoals, timestampStr, getUserKey());

			// clear the modified flag if the commit was OK
			
	        if( (status != null) && (status.contains("OK") == true) )
	        {
	        	// The flag is cleared only when the reply contains "OK". After any other reply,
	        	// the goals are sent again on the next save.
	        	goalsHandler_m.clearModified();
	        	Log.d(logTag_m, "Goal data stored to GAE");
	        }
	        else
	        	Log.d(logTag_m, "Failed to store goal data to GAE");
		}
	}
	

	/**
	 * Does a full update of all icons from the server
	 */
	private static void iconLoadAllFromGae()
	{
		// make sure the interface is ready

        if(checkInterfaceInitialisation() == false)
			return;
	
		// No icons handler exists until initialisation has seen a user key.
		if(iconsHandler_m == null)
			return;
		
		// only update icon data from the server if the icon data hasn't been modified.  The flag is cleared after a successful upload to the server
		
		if(iconsHandler_m.isModified() == false)
		{
			Log.d(logTag_m, "Updating icons from GAE");
		
			// get all icons the user has set

			IconsResponseWrapper response = gaeHandler_m.getAllIconsSinceTimestamp("01-01-1900 0:00:01", getUserKey());

	        if(response != null)
	        {
	        	List<IconSettings> userIcons = response.iconsList;
			
				// A null response or null list keeps the local icons and the modified flag. An
				// empty list deletes every local icon.
				if(userIcons != null)
				{
					// clear all existing icons
					
					iconsHandler_m.deleteAllIcons();
					
					// add all icons
					
					for(IconSettings icon : userIcons)		
			        {
			        	iconsHandler_m.insertOrUpdateIcon(icon);
			        }

					// clear the modified flag
					
					iconsHandler_m.clearModified();
				}
			}
		}
		else
		{
			Log.d(logTag_m, "Icon layout not previously committed to the GAE so keeping local layout");
		}
	}

	
	/**
	 * Sends all icons in the DB to the server
	 */
	private static void iconSaveAllInGae()
	{
		// make sure the interface is ready

        if(checkInterfaceInitialisation() == false)
			return;
	
		// only upload data if the modified flag is set, it is cleared after a successful upload
		
		if(iconsHandler_m.isModified() == true)
		{
			Log.d(logTag_m, "Attempting to store icons to GAE");		
		
			// get all icons from the database
			
			List<IconSettings> iconSettingsList = iconsHandler_m.retrieveAllIcons();
			
			// get the timestamp and format it in the form the GAE expects

			DateTime currentTimestamp = DateTime.now();
            currentTimestamp = DateTime.now();
			String timestampStr = currentTimestamp.toString(dateTimeFormatter_m);			
			String userKey = getUserKey();
						
			// attempt to store to the GAE

	        String status = gaeHandler_m.setAllIcons(iconSettingsList, timestampStr, userKey);
			
			// clear the modified flag if the commit was OK
			
	        if( (status != null) && (status.contains("OK") == true) )
	        {
	        	// As with goals, only a reply containing "OK" clears the flag.
	        	iconsHandler_m.clearModified();
	        	Log.d(logTag_m, "Icon data stored to GAE");
	        }
	        else
	        	Log.d(logTag_m, "Failed to store icon data to GAE");
		}
	}

	
	/**
	 * Synchronously sends user login details to the server
	 * @param userData User data
	 * @return Response from the server or null if there was an error
	 */
	private static ProfileSetupResponseWrapper existingUserRegistration(ProfileSetupData userData)
	{
		// make sure the interface is ready

        if(checkInterfaceInitialisation() == false)
			return null;
	
		// attempt to register
		
		ProfileSetupResponseWrapper response = gaeHandler_m.existingUserRegister(userData);
		
		// if nothing was returned, return the data just entered
		
		if(response == null)
		{
			// With no server response, the entered data goes back to subscribers and null is
			// returned.
			triggerNewUserDataEvent(userData);
			return null;
		}
			
		// if here, then the server responded
				
		else
		{
			// if the response wasn't an OK code send the entered data back with the result
			
			if(response.ResponseCode != 0)
			{
	            // mark a password failure
	
	            if(response.ResponseCode == (-2))
	                userData.UniqueKey = "password err";

	            // On a non-zero code, subscribers get the entered data back. For -2, its UniqueKey
	            // is first set to the marker "password err".
	            triggerNewUserDataEvent(userData);
				return response;
			}
	   
			// if here, valid credentials entered and login successful, can proceed

			ProfileSetupData userFileData = response.UserData;

			// update the local profile data

			updateUserInfo(userFileData, false, true);
	
			// download the profile picture and save locally

			GaeProfilePictureData pictureData = gaeHandler_m.getUserProfilePicture(userFileData.UniqueKey);
			if(pictureData != null)
				setUserProfilePicture(pictureData.ProfilePicture, false, true);
		
			triggerNewUserDataEvent(userFileData);
		}
		
		// cache the data for use by the interface
		
		cachedUserData_m = response.UserData;
        // updateUserInfo above has already cached this same object. Units are attached from the
        // local units store.
        cachedUserData_m.UserMeasurementUnits = getMeasurementUnitsFromLocalStore();

		return response;
	}


	/**
	 * Creates/registers a new user on the server
	 * @param userData The user data
	 * @param setupNewUser If true the interface initialisation check is skipped
	 * @return A code indicating whether the user was registered successfully or an error occurred
	 */
	private static int createUser(ProfileSetupData userData, boolean setupNewUser)
	{
	    // make sure the interface is ready

        if( (setupNewUser == false) && (checkInterfaceInitialisation() == false) )
			return -3;

	    // get the date timestamp

        DateTime currentTimestamp = DateTime.now();
		String timestampStr = currentTimestamp.toString(dateTimeFormatter_m);
		
		// register user
		
		// returns error code: 0 = success, -2 = username in use, -5 = invalid password
		
        String response = gaeHandler_m.registerUser(userData, timestampStr);

		if(response == null)
		{
            // No reply from the server is reported as ErrorCreatingUser and returned as -3.
            triggerProfilSyncFailEvent("Error creating user", SyncFailEvents.ErrorCreatingUser);
            return -3;
		}
		
		try 
		{
			// The reply is split into lines on "\n" and fields on "\t". The code is the second
			// field of the first line. On success, the key is the second field of the third line.
			// For example, "status\t0\nx\nkey\tK1" gives code 0 and key "K1". A short reply or a
			// non-numeric code lands in a catch block below, and the method then returns -3.
			String[] lineSeparators = response.split("\n");
			String[] errorCode = lineSeparators[0].split("\t");
			
			int returnCode = Integer.parseInt(errorCode[1]);
			if (returnCode == 0)
			{
				String[] uniqueKey = lineSeparators[2].split("\t");
	            userData.UniqueKey = uniqueKey[1];
	            userData.LastTouchTimestamp = currentTimestamp;
	            
	            // add the new user information to the users file
	            
	            credentialFileHandler_m.SaveUserDataToFile(userData);

	            // upload the users profile picture

                if(userData.ProfilePicture != null)
	            	setUserProfilePicture(userData.ProfilePicture, true, true);

                // generate new user data event

                triggerNewUserDataEvent(userData);

				// cache the user profile data
				
				cachedUserData_m = userData;
                // The cache takes the registered data with units from the local store, before the
                // completion event.
                cachedUserData_m.UserMeasurementUnits = getMeasurementUnitsFromLocalStore();
	            
                // finally trigger sync completion event

	            triggerProfileSyncCompleteEvent();
			}
			
			// handle various server errors when creating the user
			
			else if(returnCode == -2)
                triggerProfilSyncFailEvent("User already registered", SyncFailEvents.UserAlreadyRegistered);
			else if(returnCode == -5)
                triggerProfilSyncFailEvent("Invalid password", SyncFailEvents.InvalidPassword);
			else
                triggerProfilSyncFailEvent("Server error", SyncFailEvents.ServerError);

			// The server code is returned as is: 0, -2, -5 or any other value. -3 is produced
			// locally for a failed initialisation check, no reply or an unparseable reply.
			return returnCode;
		}
		catch (IndexOutOfBoundsException e)
		{
			Log.e(logTag_m, "Error parsing response creating user");
		}
        catch(NumberFormatException e2)
		{
			Log.e(logTag_m, "Error parsing response code");
		}

        triggerProfilSyncFailEvent("Error creating user", SyncFailEvents.ErrorCreatingUser);
        return -3;
	}
	

	/**
	 * Uploads the profile data to the server
	 */
	private static void uploadUserData()
	{
        int checkUserDataOnGaeResponse = checkUserDataOnGAE();

        // negative codes indicate which local data should be uploaded

        switch(checkUserDataOnGaeResponse)
        {
            case -1:
                updateUserInfo(cachedUserData_m, true, false);
                break;
            case -2:
                setUserProfilePicture(cachedUserData_m.ProfilePicture, true, false);
                break;
            // The picture goes first, then the profile info. updateUserInfo with uploadToGAE
            // uploads the picture again when the cached profile has one.
            case -3:
                setUserProfilePicture(cachedUserData_m.ProfilePicture, true, false);
                updateUserInfo(cachedUserData_m, true, false);
                break;
        }
	}


	/**
	 * Downloads the profile data from the server
	 */
	private static void downloadUserData()
	{
        int checkUserDataOnGaeResponse = checkUserDataOnGAE();

        // positive codes indicate which server data should be downloaded

        if( (checkUserDataOnGaeResponse != 1) && (checkUserDataOnGaeResponse != 2) && (checkUserDataOnGaeResponse != 3) )
            return;

        ProfileSetupResponseWrapper updateInfoResponse = GetUserInfoFromGAE();

        dateTimeFormatter_m.parseDateTime(profilePictureFileHandler_m.GetProfilePictureTimestampAsStr());

        if (updateInfoResponse == null)
            return;

        // Server data is only saved locally here; it is not sent back to the server.
        switch (checkUserDataOnGaeResponse)
        {
            case 1:
                updateUserInfo(updateInfoResponse.UserData, false, true);
                break;
            case 2:
                setUserProfilePicture(updateInfoResponse.UserData.ProfilePicture, false, true);
                break;
            case 3:
                updateUserInfo(updateInfoResponse.UserData, false, true);
                setUserProfilePicture(updateInfoResponse.UserData.ProfilePicture, false, true);
                break;
        }
	}

	
	/**
	 * Sets the user profile picture locally and in the GAE
	 * @param bitmap The new profile picture
	 * @param uploadToServer Whether to store in the GAE
	 * @param localSave Whether to store locally
	 */
	private static void setUserProfilePicture(Bitmap bitmap, boolean uploadToServer, boolean localSave)
	{
		// get current timestamp

        DateTime currentTimestamp = null;
		// A local save stamps the picture with now and uploads that stamp. An upload-only call
		// sends the stamp already stored with the picture file.
		String timestampStr = null;

        // if stored in the local files then update the local files

        if(localSave)
		{
			// get the timestamp

            currentTimestamp = DateTime.now();
			timestampStr = currentTimestamp.toString(dateTimeFormatter_m);

			// update the profile picture timestamp
			
			profilePictureFileHandler_m.UpdateProfilePictureTimestamp(currentTimestamp);
	
			//Update file with user profile
			
			profilePictureFileHandler_m.UpdateProfilePicture(bitmap);
		}

		// update the GAE

        if(uploadToServer)
        {
            // if there was no local timestamp then get it from the file

            if (currentTimestamp == null)
            {
                // get the timestamp from the file

                timestampStr = profilePictureFileHandler_m.GetProfilePictureTimestampAsStr();
            }

            // store the data on the server

            String key = getUserKey();

            // Without a user key the upload is skipped, but the cache below is still updated.
            if (key != null)
                gaeHandler_m.setUserProfilePicture(key, bitmap, timestampStr);
        }

        // The cache receives the bitmap whatever the flags are, so cachedUserData_m must be set
        // before this runs.
        cachedUserData_m.ProfilePicture = bitmap;
	}


	/**
	 * Updates user info on the server and locally
	 * @param userData The user data
	 * @param uploadToGAE If true the data is uploaded to the GAE
	 * @param updateLocal If true the data is updated locally
	 */
	private static void updateUserInfo(ProfileSetupData userData, boolean uploadToGAE, boolean updateLocal)
	{   
		// The timestamp string chosen below is also what gets stored. It is parsed back into
		// LastTouchTimestamp at the end, which drops milliseconds: 14:07:09.250 is stored as
		// 14:07:09.
		String currentTimeStampString = null;
        ProfileSetupData credentialData;
				
		// For a local update, the timestamp is taken from the given data, or from now if it has
		// none. A missing e-mail or password is filled from the current profile, so a partial
		// record does not wipe them.
		if(updateLocal)
		{
			// get the timestamp

            if (userData.LastTouchTimestamp == null)
                currentTimeStampString = DateTime.now().toString(dateTimeFormatter_m);
            else
                currentTimeStampString = userData.LastTouchTimestamp.toString(dateTimeFormatter_m);

			// make sure the e-mail and password have been set up

			ProfileSetupData currentData = getLocalUserData();

			if(currentData != null)
			{
				// keep the existing e-mail if none was given

                if (userData.Email == null)
                    userData.Email = currentData.Email;

				// keep the existing password if none was given

				if(userData.Password == null)
					userData.Password = currentData.Password;
			}
		}
		
		// An upload without a local update takes its timestamp from the credential file, which
		// must then hold a profile with a timestamp. Otherwise the timestamp on userData is used
		// when it has one.
		if(uploadToGAE)		
		{
			// if no local date, get it from the file

			if(currentTimeStampString == null)
			{
				credentialData = credentialFileHandler_m.GetUserProfileDataFromFile();
				currentTimeStampString = credentialData.LastTouchTimestamp.toString(dateTimeFormatter_m);
			}
            else        // get it from the data parsed in
            {
                if(userData.LastTouchTimestamp != null)
                    currentTimeStampString = userData.LastTouchTimestamp.toString(dateTimeFormatter_m);
            }

			//  Update user info on app engine and handle the response
			
			String serverResponse = gaeHandler_m.updateUserInformation(userData, currentTimeStampString);
			// Null means a server error or an unparseable reply. It ends the update before
			// anything is saved locally or cached.
			String returnedKey = handleResponseAndGetKey(serverResponse);
			
            String currentKey = getUserKey();

            // finish if no key received, there was a server error

            if(returnedKey == null)
                return;

            // trigger a new user key event if the new key returned differs from the existing key returned in the client

            if( (currentKey != null) && returnedKey.equals(currentKey) == false)
            {
                // A key different from the stored one is only reported to subscribers. The update
                // stops without saving userData locally or changing the cache.
                triggerNewUserKeyEvent(returnedKey);
                return;
            }

            // otherwise store the returned key

            else
            {
                // This branch is also taken when no key was stored yet, so the first upload gives
                // the profile its key.
                userData.UniqueKey = returnedKey;
            }
		}

		// store the date-time in correct format to parse back in

        userData.LastTouchTimestamp = dateTimeFormatter_m.parseDateTime(currentTimeStampString);

        // save the user data locally

        credentialFileHandler_m.SaveUserDataToFile(userData);

        // update the profile picture if there is one

        if(userData.ProfilePicture != null)
            setUserProfilePicture(userData.ProfilePicture, uploadToGAE, updateLocal);

        // The cache now refers to the same object that was saved, so later changes to userData
        // show in the cache.
        cachedUserData_m = userData;
	}


	/**
	 * Handles server response for an attempt to update user information on the GAE
	 * @param serverResponse The response
	 * @return Returns null for a server errors or a unique key for the user if all was successful
	 */
	private static String handleResponseAndGetKey(String serverResponse)
	{
        // make sure a response was received

        if(serverResponse == null)
            return null;
		
		try 
		{
			// This uses the same layout as the reply in createUser. A non-zero code is logged and
			// gives null. A reply that is too short or has a non-numeric code also gives null.
			String[] lineSeparators = serverResponse.split("\n");
			String[] keyValue = lineSeparators[0].split("\t");
			
			// extract response code

            int responseCode = Integer.parseInt(keyValue[1]);
			String uniqueKey = null;
			
			// on success extract the unique key
			
			if(responseCode == 0)
			{
                keyValue = lineSeparators[2].split("\t");
                uniqueKey = keyValue[1];
			}
			
			else
			{
				Log.e("UserInterfaceResponse", serverResponse);
			}

            return uniqueKey;
		}
		catch (IndexOutOfBoundsException e)
		{
			// inform of upload failure
			Log.e("UserInterfaceResponse", "Error in response:" + serverResponse);
            return null;
		}
        catch(NumberFormatException e2)
        {
            Log.e("UserProfileInterface", "Error parsing response code");
            return null;
        }
	}


	/**
	 * Checks the local user data against the data stored on the server
	 * @return The status code from the server, or 0 if there is no local user data or the key is unknown
	 */
	private static int checkUserDataOnGAE()
	{
		// This reads the credential file rather than the cache, so it compares what was last
		// saved. A profile in the file must have a LastTouchTimestamp.
		ProfileSetupData credentialData = credentialFileHandler_m.GetUserProfileDataFromFile();
		
		// if no credentials available, there is no user profile to check
		if(credentialData == null)
			return 0;
		
		// get the picture timestamp
		String pictureTimestamp = profilePictureFileHandler_m.GetProfilePictureTimestampAsStr();
		
		// get the current timestamp
		String currentTimestamp = credentialData.LastTouchTimestamp.toString(dateTimeFormatter_m);
			
		// As downloadUserData and uploadUserData act on it, 1, 2 and 3 ask for the profile info,
		// the picture or both to be downloaded. -1, -2 and -3 ask for the same to be uploaded. Any
		// other value does nothing.
		int result = gaeHandler_m.checkUserData(credentialData.UniqueKey, currentTimestamp, pictureTimestamp);
		
		// handle error, raise a new key event and return 0
		
		if(result == -100)
		{
			// -100 becomes a new-key event carrying null, and callers see 0. So neither an upload
			// nor a download follows.
			triggerNewUserKeyEvent(null);
			result = 0;
		}
			
		return result;
	}

//  Profile interface event raising methods


    /**
     * Raises an event indicating which profile was being synced and why it failed
     * @param message A message indicating the details of the error
     * @param event The fail event
     */
    private static void triggerProfilSyncFailEvent(String message, SyncFailEvents event)
    {
        synchronized(eventLock_m)
        {
            // Subscribers are called on the calling thread with eventLock_m held. The lock is
            // reentrant, so a subscriber may unsubscribe in its callback; the copy keeps the loop
            // unaffected.
            LinkedList<IUserProfileEvents> subscribersCopy = new LinkedList<IUserProfileEvents>(profileEventSubscribers_m);
            for(IUserProfileEvents subscriber : subscribersCopy)
            {
                subscriber.onSyncFail(message, event);
            }
        }
    }


    /**
     * Raises an event indicating that a particular sync has been completed
     */
    private static void triggerProfileSyncCompleteEvent()
    {
        synchronized(eventLock_m)
        {
            LinkedList<IUserProfileEvents> subscribersCopy = new LinkedList<IUserProfileEvents>(profileEventSubscribers_m);
            for(IUserProfileEvents subscriber : subscribersCopy)
            {
                subscriber.onProfileSyncComplete();
            }
        }
    }


    /**
     * Indicates that new profile data has been created
     * @param newData The new data
     */
    private static void triggerNewUserDataEvent(ProfileSetupData newData)
    {
        synchronized(eventLock_m)
        {
            LinkedList<IUserProfileEvents> subscribersCopy = new LinkedList<IUserProfileEvents>(profileEventSubscribers_m);
            for(IUserProfileEvents subscriber : subscribersCopy)
            {
                subscriber.onNewUserData(newData);
            }
        }
    }


    /**
     * Indicates that the profile data has been updated
     * @param newData The new data
     */
    private static void triggerUpdateUserDataEvent(ProfileSetupData newData)
    {
        synchronized(eventLock_m)
        {
            LinkedList<IUserProfileEvents> subscribersCopy = new LinkedList<IUserProfileEvents>(profileEventSubscribers_m);
            for(IUserProfileEvents subscriber : subscribersCopy)
            {
                subscriber.onUpdatedUserData(newData);
            }
        }
    }


    /**
     * Indicates that the profile picture has been updated
     * @param newPicture The new picture
     */
    private static void triggerUpdatedProfilePictureEvent(Bitmap newPicture)
    {
        synchronized(eventLock_m)
        {
            LinkedList<IUserProfileEvents> subscribersCopy = new LinkedList<IUserProfileEvents>(profileEventSubscribers_m);
            for (IUserProfileEvents subscriber : subscribersCopy)
            {
                subscriber.onUpdatedProfilePicture(newPicture);
            }
        }
    }


    /**
     * Indicates that profile has a new GAE key
     * @param newKey The new key for the user
     */
    private static void triggerNewUserKeyEvent(String newKey)
    {
        synchronized(eventLock_m)
        {
            LinkedList<IUserProfileEvents> subscribersCopy = new LinkedList<IUserProfileEvents>(profileEventSubscribers_m);
            for(IUserProfileEvents subscriber : subscribersCopy)
            {
                subscriber.onNewUserKey(newKey);
            }
        }
    }
	

	/**
	 * Lazy initialisation procedures to run whenever the class is referenced
	 */
	private static synchronized Boolean checkInterfaceInitialisation()
	{
        // return false if no context has been set, nothing much can be done

        if(context_m == null)
        {
            Log.e("ProfileInterface", "No context set");
            return false;
        }

        // if no instance, create the interface and get ready for the date formatter

        if(userProfileInterface_m == null)
        {
            // The instance is created at most once until ResetInterface clears it. Its constructor
            // builds file handlers from context_m, so the context check above must come first.
            // Every timestamp sent to the server or stored locally uses the pattern set here:
            // whole seconds, no zone. For example, 5 March 2014 14:07:09.250 is written as
            // "05-03-2014 14:07:09".
            userProfileInterface_m = new UserProfileInterface();

            // get data formatter ready for use

            dateTimeFormatter_m = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss");
        }

		// if a further initialisation is to be attempted while one is in progress, then block the call whilst waiting for the initialisation to complete

        while(initialisationInProgress_m)
        {
			// Callers are serialised by the method lock; a set flag is polled every 500 ms. An
			// interrupt is only printed, and the wait goes on.
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
        }

		// check for initialisation.
		// need to check the username and password in case they were filled just before the phone went to sleep
		// this way the database will be initialised when deserialize occurs before the initialisation set the context etc.
			
		if( (initialisationComplete_m == false) && (initialisationInProgress_m == false) )
		{
			// The method is synchronized, so a concurrent caller waits for this initialisation
			// instead of starting a second rename.
			initialisationInProgress_m = true;

            // retrieve the user data from the credential file

            ProfileSetupData userData = credentialFileHandler_m.GetUserProfileDataFromFile();

            // retrieve the existing user key.  Don't do anything if it cannot be found.

            String userKey = null;
            if(userData != null)
                userKey = userData.UniqueKey;

            // only rename files and create the handlers if there's a user key

            if( (userKey != null) && (userKey.equals("") == false) )
            {
	        	// rename all files containing the user key to use the user prefix

                File fileDirectory = context_m.getFilesDir();

                // Files named with the raw key are renamed to the user prefix before the handlers
                // below open them by that prefix. This happens in the files directory and in its
                // sibling databases directory. With key K and prefix P, "K_goals.db" becomes
                // "P_goals.db".
                String newFileName = userData.getUserPrefix();

                // rename all files connected to the user in files directory

                renameFilesInDirectory(userKey, newFileName, fileDirectory);

	        	// now rename the files in the databases directory
	
	        	String dbDir = fileDirectory.getParent() + "/databases";
	        	fileDirectory = new File(dbDir);

                // rename to the database directory

                renameFilesInDirectory(userKey, newFileName, fileDirectory);

                // create the local data handlers

                iconsHandler_m = new IconsHandler(newFileName, context_m);
                // The handlers are created only after both renames, so they open the renamed
                // files.
                goalsHandler_m = new GoalsHandler(newFileName, context_m);
                unitsHandler_m = new UnitsFileHandler(newFileName, context_m);


                // set initialisation complete.  All user files have been renamed above.

                initialisationComplete_m = true;				
			}

            // Without a non-empty key, no handlers are created and initialisationComplete_m stays
            // false. Every later call then runs this block again, and the method still returns
            // true.
            initialisationInProgress_m = false;
		}
					
		// retrieve any existing cached user data, only if the initialisation is finished. If initialisation is still running, then return false.
		
		if(initialisationInProgress_m)
			return false;
		else if( (initialisationComplete_m) && (cachedUserData_m == null) )
        {
            // The cache is filled here only after a completed initialisation. It combines the
            // credential file with the units file.
            cachedUserData_m = credentialFileHandler_m.GetUserProfileDataFromFile();

            cachedUserData_m.UserMeasurementUnits = unitsHandler_m.GetMeasurementUnits();
        }

        return true;
    }


    /**
     * Renames every file in directory whose name contains userKey, replacing each occurrence with
     * newFileName. A directory that cannot be listed gives null and is skipped. A failed rename is
     * only logged, and the loop goes on.
     */
    private static void renameFilesInDirectory(String userKey, String newFileName, File directory)
    {
        File[] contents = directory.listFiles();
        if(contents != null)
        {
            for(File fileInDir : contents)
            {
                // get the filename

                String fileName = fileInDir.getName();
                if(fileName.contains(userKey) == true)
                {
                    // construct a new file type

                    File newFile = new File(fileInDir.getParent() + "/" + fileName.replace(userKey, newFileName));

                    Log.d("CREDENTIALS", "Renaming " + fileName + " to " + newFile.getName());

                    if(fileInDir.renameTo(newFile) == false)
                        Log.e(logTag_m, "Failed to rename " + fileInDir.getPath() + " to " + newFile.getName());
                }
            }
        }
    }
}
