package com.obverio;

import stubs.backend.BackendServer;

/** Starts the local replacement server once per JVM and points the app's setting obverio.host at it. */
public final class TestBackend {
    private static BackendServer server;

    public static synchronized BackendServer get() {
        if (server == null) {
            // Port 0 takes any free port, so the property is built from server.port() afterwards.
            server = BackendServer.start(0);
            System.setProperty("obverio.host", "http://localhost:" + server.port() + "/");
        }
        return server;
    }

    private TestBackend() {}
}
