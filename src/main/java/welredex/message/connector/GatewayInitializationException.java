/*
 * A GatewayException subtype for setup failures; each constructor hands its arguments unchanged to
 * the matching GatewayException constructor, which formats a localizable message.
 */
package welredex.message.connector;

import welredex.common.DefaultResourceBundle.LocalizableMessage;

/**
 * Thrown when a connector piece cannot be built or configured.
 */
public class GatewayInitializationException extends GatewayException
{
    public GatewayInitializationException(LocalizableMessage message)
    {
        super(message);
    }

    public GatewayInitializationException(LocalizableMessage message, Throwable cause)
    {
        super(message, cause);
    }

    public GatewayInitializationException(Throwable cause)
    {
        super(cause);
    }
}
