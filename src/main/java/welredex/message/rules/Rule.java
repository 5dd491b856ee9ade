package welredex.message.rules;

/**
 * Marker for a rule that a rule group holds and its engines evaluate.
 */
public interface Rule {
}
