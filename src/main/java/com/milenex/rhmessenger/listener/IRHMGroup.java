package com.milenex.rhmessenger.listener;

import com.milenex.inphochat.modeldata.Group;
import com.milenex.rhmessenger.model.ContactData;

import java.util.ArrayList;

/**
 * Group approval callback adapter for group join
 *
 */

public interface IRHMGroup {

    /**
     * onLeaveGroupSuccess shares its signature with IRHMGroupChatting, so a class implementing
     * both has one method serving both.
     */
    public void showRetryGroupInfo();


    /*
	 * @param contacts is ArrayList contacts to find and process.
	 */
    public void showMemberOwnership(Group group, ArrayList<ContactData> contacts);

    public void showRetryLeaveGroup();

    public void onLeaveGroupSuccess();
}
