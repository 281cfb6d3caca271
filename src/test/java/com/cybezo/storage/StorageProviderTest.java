/*
 * Four tests check the key-value stores. In the first two, values are written and then read back
 * after the application's onCreate or initStorageComponents runs again; one of these values starts
 * out in the old settings file. The third clears the user cache group and checks that the app
 * config group keeps its values. The fourth edits the underlying preferences directly, clearing
 * and then putting in one commit, and checks what the typed getters then read.
 */
package com.cybezo.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cybezo.CybezoApplication;
import com.cybezo.base.Constants;
import com.cybezo.model.config.SettingProvider;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stores the application sets up at its start keep their values for the next start; a user's group is cleared. */
@RunWith(RobolectricTestRunner.class)
public class StorageProviderTest {

    @Test
    public void valuesWrittenByOneStartAreReadByTheNext() {
        CybezoApplication app = (CybezoApplication) RuntimeEnvironment.getApplication();
        // The flag's default in the read below is true, so reading false proves the stored value
        // survived the restart.
        StorageProvider.get(SettingProvider.APP_CONFIG).putBoolean("is_frist_login", false);
        SettingProvider.setAuthToken("token-1", "refresh-1", 1234L);

        // Running onCreate again sets the stores up anew over the same files.
        app.onCreate();

        assertFalse(StorageProvider.get(SettingProvider.APP_CONFIG).getBoolean("is_frist_login", true));
        assertEquals("token-1", SettingProvider.getAuthToken());
        assertEquals("refresh-1", SettingProvider.getRefreshToken());
        assertEquals(1234L, SettingProvider.getRefreshTokenExpiresAt());
    }

    @Test
    public void aSetOfTheOldSettingsFileIsReadBackAfterTheMove() {
        CybezoApplication app = (CybezoApplication) RuntimeEnvironment.getApplication();
        // The old settings file is named after the app key plus "_setting", in lower case; commit
        // writes it at once, before the move runs.
        app.getSharedPreferences((Constants.appKey + "_setting").toLowerCase(), Context.MODE_PRIVATE).edit()
                .putStringSet("ignore_this_version", Collections.singleton("1.0.2")).commit();

        app.initStorageComponents();

        // A string set from the old file is readable through the new provider.
        assertTrue(SettingProvider.isIgnored("1.0.2"));
    }

    @Test
    public void clearingTheUserGroupKeepsTheAppGroup() {
        StorageProvider.get(SettingProvider.APP_CONFIG).putString("login", "demo@example.com");
        SettingProvider.setAuthToken("token-2", "refresh-2", 1L);

        // Clearing GROUP_CACHE removes the tokens but leaves the APP_CONFIG login in place.
        StorageProvider.clearGroup(SettingProvider.GROUP_CACHE);

        assertNull(SettingProvider.getAuthToken());
        assertEquals("demo@example.com", StorageProvider.get(SettingProvider.APP_CONFIG).getString("login"));
    }

    @Test
    public void anEditThatClearsThenPutsKeepsWhatItPuts() {
        SettingProvider.setAuthToken("token-3", "refresh-3", 1L);

        // Within one commit, SharedPreferences applies clear before the puts, so the new token
        // stays and the refresh token is gone.
        StorageProvider.get(SettingProvider.USER_SYNC_CONFIG).getPreferences().edit().clear().putString("Auth-Token", "token-4").commit();

        assertEquals("token-4", SettingProvider.getAuthToken());
        assertNull(SettingProvider.getRefreshToken());
    }
}
