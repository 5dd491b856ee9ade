package welredex.message.rules;

import java.util.HashSet;

/** Class to represent a rule. */
public class MessagePropertySQLRule implements Rule {
    /** String representation of rule. */
    String sqlCondition;

    /** Source tree. */
    ExpressionNode source;

    /** Contains property references */
    boolean containsPropertyReferences;

    /** Names of the properties the rule reads. */
    HashSet propertyReferences = new HashSet();

}
