/*
 * Reads connector settings from a Properties object once, at construction, and exposes them
 * through getters: the gateway-to-gateway flag, the originator, the default and incoming
 * addresses, the gateway name and the domain. It then offers message helpers. prepareMessage with
 * a store finds the MessageInfo of the message being replied to and passes it to prepareMessage
 * with an info, which sets addressing on the received message. setMessageStatus records a status
 * for a message in a MessageInfoStore, creating the record through the factory when none exists,
 * and logs its failures instead of throwing them. The logger is obtained from the factory in the
 * constructor and is used by every later method that logs.
 */
package welredex.message.connector;

import welredex.common.Logger;
import welredex.common.StringUtils;
import welredex.message.MessageDirection;
import welredex.message.MessageResources;
import welredex.message.StatusCodes;
import welredex.message.StatusResult;
import welredex.message.qa.QAAddress;
import welredex.message.qa.QAMessage;
import welredex.message.qa.QAMessageException;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Properties;

/**
 * Helper functions for Gateway use.
 *
 * <p><code>GatewayHelper</code> packages together
 *    convenience functions commonly utilized by Gateways.
 */


public class GatewayHelper implements GatewayParameterNames, MessageResources.Keys, MessageDirection
{
  /**
   * isRestrictedAddress consults this set only when gateway-to-gateway messaging is disallowed;
   * matching is exact string equality.
   */
  private HashSet restrictedStrings;
  private boolean gatewayToGatewayMessagingAllowed;
  private String originator;
  private QAAddress incomingAddr;
  private QAAddress defaultDest;
  private String gatewayName;
  private String myDomain;
  private GatewayComponentFactory gwFactory;
  private Logger logger;

