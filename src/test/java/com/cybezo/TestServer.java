package com.cybezo;

import cybezo.server.CybezoServer;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The server replacement as the app reaches it: HTTPS on port 443 of this machine, where the tests' hosts file points
 * the hosts that the app's code hard-wires, on the certificate that the tests trust (both set in surefire's argLine).
 */
public final class TestServer {
    private TestServer() {
    }

    /** Starts it with a fresh data directory and the seeded enterprise "Demo" (demo@example.com / demo123). */
    public static CybezoServer start() throws Exception {
        CybezoServer server = CybezoServer.startHttps(443, Files.createTempDirectory("cybezo-server"),
                Paths.get(System.getProperty("javax.net.ssl.trustStore")),
                System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
        server.seedDemo();
        return server;
    }
}
