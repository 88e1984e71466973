package com.melrevo.mibody;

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

    @After
    public void stopBackend() {
        backend_m.stop();
    }
}
