/*
 * Records one user's relation to one channel as an ORMLite row. The user and channel are foreign
 * fields stored by their ids, and userType says how the user stands in that channel. UserType
 * converts between its lowercase names and its constants for Jackson, using getEnum for reading
 * and toString for writing.
 */
package com.milenex.inphochat.modeldata;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.j256.ormlite.field.DatabaseField;

import java.text.MessageFormat;

public class ChannelUsers {
    /**
     * Generated by the database on insert.
     */
    @DatabaseField(generatedId = true, columnName = "channel_users_id")
    private Integer channelUsersID;

    @DatabaseField(foreign = true)
    private User user;

    @DatabaseField(foreign = true)
    private Channel channel;

    @DatabaseField(columnName = "user_type")
    private UserType userType;

    public ChannelUsers() {
    }

    public ChannelUsers(User user, Channel channel, UserType userType) {
        this.user = user;
        this.channel = channel;
        this.userType = userType;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public enum UserType {
        BLOCKED("blocked"), OWNER("owner"), ADMIN("admin"), SUBSCRIBER("subscriber"), NONE("none");

        private final String name;

        UserType(String name) {
            this.name = name;
        }

        @JsonCreator
        public static UserType getEnum(String value) {
            for (UserType userType1 : values()) {
                if (userType1.getName().compareTo(value) == 0) {
                    return userType1;
                }
            }
            throw new IllegalArgumentException(MessageFormat.format("Invalid ChannelCommunication value: {0}", value));
        }

        @Override
        public String toString() {
            return getName();
        }

        public String getName() {
            return name;
        }

    }
}
