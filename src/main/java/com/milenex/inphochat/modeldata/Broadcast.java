/*
 * ORMLite-mapped record of one broadcast message, keyed by a string id the caller supplies. It
 * holds the user, body and timestamp, plus sent, deleted and error flags. The constructor starts
 * every flag false, and the setters change them afterwards.
 */
package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class Broadcast {

  /**
   * Setting id = true makes this string the primary key without generating it, so the caller must
   * supply a unique, non-null value before insert.
   */
  @DatabaseField(canBeNull = false, columnName = "broadcast_id", id = true)
  private String broadcastID;

  @DatabaseField(canBeNull = false)
  private String user;

  @DatabaseField(canBeNull = false)
  private String body;

  /**
   * DATE_STRING stores the Date as formatted text rather than a number; like the fields above, a
   * null value is rejected on insert.
   */
  @DatabaseField(canBeNull = false, dataType = DataType.DATE_STRING)
  private Date timestamp;

  @DatabaseField
  private boolean sent;

  @DatabaseField(columnName = "is_deleted")
  private boolean isDeleted;

  @DatabaseField
  private boolean error;

  public Broadcast() {

  }

  public Broadcast(String broadCastId, String recipeint, String body,
      Date timeStamp) {
    this.broadcastID = broadCastId;
    this.user = recipeint;
    this.body = body;
    this.timestamp = timeStamp;
    this.sent = false;
    this.isDeleted = false;
    this.error = false;
  }

  public String getUser() {
    return user;
  }

  public void setUser(String recipient) {
    this.user = recipient;
  }

  public Date getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(Date timestamp) {
    this.timestamp = timestamp;
  }

  public boolean getError() {
    return error;
  }

  public void setError(boolean error) {
    this.error = error;
  }

  public boolean getSent() {
    return sent;
  }

  public void setSent(boolean sent) {
    this.sent = sent;
  }

  public String getBroadcastID() {
    return broadcastID;
  }

  public void setBroadcastID(String broadcastID) {
    this.broadcastID = broadcastID;
  }

  public String getBody() {
    return body;
  }

  public void setBody(String text) {
    this.body = text;
  }

  public boolean getIsDeleted() {
    return isDeleted;
  }

  public void setIsDeleted(boolean deleted) {
    this.isDeleted = deleted;
  }
}
