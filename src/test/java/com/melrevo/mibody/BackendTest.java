package com.melrevo.mibody;

import android.app.Activity;

import com.melrevo.mibody.Activities.SetupUserActivity.LoginTest;
import com.melrevo.mibody.Activities.SetupUserActivity.SyncTest;

import org.junit.After;
import org.junit.Before;

import backend.Backend;

// Tests whose app talks to the backend stand-in, started on this machine for each test.
public abstract class BackendTest {
    protected Backend backend_m;

    @Before
    public void startBackend() throws Exception {
        backend_m = new Backend();
        System.setProperty("mibody.backend", backend_m.baseUrl());
    }

    // the main menu of a user who registered on another install and logged in here
    protected Activity signedIn() {
        LoginTest.registerElsewhere("bob@example.com", "pass2");
        return SyncTest.loginToMainMenu("bob@example.com", "pass2");
    }

    @After
    public void stopBackend() {
        backend_m.stop();
    }
}
