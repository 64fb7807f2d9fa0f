/*
 * Describes one change to a channel member. The four-argument constructor records a role change,
 * with both the new and the previous UserType. The other constructor records a membership action
 * and an optional subscription date. Fields that the chosen constructor does not touch stay null.
 */
package com.milenex.inphochat.client.channel.jsonobject;

import com.milenex.inphochat.modeldata.ChannelUsers;
import com.milenex.inphochat.utils.CalendarUtils;

import java.util.Date;

public class UserManagement {
    private String jid;
    private ChannelUsers.UserType role;
    private actionType action;
    private String name;
    /**
     * It is set only by the action constructor, parsed from text through
     * CalendarUtils.getSendTime.
     */
    private Date subscriptionDate;


    public UserManagement() {
    }

    /*For Changing role */
    public UserManagement(String jid, ChannelUsers.UserType role, String name, ChannelUsers.UserType oldRole) {
        this.jid = jid;
        this.role = role;
        this.name = name;
        this.oldRole = oldRole;
    }

    /**
     * Role and oldRole stay null here. The date is parsed only when non-null, so a null date
     * leaves subscriptionDate null instead of reaching the parser.
     */
    public UserManagement(String jid, actionType action, String name, String subscriptionDate) {
        this.jid = jid;
        this.name = name;
        this.action = action;
        if (subscriptionDate != null)
            this.subscriptionDate = CalendarUtils.getInstance().getSendTime(subscriptionDate);

    }

    private ChannelUsers.UserType oldRole;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public ChannelUsers.UserType getRole() {
        return role;
    }

    public void setRole(ChannelUsers.UserType role) {
        this.role = role;
    }

    public UserManagement.actionType getAction() {
        return action;
    }

    public void setAction(UserManagement.actionType action) {
        this.action = action;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ChannelUsers.UserType getOldRole() {
        return oldRole;
    }

    public void setOldRole(ChannelUsers.UserType oldRole) {
        this.oldRole = oldRole;
    }

    /**
     * Constant names are lowercase and match name() exactly, so text forms must use the same case
     * and underscores, e.g. "unsubscribe_request".
     */
    public enum actionType {
        add, del, none, request, unsubscribe_request

    }
}
