/*
 * Turns a rule condition into an ExpressionNode tree by recursive descent, with one method per
 * grammar level. Precedence therefore runs from OR, the loosest, through AND, NOT and the
 * predicates, to + and -, then * and /, then single factors. Each method reads tokens through the
 * inherited peekToken, nextToken and matchToken, over the Scanner that createScanner supplies. The
 * while loops fold each operator into a left-associative node, and parseFactor re-enters
 * parseExpression for a bracket.
 */
package welredex.message.rules;

import java.util.Vector;

/**
 * Parses a rule condition into an ExpressionNode tree. Keywords ignore case.
 * <pre>
 * expr      := and { OR and }
 * and       := not { AND not }
 * not       := NOT not | predicate
 * predicate := sum [ compare sum | BETWEEN sum AND sum | IN ( sum {, sum} )
 *                  | LIKE string [ESCAPE string] | IS [NOT] NULL ]
 * sum       := product { (+|-) product }
 * product   := factor { (*|/) factor }
 * factor    := - factor | ( expr ) | identifier | number | string
 * </pre>
 */
public class ConditionParser extends Parser {
    /** Arithmetic operator ids, as the unparser reads them. */
    public interface ConditionTokenTypes extends Scanner.TokenTypes {
        /**
         * These ids start above Scanner's last id, NE = 13, so they never clash with it; Scanner
         * returns them for + - * /.
         */
        int PLUS = 16;
        int MINUS = 17;
        int TIMES = 18;
        int DIVIDE = 19;
    }

    /** Create condition parser */
    public ConditionParser() { }

    protected Scanner createScanner() {
        return new Scanner();
    }

    public Node parse(String s) throws ParserException {
        return defaultParse(s);
    }

    /** Parse a condition; null when it is empty. */
    public ExpressionNode parseCondition(String s) throws ParserException {
        return (ExpressionNode) parse(s);
    }

    protected Node parseExpression() throws ParserException {
        ExpressionNode node = parseAnd();
        // Looping instead of recursing makes OR left-associative: a or b or c becomes (a or b) or
        // c. The flag true marks OR, and false in parseAnd marks AND.
        while (isKeyword(peekToken(), "or")) {
            nextToken();
            node = new ExpressionNode.AndOrNode(node, parseAnd(), true);
        }
        return node;
    }

    private ExpressionNode parseAnd() throws ParserException {
        // AND binds tighter than OR because each OR operand is parsed here, so a or b and c gives
        // a or (b and c).
        ExpressionNode node = parseNot();
        while (isKeyword(peekToken(), "and")) {
            nextToken();
            node = new ExpressionNode.AndOrNode(node, parseNot(), false);
        }
        return node;
    }

    private ExpressionNode parseNot() throws ParserException {
        // NOT recurses on itself, so not not x nests two NotNodes. It binds looser than a
        // comparison, so not a = b negates the whole comparison.
        if (isKeyword(peekToken(), "not")) {
            nextToken();
            return new ExpressionNode.NotNode(parseNot());
        }
        return parsePredicate();
    }

