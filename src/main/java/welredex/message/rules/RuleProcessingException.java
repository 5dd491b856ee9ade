/*
 * Failure of rule work that carries a message, a cause, or both through ChainedException;
 * DeleteRuleEngine wraps repository errors in it and keeps them as the cause.
 */
package welredex.message.rules;

import welredex.common.ChainedException;

/**
 * Failure while reading, scheduling or evaluating rules.
 */
public class RuleProcessingException extends ChainedException {
    public RuleProcessingException(String message) {
        super(message);
    }

    public RuleProcessingException(String message, Throwable cause) {
        super(message, cause);
    }

    public RuleProcessingException(Throwable cause) {
        super(cause);
    }
}
