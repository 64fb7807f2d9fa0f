/*
 * Callbacks for presence events: friend requests, acceptances, group changes and status updates
 * arrive as Bundles, while a group kick gives the group ID and a change ID.
 */
package com.milenex.inphochat.listener;

import android.os.Bundle;

public interface PresenceListener {
    void onRequestConfirm(Bundle bundle);

    void onUserAcceptFriendRequest(Bundle bundle);

    void onUserGroupChangeNotification(Bundle bundle);

    void onGroupKickNotification(String groupId,String changeID);

    void onStatusUpdateChanged(Bundle bundle);
}
