package welredex.message.rules;

import welredex.common.ChainedException;

/**
 * Failure while reading ini text, or one raised by the listener.
 */
public class INIParserException extends ChainedException {
    public INIParserException(String message) {
        super(message);
    }

    public INIParserException(Throwable cause) {
        super(cause);
    }
}
