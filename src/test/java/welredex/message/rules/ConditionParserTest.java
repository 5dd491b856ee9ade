/*
 * Checks that ConditionParser and ExpressionNodeUnparser round-trip conditions into a normalized
 * text form, and that malformed conditions throw Parser.ParserException.
 */
package welredex.message.rules;

import org.junit.Test;

import static org.junit.Assert.*;

public class ConditionParserTest
{
    private static String roundTrip(String condition) throws Exception
    {
        // Parses and then unparses, so the result shows the parser's tree in normalized text.
        return new ExpressionNodeUnparser().unparse(new ConditionParser().parseCondition(condition));
    }

    @Test
    public void conditionsUnparseAsWritten() throws Exception
    {
        // The expected text has lowercase keywords, spaces around every operator, unary minus as
        // "- 4", and the doubled quote kept inside the literal.
        assertEquals("a between 1 and 2 + 3 * - 4 or not b <> 'it''s'",
            roundTrip("a BETWEEN 1 and 2+3*-4 or not b<>'it''s'"));
        // "y is not null" comes back as "not y is null", and the in-list is printed without spaces
        // after commas.
        assertEquals("(x like 'a!%' escape '!' or not y is null) and z in (1.5,'q') and w >= 2",
            roundTrip("(x like 'a!%' escape '!' or y is not null) and z in (1.5, 'q') and w >= 2"));
        // A condition that is only whitespace parses to null, not to an error.
        assertNull(new ConditionParser().parseCondition(" "));
    }

    @Test
    public void syntaxErrorsAreReported()
    {
        // The bad inputs are a missing operand, an unclosed string, an unclosed parenthesis, an in
        // without a list, a like against a column, an is against a number, and an unknown
        // operator.
        String[] bad = { "a =", "a = 'x", "(a = 1", "a in 1", "a like b", "a is 1", "a # 1" };
        for (int i = 0; i < bad.length; i++) {
            try {
                new ConditionParser().parseCondition(bad[i]);
                fail(bad[i]);
            } catch (Parser.ParserException e) {
                // expected
            }
        }
    }
}
