package welredex.message.jms;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.naming.NamingException;

/**
 * The <code>DestinationSource</code> interface contains method to extract
 * the <code>Destination</code> corresponding to a field value.
 * 
 */
public interface DestinationSource {
    /**
     * The <code>getDestination</code> method retrieves a destination
     * based on the specified name.
     *
     * @param name the name to retrieve.
     * @return the <code>Destination</code> corresponding to the name.
     * @exception NamingException - if Naming operation fails
     * @exception JMSException - if getting the destination fails
     */
    Destination getDestination(String name)
        throws NamingException, JMSException;
    
    /**
     * The <code>getName</code> method retrieves the name of a destination
     *
     * @param destination must not be null.
     * @return the <code>String</code> corresponding to the destination.
     * @exception JMSException - if getting the name fails
     */
    String getName(Destination destination) throws JMSException;
}
