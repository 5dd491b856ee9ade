package welredex.message.connector.base;

import welredex.common.Logger;
import welredex.message.MessageResources;
import welredex.message.StatusCodes;
import welredex.message.StatusFrequency;
import welredex.message.StatusResult;
import welredex.message.connector.GatewayComponentFactory;
import welredex.message.connector.GatewayException;
import welredex.message.connector.GatewayInitializationException;
import welredex.message.connector.GatewayParameterNames;
import welredex.message.connector.MessageInfo;
import welredex.message.connector.MessageInfoStore;
import welredex.message.connector.MessageStore;
import welredex.message.connector.OutboundMessageStore;
import welredex.message.connector.SendingAgent;
import welredex.message.connector.StatusRequest;
import welredex.message.connector.StatusStore;
import welredex.message.qa.QAAddress;
import welredex.message.qa.QAMessage;
import welredex.message.qa.QAMessageException;
import welredex.message.qa.QAMessageFactory;
import welredex.message.qa.QAMessageHelper;

import java.util.Properties;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

/**
 * This is the base implementation of the OutboundMessageStore. It
 * manages messages being sent to the wireless network. The goal of
 * the class is to deal with all generic message handling including
 * calls to the actual sending service via the SendingAgent
 * interface. Being generic, it is unable to deal with any
 * service-specific or runtime environment specific issues. This type
 * of functionality needs to be handled in the StatusStore and
 * MessageInfoStore implementations.
 *
 */
