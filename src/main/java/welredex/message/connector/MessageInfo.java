/*
 * Holds the gateway's record of one message: the ID, addressing and expiry fields inherited from
 * MessageInfoBean, plus a native IDInfo, a cached original-to address and the last known status.
 * It can be built by copying a MessageInfoBean, by reading a QAMessage, or from a MessageBean,
 * which createMessage first turns into a QAMessage and then passes to the QAMessage constructor.
 * In the QAMessage form, addresses are read through QAMessageHelper and stored as strings, while
 * origAddr keeps the original-to address as an object. GatewayHelper and the MessageInfoStore use
 * this record to follow message IDs and statuses.
 */
package welredex.message.connector;

import welredex.message.MessageBean;
import welredex.message.MessageInfoBean;
import welredex.message.MessageResources;
import welredex.message.StatusResult;
import welredex.message.msg.BytesMessageMA;
import welredex.message.msg.MessageException;
import welredex.message.msg.TextMessageMA;
import welredex.message.qa.QAAddress;
import welredex.message.qa.QAMessage;
import welredex.message.qa.QAMessageException;
import welredex.message.qa.QAMessageHelper;

import java.sql.Timestamp;
import java.util.Date;

/**
 * API representation of a Connector message.
 * <p>
 * <code>MessageInfo</code> contains message information used by
 * the Gateway APIs to navigate IDs and contains the IDInfo
 * transferred with each message.
 */

public class MessageInfo extends MessageInfoBean implements MessageResources.Keys
{
  /**
   * Null when neither the bean's native ID nor the IDInfo passed in is present.
   */
  private IDInfo idInfo;
  /**
   * Kept in step with the inherited original-to address string by the constructors and
   * setOriginalAddress.
   */
  private QAAddress origAddr; //temp local cache
  private StatusResult lastKnownStatus;

  /**
   * Copies every bean field, then rebuilds the IDInfo and the original address object from their
   * stored strings, each only when present.
   */
  public MessageInfo(MessageInfoBean mib, StatusResult initStatus) throws StatusResult, QAMessageException
  {
    setID(mib.getID());
    setParentID(mib.getParentID());
    setNativeID(mib.getNativeID());
    setInReplyToID(mib.getInReplyToID());
    setSize(mib.getSize());
    setMessageType(mib.getMessageType());
    setExpireTime(mib.getExpireTime());
    // all the string versions of QAAddresses
    setToAddress(mib.getToAddress());
    setReplyToAddress(mib.getReplyToAddress());
    setFromAddress(mib.getFromAddress());
    setOriginalToAddress(mib.getOriginalToAddress());
    if (mib.getNativeID() != null)
      idInfo = new IDInfo(mib.getNativeID());
    lastKnownStatus = initStatus;
    String strOriginalToAddr = mib.getOriginalToAddress();
    if (strOriginalToAddr != null)
      origAddr = new QAAddress(strOriginalToAddr);
  }

  public MessageInfo(QAMessage msg, IDInfo nID, StatusResult initStatus)
    throws QAMessageException, StatusResult
  {
    setID(msg.getMessageID());
    // The parent ID is the ias_MessageID property when present, else the message's own ID, so such
    // a message is its own parent; getOriginalID returns this value.
    setParentID(msg.propertyExists("ias_MessageID") ? msg.getStringProperty(
      "ias_MessageID") : msg.getMessageID());
    if (nID != null)
      setNativeID(nID.nativeID);
    setInReplyToID(msg.getInReplyToID());
    // Without an ias_MessageType property the type is 0.
    setMessageType(msg.propertyExists("ias_MessageType") ? msg.getIntProperty(
      "ias_MessageType") : 0);
    long expirationTime = msg.getExpiration();
    // An expiration of 0 leaves the expire time unset.
    if (expirationTime != 0)
      setExpireTime(new Timestamp(expirationTime));
    // all the string versions of QAAddresses

    QAAddress tmpAddress;
    // Each address is stored as its getAddress string; an address that is absent leaves its field
    // unset.
    tmpAddress = QAMessageHelper.getAddressing(
      msg, "ias_ToAddress");
    if (tmpAddress != null)
      setToAddress(tmpAddress.getAddress());
    tmpAddress = QAMessageHelper.getAddressing(
      msg, "ias_ReplyToAddress");
    if (tmpAddress != null)
      setReplyToAddress(tmpAddress.getAddress());
    tmpAddress = QAMessageHelper.getAddressing(
      msg, "ias_FromAddress");
    if (tmpAddress != null)
      setFromAddress(tmpAddress.getAddress());
    tmpAddress = QAMessageHelper.getAddressing(
      msg, "ias_OriginalToAddress");
    if (tmpAddress != null)
      setOriginalToAddress(tmpAddress.getAddress());
    // Takes the last lookup, the original-to address, so origAddr is null when the message has
    // none.
    origAddr = tmpAddress;
    idInfo = nID;
    lastKnownStatus = initStatus;
  }

