package welredex.message.jms;

/**
 * The <code>DestinationManager</code> interface manages a collection of
 * <code>Destination</code>s. It is the reverse of a
 * <code>DestinationSource</code>.
 * 
 */
public interface DestinationManager {
    /**
     * The <code>createQueue</code> interface creates a queue
     * <code>Destination</code> with the specified name. If the queue already
     * exists, nothing happens.
     *
     * @param name the name to create a queue for.
     */
    void createQueue(String name);
    
    /**
     * The <code>createTopic</code> interface creates a topic
     * <code>Destination</code> with the specified name. If the topic already
     * exists, nothing happens.
     *
     * @param name the name to create a topic for.
     */
    void createTopic(String name);   
}
