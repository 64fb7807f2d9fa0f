/*
 * Seeds the stub store with an account tied to this device's app ID and one channel, then runs a
 * search listing through ChannelManager. The reply must have no error, one page and the seeded
 * channel's id and name.
 */
package com.milenex.inphochat.client.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.model.ServerResponse;
import com.milenex.inphochat.modeldata.ChannelListType;
import com.milenex.inphochat.utils.CriteriaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.StubServer;

/** The channel market search against stubs/server: the reply's channels and paging, as the screen reads them back. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListingTest {

    @Test
    public void searchReplyIsStoredAndListed() throws Exception {
        Store store = StubServer.start().store;
        Store.Account account = new Store.Account();
        account.username = "6281300";
        // The account carries the device's own app ID, so the stub server can match the request to
        // this account.
        account.appId = PreferenceManager.getInstance().getAppID();
        store.accounts.put(account.username, account);
        Store.Channel channel = new Store.Channel();
        channel.id = 41;
        channel.key = "dailynews";
        channel.name = "Daily News";
        store.channels.put(channel.id, channel);

        // Searches for "daily", which appears in the seeded channel's name, asking for page 1.
        ServerResponse response = ChannelManager.getInstance().requestListing(
                CriteriaUtils.setSearchCriteria("daily", 1), ChannelListType.ListType.SEARCH, true, false);

        assertFalse(response.isError());
        // With only one channel in the store, the search fits on a single page.
        assertEquals(1, response.getPageCount());
        assertEquals(1, response.getChannelList().size());
        assertEquals(Integer.valueOf(41), response.getChannelList().get(0).getChannelId());
        assertEquals("Daily News", response.getChannelList().get(0).getName());
    }
}
