/*
 * Checks how a server refusal reaches the app: a request runs synchronously and the
 * NetworkException type it throws is compared with the expected one. Each test runs against a
 * freshly started server replacement with a signed-in session, and tearDown stops it.
 */
package com.cybezo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cybezo.TestSession;
import com.cybezo.net.NetworkException;
import com.cybezo.net.NetworkManager;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.net.scene.NetParams;

import cybezo.server.CybezoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the server refuses, and the error code the app gets for it. */
@RunWith(RobolectricTestRunner.class)
public class ServerErrorsTest {
    private CybezoServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSession.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the error type of a request that has to fail. A request that succeeds fails the
     * test, so the closing return null exists only to satisfy the compiler.
     */
    private static NetworkException.NetExcep errorOf(NetParams<?> params) throws Exception {
        try {
            NetEngine.request(params).fetchSync();
        } catch (NetworkException e) {
            return e.getExceptionType();
        }
        fail("no error");
        return null;
    }

    @Test
    public void aWrongTokenIsRefused() throws Exception {
        // Replaces the token from the sign-in with one the server never issued, so the
        // account-info request has to come back as authentication_failed.
        NetworkManager.setAuthToken("not-a-session");
        assertEquals(NetworkException.NetExcep.authentication_failed, errorOf(UserApi.getAccountInfo()));
    }
}
