package welredex.common;

import welredex.common.DefaultResourceBundle.NoArgMessage;
import welredex.common.DefaultResourceBundle.OneArgMessage;
import welredex.common.DefaultResourceBundle.TwoArgMessage;

import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.spi.LoggerFactory;

/**
 * A log4j logger that also logs localized messages. Its level is the number found under a
 * property: 0 errors only, 1 warnings, 2 information (the default), 3 and above debugging.
 */
public class Logger extends org.apache.log4j.Logger
{
    private static final LoggerFactory factory = new LoggerFactory()
    {
        public org.apache.log4j.Logger makeNewLoggerInstance(String name)
        {
            return new Logger(name);
        }
    };
    
    protected Logger(String name)
    {
        super(name);
    }
    
    /**
     * Gets the logger of the given name with its level set from the properties.
     *
     * @param   name        The name of the logger.
     * @param   props       The properties that hold the level.
     * @param   levelKey    The key of the level; an absent or non-numeric value means 2.
     */
    public static Logger getLocalizedLogger(String name, Properties props, String levelKey)
    {
        Logger logger = (Logger)LogManager.getLogger(name, factory);
        int level;
        try
        {
            level = Integer.parseInt(props.getProperty(levelKey, "2").trim());
        }
        catch (NumberFormatException e)
        {
            level = 2;
        }
        if (level <= 0) logger.setLevel(Level.ERROR);
        else if (level == 1) logger.setLevel(Level.WARN);
        else if (level == 2) logger.setLevel(Level.INFO);
        else logger.setLevel(Level.DEBUG);
        return logger;
    }
    
    public void info(NoArgMessage msg)
    {
        if (isInfoEnabled()) info(msg.toString());
    }
    
    public void info(OneArgMessage msg, Object arg1)
    {
        if (isInfoEnabled()) info(msg.toString(arg1));
    }
    
    public void info(TwoArgMessage msg, Object arg1, Object arg2)
    {
        if (isInfoEnabled()) info(msg.toString(arg1, arg2));
    }
    
    public void debug(NoArgMessage msg)
    {
        if (isDebugEnabled()) debug(msg.toString());
    }
    
    public void debug(OneArgMessage msg, Object arg1)
    {
        if (isDebugEnabled()) debug(msg.toString(arg1));
    }
    
    public void debug(TwoArgMessage msg, Object arg1, Object arg2)
    {
        if (isDebugEnabled()) debug(msg.toString(arg1, arg2));
    }
    
    public void warn(OneArgMessage msg, Object arg1)
    {
        if (isEnabledFor(Level.WARN)) warn(msg.toString(arg1));
    }
    
    public void error(TwoArgMessage msg, Object arg1, Object arg2)
    {
        error(msg.toString(arg1, arg2));
    }
}