    private ExpressionNode parsePredicate() throws ParserException {
        ExpressionNode node = parseSum();
        Scanner.Token t = peekToken();
        // This test relies on the comparison ids running without a gap from EQ 8 to NE 13. The
        // first flag is true for >, >= and <>; the second for =, <= and >=; the third for <, <=
        // and <>. For example, >= gives (true, true, false).
        if (t.id >= EQ && t.id <= NE) {
            nextToken();
            return new ExpressionNode.CompareNode(node, parseSum(), t.id == GT || t.id == GE || t.id == NE,
                t.id == EQ || t.id == LE || t.id == GE, t.id == LT || t.id == LE || t.id == NE);
        }
        if (isKeyword(t, "between")) {
            nextToken();
            ExpressionNode low = parseSum();
            // This AND belongs to BETWEEN. Both bounds are sums, so a between 1 and 2 and b parses
            // as (a between 1 and 2) and b.
            if (!isKeyword(nextToken(), "and"))
                throw new ParserException("Expected and");
            return new ExpressionNode.BetweenNode(node, low, parseSum());
        }
        if (isKeyword(t, "in")) {
            nextToken();
            // The list needs at least one item. Its items are sums separated by commas.
            matchToken(LPAREN);
            Vector strs = new Vector();
            strs.add(parseSum());
            while (peekToken().id == COMMA) {
                nextToken();
                strs.add(parseSum());
            }
            matchToken(RPAREN);
            return new ExpressionNode.InNode(node, strs);
        }
        if (isKeyword(t, "like")) {
            nextToken();
            // The pattern must be a string token. It is requoted because the scanner drops the
            // outer quotes: 'a%' comes back as a% and becomes 'a%' again, and any inner '' stay
            // doubled.
            String pattern = "'" + matchToken(STRING).value + "'";
            char escapeChar = 0;
            if (isKeyword(peekToken(), "escape")) {
                nextToken();
                // Only the first character of the escape string is used. When there is no ESCAPE
                // clause, escapeChar stays 0.
                escapeChar = matchToken(STRING).value.charAt(0);
            }
            return new ExpressionNode.LikeNode(node, pattern, escapeChar);
        }
        if (isKeyword(t, "is")) {
            nextToken();
            boolean not = isKeyword(peekToken(), "not");
            if (not)
                nextToken();
            if (!isKeyword(nextToken(), "null"))
                throw new ParserException("Expected null");
            node = new ExpressionNode.IsNullNode(node);
            // IS NOT NULL is built as a NotNode around an IsNullNode.
            return not ? new ExpressionNode.NotNode(node) : node;
        }
        return node;
    }

    private ExpressionNode parseSum() throws ParserException {
        ExpressionNode node = parseProduct();
        // Left-associative: 10 - 3 - 2 becomes (10 - 3) - 2, which is 5. The operator token itself
        // is stored in the node.
        while (peekToken().id == ConditionTokenTypes.PLUS || peekToken().id == ConditionTokenTypes.MINUS) {
            Scanner.Token op = nextToken();
            node = new ExpressionNode.ArithNode(node, parseProduct(), op);
        }
        return node;
    }

    private ExpressionNode parseProduct() throws ParserException {
        ExpressionNode node = parseFactor();
        // These operators bind tighter than + and -, so 1 + 2 * 3 gives 1 + (2 * 3).
        while (peekToken().id == ConditionTokenTypes.TIMES || peekToken().id == ConditionTokenTypes.DIVIDE) {
            Scanner.Token op = nextToken();
            node = new ExpressionNode.ArithNode(node, parseFactor(), op);
        }
        return node;
    }

    private ExpressionNode parseFactor() throws ParserException {
        Scanner.Token t = nextToken();
        switch (t.id) {
            case ConditionTokenTypes.MINUS:
                // Unary minus recurses on factor, so -2 * 3 is (-2) * 3.
                return new ExpressionNode.NegateNode(parseFactor());
            case LPAREN:
                ExpressionNode node = (ExpressionNode) parseExpression();
                matchToken(RPAREN);
                // A bracket goes back to the top level, and the result is kept in its own node.
                return new ExpressionNode.BracketedNode(node);
            case IDENTIFIER:
                return new ExpressionNode.IdentifierNode(t.value);
            case INTEGER:
            case LITERAL:
                // INTEGER and LITERAL tokens get the same type code, 1, so a time such as 12:30 is
                // stored the same way as a whole number. Strings get STRING as their code.
                return new ExpressionNode.TokenNode(1, t.value);
            case STRING:
                return new ExpressionNode.TokenNode(STRING, t.value);
            case EOI:
                // Any token the switch does not match, such as a comma or an operator where an
                // operand should stand, reaches unexpected(t).
                unexpectedEOI();
        }
        unexpected(t);
        return null;
    }
}
