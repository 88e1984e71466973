package com.melrevo.mibody.Utils;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.melrevo.mibody.DataStore.UserDataInterface.IRunningStateChangedEvent;

import java.util.ArrayList;
import java.util.List;

//A simple class to detect when the application as a whole has been minimised by
//the user. Implemented by treating the first onTrimMemory callback as the application
//going out of view. We reset the state of this detector when the application is resumed.
public class AppRunningStateDetector implements ComponentCallbacks2
 {

     //Member Variables
     private List<IRunningStateChangedEvent> stateChangedEventsSubscribers = new ArrayList<IRunningStateChangedEvent>();
     /**
      * This flag is static, so it is shared by all uses. It is true from the first trim callback
      * until resetRunState is called.
      */
     static private boolean runOnce_m = false;

     //Singleton instance of detector
     static private AppRunningStateDetector stateDetectorInstance_m = null;
     /**
      * Callbacks are registered only with the activity passed on the first call. Later arguments
      * are ignored.
      */
     static public AppRunningStateDetector getStateDetectorInstance (Activity mainActivityContext)
     {
         if(stateDetectorInstance_m == null)
             stateDetectorInstance_m = new AppRunningStateDetector(mainActivityContext);

         return stateDetectorInstance_m;
     }


     //Member Functions
     @Override
     public void onTrimMemory(int level) {

         // Any trim level counts as minimised. Further trims do nothing until resetRunState clears
         // the flag.
         if (runOnce_m == false)
         {
             runOnce_m = true;

             // Subscribers must not subscribe or unsubscribe from inside this callback. Changing
             // the ArrayList while iterating it throws ConcurrentModificationException.
             for (IRunningStateChangedEvent stateChangedSubscriber : stateChangedEventsSubscribers) {
                 stateChangedSubscriber.OnStateMinimised();
             }
         }
     }

     @Override
     public void onConfigurationChanged(Configuration newConfig) {
        // Not used
     }

     @Override
     public void onLowMemory() {
         // Not used
     }

     /**
      * Sends OnStateResume only after an OnStateMinimised, so subscribers always see the two
      * events in pairs.
      */
     public void resetRunState() {
         //Restart state monitoring again
         if (runOnce_m == true)
         {
             runOnce_m = false;

             for (IRunningStateChangedEvent stateChangedSubscriber : stateChangedEventsSubscribers) {
                 stateChangedSubscriber.OnStateResume();
             }
         }
     }

     //Event Handlers
     public void subscribeToEvent(IRunningStateChangedEvent stateSubscriber) {
         // Duplicates, compared with equals, are ignored, so each subscriber is notified at most
         // once per event.
         if (!stateChangedEventsSubscribers.contains(stateSubscriber)) {
             stateChangedEventsSubscribers.add(stateSubscriber);
         }

     }

     public void unsubscribe(IRunningStateChangedEvent stateSubscriber){
         if(stateChangedEventsSubscribers.contains(stateSubscriber)){
             stateChangedEventsSubscribers.remove(stateSubscriber);
         }
     }

     //Constructor
     private AppRunningStateDetector(Activity mainActivityContext)
     {
         mainActivityContext.registerComponentCallbacks(this);
     }
}
