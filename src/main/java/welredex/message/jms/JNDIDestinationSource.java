package welredex.message.jms;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Topic;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * Resolves destination names by looking them up in a JNDI context.
 */
public class JNDIDestinationSource implements DestinationSource
{
    private Context context;


    public JNDIDestinationSource(Context context)
    {
        this.context = context;
    } // ctor


    // DestinationSource impl
    public Destination getDestination(String name) throws NamingException
    {
        // Lookup failures propagate as the NamingException subtype the context throws;
        // a bound object that is no destination is reported as a name not found.
        Object obj = context.lookup(name);
        if (!(obj instanceof Destination))    throw new NameNotFoundException(name + " is not a destination");
        return ((Destination)obj);
    } // getDestination


    public String getName(Destination qt) throws JMSException
    {
        if (qt instanceof Queue)      return (((Queue)qt).getQueueName());
        if (qt instanceof Topic)      return (((Topic)qt).getTopicName());
        throw new IllegalArgumentException("Unknown destination class: " + qt.getClass().getName());
    } // getName

} // JNDIDestinationSource
