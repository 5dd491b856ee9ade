/*
 * Defines the parse-tree nodes for a condition expression: leaf tokens and identifiers,
 * arithmetic, comparisons, between, in, like, and/or, not, is null, negation and brackets. Each
 * node reports an int result type through getType. Operators with a fixed result return 5, while
 * arithmetic, brackets and negation derive their type from their children, so a type is computed
 * by walking the subtree on each call. Nodes keep their children in package-visible fields that
 * the unparser reads directly.
 */
package welredex.message.rules;

import java.util.Vector;

public abstract class ExpressionNode extends Parser.Node implements DataTypes {
    /**
     * Result type code of the node; composite nodes compute it from their children on every call
     * rather than storing it.
     */
    public abstract int getType();

    static class IdentifierNode extends TokenNode {
        IdentifierNode(String name) {
            // Identifiers always carry type 0, which ArithNode then passes on to its own result.
            super(0, name);
        }
    }

    static class TokenNode extends ExpressionNode {
        int type;
        String value;

        TokenNode(int type, String value)  {
            this.type = type;
            this.value = value;
        }

        public int getType() { return type; }
    }

    static class ArithNode extends BinaryNode {
        int opid;

        ArithNode(ExpressionNode lnode, ExpressionNode rnode, Scanner.Token op) {
            super(lnode, rnode);
            opid = op.id;
        }

        public int getType() {
            // Type 0 on either side wins over 4, and 4 wins over everything else: left 4 and right
            // 2 give 4, left 0 and right 4 give 0, and any other pair, such as 1 and 3, gives 2.
            if (lnode.getType() == 0 || rnode.getType() == 0)
                return 0;
            if (lnode.getType() == 4 || rnode.getType() == 4)
                return 4;
            return 2;
        }
    }

    static class CompareNode extends BinaryNode {
        /**
         * Any combination of the three flags may be set; the unparser writes them in the order lt,
         * gt, eq, so lt with gt prints <> and gt with eq prints >=.
         */
        boolean gt;
        boolean eq;
        boolean lt;

        CompareNode(ExpressionNode lnode, ExpressionNode rnode, boolean gt, boolean eq, boolean lt) {
            super(lnode, rnode);
            this.gt = gt;
            this.eq = eq;
            this.lt = lt;
        }

        public int getType()  { return 5; }
    }

    static class BetweenNode extends TrinaryNode {
        BetweenNode(ExpressionNode lnode, ExpressionNode mnode, ExpressionNode rnode) {
            super(lnode, mnode, rnode);
        }
        public int getType() { return 5; }
    }

    static class InNode extends UnaryNode {
        /**
         * Raw Vector of the list members; the unparser casts each element to ExpressionNode.
         */
        Vector strs;

        InNode(ExpressionNode lnode, Vector strs) {
            super(lnode);
            this.strs = strs;
        }

        public int getType() { return 5; }
    }

    static class LikeNode extends UnaryNode {
        String pattern;
        /**
         * The unparser treats 0 as meaning no escape clause.
         */
        char escapeChar;

        LikeNode(ExpressionNode node, String pattern, char escapeChar) {
            super(node);
            this.pattern = pattern;
            this.escapeChar = escapeChar;
        }

        public int getType() { return 5; }
    }

    static class AndOrNode extends BinaryNode {
        /**
         * True for or, false for and.
         */
        boolean or;

        AndOrNode(ExpressionNode lnode, ExpressionNode rnode, boolean or) {
            super(lnode, rnode);
            this.or = or;
        }

        public int getType() { return 5; }
    }

    static class BracketedNode extends UnaryNode {
        BracketedNode(ExpressionNode node) {
            super(node);
        }
        /**
         * Brackets, like negation, take the type of the wrapped node unchanged.
         */
        public int getType() { return node.getType(); }
    }

    static class NegateNode extends UnaryNode {
        NegateNode(ExpressionNode node) {
            super(node);
        }
        public int getType() { return node.getType(); }
    }

    static class IsNullNode extends UnaryNode {
        IsNullNode(ExpressionNode node) {
            super(node);
        }

        public int getType() { return 5; }
    }

    static class NotNode extends UnaryNode {

        NotNode(ExpressionNode node) {
            super(node);
        }

        public int getType() { return 5; }
    }

    static class None extends ExpressionNode {
        public int getType() { return 5; }
    }

    static abstract class TrinaryNode extends ExpressionNode {
        ExpressionNode lnode, mnode, rnode;
        TrinaryNode(ExpressionNode lnode, ExpressionNode mnode, ExpressionNode rnode) {
            this.lnode = lnode; this.mnode = mnode; this.rnode = rnode;
        }

    }

    static abstract class BinaryNode extends ExpressionNode {
        ExpressionNode lnode, rnode;
        BinaryNode(ExpressionNode lnode, ExpressionNode rnode) {
            this.lnode = lnode; this.rnode = rnode;
        }
    }

    static abstract class UnaryNode extends ExpressionNode {
        ExpressionNode node;
        UnaryNode(ExpressionNode node) {
            this.node = node;
        }
    }
}
