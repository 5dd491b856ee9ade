package welredex.message.connector;

import java.util.EventListener;

/**
 * Event listener that is handed each ReceivedMessage.
 */
public interface ReceiveListener extends EventListener {
    // if the given message should be processed then process it, and return a 
    // non-null MessageInfo that identifies this message.  if this message
    // is to be ignored then return null.
    MessageInfo onReceive(ReceivedMessage message);
}
