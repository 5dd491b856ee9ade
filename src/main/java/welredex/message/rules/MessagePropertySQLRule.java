package welredex.message.rules;

/** Class to represent a rule. */
public class MessagePropertySQLRule implements Rule {
    /** String representation of rule. */
    String sqlCondition;

    /** Source tree. */
    ExpressionNode source;

    /** Contains property references */
    boolean containsPropertyReferences;

}
