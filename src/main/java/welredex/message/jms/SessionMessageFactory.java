/*
 * Creates JMS messages of each body type by handing every call to the one Session given at
 * construction, so each message comes from that session and any JMSException it raises reaches the
 * caller unchanged.
 */
package welredex.message.jms;

import java.io.Serializable;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

/**
 * Builds messages through a JMS session; a queue or a topic session.
 */
public class SessionMessageFactory extends MessageFactoryImpl
{
    /**
     * Set only by the constructor; if it is null, every create method fails with
     * NullPointerException rather than a JMSException.
     */
    private Session session;


    public SessionMessageFactory(Session session)
    {
        // No check is made here, so a closed session is not found until a create method runs and
        // the session reports it.
        this.session = session;
    } // ctor


    public BytesMessage createBytesMessage() throws JMSException
    {
        return (session.createBytesMessage());
    }

    public MapMessage createMapMessage() throws JMSException
    {
        return (session.createMapMessage());
    }

    public Message createMessage() throws JMSException
    {
        return (session.createMessage());
    }

    public ObjectMessage createObjectMessage() throws JMSException
    {
        return (session.createObjectMessage());
    }

    public ObjectMessage createObjectMessage(Serializable payload) throws JMSException
    {
        return (session.createObjectMessage(payload));
    }

    public StreamMessage createStreamMessage() throws JMSException
    {
        return (session.createStreamMessage());
    }

    public TextMessage createTextMessage() throws JMSException
    {
        return (session.createTextMessage());
    }

    public TextMessage createTextMessage(String body) throws JMSException
    {
        return (session.createTextMessage(body));
    }

} // SessionMessageFactory
