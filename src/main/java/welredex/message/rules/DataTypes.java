package welredex.message.rules;

/**
 * Data type codes of condition nodes (see ExpressionNode.getType).
 */
public interface DataTypes {
}
