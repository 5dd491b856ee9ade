package welredex.message;

import org.junit.Test;

import static org.junit.Assert.*;

public class StatusResultTest
{
    @Test
    public void finalAndRetryFlags()
    {
        StatusResult malformed = new StatusResult(StatusCodes.MALFORMED_MESSAGE, 0,
            MessageResources.MALFORMED_MSG.toLocalizable());
        assertTrue(malformed.isFinal());
        assertFalse(malformed.isRetry());
        StatusResult unavailable = new StatusResult(StatusCodes.SERVICE_UNAVAILABLE, 0);
        assertTrue(unavailable.isRetry());
        assertFalse(unavailable.isFinal());

        // what ForwardAgent does to a forward failure
        malformed.setStatusCode(malformed.getStatusCode() & ~StatusCodes.f.FINAL);
        assertFalse(malformed.isFinal());
        assertTrue((malformed.getStatusCode() & StatusCodes.ERROR) != 0);
    }
}
