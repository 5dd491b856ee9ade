/*
 * Carries one stored message as plain fields, each read and written by a getter and setter with no
 * checks or conversion, so nulls, zeros and arrays pass through exactly as given.
 */
package welredex.message;

import java.util.Date;

/**
 * One stored message: the row of the message repository and of the staging tables. Each
 * property maps to the column of the same name (lower case).
 */
public class MessageBean
{
    private String msgId;
    /**
     * A long, so it is not limited to int range; nothing here assigns or orders it.
     */
    private long   seqNo;
    /** One prefix character ('Q' for a queue), then the address. */
    private String destination;
    private String originator;
    /**
     * Stored as given; no range is checked.
     */
    private int    priority;
    /**
     * Null when unset; the getter returns the same Date object, so changing it changes the bean.
     */
    private Date   expires;
    /** The message properties, flattened by qarepository.QAMessageHelper. */
    private byte[] props;
    /** 1 bytes, 2 text. */
    private int    kind;
    /**
     * Held by reference: setContent and getContent neither copy the array nor update contentSize
     * or totalChunks.
     */
    private byte[] content;
    /**
     * Set on its own and not computed from content, so the two can differ if only one of them is
     * set.
     */
    private int    contentSize;
    private int    totalChunks;
    private String mluser;
    /** pending, received, unreceivable, expired or cancelled. */
    private String status;
    /**
     * Like expires, shared with the caller rather than copied.
     */
    private Date   statusTime;
    /** 1 once sent to the client, else 0. */
    private int    uploaded;

    /**
     * Leaves every number at 0 and every reference null, so uploaded starts at 0 until it is set.
     */
    public MessageBean()
    {
    }

    public String getMsgId()
    {
        return msgId;
    }

    public void setMsgId(String msgId)
    {
        this.msgId = msgId;
    }

    public long getSeqNo()
    {
        return seqNo;
    }

    public void setSeqNo(long seqNo)
    {
        this.seqNo = seqNo;
    }

    public String getDestination()
    {
        return destination;
    }

    public void setDestination(String destination)
    {
        this.destination = destination;
    }

    public String getOriginator()
    {
        return originator;
    }

    public void setOriginator(String originator)
    {
        this.originator = originator;
    }

    public int getPriority()
    {
        return priority;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public Date getExpires()
    {
        return expires;
    }

    public void setExpires(Date expires)
    {
        this.expires = expires;
    }

    /**
     * Returns the array itself, as stored by setProps.
     */
    public byte[] getProps()
    {
        return props;
    }

    public void setProps(byte[] props)
    {
        this.props = props;
    }

    public int getKind()
    {
        return kind;
    }

    public void setKind(int kind)
    {
        this.kind = kind;
    }

    public byte[] getContent()
    {
        return content;
    }

    public void setContent(byte[] content)
    {
        this.content = content;
    }

    public int getContentSize()
    {
        return contentSize;
    }

    public void setContentSize(int contentSize)
    {
        this.contentSize = contentSize;
    }

    public int getTotalChunks()
    {
        return totalChunks;
    }

    public void setTotalChunks(int totalChunks)
    {
        this.totalChunks = totalChunks;
    }

    public String getMluser()
    {
        return mluser;
    }

    public void setMluser(String mluser)
    {
        this.mluser = mluser;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public Date getStatusTime()
    {
        return statusTime;
    }

    public void setStatusTime(Date statusTime)
    {
        this.statusTime = statusTime;
    }

    public int getUploaded()
    {
        return uploaded;
    }

    public void setUploaded(int uploaded)
    {
        this.uploaded = uploaded;
    }
}
