/*
 * Exercises small helpers from welredex.common: trace filtering and output through a pluggable
 * log, parameter lookup and placeholder expansion in Environment, resource text with arguments,
 * and writing and reading tokens with StringUtils. The trace case changes static Trace state, so
 * it puts back the defaults in a finally block before checking its buffer.
 */
package welredex.common;

import welredex.message.MessageResources;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;

import org.junit.Test;

import static org.junit.Assert.*;

public class CommonLibraryTest
{
    @Test
    public void traceWritesThroughItsLogWhenEnabledAndAllowed()
    {
        final StringBuffer lines = new StringBuffer();
        // Collects each traced line in a buffer; the Throwable overloads stay empty because only
        // text is traced here.
        Trace.setLog(new Loggable()
        {
            public void log(String text)
            {
                lines.append(text).append('\n');
            }
            public void log(Throwable t)
            {
            }
            public void log(Throwable t, String text)
            {
            }
        });
        try
        {
            // While tracing is still off, allow is expected to refuse even a class that no filter
            // names.
            assertFalse(Trace.allow(this));
            Trace.enabled = true;
            // With tracing on, excluding this class is expected to refuse it; removeAll then
            // clears that exclusion, so the include below is the only filter left.
            Trace.excludeClass(CommonLibraryTest.class);
            assertFalse(Trace.allow(this));
            Trace.removeAll();
            Trace.includeClass(CommonLibraryTest.class);
            assertTrue(Trace.allow(this));
            Trace.log("traced");
        }
        finally
        {
            // Runs even if an assertion fails, so tracing is off and unfiltered again and later
            // code does not write into this buffer.
            Trace.removeAll();
            Trace.enabled = false;
            Trace.setLog(null);
        }
        // endsWith leaves room for anything Trace writes in front of the text.
        assertTrue(lines.toString().endsWith("traced\n"));
    }
    
    @Test
    public void environmentParametersAndExpansion()
    {
        // Init parameters are expected to fall back to system properties, so setting one here
        // makes it visible to getInitParameter.
        System.setProperty("welredex.test.param", "value");
        assertEquals("value", Environment.getInitParameter("welredex.test.param"));
        assertEquals("dflt", Environment.getInitParameter("welredex.test.absent", "dflt"));
        Hashtable vars = new Hashtable();
        vars.put("a", "1");
        // Worked example: ${a} becomes 1 from the table and ${b}, which has no value, is dropped,
        // giving x1y. An opening marker with no closing one is dropped and the text after it kept,
        // so a${x gives ax.
        assertEquals("x1y", Environment.expand("x${a}y${b}", "${", "}", vars));
        assertEquals("ax", Environment.expand("a${x", "${", "}", vars));
        // With a null table the name is looked up as a system property, which yields the value set
        // above.
        assertEquals("[value]", Environment.expand("[${welredex.test.param}]", "${", "}", null));
    }
    
    @Test
    public void resourceTextWithArguments()
    {
        assertEquals("Connector \"gw1\" started", MessageResources.STARTED_GATEWAY.toString("gw1"));
    }
    
    @Test
    public void tokensRoundTrip() throws Exception
    {
        StringWriter out = new StringWriter();
        // The first token holds the separator comma and is written with the flag true; reading it
        // back as the single token a,b shows the separator survives the round trip.
        StringUtils.appendToken("a,b", out, ',', true);
        StringUtils.appendToken("c", out, ',', false);
        StringReader in = new StringReader(out.toString());
        assertEquals("a,b", StringUtils.nextToken(in, ','));
        assertEquals("c", StringUtils.nextToken(in, ','));
    }
}
