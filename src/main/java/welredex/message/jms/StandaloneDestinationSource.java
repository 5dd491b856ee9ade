/*
 * Supplies destinations without any JMS provider by caching one stub per name in a Hashtable, so
 * repeated lookups of a name return the same instance. getName also stores whatever destination it
 * is given, so later lookups of that name return that object.
 */
package welredex.message.jms;

import java.util.Hashtable;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Topic;
import javax.naming.NamingException;

public class StandaloneDestinationSource implements DestinationSource
{
    // Stub implementations of Queue and Topic
    private static class FakeDestination implements Queue, Topic
    {
        /**
         * Returned by both getQueueName and getTopicName and by toString, so one stub serves
         * callers expecting either kind.
         */
        private String _name;

        FakeDestination(String name)
        {
            _name = name;
        } // ctor


        public final String getQueueName() throws JMSException
        {
            return (_name);
        } // getQueueName


        public final String getTopicName() throws JMSException
        {
            return (_name);
        } // getTopicName
        
        public String toString()
        {
        	return(_name);
        }
    } // FakeDestination


    private Hashtable _map;

    public StandaloneDestinationSource()
    {
        _map = new Hashtable();
    } // ctor


    public Destination getDestination(String name) throws NamingException
    {
        Destination d = null;
        // Null or empty names return null and nothing is cached.
        if (name != null && name.length() > 0)
        {
            d = (Destination)_map.get(name);
            if (d == null)
            {
                d = new FakeDestination(name);
                _map.put(name, d);
            }
        }
        return (d);
    } // getDestination


    public String getName(Destination qt) throws JMSException
    {
        String name = null;
        if (qt instanceof Queue)
            name = ((Queue)qt).getQueueName();
        else
        if (qt instanceof Topic)
            name = ((Topic)qt).getTopicName();
        // Replaces any cached entry under that name; a destination that is neither a Queue nor a
        // Topic yields null and is not stored.
        if (name != null)
            _map.put(name, qt);
        return (name);
    } // getName

} // StandaloneDestinationSource