  public MessageInfo(MessageBean mb, IDInfo idInfo, StatusResult status) throws QAMessageException, StatusResult
  {
    // Routes through createMessage, so the bean's kind must be 1 or 2.
    this(createMessage(mb), idInfo, status);
  }

	/**
	 * Same as the form above, with no initial status.
	 */
	public MessageInfo(MessageBean mb, IDInfo nID) throws QAMessageException, StatusResult
  {
    this(createMessage(mb), nID, null);
  }

  /**
   * Builds a message from the bean's kind, destination, priority,
   * expiration, properties, ID and originator.
   */
  private static QAMessage createMessage(MessageBean mb) throws QAMessageException
  {
    QAMessage message;

    // Kind 1 builds a bytes message and kind 2 a text message; any other kind throws
    // MessageException with the malformed-message text.
    switch (mb.getKind())
    {
      case 1:
        message = new BytesMessageMA();
        break;
      case 2:
        message = new TextMessageMA();
        break;
      default:
        throw new MessageException(MALFORMED_MSG.toString());
    }

    // The destination's first character is dropped, so it must be non-null and at least one
    // character long.
    message.setAddress(mb.getDestination().substring(1));
    message.setPriority(mb.getPriority());

    Date date = mb.getExpires();
    if (date != null)
      message.setExpiration(date.getTime());

    byte[] flatProps = mb.getProps();
    // The flattened properties are applied before the ID and originator, which are therefore set
    // last.
    if (flatProps != null)
      welredex.message.qarepository.QAMessageHelper.unflattenProperties(flatProps, message);
    String origID = mb.getMsgId();
    if (origID != null)
      message.setMessageID(origID);
    if (mb.getOriginator() != null)
      message.setStringProperty("ias_Originator", mb.getOriginator());

    return message;
  }

  public final void setOriginalAddress(QAAddress addr) throws QAMessageException
  {
    // Updates both the object and its string form; a null address throws when getAddress is
    // called.
    origAddr = addr;
    setOriginalToAddress(addr.getAddress());
	}

  public final void setOriginalID(String id)
  {
    // no-op
  }
	
	public final void setLastKnownStatus(StatusResult status) 
	{
		lastKnownStatus = status;
	}

  public final IDInfo getIDInfo()
  {
    return idInfo;
  }

  /**
   * Same value as getID.
   */
  public final String getMAID()
  {
		return getID(); 
	}

  /**
   * Returns the parent ID, which the QAMessage constructor sets to ias_MessageID or the message's
   * own ID.
   */
  public final String getOriginalID()
  {
    return getParentID();
  }

  public final QAAddress getOriginalAddress()
  {
    return origAddr;
	}

	public final StatusResult getLastKnownStatus()
	{
		return lastKnownStatus;
	}

  /**
   * Appends the ID info, original address and last known status, each on its own line, after the
   * bean's own text.
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append(super.toString());
    buf.append("IDInfo: ");
    buf.append(idInfo);
    buf.append('\n');
    buf.append("OrigAddr: ");
    buf.append(origAddr);
    buf.append('\n');
    buf.append("LastKnownStatus: ");
    buf.append(lastKnownStatus);
    buf.append('\n');

    return buf.toString();
  }
}
