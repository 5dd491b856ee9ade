/*
 * Resolves destination names through whichever JMS sessions it was given: a queue session alone
 * creates queues, a topic session alone creates topics, and with both sessions a queue is tried
 * first. getName reads the name back from a Queue or Topic.
 */
package welredex.message.jms;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueSession;
import javax.jms.Topic;
import javax.jms.TopicSession;

public class SessionDestinationSource implements DestinationSource
{
    private QueueSession qSession;
    private TopicSession tSession;


    // DestinationSource impl
    public Destination getDestination(String name) throws JMSException
    {
        // With both sessions, a thrown JMSException or a null queue is ignored and the name falls
        // through to the topic session; with neither session, null is returned.
        if (qSession != null)
        {
            if (tSession == null)
                return (qSession.createQueue(name));

            // We don't know - try a queue
            try
            {
                Queue createdQ = qSession.createQueue(name);
                if (createdQ != null)
                    return (createdQ);
            } catch (JMSException ignored)
            {}
        } // end qSession != null

        if (tSession != null)
            return (tSession.createTopic(name));

        // both sessions are null
        return (null);
    } // getDestination


    public String getName(Destination qt) throws JMSException
    {
        // Queue is checked first, so an object implementing both interfaces reports its queue
        // name.
        if (qt instanceof Queue)      return (((Queue)qt).getQueueName());
        if (qt instanceof Topic)      return (((Topic)qt).getTopicName());
        throw new IllegalArgumentException("Unknown destination class: " + qt.getClass().getName());
    } // getName


    public SessionDestinationSource(QueueSession qSession, TopicSession tSession)
    {
        this.qSession = qSession;
        this.tSession = tSession;
    } // ctor


    public SessionDestinationSource(QueueSession qSession)
    {
        this(qSession, null);
    } // ctor


    public SessionDestinationSource(TopicSession tSession)
    {
        this(null, tSession);
    } // ctor

} // SessionDestinationSource
