package welredex.message.connector;

import welredex.common.ChainedException;
import welredex.common.DefaultResourceBundle.LocalizableMessage;

/**
 * Error type for connector operations. A localizable message is formatted when the exception is
 * built.
 */
public class GatewayException extends ChainedException
{
    public GatewayException(LocalizableMessage message)
    {
        super(message.toString());
    }

    public GatewayException(LocalizableMessage message, Throwable cause)
    {
        super(message.toString(), cause);
    }

    public GatewayException(Throwable cause)
    {
        super(cause);
    }
}
