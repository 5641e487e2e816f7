/*
 * Plain mutable record of a sender id, a registration id, and the time and text of the last update
 * and of the last message received. Each field has a getter and a setter that check nothing.
 * toString joins all six values into one bracketed line.
 */
package com.fenvezo.engine.jni;

public class GcmAccount {

  private String senderId;
  private String regId;
  /**
   * Long fields start at 0 and String fields at null, so an unset record prints 0 and null in
   * toString.
   */
  private long lastUpdateTime;
  private String lastUpdateResult;
  private long lastMessageReceivedTime;
  private String lastMessageReceived;

  /**
   * The parameter is named senderAccount, but its value is stored in senderId.
   */
  public void setSenderId( String senderAccount ) {
    this.senderId = senderAccount;
  }

  public String getSenderId() {
    return senderId;
  }

  public void setRegId( String regId ) {
    this.regId = regId;
  }

  public String getRegId() {
    return regId;
  }

  public void setLastUpdateTime( long lastUpdateTime ) {
    this.lastUpdateTime = lastUpdateTime;
  }

  public long getLastUpdateTime() {
    return lastUpdateTime;
  }

  public void setLastUpdateResult( String lastUpdateResult ) {
    this.lastUpdateResult = lastUpdateResult;
  }

  public String getLastUpdateResult() {
    return lastUpdateResult;
  }

  public void setLastMessageReceivedTime( long lastMessageReceivedTime ) {
    this.lastMessageReceivedTime = lastMessageReceivedTime;
  }

  public long getLastMessageReceivedTime() {
    return lastMessageReceivedTime;
  }

  public void setLastMessageReceived( String lastMessageReceived ) {
    this.lastMessageReceived = lastMessageReceived;
  }

  public String getLastMessageReceived() {
    return lastMessageReceived;
  }

  @Override
  public String toString() {
    // The string is built from the getters, so null strings print as "null". The message text
    // comes before its time, the reverse of the field order.
    return "[senderId=" + getSenderId()
        + ", regId=" + getRegId()
        + ", lastUpdatedTime=" + getLastUpdateTime()
        + ", lastUpdateResult=" + getLastUpdateResult()
        + ", lastMessageReceived=" + getLastMessageReceived()
        + ", lastMessageReceivedTime=" + getLastMessageReceivedTime()
        + "]";
  }
}
