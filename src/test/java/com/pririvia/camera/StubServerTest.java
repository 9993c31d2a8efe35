/*
 * Gives each test class one stub API server and points the app's server URL property at it,
 * clearing the property before the server stops.
 */
package com.pririvia.camera;

import apiserver.ApiServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Test base: one stub server for the test class, with the app's hosts pointed at it. */
public abstract class StubServerTest {

    protected static ApiServer server;

    @BeforeClass
    public static void startApiServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(ApiServer.URL_PROPERTY, server.baseUrl());
    }

    @AfterClass
    public static void stopApiServer() {
        System.clearProperty(ApiServer.URL_PROPERTY);
        server.stop();
    }
}
