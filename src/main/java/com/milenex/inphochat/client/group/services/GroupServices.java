/*
 * Keeps the local group records in step with the server. getGroup fetches one group by JID, and
 * getGroups fetches the user's group list. Both merge names and image URLs into GroupRepository,
 * mark the records as requested and clear stale cached images. When a single fetch fails,
 * processTempGroup supplies a local placeholder record that is marked not requested, so it can be
 * fetched again later.
 */
package com.milenex.inphochat.client.group.services;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.R;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.channel.jsonobject.GlobalObjectParser;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.data.DatabaseHelper;
import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.model.ServerResponse;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.GetServerResponse;
import com.milenex.inphochat.utils.ImageDirectoryUtils;
import com.milenex.inphochat.utils.ServerResponseHandler;
import com.milenex.inphochat.utils.StringHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class GroupServices {

    private static final Logger logger = LoggerFactory.getLogger(GroupServices.class);

    /**
     * The single instance is created eagerly when the class loads and is returned by getInstance.
     */
    private static final GroupServices instance = new GroupServices();

    private GroupServices()
    {

    }

    public static GroupServices getInstance()
    {
        return instance;
    }

    public boolean isGroupNameNotUpdated(com.milenex.inphochat.modeldata.Group group)
    {
        if (group == null)
        {
            return true;
        }
        if (StringHelper.isNull(group.getGroupName()))
        {
            return true;
        }
        return group.getGroupJID().startsWith(group.getGroupName());
    }

    /**
     * Asks the server for one group's details and merges them into the local record. An error
     * reply or any exception falls back to processTempGroup. A successful reply without a group
     * payload leaves the result null.
     */
    public com.milenex.inphochat.modeldata.Group getGroup (String groupJID)
    {
        com.milenex.inphochat.modeldata.Group group = null;
        try {
            String groupID = XMPPClientConnection.getInstance().getRoomIDfromJID(groupJID);
            // The URL is ACTION_URL followed by the get_group_info resource string, then "&", the
            // param_group name, "=" and the room ID derived from the JID.
            GlobalObjectParser globalObjectParser = (GlobalObjectParser)  GetServerResponse.getInstance().getResponsePayloadObject(
                    null, MessageFormat.format("{0}{1}&{2}={3}", Config.ACTION_URL, ContextUtils.getContext().getResources().getString(R.string.get_group_info)
                            , ContextUtils.getString(R.string.param_group),groupID));
            ServerResponse response = ServerResponseHandler.getInstance().processServerResponse(globalObjectParser);
            if (response.isError())
            {
                group = processTempGroup(groupJID);
            } else if (!response.isError() && globalObjectParser.getGroup() != null)
            {
                // previousUrl stays null for a newly created record.
                String previousUrl = null;
                group = GroupRepository.getInstance().getGroupByGroupJID(groupJID);
                if (group == null)
                {
                    group = new com.milenex.inphochat.modeldata.Group(Cache.getActiveAccount(), groupJID, globalObjectParser.getGroup().getGroupName(), "",
                            globalObjectParser.getGroup().getImageUrl());
                    // isRequested is set true only on paths where a server reply has filled in the
                    // group.
                    group.setIsRequested(true);
                    GroupRepository.getInstance().create(group);
                } else {
                    group.setGroupName(globalObjectParser.getGroup().getGroupName());
                    previousUrl = group.getUrl();
                    group.setUrl(globalObjectParser.getGroup().getImageUrl());
                    group.setIsRequested(true);
                    GroupRepository.getInstance().update(group);
                }
                // previousUrl is the URL held before this update, and null for a newly created group.
                ImageDirectoryUtils.deleteImageGroupCache(group, previousUrl);
            }
        } catch ( Exception ex)
        {
            logger.error("Exception ", ex);
            // Network, parsing and repository failures all end here and still return a local
            // record when one can be made.
            group = processTempGroup(groupJID);
        }

        return group;
    }

    /**
     * Returns an existing record or creates a placeholder, returning null for a null JID or on any
     * exception. An existing record is only rewritten when its name still looks unset, in which
     * case it is flagged not requested.
     */
    public com.milenex.inphochat.modeldata.Group processTempGroup(String groupJID)
    {
        com.milenex.inphochat.modeldata.Group group = null;
        if (groupJID == null)
        {
            return group;
        }
        try {
            group = GroupRepository.getInstance().getGroupByGroupJID(groupJID);
            if (group != null)
            {
                boolean isNameNotUpdate = isGroupNameNotUpdated(group);
                if (isNameNotUpdate) {
                    group.setIsRequested(false);
                    GroupRepository.getInstance().update(group);
                }
            } else {
                // The placeholder uses the room ID as its name, which keeps isGroupNameNotUpdated
                // true for it, and has an empty thumbnail and URL.
                group = new com.milenex.inphochat.modeldata.Group(Cache.getActiveAccount(), groupJID, XMPPClientConnection.getInstance().getRoomIDfromJID(groupJID), "", "");
                group.setIsRequested(false);
                GroupRepository.getInstance().create(group);
            }
        } catch (Exception ex)
        {
            group = null;
            logger.error("Exception", ex);
        }
        return group;
    }

    /**
     * Fetches the user's groups, merges each into a new or existing record, and stores them all in
     * one INSERT_UPDATE batch. The server response is returned whether or not it was an error.
     */
    public ServerResponse getGroups()
    {
        GlobalObjectParser globalObjectParser = (GlobalObjectParser) GetServerResponse.getInstance()
                .getResponsePayloadObject(null, MessageFormat.format("{0}{1}",Config.ACTION_URL,
                        ContextUtils.getContext().getResources().getString(R.string.get_group)));
        ServerResponse response = ServerResponseHandler.getInstance().processServerResponse(globalObjectParser);
        if (!response.isError() && globalObjectParser.getMyGroups() != null)
        {
            List<com.milenex.inphochat.modeldata.Group> listUpdateGroups = new ArrayList<>();
            for (Group g : globalObjectParser.getMyGroups())
            {
                // The server gives group IDs, which are mapped to room JIDs to find the local
                // records.
                String groupJID = XMPPClientConnection.getInstance().getJIDRoom(g.getGroupId());
                com.milenex.inphochat.modeldata.Group gr = GroupRepository.getInstance().getGroupByGroupJID(groupJID);
                String previousUrl = null;
                if (gr == null)
                {
                    gr = new com.milenex.inphochat.modeldata.Group(Cache.getActiveAccount(), groupJID, g.getGroupName(),"", g.getImageUrl());
                } else {
                    gr.setGroupName(g.getGroupName());
                    previousUrl = gr.getUrl();
                    gr.setUrl(g.getImageUrl());
                }
                // previousUrl holds the previous URL, or null when the group is new. This runs before
                // anything is stored.
                ImageDirectoryUtils.deleteImageGroupCache(gr, previousUrl);
                gr.setIsRequested(true);
                listUpdateGroups.add(gr);
            }
            if (listUpdateGroups != null && !listUpdateGroups.isEmpty())
            {
                // Storing in one batch means records built in this loop are not saved one by one.
                GroupRepository.getInstance().updateGroupList(listUpdateGroups, DatabaseHelper.DDLType.INSERT_UPDATE);
            }
            // The first-fetch flag is cleared only after a successful reply that included a group
            // list.
            PreferenceManager.getInstance().setFirstGetGroup(false);
        }
        return response;
    }
}
