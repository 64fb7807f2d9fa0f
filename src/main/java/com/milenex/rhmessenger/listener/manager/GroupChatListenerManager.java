/*
 * Forwards group-chat events raised by NewGroupChatManager to one weakly held
 * GroupDetailsChangesListener: detail changes, group creation, join notifications, state updates
 * and group update results. The singleton installs itself on NewGroupChatManager in its
 * constructor, so the first getInstance call is enough to start receiving events, and it installs
 * itself again whenever a new target is set. Each callback passes its arguments through unchanged
 * and drops the event when there is no live target.
 */
package com.milenex.rhmessenger.listener.manager;

import android.os.Bundle;

import com.milenex.inphochat.client.group.NewGroupChatManager;
import com.milenex.inphochat.listener.GroupDetailsChangesListener;
import com.milenex.inphochat.model.ImagesModel;

import java.lang.ref.WeakReference;

public class GroupChatListenerManager implements GroupDetailsChangesListener {

    /**
     * Created eagerly during class initialization, which also runs the constructor's registration,
     * so merely referencing this class registers the relay.
     */
    private final static GroupChatListenerManager instance = new GroupChatListenerManager();
    public WeakReference<GroupDetailsChangesListener> groupChatListenerRef;

    private GroupChatListenerManager() {
        NewGroupChatManager.getInstance().setGroupDetailsChangesListener(this);
    }

    public static GroupChatListenerManager getInstance() {
        return instance;
    }

    public void setCurrentImplementation(GroupDetailsChangesListener groupListener) {
        NewGroupChatManager.getInstance().setGroupDetailsChangesListener(this);
        // Replaces the previous target; the old listener is not notified of the change.
        groupChatListenerRef = new WeakReference<GroupDetailsChangesListener>(groupListener);
    }

    public GroupDetailsChangesListener getCurrentActiveGroupChatListener() {
        if (groupChatListenerRef != null && groupChatListenerRef.get() != null)
            return groupChatListenerRef.get();
        return null;
    }

    @Override
    public void onGroupUpdateDetails(String groupJID, Boolean isChangesIcon) {
        // groupJID and the boxed Boolean flag are passed through unchecked, so null values reach
        // the target as they came.
        GroupDetailsChangesListener currentImplementation = getCurrentActiveGroupChatListener();
        if (currentImplementation != null)
            currentImplementation.onGroupUpdateDetails(groupJID, isChangesIcon);
    }

    @Override
    public void onCreatedGroupCallBack(ImagesModel imagesModel, Boolean isSuccess) {
        GroupDetailsChangesListener currentImplementation = getCurrentActiveGroupChatListener();
        if (currentImplementation != null)
            currentImplementation.onCreatedGroupCallBack(imagesModel, isSuccess);
    }

    @Override
    public void onJoinGroupNotification(Bundle bundle) {
        // The Bundle is handed on as the same object, so any change the target makes to it is
        // visible to the sender.
        GroupDetailsChangesListener currentImplementation = getCurrentActiveGroupChatListener();
        if (currentImplementation != null)
            currentImplementation.onJoinGroupNotification(bundle);
    }

    @Override
    public void onGroupStateUpdate(String jid) {
        GroupDetailsChangesListener currentImplementation = getCurrentActiveGroupChatListener();
        if (currentImplementation != null)
            currentImplementation.onGroupStateUpdate(jid);
    }

    @Override
    public void onUpdateGroupCallback(ImagesModel imagesModel, Boolean isChangesBackground) {
        GroupDetailsChangesListener currentImplementation = getCurrentActiveGroupChatListener();
        if (currentImplementation != null)
            currentImplementation.onUpdateGroupCallback(imagesModel, isChangesBackground);
    }

}