  /**
   * The factory's logger is created before anything else, and a GatewayInitializationException
   * from createLogger propagates out of the constructor; props must be non-null.
   */
  public GatewayHelper(GatewayComponentFactory f, Properties props) throws GatewayInitializationException
  {
    restrictedStrings = new HashSet();
    gwFactory = f;
    logger = gwFactory.createLogger();
		// Absent key means allowed; a present value enables messaging only if it equals "true" in
		// any case, so "TRUE" allows and "yes" or "on" disallows.
		String tmp = props.getProperty(GW_TO_GW_MSG_ALLOWED);
		if (tmp != null && !tmp.toLowerCase().equals("true"))
			gatewayToGatewayMessagingAllowed = false;
		else
			gatewayToGatewayMessagingAllowed = true;

    // Null when the key is absent; prepareMessage then stamps a null originator.
    originator = props.getProperty(ENV_QUEUE);
    int firstSlash;
    // The value is split at its first single backslash; a doubled backslash is an escaped literal
    // backslash and does not split.
    String tmpAddress = props.getProperty(DEFAULT_INCOMING_ADDRESS, null);
    if (tmpAddress != null)
    {
      // With no backslash at all, the whole value becomes a one-part address, unchanged.
      firstSlash = tmpAddress.indexOf('\\');
      if (firstSlash == -1)
        defaultDest = new QAAddress(tmpAddress);
      else
      {
        // skip escaped (doubled) backslashes to find the first single separator
        int doublePos = tmpAddress.indexOf("\\\\");
        // When the first backslash opens a doubled pair, the loop moves past each pair and stops
        // at the first backslash that does not open one, or at -1 if there is none.
        if (doublePos != -1 && doublePos == firstSlash)
        {
          do
          {
            // A pair that ends the string leaves nothing after it to split on, so the whole value
            // is treated as having no separator.
            if (doublePos + 2 >= tmpAddress.length())
            {
              firstSlash = -1;
              doublePos = -1;
            }
            else
            {
              firstSlash = tmpAddress.indexOf('\\', doublePos + 2);
              doublePos = tmpAddress.indexOf("\\\\", doublePos + 2);
            }
          }while (firstSlash != -1 && doublePos != -1 && doublePos == firstSlash);
        }
        // Example: the characters a\\b\c give firstSlash 4, so the first part becomes a\b after
        // doubled backslashes collapse, and the second part is c, which is not unescaped. A
        // leading single backslash gives an empty first part.
        if (firstSlash == -1)
          defaultDest = new QAAddress(tmpAddress.replaceAll("\\\\\\\\", "\\\\"));
        else if (firstSlash == 0)
          defaultDest = new QAAddress("", tmpAddress.substring(1));
        else
          defaultDest = new QAAddress(tmpAddress.substring(0, firstSlash).replaceAll("\\\\\\\\",
                                                                                     "\\\\"),
                                                                                        tmpAddress.
                                                                                        substring(
                                                                                          firstSlash +
                                                                                          1,
                                                                                            tmpAddress.
                                                                                            length()
                                                                                            ));

      }
    }


    // Parsed by the same rules as the default address above.
    tmpAddress = props.getProperty(INCOMING_ADDRESS, null);
    if (tmpAddress != null)
    {
      firstSlash = tmpAddress.indexOf('\\');
      if (firstSlash == -1)
        incomingAddr = new QAAddress(tmpAddress);
      else
      {
        // skip escaped (doubled) backslashes to find the first single separator
        int doublePos = tmpAddress.indexOf("\\\\");
        if (doublePos != -1 && doublePos == firstSlash)
        {
          do
          {
            if (doublePos + 2 >= tmpAddress.length())
            {
              firstSlash = -1;
              doublePos = -1;
            }
            else
            {
              firstSlash = tmpAddress.indexOf('\\', doublePos + 2);
              doublePos = tmpAddress.indexOf("\\\\", doublePos + 2);
            }
          }while (firstSlash != -1 && doublePos != -1 && doublePos == firstSlash);
        }
        if (firstSlash == -1)
          incomingAddr = new QAAddress(tmpAddress.replaceAll("\\\\\\\\", "\\\\"));
        else if (firstSlash == 0)
          incomingAddr = new QAAddress("", tmpAddress.substring(1));
        else
          incomingAddr = new QAAddress(tmpAddress.substring(0, firstSlash).replaceAll("\\\\\\\\",
                                                                                     "\\\\"),
                                                                                        tmpAddress.
                                                                                        substring(
                                                                                          firstSlash +
                                                                                          1,
                                                                                            tmpAddress.
                                                                                            length()
                                                                                            ));
      }
    }

    // Null when absent; the ENV_ID_DEFAULT constant is not applied here.
    gatewayName = props.getProperty(ENV_ID);
    myDomain = props.getProperty(MY_DOMAIN);
    // Without a configured domain, the local host name is used, and "localhost" if that lookup
    // fails.
    if (myDomain == null)
    {
      try
      {
        myDomain = InetAddress.getLocalHost().getHostName();
      }
      catch (UnknownHostException e)
      {
        myDomain = "localhost";
      }

    }
  }

	public String getOriginator()
	{
		return originator;
	}

  public String getGatewayName()
  {
    return gatewayName;
  }

  public QAAddress getDefaultAddress()
  {
    return defaultDest;
  }


  public QAAddress getIncomingAddress()
  {
    return incomingAddr;
  }

	public String getMyDomain()
	{
		return myDomain;
  }

  private HashSet extractAddresses(String raw) throws GatewayInitializationException
  {
    StringReader sr = new StringReader(raw);
    HashSet ret = new HashSet();
    try
    {
      String curAddress;
      while ((curAddress = StringUtils.nextToken(sr, ',', '\\')) != null)
      {
        ret.add(curAddress);
      }
    }
    catch (IOException e)
    {
      logger.error(e);
    }
    return ret;
  }


  /**
   * When gateway-to-gateway messaging is allowed this returns false for every address without
   * consulting the set.
   */
  public boolean isRestrictedAddress(String candidateAddress)
	{
		if (gatewayToGatewayMessagingAllowed)
			return false;
    return restrictedStrings.contains(candidateAddress);
  }


