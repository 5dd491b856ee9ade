package welredex.message.rules;

/**
 * Recursive-descent base that holds one token of lookahead in next.
 */
public abstract class Parser implements Scanner.TokenTypes {
    /** Scanner */
    protected Scanner scanner = createScanner();

    /** Create scanner */
    protected abstract Scanner createScanner();

    /** Lookahead token */
    protected Scanner.Token next;

    /** Abstract node */
    static class Node { }

    /** Parse error */
    static public class ParserException extends Exception {
        public ParserException() { }
        public ParserException(String message) { super(message); }
    }

    /** Parse expression. */
    public abstract Node parse(String s) throws ParserException;

    /** Parser expression
    **
    ** @param s Expression to parse
    ** @return A node
    */
    public Node defaultParse(String s) throws ParserException {
        Node retval;
        // Drops lookahead left over from an earlier parse, so one parser object can be reused.
        next = null;
        scanner.setInput(s);
        // Input whose first token is EOI parses to null. After a full expression, any token
        // other than EOI is an error.
        if (peekToken().id == EOI)
            return null;
        retval = parseExpression();
        if (retval == null)
            return null;
        if (nextToken().id != EOI)
            unexpectedEOI();
        return retval;
    }

    /** Parse subexpression */
    protected abstract Node parseExpression() throws ParserException;

    /** Look at next token */
    protected Scanner.Token peekToken() throws ParserException {
        // The scanner is read only when no token is buffered, so repeated peeks return the same
        // token.
        if (next == null)
            next = scanner.nextToken();
        return next;
    }

    /** Get the next token */
    protected Scanner.Token nextToken() throws ParserException {
        Scanner.Token retval;
        if (next == null)
            retval = scanner.nextToken();
        else {
            retval = next;
            next = null;
        }
        return retval;
    }

    /** Match a specified type of token */
    protected Scanner.Token matchToken(int type) throws ParserException {
        Scanner.Token t = nextToken();
        if (t.id != type) {
            unexpected(t);
            // unexpected always throws here, so this null is reached only if a subclass overrides
            // unexpected to return normally.
            return null;
        }
        return t;
    }

    /** Match an integer */
    protected int matchInteger() throws ParserException {
        // Integer.parseInt throws NumberFormatException, not ParserException, for values outside
        // int range such as "9999999999".
        return Integer.parseInt(matchToken(INTEGER).value);
    }

    /** Is the token the keyword, in any case */
    protected static boolean isKeyword(Scanner.Token t, String keyword) {
        return t.id == IDENTIFIER && t.value.equalsIgnoreCase(keyword);
    }

    /** Report error */
    protected void unexpected(Scanner.Token t) throws ParserException {
        throw new ParserException("Unexpected token " + t.value);
    }

    /** Report EOI error */
    protected void unexpectedEOI() throws ParserException {
        throw new ParserException("Unexpected end of input");
    }
}
