package welredex.message.connector;

import welredex.message.qa.QAMessage;

/**
 * API representation of a message store
 * <p>
 * <code>MessageStore</code> defines a <i>Message Store</i>
 * used by connectors to manage dead messages.
 */

public interface MessageStore extends DataStore
{
  /**
   * This store keeps whole messages, while MessageInfoStore keeps only MessageInfo records.
   */
  public void add(QAMessage msg);
}