  /**
   * Looks up the replied-to record first by the message's in-reply-to ID, then by its native
   * in-reply-to ID; a GatewayException from either lookup propagates. If neither finds a record,
   * the null info still reaches the overload below.
   */
  public void prepareMessage(ReceivedMessage msg, MessageInfoStore store)
    throws QAMessageException, GatewayException
  {
		QAMessage mMsg = msg.getMessage();

		// look up the MessageInfo of the message being replied to, if any
		MessageInfo  mi = null;
		String origID = mMsg.getInReplyToID();
		if (origID != null)
			mi = store.retrieve(origID);
		if (mi == null)
		{
			IDInfo iid = msg.getInReplyToNativeID();
			if (iid != null)
				mi = store.retrieve(iid);
		}

		// set addressing
		prepareMessage(msg, mi);
	}

  /**
   * A null info means no original address is known, so only the else branch below applies.
   */
  public void prepareMessage(ReceivedMessage msg, MessageInfo info) throws QAMessageException
  {
    QAMessage mMsg = msg.getMessage();

    QAAddress actualDest = null;
    if (info != null)
      actualDest = info.getOriginalAddress();
    if (actualDest != null)
      if ("ias_ReplyToAddress".equals("ias_ToAddress"))
        mMsg.setAddress(actualDest.toString());
      else
      {
        if ("ias_ReplyToAddress".equals("ias_ReplyToAddress"))
          mMsg.setReplyToAddress(actualDest.toString());
        else
          mMsg.setStringProperty("ias_ReplyToAddress", actualDest.toString());
      }
    else
    {
      // Reached when no original address is known: the message is stamped with the configured
      // originator, and if a record exists but the message has no in-reply-to ID, that ID is
      // filled from the record's parent ID.
      mMsg.setStringProperty("ias_Originator", getOriginator());
      if (info != null && mMsg.getInReplyToID() == null)
      {
        mMsg.setInReplyToID(info.getParentID());
      }
    }
  }

  /**
   * Errors are logged, never thrown.
   */
  public void setMessageStatus(MessageInfoStore store, QAMessage msg, StatusResult status, int direction)
	{
		MessageInfo mInfo = null;
		String id = null;
		try
		{
			// If reading the ID fails, id stays null and the message is treated as having no
			// stored record, so a new one is created.
			id = msg.getMessageID();
		}
		catch (QAMessageException e)
		{
			logger.error(e);
		}
    if (id != null)
    {
      try
      {
        mInfo = store.retrieve(id);
      }
      catch (GatewayException e)
      {
				logger.error(e);
				// A lookup failure abandons the call without writing, because creating a record
				// could duplicate one that exists.
				return;
      }
    }
		if (mInfo == null)
		{
			try
			{
				// The record is built with no native ID and the new status as its initial status.
				mInfo = gwFactory.createMessageInfo(msg, null, status);
			}
			catch (StatusResult e)
			{
				logger.error(e);
				// Without a record there is nothing to store.
				return;
			}
			try
			{
				// If add fails, the failure is logged and the debug lines below still run on the
				// unsaved record.
				store.add(mInfo, direction);
			}
			catch (GatewayException e)
			{
				logger.error(e);
			}
		}
		else
		{
			// For an existing record the status is replaced in place before the store update.
			mInfo.setLastKnownStatus(status);
			try
			{
				store.update(mInfo, 1);
			}
			catch (GatewayException e)
			{
				logger.error(e);
			}
    }
		logger.debug(STORING_STATUS, mInfo.getID(), mInfo.getLastKnownStatus().toString());
		logger.debug(mInfo.getLastKnownStatus());
	}

  /**
   * Reads a string property and turns a QAMessageException into a StatusResult with
   * MALFORMED_MESSAGE, a zero value and a localized text naming the property and the cause,
   * keeping the cause attached.
   */
  public static String standardGetVerifyStringProperty(QAMessage msg, String propertyName) throws StatusResult
  {
		try
		{
      return msg.getStringProperty(propertyName);
		}
		catch (QAMessageException e)
		{
			throw new StatusResult(StatusCodes.MALFORMED_MESSAGE, 0L, MSG_PROP_PROB.toLocalizable(propertyName, e.getMessage()), e);
		}
	}
}
