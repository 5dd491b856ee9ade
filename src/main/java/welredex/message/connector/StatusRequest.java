package welredex.message.connector;

import welredex.message.StatusResult;
import welredex.message.qa.QAAddress;

/**
 * A request for status reports on a sent message. The frequency says which statuses are reported:
 * 1 the current status once, 2 every new status until a final one, 3 only the final status.
 * The last known status is kept on the message info, so storing the info persists it.
 */
public class StatusRequest
{
    private QAAddress responseAddress;
    private MessageInfo messageInfo;
    private int frequency;
    private Integer responsePriority;
    private Long responseTtl;
    private StatusResult lastReturnedStatus;

    public StatusRequest(QAAddress responseAddress, MessageInfo messageInfo, int frequency)
    {
        this.responseAddress = responseAddress;
        this.messageInfo = messageInfo;
        this.frequency = frequency;
    }

    public MessageInfo getMessageInfo()
    {
        return messageInfo;
    }

    public int getFrequency()
    {
        return frequency;
    }

    public QAAddress getResponseAddress()
    {
        return responseAddress;
    }

    public Integer getResponsePriority()
    {
        return responsePriority;
    }

    public Long getResponseTtl()
    {
        return responseTtl;
    }

    /**
     * Either value may be null, meaning the report keeps its own priority or has no time to live.
     */
    public void setDeliveryInfo(Integer priority, Long ttl)
    {
        responsePriority = priority;
        responseTtl = ttl;
    }

    public StatusResult getLastKnownStatus()
    {
        return messageInfo.getLastKnownStatus();
    }

    public void setLastKnownStatus(StatusResult status)
    {
        messageInfo.setLastKnownStatus(status);
    }

    public StatusResult getLastReturnedStatus()
    {
        return lastReturnedStatus;
    }

    public void setLastReturnedStatus(StatusResult status)
    {
        lastReturnedStatus = status;
    }

    /**
     * A status is reported when it differs from the last one returned; frequency 3 waits for a
     * final one.
     */
    public boolean isSatisfied(StatusResult status)
    {
        if (status == null || status.equals(lastReturnedStatus))
            return false;
        return frequency != 3 || status.isFinal();
    }

    /**
     * Done once a status was returned, if only one was asked for or it was final.
     */
    public boolean isComplete()
    {
        if (lastReturnedStatus == null)
            return false;
        return frequency == 1 || lastReturnedStatus.isFinal();
    }
}
