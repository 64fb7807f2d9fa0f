/*
 * Registers an account for this device's app ID in the stub store, then runs the device info
 * update job and polls until the app version it stores appears in preferences. The stored
 * account's OS version must be changed by the server. The account is then removed and the same
 * kind of request is sent directly through GetServerResponse and ServerResponseHandler, which must
 * report an unauthorized error with the server's message.
 */
package com.milenex.inphochat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milenex.inphochat.R;
import com.milenex.inphochat.client.channel.jsonobject.GlobalObjectParser;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.model.ServerResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.StubServer;

/** The job "update device info" against stubs/server: the JSON envelope read back as the job reads it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoReplyTest {

    @Test
    public void updateIsStoredOnSuccessAndAnErrorStatusIsReported() throws Exception {
        Store store = StubServer.start().store;
        Store.Account account = new Store.Account();
        account.username = "6281200";
        account.appId = PreferenceManager.getInstance().getAppID();
        store.accounts.put(account.username, account);

        // updateDeviceInfo returns before its work is done, so the loop below waits for its
        // result.
        RegistrationUtils.updateDeviceInfo(null, "2.5", "15");
        // Bounded wait of 200 rounds of 25 ms, about 5 seconds, until the version is saved.
        for (int i = 0; i < 200 && !"2.5".equals(PreferenceManager.getInstance().getAppVersionNumber()); i++) {
            Thread.sleep(25);
        }
        assertEquals("2.5", PreferenceManager.getInstance().getAppVersionNumber());
        // The stub server updates the same Account object held in the store, so the test reads the
        // OS version from it directly.
        assertEquals("15", account.osVersion);

        // An unknown app id: status 10 with the server's message.
        store.accounts.remove(account.username);
        // Only the app version is set on this request.
        GlobalObjectParser request = new GlobalObjectParser();
        request.setAppVersion("3.0");
        ServerResponse response = ServerResponseHandler.getInstance().processServerResponse(
                (GlobalObjectParser) GetServerResponse.getInstance().getResponsePayloadObject(request,
                        Config.ACTION_URL + ContextUtils.getString(R.string.update_device_token)));
        assertTrue(response.isError());
        // Without the account, the status the server sends maps to the unauthorized error type.
        assertEquals(ServerResponse.ErrorType.unauthorized, response.getErrorType());
        assertEquals("Unknown user: please register again.", response.getErrorMessage());
    }
}
