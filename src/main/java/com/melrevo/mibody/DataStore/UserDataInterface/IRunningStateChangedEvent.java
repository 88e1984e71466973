package com.melrevo.mibody.DataStore.UserDataInterface;

//This interface is used manually to allow for the resume event of an activity
public interface IRunningStateChangedEvent {

    //when the state is resumed
    public void OnStateResume();
    //when the state is minimised
    public void OnStateMinimised();

}
