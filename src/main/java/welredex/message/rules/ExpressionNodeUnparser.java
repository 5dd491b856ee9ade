/*
 * Turns an expression tree back into condition text by appending to one shared StringBuffer. The
 * ExpressionNode overload picks a typed overload by runtime class. Each typed overload writes its
 * own keywords and punctuation and sends its children back through that dispatcher, so the text is
 * built left to right in a single depth-first pass. Spacing is fixed, and brackets appear only
 * where a BracketedNode sits in the tree.
 */
package welredex.message.rules;

public class ExpressionNodeUnparser implements ConditionParser.ConditionTokenTypes {
    /** Create unparser */
    public ExpressionNodeUnparser() { }

    /** Unparse expression */
    public String unparse(ExpressionNode node) {
        StringBuffer sb = new StringBuffer();
        unparse(node, sb);
        return sb.toString();
    }

    /** Unparse expression */
    public void unparse(ExpressionNode node, StringBuffer sb) {
        // IdentifierNode is tested before TokenNode because it is a subclass of it; in the reverse
        // order identifiers would reach the TokenNode overload and be quoted. A null node fails
        // every test and raises NullPointerException at getClass, while a None node or any
        // unlisted class raises IllegalArgumentException naming the class.
        if (node instanceof ExpressionNode.NotNode) {
            unparse((ExpressionNode.NotNode)node, sb);
        } else if (node instanceof ExpressionNode.IsNullNode) {
            unparse((ExpressionNode.IsNullNode)node, sb);
        } else if (node instanceof ExpressionNode.NegateNode) {
            unparse((ExpressionNode.NegateNode)node, sb);
        } else if (node instanceof ExpressionNode.BracketedNode) {
            unparse((ExpressionNode.BracketedNode)node, sb);
        } else if (node instanceof ExpressionNode.AndOrNode) {
            unparse((ExpressionNode.AndOrNode)node, sb);
        } else if (node instanceof ExpressionNode.LikeNode) {
            unparse((ExpressionNode.LikeNode)node, sb);
        } else if (node instanceof ExpressionNode.InNode) {
            unparse((ExpressionNode.InNode)node, sb);
        } else if (node instanceof ExpressionNode.BetweenNode) {
            unparse((ExpressionNode.BetweenNode)node, sb);
        } else if (node instanceof ExpressionNode.CompareNode) {
            unparse((ExpressionNode.CompareNode)node, sb);
        } else if (node instanceof ExpressionNode.ArithNode) {
            unparse((ExpressionNode.ArithNode)node, sb);
        } else if (node instanceof ExpressionNode.IdentifierNode) {
            unparse((ExpressionNode.IdentifierNode)node, sb);
        } else if (node instanceof ExpressionNode.TokenNode) {
            unparse((ExpressionNode.TokenNode)node, sb);
        } else {
            throw new IllegalArgumentException(node.getClass().getName());
        }
    }

    /** Unparse not expression */
    public void unparse(ExpressionNode.NotNode node, StringBuffer sb) {
        sb.append("not ");
        unparse(node.node, sb);
    }

    /** Unparse is null */
    public void unparse(ExpressionNode.IsNullNode node, StringBuffer sb) {
        unparse(node.node, sb);
        sb.append(" is null");
    }

    /** Unparse negation */
    public void unparse(ExpressionNode.NegateNode node, StringBuffer sb) {
        // A space follows the minus, so negating 3 prints - 3.
        sb.append("- ");
        unparse(node.node, sb);
    }

    /** Unparse bracketed expression */
    public void unparse(ExpressionNode.BracketedNode node, StringBuffer sb) {
        sb.append('(');
        unparse(node.node, sb);
        sb.append(')');
    }

    /** Unparse and / or expression */
    public void unparse(ExpressionNode.AndOrNode node, StringBuffer sb) {
        unparse(node.lnode, sb);
        if (node.or)
            sb.append(" or ");
        else
            sb.append(" and ");
        unparse(node.rnode, sb);
    }

    /** Unparse like expression */
    public void unparse(ExpressionNode.LikeNode node, StringBuffer sb) {
        unparse(node.node, sb);
        sb.append(" like ");
        // The pattern is appended as stored, with no quotes added, while the escape character is
        // wrapped in single quotes, so escape character ! adds escape '!'.
        sb.append(node.pattern);
        if (node.escapeChar != 0) {
            sb.append(" escape '");
            sb.append(node.escapeChar);
            sb.append('\'');
        }
    }

    /** Unparse in expression */
    public void unparse(ExpressionNode.InNode node, StringBuffer sb) {
        unparse(node.node, sb);
        sb.append(" in (");
        // Members are joined by a bare comma with no space, and an empty list yields x in ().
        for (int i = 0; i < node.strs.size(); i++) {
            if (i > 0)
                sb.append(',');
            unparse((ExpressionNode)node.strs.get(i), sb);
        }
        sb.append(')');
    }

    /** Unparse between expression */
    public void unparse(ExpressionNode.BetweenNode node, StringBuffer sb) {
        unparse(node.lnode, sb);
        sb.append(" between ");
        unparse(node.mnode, sb);
        sb.append(" and ");
        unparse(node.rnode, sb);
    }

    /** Unparse comparison expression */
    public void unparse(ExpressionNode.CompareNode node, StringBuffer sb) {
        unparse(node.lnode, sb);
        sb.append(' ');
        // Flags are written in the fixed order lt, gt, eq, so lt with eq gives <=; if none is set,
        // only two spaces separate the operands.
        if (node.lt)
            sb.append('<');
        if (node.gt)
            sb.append('>');
        if (node.eq)
            sb.append('=');
        sb.append(' ');
        unparse(node.rnode, sb);
    }

    /** Unparse arithmetic expression */
    public void unparse(ExpressionNode.ArithNode node, StringBuffer sb) {
        unparse(node.lnode, sb);
        sb.append(' ');
        // opid must be one of the four operator token ids; any other id throws
        // IllegalArgumentException after the left operand has already been written into sb.
        switch (node.opid) {
            case PLUS:
                sb.append('+'); break;
            case MINUS:
                sb.append('-'); break;
            case TIMES:
                sb.append('*'); break;
            case DIVIDE:
                sb.append('/'); break;
            default:
                throw new IllegalArgumentException();
        }
        sb.append(' ');
        unparse(node.rnode, sb);
    }

    /** Unparse value */
    public void unparse(ExpressionNode.TokenNode node, StringBuffer sb) {
        // Only type 1 values are written bare; every other type is quoted, so a type 2 value abc
        // becomes 'abc'.
        switch (node.type) {
            case 1:
                sb.append(node.value); break;
            default:
                sb.append('\'');
                sb.append(node.value);
                sb.append('\'');
        }
    }

    /** Unparse identifier */
    public void unparse(ExpressionNode.IdentifierNode node, StringBuffer sb) {
        sb.append(node.value);
    }

}