public class OutboundMessageStoreImpl implements OutboundMessageStore,
                                                 StatusFrequency,
                                                 StatusCodes,
                                                 MessageResources.Keys,
                                                 GatewayParameterNames
{

    // GatewayComponentFactory reference needed when constructing
    // gateway objects
    private GatewayComponentFactory gwFactory;

    // QAMessageFactory needed when messages are cloned
    private QAMessageFactory msgFactory;

    // The status store holds requests for periodic status reports
    private StatusStore statusStore;

    // The message info store keeps the status information for the
    // messages being processed
    private MessageInfoStore msgInfoStore;

    // The sending agent is responsible for interacting with the
    // network in order to send the messages
    private SendingAgent sendingAgent;

    // shutdown indicates wither the store is shut down or not
    private boolean shutdown;

    // A reference to the logger object
    private Logger logger;

    // statusReportingDisabled indicates that status reporting and
    // status queries are turned off
    private boolean statusReportingDisabled;

    // default status address is specified when the user doesn't want
    // to indicate an explicit status address on a per-message basis
    private QAAddress defaultStatusReportAddr;

    // default status frequency is specified when the user doesn't
    // want to indicate an explicit status frequency on a per-message
    // basis
    private int defaultStatusReportFreq;

    // A reference to the implementation of the forward agent
    private ForwardAgent forwardAgent;

    // The helper class is used to determine the priority of status
    // requests
    private PriorityHelper priorityHelper;

    /**
     * Optional; when null, failed messages are not kept anywhere.
     */
    private MessageStore   deadMessageStore;

    /**
     * Optional; when null, no transaction is begun or committed.
     */
    private UserTransaction     xact;

    // Addressing policies for messages with several to addresses
    private static final int ADDRESS_SINGLE = 0;

    /**
     * Sends the message once with all of its to addresses, while single sends one copy per
     * address.
     */
    private static final int ADDRESS_MULTIPLE = 1;

    /**
     * Store-wide policy, used when a message has no ias_AddressPolicy or its value cannot be read
     * or is not recognised.
     */
    private int addressPolicy;

    /**
     * The OutboundMessageStoreImpl is not constructed
     * anonymously. Instead a GatewayComponentFactory object will be
     * passed that is used to create a large number of gateway
     * specific objects. The properties are also passed to the
     * constructor to help initialize the connector.
     *
     *
     * @exception GatewayInitializationException
     */
    public OutboundMessageStoreImpl( GatewayComponentFactory gwFactory,
                                     Properties properties )
        throws GatewayInitializationException
    {

        // Save the gateway component factory reference
        this.gwFactory = gwFactory;

        // Create the logger and save a reference
        this.logger = gwFactory.createLogger();

        // Create the status store
        this.statusStore = gwFactory.createStatusStore();

        // Create the message info store
        this.msgInfoStore = gwFactory.createMessageInfoStore();

        // Create the sending agent
        this.sendingAgent = gwFactory.createSendingAgent();

        // create the message factory
        this.msgFactory = gwFactory.createMessageFactory();

        this.deadMessageStore = gwFactory.createDeadMessageStore();

        this.sendingAgent = gwFactory.createSendingAgent();

        this.xact = gwFactory.getUserTransaction( );


        // Determine if the status reporting is disabled.
        boolean disable = false;

        // A missing or empty value, or false, no or 0, leaves status reporting enabled. True, yes
        // or 1 disable it. The check ignores case, and any other value stops construction.
        if ( ! properties.containsKey( "welredex.connector.status.disable" ) )
        {
            disable = false;
        }
        else
        {
            String property =
                properties.getProperty( "welredex.connector.status.disable" );

            if ( property == null || property.length() == 0 )
            {
                disable = false;
            }
            else
            {
                property = property.toLowerCase();

                if ( property.equals("true") ||
                     property.equals("yes")  ||
                     property.equals("1") )
                {
                    disable = true;
                }
                else if ( property.equals("false") ||
                          property.equals("no")    ||
                          property.equals("0") )
                {
                    disable = false;
                }
                else
                {
                    throw new GatewayInitializationException
                        ( INVALID_PROPERTY_VALUE.toLocalizable
                          ( "welredex.connector.status.disable",
                            property ) );
                }
            }
        }

        this.statusReportingDisabled = disable;




        // Determine if there is a status address specified (for
        // sending back status information on each message
        String property =
            properties.getProperty( "welredex.connector.status.address",
                                    null );

        QAAddress addr = null;

        // Without this property there is no default status address. Messages must then name one in
        // ias_StatusAddress or fall back to ias_ReplyToAddress.
        if( property != null ) {
            // the address string could be either a simple String
            // containing the address to use, or a String of the form
            // <first>\<second> separated by a single backslash. A
            // double backslash is an escaped backslash.

            // see if there are any backslashes
            int firstSlash = property.indexOf('\\');

            // Without any backslash the whole value is one address, taken as written.
            if(firstSlash == -1) {
                // we have no backslashes and we assume the string is
                // address only
                addr = new QAAddress(property);

            } else {
                // If the first backslash starts an escape sequence,
                // skip past the escape sequences to find the first
                // single backslash
                int firstDblSlash = property.indexOf("\\\\");
                // A backslash that begins a double backslash is an escape, not the separator, so
                // this loop steps past each pair to the next lone backslash. For the characters
                // x\\y\z the first backslash (index 1) starts a pair. The next backslash is at
                // index 4 and no pair follows it, so the split is at 4.
                if(firstDblSlash != -1 &&
                   firstDblSlash == firstSlash) {
                    do {
                        // A pair at the very end leaves nothing to scan. Both indexes become -1
                        // and the whole string is treated as one escaped address.
                        if(firstDblSlash + 2 >= property.length()) {
                            firstSlash = -1;
                            firstDblSlash = -1;

                        } else {
                            firstSlash =
                                property.indexOf('\\', firstDblSlash + 2);
                            firstDblSlash =
                                property.indexOf("\\\\", firstDblSlash + 2);
                        }
                    } while(firstSlash != -1 &&
                            firstDblSlash != -1 &&
                            firstDblSlash == firstSlash);
                }

                // Every backslash was part of a pair, so the string is one address with each pair
                // reduced to a single backslash: a\\b becomes a\b.
                if(firstSlash == -1) {
                    // there are only escape sequences
                    addr = new QAAddress(property.replaceAll("\\\\\\\\",
                                                             "\\\\"));

                } else if(firstSlash == 0) {
                    // A leading lone backslash gives an empty first part, and the rest is taken
                    // unchanged.
                    addr = new QAAddress("", property.substring(1));

                } else {
                    // Only the part before the separator is unescaped; the part after it keeps any
                    // double backslashes as written. For x\\y\z this gives x\y and z, and for
                    // a\b\\c it gives a and b\\c.
                    addr = new QAAddress(
                                property.substring(0, firstSlash).
                                replaceAll("\\\\\\\\", "\\\\"),
                                property.substring(firstSlash + 1,
                                                   property.length()));
                }
            }
        }

        this.defaultStatusReportAddr = addr;


        // Determine if a status query frequency has been given as a
        // default
        this.defaultStatusReportFreq =
                ConnectorPropertiesHelper.getInt
                ( properties, "welredex.connector.status.defaultFrequency", 0);


        // Create the forward agent
        this.forwardAgent = new ForwardAgent(gwFactory, properties,
                                             this.msgInfoStore);

        this.priorityHelper = new PriorityHelper(properties,
                                                 "welredex.connector.status.priority",
                                                 STATUS_RESP_PRIORITY_DEFAULT,
                                                 "ias_StatusPriority");

        String[] validValues = { "single", "multiple" };

        // A missing value means single. The value is compared in lower case, so Multiple is
        // accepted.
        property = properties.getProperty(
                     "welredex.connector.outgoing.addressingPolicy",
                     "single" ).toLowerCase();

        int i = 0;

        for( ; i < validValues.length; i++ )
        {
            if( property.equals( validValues[ i ] ) )
            {
                if( property.equals( "single" ) )
                {
                    addressPolicy = ADDRESS_SINGLE;
                }
                else
                {
                    addressPolicy = ADDRESS_MULTIPLE;
                }

                break;
            }
        }

        // i reaches the array length only when no valid value matched.
        if( i >= validValues.length )
        {
            throw new GatewayInitializationException
            ( INVALID_PROPERTY_VALUE.toLocalizable
              ( "welredex.connector.outgoing.addressingPolicy",
                property )
            );
        }

    }


    /**
     * Nothing to start; the store works as soon as construction returns.
     */
    public void start() { }

    /**
     * This method will add the status request to the status
     * request store. Errors from the store are logged.
     *
     * @param req StatusRequest
     *
     * @exception QAMessageException
     */
    private void addRequest( StatusRequest req )
        throws QAMessageException
    {
        logger.debug(ADDING_STATUS_REQUEST,
                     req.getMessageInfo().getID(),
                     "" + req.getFrequency() );

        try
        {
            this.statusStore.add( req );
        }
        catch( GatewayException ge )
        {
            // A store failure is only logged, and the caller carries on as if the request was
            // stored.
            logger.error( ge );
        }
    }

    /**
     * This method will create a StatusRequest for the given address,
     * frequency and MessageInfo. The priority is determined by using
     * the priority helper against the properties of the QAMessage,
     * and the time to live is taken from the ias_StatusTtl property
     * if present. Errors while determining these are logged.
     *
     * @param msg The QAMessage that is being processed
     *
     * @param address The status address
     *
     * @param frequency The status frequency (0 is now or none)
     *
     * @param msgInfo The MessageInfo object to be used as part of the
     * StatusRequest.
     */
    private StatusRequest createStatusRequest(QAMessage msg,
                                              QAAddress address,
                                              int frequency,
                                              MessageInfo msgInfo)
    {
        StatusRequest statusRequest = new StatusRequest(address,
                                                        msgInfo,
                                                        frequency);

        try
        {
            Integer priority = null;
            Long timeToLive = null;
            // Priority and TTL are applied together, so a failure reading either leaves the
            // request with no delivery info at all. The request is still returned.
            priority = this.priorityHelper.getPriority(msg);

            // determine if ttl property is set
            if (msg.propertyExists("ias_StatusTtl"))
            {

                // Read only when present; otherwise the TTL stays null.
                timeToLive = new Long(msg.getLongProperty(
                                          "ias_StatusTtl"
                                          ));
            }

            statusRequest.setDeliveryInfo(priority, timeToLive);
        }
        catch (QAMessageException qme)
        {
            logger.error(qme);
        }
        catch (StatusResult sr)
        {
            logger.error(sr);
        }




        return statusRequest;
    }

    /**
     * This method will query the QAMessage object and return the
     * status destination address.
     *
     * @param msg QAMessage object that is being checked
     *
     * @exception StatusResult
     */
    private QAAddress getStatusReportAddress( QAMessage msg )
        throws StatusResult
    {
        // First check to see if the default status
        // report address can be used
        QAAddress statusAddress = this.defaultStatusReportAddr;

        try
        {
            // The message value wins; the configured default is used only when the message gives
            // none.
            statusAddress =
                QAMessageHelper.getAddressing( msg,
                                               "ias_StatusAddress" );

            if ( statusAddress == null )
                statusAddress = this.defaultStatusReportAddr;
        }
        catch( QAMessageException qme )
        {
            throw new StatusResult( MALFORMED_MESSAGE,
                                    0,
                                    INVALID_PROPERTY.toLocalizable
                                    ( "ias_StatusAddress" ),
                                    qme );
        }

        // Then check to see if the replyTo
        // address can be used
        if ( statusAddress == null )
        {
            // ias_ReplyToAddress is the last fallback, and the result may still be null.
            try
            {
                statusAddress = QAMessageHelper.getAddressing( msg, "ias_ReplyToAddress" );
            }
            catch( QAMessageException qme )
            {
                throw new StatusResult
                    ( MALFORMED_MESSAGE,
                      0,
                      SR_MISSING_REPLY_DEST.toLocalizable
                      ( "ias_ReplyToAddress" ) );
            }
        }

        return statusAddress;
    }

    /**
     * This method will determine the type of the intrinsic QAMessage.
     * This information is located in an integer property.
     *
     * @param msg The QAMessage object that is being type checked.
     *
     * @return The type of the message (0 if unset or unreadable)
     */
    private int getMessageType( QAMessage msg )
    {
        int type = 0;

        try
        {
            try
            {
                if ( ! msg.propertyExists( "ias_MessageType" ) )
                    return type;

                type = msg.getIntProperty( "ias_MessageType" );
            }
            catch ( QAMessageException qme )
            {
                throw new StatusResult
                    ( MALFORMED_MESSAGE,
                      0,
                      MSG_PROP_PROB.toLocalizable
                      ( "ias_MessageType",
                        qme.getMessage() ),
                      qme );
            }
        }
        catch ( StatusResult sr )
        {
            logger.error( sr );
            // An unreadable type is logged and treated as 0, which add handles as a regular
            // message.
            type = 0;
        }

        return type;
    }

    /**
     * This method will determine the address policy for the outgoing
     * message.
     *
     * @param msg The QAMessage object being examined
     *
     * @return The int value defining what policy option to use
     */
    private int getAddressingPolicy( QAMessage msg )
    {
        String[] validValues = { "single", "multiple" };

        int policy = this.addressPolicy;

        try
        {
            // With no ias_AddressPolicy on the message, or a value that cannot be read or is not
            // single or multiple (any case), the store-wide policy is returned.
            String property = "single";

            try
            {
                if ( msg.propertyExists( "ias_AddressPolicy" ) )
                    property = msg.getStringProperty( "ias_AddressPolicy" );
                else
                    return policy;
            }
            catch( QAMessageException qme )
            {
                throw new StatusResult
                    ( MALFORMED_MESSAGE,
                      0,
                      MSG_PROP_PROB.toLocalizable
                      ( "ias_AddressPolicy",
                        qme.getMessage() ),
                      qme );
            }


            property = property.toLowerCase();

            for( int i = 0; i < validValues.length; i++ )
            {
                if( property.equals( validValues[ i ] ) )
                {
                    if( property.equalsIgnoreCase( "single" ) )
                    {
                        policy = ADDRESS_SINGLE;
                    }
                    else if( property.equalsIgnoreCase( "multiple" ) )
                    {
                        policy = ADDRESS_MULTIPLE;
                    }

                    return policy;
                }
            }

            throw new StatusResult
                ( MALFORMED_MESSAGE,
                  0,
                  MSG_PROP_PROB.toLocalizable( "ias_AddressPolicy",
                                               property ) );
        }
        catch ( StatusResult sr )
        {
            logger.error( sr );
        }

        return policy;
    }

    /**
     * This method will inspect the QAMessage object in order to
     * determine the status query frequency.
     *
     * @param msg The QAMessage object that is being examined
     *
     * @return The StatusQueryFrequency to use (0 if unreadable)
     */
    private int getStatusQueryFrequency( QAMessage msg )
    {
        int freq = 0;

        try
        {
            freq = this.defaultStatusReportFreq;

            try
            {
                if ( msg.propertyExists( "ias_StatusReportFrequency" ) )
                    freq = msg.getIntProperty( "ias_StatusReportFrequency" );
            }
            catch( QAMessageException qme )
            {
                throw new StatusResult
                    ( MALFORMED_MESSAGE,
                      0,
                      MSG_PROP_PROB.toLocalizable
                      ( "ias_StatusReportFrequency",
                        qme.getMessage() ),
                      qme );
            }

        }
        catch( StatusResult sr )
        {
            logger.error( sr );
            // An unreadable value gives 0, not the configured default.
            freq = 0;
        }

        return freq;
    }

    /**
     * This method will verify that the frequency value is valid
     *
     * @param freq The status frequency value
     *
     * @exception StatusResult
     */
    private void verifyFrequency( int freq )
        throws StatusResult
    {
        // 0 to 3 are the only accepted frequencies; any other value is MALFORMED_MESSAGE.
        switch ( freq )
        {
        case 0:
        case 1:
        case 2:
        case 3:
            break;
        default:
            throw new StatusResult
                ( MALFORMED_MESSAGE,
                  0,
                  SR_INVALID_FREQ.toLocalizable( new Integer( freq ) ) );
        }
    }


    /**
     * This method will get the messageID from the intrinsic QAMessage
     * object.
     *
     * @param msg The QAMessage object
     *
     * @return The messageID String
     */
    private String getMessageID( QAMessage msg )
    {
        String messageID = null;

        try
        {
            messageID = msg.getMessageID();
        }
        catch ( QAMessageException qme )
        {
            logger.error( qme );
        }

        // Null when the ID cannot be read, and callers then skip the duplicate check.
        return messageID;
    }

    /**
     * This method will get the redelivered flag from the intrinsic
     * QAMessage object.
     *
     * @param msg The QAMessage object
     *
     * @return The redelivered flag
     */
    private boolean getRedelivered( QAMessage msg )
    {
        boolean redelivered = false;

        try
        {
            redelivered = msg.getRedelivered();
        }
        catch ( QAMessageException qme )
        {
            logger.error( qme );
        }

        return redelivered;
    }

    /**
     * This method will check to see if the message has already been
     * processed. A message counts as already delivered if the
     * redelivered flag is set and its stored status is not a retry
     * status.
     *
     * @param msg The QAMessage object being checked
     *
     * @param messageID The messageID String
     *
     * @return Returns true if the messageID has already been sent
     * otherwise false
     */
    private boolean checkAlreadyDelivered( QAMessage msg,
                                           String messageID )
    {
        // Without a messageID nothing can be looked up, so the message is always treated as new.
        if ( messageID == null )
            return false;

        boolean redelivered = getRedelivered( msg );

        if ( redelivered )
        {
            // possibly already delivered
            try
            {
                // Only redelivered messages are looked up. A stored status without the RETRY bit
                // means the earlier attempt finished, so the message is skipped. No stored info, a
                // retry status or a store error lets it be sent again.
                MessageInfo info = this.msgInfoStore.retrieve( messageID );

                if ( info != null )
                {
                    StatusResult sr = info.getLastKnownStatus();

                    boolean retry = ( sr != null &&
                                      ( ( sr.getStatusCode() & RETRY ) != 0 ) );

                    if ( retry )
                    {
                        logger.info( QUEUING_MSG_FOR_RETRY,
                                     messageID,
                                     sr.toString() );
                    }

                    if ( ! retry )
                    {
                        logger.warn( REDELIVERED_MSG_IGNORED, messageID );
                        return true;
                    }
                }
            }
            catch ( GatewayException ge )
            {
                logger.error( ge );
            }
        }

        // not already delivered
        return false;
    }

    /**
     * This method is simply used as a convenient way of doing logging
     *
     * @param msg The QAMessage object
     *
     * @param messageID The String form of the QAMessage's information
     */
    private void logSend( QAMessage msg, String messageID )
    {
        // Stays empty when the to address cannot be read; only the log line is affected.
        String nativeAddress = "";

        try
        {
            QAAddress destAddress =
                QAMessageHelper.getAddressing( msg, "ias_ToAddress" );
            nativeAddress = ( destAddress == null ? null : destAddress.getNativeAddress() );
        }
        catch( QAMessageException qme )
        {
            logger.error( qme );
        }

        logger.debug( SENDING_MSG,
                      messageID,
                      ( nativeAddress == null ? "" : nativeAddress ) );
    }

    /**
     * This method will attempt to send the message using the
     * SendingAgent object. It needs to deal with the normal flow as
     * well as all the exceptions that sending the message could
     * produce.
     *
     * @param msg The QAMessage object being sent over the network
     *
     * @param messageID The messageID from the QAMessage
     *
     * @return The MessageInfo object containing the status of the
     * operation
     */
    private MessageInfo sendMessage( QAMessage msg,
                                     String messageID )
    {
        MessageInfo info = null;

        try
        {
            int statusQueryFrequency;

            // A message value overrides the configured default. An unreadable value is logged and
            // gives 0, not the default.
            try
            {
                int freq = this.defaultStatusReportFreq;

                try
                {
                    if ( msg.propertyExists( "ias_StatusReportFrequency" ) )
                        freq = msg.getIntProperty( "ias_StatusReportFrequency" );
                }
                catch( QAMessageException qme )
                {
                    throw new StatusResult
                        ( MALFORMED_MESSAGE,
                          0,
                          MSG_PROP_PROB.toLocalizable
                          ( "ias_StatusReportFrequency",
                            qme.getMessage() ),
                          qme );
                }

                statusQueryFrequency = freq;
            }
            catch ( StatusResult sr )
            {
                logger.error( sr );
                statusQueryFrequency = 0;
            }

            // A requested status report needs a valid frequency and a
            // status address; otherwise the message is not sent
            if ( statusQueryFrequency != 0 )
            {
                // Only 1 to 3 get past this switch; the case 0 label is never reached because 0
                // skips the block. The status address is looked up as ias_StatusAddress, then the
                // configured default, then ias_ReplyToAddress. Only an unreadable address property
                // or an out-of-range frequency stops the send; an address that resolves to null
                // does not. The address found here is not kept, so this block only validates.
                switch ( statusQueryFrequency )
                {
                case 0:
                case 1:
                case 2:
                case 3:
                    QAAddress statusAddress = this.defaultStatusReportAddr;

                    try
                    {
                        statusAddress =
                            QAMessageHelper.getAddressing( msg,
                                                           "ias_StatusAddress" );

                        if ( statusAddress == null )
                            statusAddress = this.defaultStatusReportAddr;
                    }
                    catch( QAMessageException qme )
                    {
                        throw new StatusResult
                            ( MALFORMED_MESSAGE,
                              0,
                              INVALID_PROPERTY.toLocalizable
                              ( "ias_StatusAddress" ),
                              qme );
                    }

                    if ( statusAddress == null )
                    {
                        try
                        {
                            statusAddress = QAMessageHelper.getAddressing( msg, "ias_ReplyToAddress" );
                        }
                        catch( QAMessageException qme )
                        {
                            throw new StatusResult
                                ( MALFORMED_MESSAGE,
                                  0,
                                  SR_MISSING_REPLY_DEST.toLocalizable
                                  ( "ias_ReplyToAddress" ) );
                        }
                    }

                    break;
                default:
                    throw new StatusResult
                        ( MALFORMED_MESSAGE,
                          0,
                          SR_INVALID_FREQ.toLocalizable( new Integer( statusQueryFrequency ) ) );
                }
            }

            // A StatusResult thrown by the agent is handled like a validation failure and becomes
            // the recorded status.
            info = this.sendingAgent.send( msg );
        }
        catch ( StatusResult sr1 )
        {

            // Failures are turned into a MessageInfo carrying the status, so the caller still has
            // a status to store. Null is returned only when even that cannot be built, and the
            // caller then stops.
            try
            {
                info = this.gwFactory.
                    createMessageInfo( msg,
                                       null,
                                       sr1 );
            }
            catch ( StatusResult sr )
            {
                logger.error( sr );
                return null;
            }
        }
        catch ( QAMessageException qme )
        {
            // Message and gateway errors are recorded as INTERNAL_SERVER_ERROR with the cause
            // attached.
            try
            {
                info = this.gwFactory.
                    createMessageInfo( msg,
                                       null,
                                       new StatusResult
                                       ( INTERNAL_SERVER_ERROR,
                                         0,
                                         qme ) );
            }
            catch ( StatusResult sr )
            {
                logger.error( sr );
                return null;
            }
        }
        catch ( GatewayException ge )
        {
            try
            {
                info = this.gwFactory.
                    createMessageInfo( msg,
                                       null,
                                       new StatusResult
                                       ( INTERNAL_SERVER_ERROR,
                                         0,
                                         ge ) );
            }
            catch ( StatusResult sr )
            {
                logger.error( sr );
                return null;
            }
        }

        return info;
    }

    /**
     * This method will add the status (MesageInfo) to the store
     * holding all MessageInfo objects.
     *
     * @param info MessageInfo object containing send status
     *
     * @param messageID The messageID of the send attempt
     *
     * @param msg The QAMessage that contains all of the information
     * for the message delivery
     */
    private void saveStatus( MessageInfo info, String messageID,
                             QAMessage msg )
    {
        logger.info( STORING_STATUS,
                     messageID,
                     "" + info.getLastKnownStatus() );
        try
        {
            this.msgInfoStore.add( info, 1 );
        }
        catch ( GatewayException ge )
        {
            logger.error( ge );
        }
    }

    /**
     * This method will update the status (MesageInfo) in the store
     * holding all MessageInfo objects.
     *
     * @param info MessageInfo object containing send status
     *
     * @param messageID The messageID of the send attempt
     *
     * @param msg The QAMessage that contains all of the information
     * for the message delivery
     */
    private void updateStatus( MessageInfo info, String messageID,
                             QAMessage msg )
    {
        logger.info( STORING_STATUS,
                     messageID,
                     "" + info.getLastKnownStatus() );
        try
        {
            this.msgInfoStore.update( info, 1 );
        }
        catch ( GatewayException ge )
        {
            logger.error( ge );
        }
    }

    /**
     * This method will take care of setting up the status reporting
     * if the status report frequency is active.
     *
     * @param info The MessageInfo object containing status
     *
     * @param msg The QAMessage object containing the status
     * reporting properties
     *
     * @param messageID The messageID of the message just sent
     */
    private void handleStatusReporting( MessageInfo info,
                                        QAMessage msg,
                                        String messageID )
    {
        // With status reporting disabled no status request is ever stored, whatever the message
        // asks for.
        if ( this.statusReportingDisabled )
            return;

        int freq = 0;

        try
        {
            try
            {
                freq = this.defaultStatusReportFreq;

                try
                {
                    if ( msg.propertyExists( "ias_StatusReportFrequency" ) )
                        freq = msg.getIntProperty( "ias_StatusReportFrequency" );
                }
                catch( QAMessageException qme )
                {
                    throw new StatusResult
                        ( MALFORMED_MESSAGE,
                          0,
                          MSG_PROP_PROB.toLocalizable
                          ( "ias_StatusReportFrequency",
                            qme.getMessage() ),
                          qme );
                }
            }
            catch ( StatusResult sr )
            {
                logger.error( sr );
                freq = 0;
            }

            QAAddress statusAddress = null;

            // Unlike in sendMessage, 0 also resolves the address here. An unreadable address
            // property is therefore logged even when no report is wanted.
            switch ( freq )
            {
            case 0:
            case 1:
            case 2:
            case 3:
                statusAddress = this.defaultStatusReportAddr;

                try
                {
                    statusAddress =
                        QAMessageHelper.getAddressing( msg,
                                                  "ias_StatusAddress" );

                    if ( statusAddress == null )
                        statusAddress = this.defaultStatusReportAddr;
                }
                catch( QAMessageException qme )
                {
                    throw new StatusResult
                        ( MALFORMED_MESSAGE,
                          0,
                          INVALID_PROPERTY.toLocalizable
                          ( "ias_StatusAddress" ),
                          qme );
                }

                if ( statusAddress == null )
                {
                    try
                    {
                        statusAddress =
                            QAMessageHelper.getAddressing( msg,
                                                           "ias_ReplyToAddress" );
                    }
                    catch( QAMessageException qme )
                    {
                        throw new StatusResult
                            ( MALFORMED_MESSAGE,
                              0,
                              SR_MISSING_REPLY_DEST.toLocalizable
                              ( "ias_ReplyToAddress" ) );
                    }
                }

                break;
            default:
                throw new StatusResult
                    ( MALFORMED_MESSAGE,
                      0,
                      SR_INVALID_FREQ.toLocalizable( new Integer( freq ) ) );
            }


            // Now that we know the messageID, add
            // the request to the status query store
            if ( freq != 0 )
            {
                logger.debug( SENDING_MSG_SQ );

                StatusRequest req =
                    createStatusRequest( msg,
                                         statusAddress,
                                         freq,
                                         info );

                logger.debug( EMBEDDED_STATUS_REQUEST,
                              messageID,
                              "" + freq );

                addRequest( req );
            }
        }
        catch ( StatusResult sr )
        {
            // Errors here are only logged and never change the outcome of the send that already
            // happened.
            logger.error( sr );
        }
        catch ( QAMessageException qme )
        {
            logger.error( qme );
        }
    }

    /**
     * This method will check to see if the operation failed.
     *
     * @param info The MessageInfo object containing status
     * information
     *
     * @param msg The QAMessage object
     *
     * @param messageID The message's messageID
     */
    private void checkForFailure( MessageInfo info,
                                  QAMessage msg,
                                  String messageID )
    {
        StatusResult sr = info.getLastKnownStatus();

        // A bit test, so a code may carry ERROR together with other bits.
        boolean failed = ( sr != null &&
                           ( ( sr.getStatusCode() & ERROR ) != 0 ) );

        if (failed && this.deadMessageStore != null)
        {
            // This message had a terminal error state. Write to the
            // dead message store (if configured to do so)
            try
            {
                // The dead message store receives a clone, not the message passed in.
                QAMessage msgClone = QAMessageHelper.cloneMessage(msg, this.msgFactory, null);
                this.deadMessageStore.add(msgClone);
            }
            catch ( QAMessageException qme )
            {
                logger.error( qme );
            }
        }
    }

    /**
     * This method will check to see if the operation should be
     * retried.
     *
     * @param info The MessageInfo object containing status
     * information
     *
     * @param msg The QAMessage object
     *
     * @param messageID The message's messageID
     */
    private boolean checkForRetry( MessageInfo info,
                                   QAMessage msg,
                                   String messageID )
    {
        StatusResult sr = info.getLastKnownStatus();

        boolean retry = ( sr != null &&
                          ( ( sr.getStatusCode() & RETRY ) != 0 ) );

        if ( retry )
        {
            logger.info( QUEUING_MSG_FOR_RETRY,
                         messageID,
                         sr.toString() );
        }

        return retry;
    }

    /**
     * This method handles a status query. The status query is not
     * sent out over the network; instead a status request for the
     * message named by the inReplyToID is added to the status store
     * (if a frequency is given), and a delivered status is recorded
     * for the status query itself.
     *
     * @param msg The QAMessage that is a status query
     */
    private void addStatusQuery( QAMessage msg )
    {
        String messageID = getMessageID( msg );

        MessageInfo info = null;

        try
        {
            // The query names the earlier message through its inReplyToID. A missing ID, or one
            // not found in the message info store, is recorded as MALFORMED_MESSAGE against the
            // query itself.
            String desiredMessageID = msg.getInReplyToID();

            if ( desiredMessageID == null )
            {
                throw new StatusResult
                    ( MALFORMED_MESSAGE,
                      0,
                      SR_MISSING_CORRELATION_ID.toLocalizable() );
            }

            MessageInfo messageInfo =
                this.msgInfoStore.retrieve( desiredMessageID );

            if ( messageInfo == null )
            {
                throw new StatusResult
                    ( MALFORMED_MESSAGE,
                      0,
                      SR_UNKNOWN_MESSAGE_ID.toLocalizable
                      ( desiredMessageID ) );
            }

            int freq = 0;

            try
            {
                freq = this.defaultStatusReportFreq;

                try
                {
                    if ( msg.propertyExists( "ias_StatusReportFrequency" ) )
                        freq = msg.getIntProperty( "ias_StatusReportFrequency" );
                }
                catch( QAMessageException qme )
                {
                    throw new StatusResult
                        ( MALFORMED_MESSAGE,
                          0,
                          MSG_PROP_PROB.toLocalizable
                          ( "ias_StatusReportFrequency",
                            qme.getMessage() ),
                          qme );
                }
            }
            catch ( StatusResult sr )
            {
                logger.error( sr );
                freq = 0;
            }

            QAAddress statusAddress = null;

            switch ( freq )
            {
            // A query without a frequency only confirms that the message exists. No status request
            // is stored, but the query is still recorded as delivered.
            case 0:
                break;

            case 1:
            case 2:
            case 3:
                statusAddress = this.defaultStatusReportAddr;

                try
                {
                    statusAddress =
                        QAMessageHelper.getAddressing( msg,
                                                  "ias_StatusAddress" );

                    if ( statusAddress == null )
                        statusAddress = this.defaultStatusReportAddr;
                }
                catch( QAMessageException qme )
                {
                    throw new StatusResult
                        ( MALFORMED_MESSAGE,
                          0,
                          INVALID_PROPERTY.toLocalizable
                          ( "ias_StatusAddress" ),
                          qme );
                }

                if ( statusAddress == null )
                {
                    try
                    {
                        statusAddress =
                            QAMessageHelper.getAddressing( msg,
                                                           "ias_ReplyToAddress" );
                    }
                    catch( QAMessageException qme )
                    {
                        throw new StatusResult
                            ( MALFORMED_MESSAGE,
                              0,
                              SR_MISSING_REPLY_DEST.toLocalizable
                              ( "ias_ReplyToAddress" ) );
                    }
                }

                break;
            default:
                throw new StatusResult
                    ( MALFORMED_MESSAGE,
                      0,
                      SR_INVALID_FREQ.toLocalizable( new Integer( freq ) ) );
            }


            // Now that we know the messageID, add
            // the request to the status query store
            if ( freq != 0 )
            {
                StatusRequest req =
                    createStatusRequest( msg,
                                         statusAddress,
                                         freq,
                                         messageInfo );

                logger.debug( RECEIVED_STATUS_REQUEST,
                              desiredMessageID,
                              "" + freq );

                addRequest( req );
            }

            // The query is never sent over the network; this delivered status is what gets stored
            // for it.
            info = this.gwFactory.
                createMessageInfo( msg,
                                   null,
                                   new StatusResult( MESSAGE_DELIVERED, 0 ) );
        }
        catch ( StatusResult sr1 )
        {
            try
            {
                info = this.gwFactory.
                    createMessageInfo( msg,
                                       null,
                                       sr1 );
            }
            catch ( StatusResult sr )
            {
                logger.error( sr );
                return;
            }
        }
        catch ( QAMessageException qme )
        {
            try
            {
                info = this.gwFactory.
                    createMessageInfo( msg,
                                       null,
                                       new StatusResult
                                       ( INTERNAL_SERVER_ERROR,
                                         0,
                                         qme ) );
            }
            catch ( StatusResult sr )
            {
                logger.error( sr );
                return;
            }
        }
        catch ( GatewayException ge )
        {
            try
            {
                info = this.gwFactory.
                    createMessageInfo( msg,
                                       null,
                                       new StatusResult
                                       ( INTERNAL_SERVER_ERROR,
                                         0,
                                         ge ) );
            }
            catch ( StatusResult sr )
            {
                logger.error( sr );
                return;
            }
        }

        logger.debug( STORING_STATUS,
                      messageID,
                      info.getLastKnownStatus() );

        try
        {
            // Stored under the query's own messageID, which is null when it could not be read.
            this.msgInfoStore.add( info, 1 );
        }
        catch ( GatewayException ge )
        {
            logger.error( ge );
        }
    }

    private void simpleSend(String messageID, QAMessage msg) {
        // the backoff grows with each retry, up to 300 seconds
        int             backoff = 1;
        MessageInfo     info;

        do
        {
            boolean         retry;

            // Each attempt gets its own transaction, covering the send, the stored status and any
            // status request.
            beginTransaction();

            // send the message
            info = sendMessage( msg, messageID );

            if( info == null )
            {
                endTransaction();
                return;
            }

            // save the status until the next poll
            // time
            logger.info( STORING_STATUS,
                         messageID,
                         "" + info.getLastKnownStatus() );

            try
            {
                // Every attempt, retries included, adds a MessageInfo under the same messageID.
                // Each attempt may also add another status request through handleStatusReporting.
                this.msgInfoStore.add( info, 1 );
            }
            catch ( GatewayException ge )
            {
                logger.error( ge );
            }

            // if requested, add the message to the status
            // query store
            handleStatusReporting( info, msg, messageID );

            StatusResult sr = info.getLastKnownStatus();

            // RETRY is tested before ERROR, so a status carrying both bits is retried and never
            // reaches the dead message store.
            retry = ( sr != null &&
                      ( ( sr.getStatusCode() & RETRY ) != 0 ) );

            if ( retry )
            {
                logger.info( QUEUING_MSG_FOR_RETRY,
                             messageID,
                             sr.toString() );
            }
            else
            {
                break;
            }

            // The status of this attempt is committed before sleeping, so the wait runs outside
            // any transaction. The next pass begins a new one.
            endTransaction();

            // Shifting by 2 multiplies by 4, so the waits are 4, 16, 64 and 256 seconds, then 300
            // seconds for every later retry. There is no retry limit: the loop ends only on a
            // status without RETRY, a null MessageInfo or an interrupt.
            backoff <<= 2;

            if( backoff > 300 )
                backoff = 300;

            try
            {
                Thread.sleep(1000 * backoff);
            }
            catch(InterruptedException ie)
            {
                ie.printStackTrace();
                // This attempt's transaction was already committed above, so returning here leaves
                // none open. The interrupt is kept for the caller to see.
                Thread.currentThread().interrupt();
                return;
            }
        } while( true );

        // Reached only through the break. The last attempt's transaction stays open until the
        // commit at the end.
        StatusResult sr = info.getLastKnownStatus();

        boolean failed = ( sr != null &&
                           ( ( sr.getStatusCode() & ERROR ) != 0 ) );

        if (failed && this.deadMessageStore != null)
        {
            // This message had a terminal error state. Write to the
            // dead message store (if configured to do so)
            try
            {
                QAMessage msgClone = QAMessageHelper.cloneMessage(msg, this.msgFactory, null);
                this.deadMessageStore.add(msgClone);
            }
            catch ( QAMessageException qme )
            {
                logger.error( qme );
            }
        }

        endTransaction();
    }

    private void addRegular( int messageType, QAMessage msg )
    {
        // This is a regular message that needs to be sent to the
        // appropriate service

        // Get the messageID from the QAMessage
        String messageID = getMessageID( msg );

        // determine if this message has already been processed
        if ( checkAlreadyDelivered( msg, messageID ) )
            return;

        // before sending the message, log the message information
        logSend( msg, messageID );

        int addrPolicy = getAddressingPolicy(msg);

        switch( addrPolicy ) {
        case ADDRESS_SINGLE:
            // With several to addresses, a copy of the message is
            // sent once per to address

            QAAddress[] ccAddresses = null;
            String nativeToAddr = null;

            try
            {
                // The list comes from ias_ToAddress, while nativeToAddr is the message's current
                // native address.
                ccAddresses = QAMessageHelper.getAddressings(msg, "ias_ToAddress");
                nativeToAddr = msg.getAddress();

            }
            catch(QAMessageException qme) {
                logger.error(qme);
                return;
            }

            // With one to address no copies are needed, so the message is sent as is.
            if (ccAddresses.length>1) {
                QAMessage tmpMsg = null;

                try
                {
                    // Clone the message once; it keeps the original
                    // messageID for every send
                    tmpMsg =
                        QAMessageHelper.cloneMessage( msg,
                                                      this.msgFactory,
                                                      null );
                    // Every copy keeps the original messageID, so every send stores its status
                    // under the same ID.
                    tmpMsg.setMessageID(messageID);
                }
                catch ( QAMessageException qme )
                {
                    logger.error( qme );
                    return;
                }

                int ccAddrIndex = 0;
                for( ; ccAddrIndex < ccAddresses.length; ++ccAddrIndex) {
                    QAAddress qaddr = ccAddresses[ccAddrIndex];

                    // Entries without an address are skipped rather than sent.
                    if ((qaddr == null) ||
                        (qaddr.getAddress() == null)) {
                        continue;
                    }

                    try
                    {
                        if ( ! qaddr.getAddress().equals( nativeToAddr ) )
                        {
                            // Set the "for now" native address in the
                            // message
                            tmpMsg.setAddress( qaddr.getAddress() );

                            // Set the real address (always assume
                            // ias_ToAddress). This assumption is okay
                            // since we get a list of "ccAddresses" from
                            // "ias_ToAddress"
                            if ( "ias_ToAddress".equals
                                 ( "ias_ToAddress" ) ) {
                                tmpMsg.
                                    setAddress( qaddr.
                                                toString() );

                            } else if ( "ias_ToAddress".equals
                                        ( "ias_ReplyToAddress" ) )
                            {
                                tmpMsg.
                                    setReplyToAddress( qaddr.
                                                       toString() );

                            } else
                            {
                                tmpMsg.
                                    setStringProperty( "ias_ToAddress",
                                                       qaddr.
                                                       toString() );
                            }
                        }
                    }
                    catch ( QAMessageException qme )
                    {
                        logger.error( qme );
                        // An addressing error stops the loop; copies already sent for earlier
                        // addresses stay sent.
                        return;
                    }

                    // The same clone is reused for each address, so values set on an earlier pass
                    // carry over to the next one.
                    simpleSend(messageID, tmpMsg);
                }
                break;

            } else {
                simpleSend(messageID, msg);
            }
                break;

        // The message goes out once with all of its to addresses.
        case ADDRESS_MULTIPLE:
            simpleSend(messageID, msg);
                break;
        } // end switch(addrPolicy)
    } // end addRegular(QAMessage)

    private void beginTransaction()
    {
        // begin the transaction
        if( xact != null ) {
            // A failure to begin is only logged, and the work then proceeds without a transaction.
            try {
                xact.begin( );

            } catch (NotSupportedException e) {
                logger.error(e);

            } catch (SystemException e) {
                logger.error(e);
            }
        }
    }

    private void endTransaction()
    {
        if( xact != null ) {
            // Commit failures are only logged; nothing is rolled back here and the caller is not
            // told.
            try {
                xact.commit( );

            } catch ( RollbackException e ) {
                logger.error(e);

            } catch ( HeuristicMixedException e ) {
                logger.error(e);

            } catch ( HeuristicRollbackException e ) {
                logger.error(e);

            } catch ( SystemException e ) {
                logger.error(e);
            }
        }
    }


    /**
     * Passes the message to the forward agent and, unless the message
     * is forward only, delivers it according to its message type:
     * status queries are handled locally (if status reporting is
     * enabled), messages of type 9 are dropped and all other messages
     * are sent out over the network.
     *
     * @param msg The QAMessage object that should be sent out over
     * the network
     */
    public void add( QAMessage msg )
    {
        // Checked before forwarding, so nothing is forwarded after close.
        if ( this.shutdown )
            throw new IllegalStateException( "Outbound message store shut down" );


        // Forward the message to a valid forward destination
        this.forwardAgent.add( msg );


        // Forwarding has already happened for every message type, including status queries and
        // type 9. Forward-only messages stop here.
        if ( this.forwardAgent.isForwardOnly( msg ) )
            return; // nothing to do, the message has been copied


        // Now we are in full delivery mode
        int messageType = getMessageType( msg );

        switch ( messageType )
        {
        // With status reporting disabled a status query is dropped, and nothing is stored for it.
        case 1:
            // status query

            if ( ! this.statusReportingDisabled )
                addStatusQuery( msg );

            break;

        case 9:
            // this message type is not delivered
            return;

        // A missing or unreadable type reads as 0 and lands here as a regular message.
        default:
            // This is a regular message that needs to be sent to the
            // appropriate service

            addRegular( messageType, msg );
            break;
        }
    }

    /**
     * Close indicates that this store has been shut down and there
     * can be no further use. Later calls to add will throw an
     * IllegalStateException.
     */
    public void close()
    {
        // Only sets the flag; the stores, agents and transaction are not released.
        this.shutdown = true;
    }

}
