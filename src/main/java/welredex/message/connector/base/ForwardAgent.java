package welredex.message.connector.base;

import welredex.common.Logger;
import welredex.message.MessageResources;
import welredex.message.StatusCodes;
import welredex.message.StatusResult;
import welredex.message.connector.GatewayComponentFactory;
import welredex.message.connector.GatewayHelper;
import welredex.message.connector.GatewayInitializationException;
import welredex.message.connector.GatewayParameterNames;
import welredex.message.connector.MessageInfoStore;
import welredex.message.connector.MessageStore;
import welredex.message.qa.QAAddress;
import welredex.message.qa.QAManager;
import welredex.message.qa.QAMessage;
import welredex.message.qa.QAMessageException;
import welredex.message.qa.QAMessageFactory;
import welredex.message.qa.QAMessageHelper;

import java.util.Properties;

//
// Given a QA message plus properties, decide where (if anywhere) to forward
// the message.
//

public class ForwardAgent implements 
    MessageStore, MessageResources.Keys, GatewayParameterNames {

    // our component factory
    private GatewayComponentFactory     gwFactory;
    /**
     * Repository the forwarded copies are put into, with their TTL.
     */
    private QAManager                   msgRepos;
    private QAMessageFactory            msgFactory;
    private Logger                      logger;

    // default forwarding info.  if these are null then we will not
    // forward by default.
    private QAAddress                   defaultForwardAddr;
    /**
     * Default from welredex.connector.forward.only; a message's ias_ForwardOnly property
     * overrides it in isForwardOnly.
     */
    private boolean                     forwardOnly;

    private PriorityHelper              priorityHelper;
    private MessageInfoStore            msgInfoStore;
    private GatewayHelper               gatewayHelper;
    /**
     * Time to live for forwarded copies, 0 when the property is absent; a message's ias_ForwardTtl
     * overrides it.
     */
    private long                        defaultTtl;

    //
    // constructor, reads the forwarding defaults from the properties.
    //
    public ForwardAgent(
        GatewayComponentFactory    gwFactory,
        Properties                 props, 
        MessageInfoStore           msgInfoStore)
        throws GatewayInitializationException {

        this.gwFactory = gwFactory;
        this.msgInfoStore = msgInfoStore;
        this.msgFactory = gwFactory.createMessageFactory();
        this.logger = gwFactory.createLogger();

        // for forwarding
        this.msgRepos = gwFactory.createMessageRepository();

        this.gatewayHelper = new GatewayHelper(gwFactory, props);

        // store our default TTL now to save looking it up every time we
        // put a message.
        this.defaultTtl = ConnectorPropertiesHelper.getLong(
            props, "welredex.connector.forward.ttl", 0);

        // store our default priority now to save looking it up every time we
        // put a message.
        this.priorityHelper = new PriorityHelper(
                props,
                "welredex.connector.forward.priority",
                FORWARD_PRIORITY_DEFAULT,
                "ias_ForwardPriority");

        // determine whether this gateway has a default forwarding address.
        // if it does not then there is no default forwarding address.
        String forwardAddr = props.getProperty("welredex.connector.forward.address", null);
        QAAddress forwardAddress = null;
        // The format is module\address, split at the first backslash that is not part of a doubled
        // pair. A doubled backslash stands for one literal backslash in the module. Example:
        // mod\\x\addr gives module mod\x and address addr.
        if (forwardAddr != null) {
            // search for an unescaped slash
            int slashIdx = forwardAddr.indexOf('\\');
            if (slashIdx == -1) {
                // no module name, entire string is an address
                forwardAddress = new QAAddress(forwardAddr);
            } else {
                int curIdx = 0;
                int escSlashIdx = forwardAddr.indexOf("\\\\");

                // ok, either the slash we found is escaped, or it is not
                // an escaped slash
                if ((escSlashIdx != -1) && (escSlashIdx == slashIdx)) {

                    // ok, first slash is escaped, have to do worse-case
                    // search for first NON escaped slash.
                    curIdx = escSlashIdx;
                    // Step past each doubled pair (curIdx + 2) and stop at the first lone
                    // backslash or at the end of the string.
                    while (true) {
                        if (curIdx + 2 >= forwardAddr.length()) {
                            // end of string, no more slashes
                            slashIdx = -1;
                            escSlashIdx = -1;
                            break;
                        }

                        slashIdx = forwardAddr.indexOf('\\', curIdx + 2);
                        escSlashIdx = forwardAddr.indexOf("\\\\", curIdx + 2);

                        // When no pair is left, any backslash still found is a lone one and
                        // slashIdx already points at it.
                        if ((slashIdx == -1) || (escSlashIdx == -1)) {
                            // no more slashes, we're done
                            break;
                        }

                        if (escSlashIdx != slashIdx) {
                            // we found the index of first unescaped slash
                            break;
                        }

                        // slashIdx equals escSlashIdx here, so this is the start of another pair.
                        curIdx = slashIdx;
                    }
                }

                // now we have either the index of the first, unescaped slash
                // or -1, indexing into the forwardAddr.
                if (slashIdx == -1) {
                    // no more slashes.  I don't believe this is an error.
                    // assuming the forwardaddress does not contain a module
                    forwardAddress =
                        new QAAddress(
                                forwardAddr.replaceAll("\\\\\\\\", "\\\\"));
                } else if (slashIdx == 0) {
                    // first slash is at the first character, the module is
                    // empty.
                    String addr = forwardAddr.substring(1);
                    // A leading separator gives an empty module; the rest is taken as the address
                    // exactly as written, with no pairs collapsed.
                    forwardAddress =
                        new QAAddress(
                                "",
                                addr);
                } else {
                    // Pairs collapse to single backslashes in the module part only; the address
                    // after the separator keeps them as written.
                    forwardAddress =
                        new QAAddress(forwardAddr.substring(0, slashIdx)
                            .replaceAll("\\\\\\\\", "\\\\"), forwardAddr
                            .substring(slashIdx + 1, forwardAddr.length()));
                }
            }
        }

        this.defaultForwardAddr = forwardAddress;


        // messages are forwarded only (not also delivered) by default only
        // if the forward-only property is set to a true value; a missing or
        // empty property means false.
        if (!props.containsKey("welredex.connector.forward.only")) {
            forwardOnly = false;
        } else {
            String l = props.getProperty("welredex.connector.forward.only");
            if ((l == null) || (l.length() == 0)) {
                forwardOnly = false;
            } else {
                // Compared case-insensitively; any value other than true/yes/1 or false/no/0 makes
                // construction fail.
                l = l.toLowerCase();
                if (l.equals("true") || l.equals("yes") || l.equals("1")) {
                    forwardOnly = true;
                } else if (l.equals("false") || l.equals("no") || l.equals("0")) {
                    forwardOnly = false;
                } else {
                    throw new GatewayInitializationException(
                        INVALID_PROPERTY_VALUE
                            .toLocalizable("welredex.connector.forward.only", l));
                }
            }
        }
    }

    //
    // set the status of the message to failed
    //
    private void reportForwardFailed(QAMessage msg, QAMessageException e) {
        StatusResult status =
            new StatusResult(StatusCodes.INTERNAL_SERVER_ERROR, 0, e);
        // Forward failures are recorded with the FINAL flag cleared from the status code.
        status.setStatusCode(status.getStatusCode() & ~StatusCodes.Flags.FINAL);
        gatewayHelper.setMessageStatus(msgInfoStore, msg, 
            status, 4);
    }

    //
    // set the status of the message to failed
    //
    private void reportForwardFailed(QAMessage msg, StatusResult status) {
        // Same as above for an existing status; the caller's object is changed in place.
        status.setStatusCode(status.getStatusCode() & ~StatusCodes.Flags.FINAL);
        gatewayHelper.setMessageStatus(msgInfoStore, msg, 
            status, 4);
    }

    //
    // add this message to the forward store.
    //
    public void add(QAMessage message)  {
        // Forwarding failures never propagate to the caller; they are recorded as message status
        // instead. After the clone below, message refers to the copy, so later failures are
        // recorded against the copy.
        try  {
            // default to this instance's defalt forwarding address
            QAAddress forwardAddr = this.defaultForwardAddr;

            // now look for the requested forwarding address from the message
            try  {
                QAAddress msgAddr =
                    QAMessageHelper.getAddressing(message, "ias_ForwardAddress");
                // A malformed ias_ForwardAddress is reported as MALFORMED_MESSAGE rather than
                // falling back to the default address.
                if (msgAddr != null) {  
                    // overwrite the default address.  if the message claims to
                    // have a forwarding address, we honor that.
                    forwardAddr = msgAddr;
                }
            }
            catch (QAMessageException e){
                throw new StatusResult(StatusCodes.MALFORMED_MESSAGE, 0,
                    INVALID_PROPERTY.toLocalizable("ias_ForwardAddress"), e);
            }

            // if there is no forwarding address then do not forward this
            // message.
            if (forwardAddr == null) {
                // With no address from either source, the message is not forwarded and no status
                // is set.
                return;
            }

            // make sure the message is not being forwarded to itself.  it
            // is okay to forward messages back to the sender module unless
            // it is also on this address, the address it is coming from.
            String forAddrAddr = forwardAddr.getAddress();
            String addrAddr = message.getAddress();
            // Only the address strings are compared, so a matching address blocks forwarding
            // whatever the module. A message with no address is never blocked here.
            if (((addrAddr != null) && addrAddr.equals(forAddrAddr))) {
                return;
            }

            // ok, it makes sense to add this message to the forwarding store,
            // since it looks like we won't try to forward it back to ourself.

            // clone the message.  we'll override some of the info below.
            QAMessage orig = message;
            // Work on a copy so the changes below never touch the original message.
            message = QAMessageHelper.cloneMessage(message, msgFactory, null);

            // if the clone has no message id property yet, keep the
            // original message id in it.
            if (!message.propertyExists("ias_MessageID")) {
                message.setStringProperty(
                    "ias_MessageID", orig.getMessageID());
            }

            // and set our parent id to the orignal message id
            message.setStringProperty(
                "ias_ParentID", orig.getMessageID());

            logger.info(FORWARDING_MSG);

            // now get the forwarding priority.  this is based on the
            // priority of the incoming message.  our helper class
            // determines that for us.
            Integer priority = priorityHelper.getPriority(message);
            // When the helper gives no priority, the copy keeps the priority it was cloned with.
            if (priority != null) {
                // make sure the priority is set to the given value
                message.setPriority(priority.intValue());
            }

            // ok, add it to our forwarding repository, override the
            // time to live with the final one.
            long messageTtl = defaultTtl;

            // next, let's make sure the message doesn't override it
            try  {
                // ias_ForwardTtl replaces the default TTL. A value that cannot be read as a long
                // fails the forward as MALFORMED_MESSAGE.
                if (message.propertyExists("ias_ForwardTtl"))  {
                    messageTtl = 
                        message.getLongProperty("ias_ForwardTtl");
                }
            }
            catch (QAMessageException e){
                throw new StatusResult(StatusCodes.MALFORMED_MESSAGE, 0,
                    MessageResources.Keys.MSG_PROP_PROB
                        .toLocalizable("ias_ForwardTtl",
                                       e.getMessage()), e);
            }

            msgRepos.putMessageTimeout(
                forwardAddr.toString(), message, messageTtl);
        } catch (StatusResult status)  {
            status.setStatusCode(status.getStatusCode() & ~StatusCodes.Flags.FINAL);
            gatewayHelper.setMessageStatus(msgInfoStore, message, 
                status, 4);
        } catch (QAMessageException e)  {
            StatusResult status =
                new StatusResult(StatusCodes.INTERNAL_SERVER_ERROR, 0, e);
            status.setStatusCode(status.getStatusCode() & ~StatusCodes.Flags.FINAL);
            gatewayHelper.setMessageStatus(msgInfoStore, message, 
                status, 4);
        }
    }

    public void close()  {
        // nothing
    }

    /**
     * ias_ForwardOnly, when present, overrides the configured default for this message.
     */
    public boolean isForwardOnly(QAMessage message)  {
        try  {
            boolean forwardMsg = forwardOnly;
            try  {
                if (message.propertyExists("ias_ForwardOnly"))  {
                    forwardMsg = 
                        message.getBooleanProperty("ias_ForwardOnly");
                }
            }
            catch (QAMessageException e){
                throw new StatusResult(StatusCodes.MALFORMED_MESSAGE, 0,
                    MessageResources.Keys.MSG_PROP_PROB
                        .toLocalizable("ias_ForwardOnly",
                                       e.getMessage()), e);
            }

            return forwardMsg;
        } catch (StatusResult status)  {
            status.setStatusCode(status.getStatusCode() & ~StatusCodes.Flags.FINAL);
            gatewayHelper.setMessageStatus(msgInfoStore, message, 
                status, 4);
            // An unreadable ias_ForwardOnly is recorded as the message status, and the message is
            // treated as not forward-only.
            return false;
        }
    }
}
