/*
 * Checks when a StatusRequest counts a status as worth reporting, for the report frequencies 3 and
 * 2.
 */
package welredex.message.connector;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import welredex.message.MessageInfoBean;
import welredex.message.StatusCodes;
import welredex.message.StatusResult;

import org.junit.Test;

public class StatusRequestTest
{
    @Test
    public void finalOnlyRequestWaitsForAFinalStatus() throws Exception
    {
        // Frequency 3: MESSAGE_SENT does not satisfy it but MESSAGE_DELIVERED does; once that is
        // recorded the request is complete and the same status no longer satisfies it.
        StatusRequest req = new StatusRequest(null, new MessageInfo(new MessageInfoBean(), null), 3);
        assertFalse(req.isSatisfied(new StatusResult(StatusCodes.MESSAGE_SENT, 0L)));
        StatusResult delivered = new StatusResult(StatusCodes.MESSAGE_DELIVERED, 0L);
        assertTrue(req.isSatisfied(delivered));
        req.setLastReturnedStatus(delivered);
        assertTrue(req.isComplete());
        assertFalse(req.isSatisfied(delivered));
    }

    @Test
    public void everyChangeRequestStaysOpenUntilFinal() throws Exception
    {
        // Frequency 2: a sent status satisfies it, but once recorded the request stays open and a
        // repeat of that status is not reported again.
        StatusRequest req = new StatusRequest(null, new MessageInfo(new MessageInfoBean(), null), 2);
        StatusResult sent = new StatusResult(StatusCodes.MESSAGE_SENT, 0L);
        assertTrue(req.isSatisfied(sent));
        req.setLastReturnedStatus(sent);
        assertFalse(req.isComplete());
        assertFalse(req.isSatisfied(new StatusResult(StatusCodes.MESSAGE_SENT, 0L)));
    }
}
