/*
 * Builds Criteria objects for channel list requests, each setting only the fields its listing
 * needs and leaving the others unset. The category and listing builders set a list type and page;
 * the search builder sets keyword and page with no type; the two paging builders set a channel ID
 * and type NEW with no page.
 */
package com.milenex.inphochat.utils;

import com.milenex.inphochat.client.channel.jsonobject.Criteria;
import com.milenex.inphochat.modeldata.ChannelListType;

public class CriteriaUtils {

    public static Criteria setCategoryCriteria(Integer categoryId, Integer page) {
        Criteria criteria = new Criteria();
        criteria.setCategoryId(categoryId);
        criteria.setPage(page);
        criteria.setType(ChannelListType.ListType.CATEGORY);
        return criteria;
    }

    public static Criteria setSearchCriteria(String keyword, Integer page) {
        Criteria criteria = new Criteria();
        criteria.setKeyword(keyword);
        criteria.setPage(page);
        return criteria;
    }

    public static Criteria setListingCriteria(ChannelListType.ListType type,
                                              Integer page) {
        Criteria criteria = new Criteria();
        criteria.setType(type);
        criteria.setPage(page);

        return criteria;
    }

    /**
     * Carries the latest channel ID the caller holds.
     */
    public static Criteria setListingNewCriteria(Integer latestChannelId) {
        Criteria criteria = new Criteria();
        criteria.setLatestChannelId(latestChannelId);
        criteria.setType(ChannelListType.ListType.NEW);

        return criteria;
    }

    /**
     * Carries afterChannelId instead of latestChannelId; the type is set to NEW here as well.
     */
    public static Criteria setListingOldCriteria(Integer afterChannelId) {
        Criteria criteria = new Criteria();
        criteria.setAfterChannelId(afterChannelId);
        criteria.setType(ChannelListType.ListType.NEW);

        return criteria;
    }
}
