/*
 * Checks that Logger takes its level from a numbered property and that localized messages below
 * that level are dropped.
 */
package welredex.common;

import welredex.message.MessageResources;

import java.io.StringWriter;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

import static org.junit.Assert.*;

public class LoggerTest
{
    @Test
    public void levelFromPropertiesAndLocalizedMessages()
    {
        Properties p = new Properties();
        // With no level property the logger runs at INFO; the value 1 gives WARN.
        assertEquals(Level.INFO, Logger.getLocalizedLogger("t1", p, "level").getLevel());
        p.setProperty("level", "1");
        Logger logger = Logger.getLocalizedLogger("t2", p, "level");
        assertEquals(Level.WARN, logger.getLevel());
        
        StringWriter out = new StringWriter();
        logger.addAppender(new WriterAppender(new PatternLayout("%p %m%n"), out));
        // At WARN the info line is filtered out, so only the warn and error lines reach the
        // writer; carriage returns are stripped so the comparison holds on any line separator.
        logger.info(MessageResources.STARTED_GATEWAY, "gw1");
        logger.warn(MessageResources.INVALID_PROPERTY, "x.y");
        logger.error(MessageResources.INVALID_PROPERTY_VALUE, "x.y", "z");
        assertEquals("WARN " + MessageResources.INVALID_PROPERTY.toString("x.y") + "\n"
            + "ERROR " + MessageResources.INVALID_PROPERTY_VALUE.toString("x.y", "z") + "\n",
            out.toString().replaceAll("\r", ""));
    }
}
