package welredex.message.rules;

/**
 * Splits condition and schedule text into tokens. Words come back as identifiers, so parsers test
 * keywords by value, ignoring case. A run of digits with ':', '.' or '/' inside (a time, a date or
 * a decimal) is one literal token. Quoted strings use single quotes, with '' for a quote inside;
 * the value keeps the text between the outer quotes as written, so it stays a valid SQL literal.
 */
public class Scanner {
    /** Token ids. */
    public interface TokenTypes {
        int EOI = 0;
        int INTEGER = 1;
        int LITERAL = 2;
        int IDENTIFIER = 3;
        int STRING = 4;
        int LPAREN = 5;
        int RPAREN = 6;
        int COMMA = 7;
        int EQ = 8;
        int LT = 9;
        int GT = 10;
        int LE = 11;
        int GE = 12;
        int NE = 13;
    }

    /** A token: its id and its text. */
    public static class Token {
        public int id;
        public String value;

        Token(int id, String value) {
            this.id = id;
            this.value = value;
        }
    }

    private String input;
    private int pos;

    /** Start scanning s from its beginning. */
    public void setInput(String s) {
        input = (s == null) ? "" : s;
        pos = 0;
    }

    /** The next token; at the end of input, EOI on every call. */
    public Token nextToken() throws Parser.ParserException {
        while (pos < input.length() && Character.isWhitespace(input.charAt(pos)))
            pos++;
        if (pos >= input.length())
            return new Token(TokenTypes.EOI, "");
        int start = pos;
        char c = input.charAt(pos++);
        if (Character.isDigit(c)) {
            boolean literal = false;
            while (pos < input.length()
                   && (Character.isDigit(input.charAt(pos))
                       || (":./".indexOf(input.charAt(pos)) != -1 && pos + 1 < input.length()
                           && Character.isDigit(input.charAt(pos + 1))))) {
                literal |= !Character.isDigit(input.charAt(pos));
                pos++;
            }
            return new Token(literal ? TokenTypes.LITERAL : TokenTypes.INTEGER,
                             input.substring(start, pos));
        }
        if (Character.isLetter(c) || c == '_') {
            while (pos < input.length()
                   && (Character.isLetterOrDigit(input.charAt(pos)) || input.charAt(pos) == '_'))
                pos++;
            return new Token(TokenTypes.IDENTIFIER, input.substring(start, pos));
        }
        if (c == '\'') {
            while (true) {
                int end = input.indexOf('\'', pos);
                if (end == -1)
                    throw new Parser.ParserException("Unterminated string");
                pos = end + 1;
                if (pos < input.length() && input.charAt(pos) == '\'')
                    pos++;
                else
                    return new Token(TokenTypes.STRING, input.substring(start + 1, end));
            }
        }
        switch (c) {
            case '(':
                return new Token(TokenTypes.LPAREN, "(");
            case ')':
                return new Token(TokenTypes.RPAREN, ")");
            case ',':
                return new Token(TokenTypes.COMMA, ",");
            case '=':
                return new Token(TokenTypes.EQ, "=");
            case '+':
                return new Token(ConditionParser.ConditionTokenTypes.PLUS, "+");
            case '-':
                return new Token(ConditionParser.ConditionTokenTypes.MINUS, "-");
            case '*':
                return new Token(ConditionParser.ConditionTokenTypes.TIMES, "*");
            case '/':
                return new Token(ConditionParser.ConditionTokenTypes.DIVIDE, "/");
            case '<':
                if (input.startsWith("=", pos) || input.startsWith(">", pos))
                    return new Token(input.charAt(pos++) == '=' ? TokenTypes.LE : TokenTypes.NE,
                                     input.substring(start, pos));
                return new Token(TokenTypes.LT, "<");
            case '>':
                if (input.startsWith("=", pos)) {
                    pos++;
                    return new Token(TokenTypes.GE, ">=");
                }
                return new Token(TokenTypes.GT, ">");
        }
        throw new Parser.ParserException("Unexpected character " + c);
    }
}
