/*
 * Uses the message.jms classes on their own: a JNDI context over an in-VM ActiveMQ broker supplies
 * factories and destinations, JMSSessionHelperImpl opens sessions and JMSSenderReceiver sends and
 * receives. Each case builds its own sender-receiver, makes round trips and closes it.
 */
package welredex.message.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Hashtable;

import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.Test;

/**
 * message.jms as a library, over an in-process broker found through JNDI.
 */
public class JMSSenderReceiverTest
{
    private static Context context() throws Exception
    {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        env.put(Context.PROVIDER_URL, "vm://jmslib?broker.persistent=false&broker.useJmx=false");
        // queue.q1 and topic.t1 make ActiveMQ's JNDI context bind q1 as a queue and t1 as a topic;
        // each call builds a new context, but the vm URL reaches the same named broker.
        env.put("queue.q1", "q1");
        env.put("topic.t1", "t1");
        return new InitialContext(env);
    }

    // a null queue factory name gives a topic-only setup
    private static JMSSenderReceiver senderReceiver(String queueFactory) throws Exception
    {
        Context ctx = context();
        // The factory helper gets the queue factory name, or null for none, and
        // TopicConnectionFactory, which ActiveMQ's JNDI context binds by default.
        JMSSessionHelper helper = new JMSSessionHelperImpl(
            new JMSFactoryHelperJNDI(ctx, queueFactory, "TopicConnectionFactory"), null, null, null, null);
        // An empty listener, so connection errors during a case are ignored.
        helper.setExceptionListener(new ExceptionListener()
        {
            public void onException(JMSException e) {}
        });
        return new JMSSenderReceiver(new JNDIDestinationSource(ctx), helper);
    }

    // sends msg to the JNDI name with the producer defaults and returns what arrives there
    private static Message roundTrip(JMSSenderReceiver sr, String name, Message msg) throws Exception
    {
        Destination dest = sr.getDestinationSource().getDestination(name);
        sr.getConsumer(dest); // a topic subscriber must exist before the publish
        sr.send(dest, msg, null, null, null);
        // Waits up to five seconds; the result is acknowledged at once, so a null here fails the
        // case on that call.
        Message got = sr.receive(dest, 5000);
        got.acknowledge();
        return got;
    }

    @Test
    public void topicOnlySetupSendsAndReceives() throws Exception
    {
        JMSSenderReceiver sr = senderReceiver(null);
        // With no queue factory there is no queue session, yet topic traffic still works.
        assertNull(sr.getQueueSession());
        assertEquals("to topic", ((TextMessage)roundTrip(sr, "t1", sr.getMessageFactory().createTextMessage("to topic"))).getText());
        sr.close();
    }

    @Test
    public void statusRequestCarriesItsMessageType() throws Exception
    {
        JMSSenderReceiver sr = senderReceiver("QueueConnectionFactory");
        MessageFactory f = sr.getMessageFactory();
        Message sent = f.createTextMessage("x");
        // The first round trip gives the sent message a JMS message id, which the status request
        // then refers to.
        roundTrip(sr, "q1", sent);
        // A status request built from the sent message with frequency 2 is expected to carry
        // message type 1, the frequency as ias_StatusReportFrequency and the sent message's JMS id
        // as correlation id.
        Message got = roundTrip(sr, "q1", f.createStatusRequest(sent, 2));
        assertEquals(1, got.getIntProperty("ias_MessageType"));
        assertEquals(2, got.getIntProperty("ias_StatusReportFrequency"));
        assertEquals(sent.getJMSMessageID(), got.getJMSCorrelationID());
        sr.close();
    }
}
