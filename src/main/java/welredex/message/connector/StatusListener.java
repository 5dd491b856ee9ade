package welredex.message.connector;

import welredex.message.StatusResult;

import java.util.EventListener;

/**
 * Event listener that is told about a new status of the message with the given native id.
 */
public interface StatusListener extends EventListener
{
    public void onStatusUpdate(StatusResult result, IDInfo info);
}
