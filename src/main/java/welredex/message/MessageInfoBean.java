/*
 * Holds one message-info row as fields with plain getters and setters, and exposes the last known
 * status as an integer column through getStatusCode and setStatusCode, which convert between a
 * code and a StatusResult. toString lists every field except the status, one per line.
 */
package welredex.message;

import java.sql.Timestamp;

/**
 * The connector's message-info row. Each get/set pair is a column; the last known status is kept
 * as its status code (0 when there is none).
 */
public class MessageInfoBean
{
    private String id;
    private String parentID;
    private String nativeID;
    private String inReplyToID;
    /**
     * A long, so sizes beyond int range fit.
     */
    private long size;
    private int messageType;
    private Timestamp expireTime;
    private String toAddress;
    private String replyToAddress;
    private String fromAddress;
    private String originalToAddress;
    /**
     * Null stands for no known status and is read as code 0.
     */
    private StatusResult lastKnownStatus;

    public String getID() {return id;}
    public void setID(String s) {id = s;}

    public String getParentID() {return parentID;}
    public void setParentID(String s) {parentID = s;}

    public String getNativeID() {return nativeID;}
    public void setNativeID(String s) {nativeID = s;}

    public String getInReplyToID() {return inReplyToID;}
    public void setInReplyToID(String s) {inReplyToID = s;}

    public long getSize() {return size;}
    public void setSize(long l) {size = l;}

    public int getMessageType() {return messageType;}
    public void setMessageType(int i) {messageType = i;}

    /**
     * Returns the stored Timestamp itself, so changes to it show in the bean.
     */
    public Timestamp getExpireTime() {return expireTime;}
    public void setExpireTime(Timestamp t) {expireTime = t;}

    public String getToAddress() {return toAddress;}
    public void setToAddress(String s) {toAddress = s;}

    public String getReplyToAddress() {return replyToAddress;}
    public void setReplyToAddress(String s) {replyToAddress = s;}

    public String getFromAddress() {return fromAddress;}
    public void setFromAddress(String s) {fromAddress = s;}

    public String getOriginalToAddress() {return originalToAddress;}
    public void setOriginalToAddress(String s) {originalToAddress = s;}

    public StatusResult getLastKnownStatus() {return lastKnownStatus;}
    public void setLastKnownStatus(StatusResult status) {lastKnownStatus = status;}

    /**
     * The status column. It reads the last known status through getLastKnownStatus, so a
     * subclass that keeps the status itself is stored with it.
     */
    public int getStatusCode()
    {
        StatusResult status = getLastKnownStatus();
        // Null gives 0; otherwise the code is whatever the StatusResult reports.
        return status == null ? 0 : status.getStatusCode();
    }

    public void setStatusCode(int code)
    {
        // A code of 0 clears the status to null, so setStatusCode(0) followed by getStatusCode()
        // gives 0; any other code is wrapped with 0L as the second StatusResult argument.
        setLastKnownStatus(code == 0 ? null : new StatusResult(code, 0L));
    }

    /**
     * Null fields print as "null", and the last known status is left out.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("ID: ").append(id).append('\n');
        buf.append("ParentID: ").append(parentID).append('\n');
        buf.append("NativeID: ").append(nativeID).append('\n');
        buf.append("InReplyToID: ").append(inReplyToID).append('\n');
        buf.append("Size: ").append(size).append('\n');
        buf.append("MessageType: ").append(messageType).append('\n');
        buf.append("ExpireTime: ").append(expireTime).append('\n');
        buf.append("ToAddress: ").append(toAddress).append('\n');
        buf.append("ReplyToAddress: ").append(replyToAddress).append('\n');
        buf.append("FromAddress: ").append(fromAddress).append('\n');
        buf.append("OriginalToAddress: ").append(originalToAddress).append('\n');
        return buf.toString();
    }
}
