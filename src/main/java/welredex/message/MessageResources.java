/*
 * Defines the gateway's catalogue of message templates as typed constants, each pairing English
 * text with numbered placeholders such as {0} and {1} with a key string equal to the constant's
 * own name. Four nested subclasses give the arity: NoArg, OneArg and TwoArg extend the matching
 * message types, ManyArgs extends the general Message type, and each only forwards its text and
 * key to the parent constructor. The constants are built once, when MessageResources is
 * initialised, and the nested Keys interface republishes the same instances under the same names.
 * The nested constructors are package-private, so only code in welredex.message can create further
 * entries.
 */
package welredex.message;

import welredex.common.DefaultResourceBundle;

/**
 * Declares no methods, so all bundle behaviour comes from DefaultResourceBundle; everything added
 * here is static.
 */
public class MessageResources extends DefaultResourceBundle {

    /**
     * Used for templates with no placeholders, such as INTERNAL_ERROR. It adds no behaviour, and
     * its package-private constructor keeps creation of new instances inside welredex.message.
     */
    public static class NoArg extends NoArgMessage {
        /**
         * msg is the English template and key is the identifier. Both are Strings, so swapping
         * them still compiles but silently pairs the wrong text with the key.
         */
        NoArg(String msg, String key) {
            super(msg, key);
        }
    }
    /**
     * Used for templates whose only placeholder is {0}. For example, STARTING_GATEWAY with {0} =
     * orders reads Starting connector "orders".
     */
    public static class OneArg extends OneArgMessage {
        OneArg(String msg, String key) {
            super(msg, key);
        }
    }
    /**
     * Used for templates that use both {0} and {1}. For example, SENDING_MSG with "m7" and
     * "queue.out" reads Connector sending message: "m7" to "queue.out".
     */
    public static class TwoArg extends TwoArgMessage {
        TwoArg(String msg, String key) {
            super(msg, key);
        }
    }
    /**
     * Follows the same forwarding pattern, but its parent is Message itself rather than
     * NoArgMessage, OneArgMessage or TwoArgMessage.
     */
    public static class ManyArgs extends Message {
        ManyArgs(String msg, String key) {
            super(msg, key);
        }
    }

    /**
     * Interface fields are implicitly public static final, so each entry copies the reference held
     * by the MessageResources constant of the same name. A class that implements Keys can then
     * write INTERNAL_ERROR without qualification. Reading a Keys field first initialises
     * MessageResources, so the copies are the built instances; they could only be null if Keys
     * were first touched while MessageResources was still initialising.
     */
    public interface Keys {

        /**
         * The declared type here must be the outer field's type or a supertype of it, or the line
         * does not compile. Keeping the types identical keeps the arity visible to callers.
         */
        OneArgMessage UNLOCALIZED = MessageResources.UNLOCALIZED;
        /**
         * Aliases the two-argument prefix template. {0} is the connector name and {1} the text
         * that follows it.
         */
        TwoArgMessage GATEWAY_PREFIX = MessageResources.GATEWAY_PREFIX;

        //general
        NoArgMessage INTERNAL_ERROR = MessageResources.INTERNAL_ERROR;

        //special exceptions thrown during construction
        NoArgMessage NATIVE_CONN_CLASS_NOT_SPECIFIED =
            MessageResources.NATIVE_CONN_CLASS_NOT_SPECIFIED;
        /**
         * Takes the class name that could not be found. The NOT_SPECIFIED entry above has no
         * argument because no name exists to report.
         */
        OneArgMessage NATIVE_CONN_CLASS_NOT_FOUND =
            MessageResources.NATIVE_CONN_CLASS_NOT_FOUND;
        OneArgMessage NATIVE_CONN_CLASS_INSTANTIATION_PROBLEM =
            MessageResources.NATIVE_CONN_CLASS_INSTANTIATION_PROBLEM;
        OneArgMessage AGENT_CLASS_NOT_FOUND =
            MessageResources.AGENT_CLASS_NOT_FOUND;
        OneArgMessage AGENT_CLASS_INSTANTIATION_PROBLEM =
            MessageResources.AGENT_CLASS_INSTANTIATION_PROBLEM;

        //workflow messages
        NoArgMessage STARTING_POLLING_AGENT = MessageResources.STARTING_POLLING_AGENT;
        NoArgMessage STOPPING_POLLING_AGENT = MessageResources.STOPPING_POLLING_AGENT;
        OneArgMessage STARTING_GATEWAY = MessageResources.STARTING_GATEWAY;
        OneArgMessage STARTED_GATEWAY = MessageResources.STARTED_GATEWAY;
        OneArgMessage GATEWAY_PARAMS_TITLE = MessageResources.GATEWAY_PARAMS_TITLE;
        /**
         * The per-parameter line that goes with GATEWAY_PARAMS_TITLE: the title names the
         * connector once, and this entry names one parameter and its value.
         */
        TwoArgMessage GATEWAY_PARAM = MessageResources.GATEWAY_PARAM;
        NoArgMessage GW_CONSTRUCTING_MSG_STORES =
            MessageResources.GW_CONSTRUCTING_MSG_STORES;
        NoArgMessage GW_CONSTRUCTING_OTHER_STORES =
            MessageResources.GW_CONSTRUCTING_OTHER_STORES;
        NoArgMessage GW_CONSTRUCTING_AGENTS =
            MessageResources.GW_CONSTRUCTING_AGENTS;
        OneArgMessage STOPPING_GATEWAY = MessageResources.STOPPING_GATEWAY;

        //run-time problems not related to particular messages
        OneArgMessage GW_MISSING_PROP = MessageResources.GW_MISSING_PROP;
        NoArgMessage GW_MGR_PROB = MessageResources.GW_MGR_PROB;
        NoArgMessage GW_CONFIG_PROB = MessageResources.GW_CONFIG_PROB;
        OneArgMessage GW_INIT_PROB = MessageResources.GW_INIT_PROB;

        /**
         * Each file entry in this group comes as a pair: a one-argument NOT_FOUND with the file
         * name, and a two-argument PROBLEM_LOADING that also carries the cause.
         */
        OneArgMessage SERVER_PROPS_FILE_NOT_FOUND =
            MessageResources.SERVER_PROPS_FILE_NOT_FOUND;
        TwoArgMessage PROBLEM_LOADING_SERVER_PROPS_FILE =
            MessageResources.PROBLEM_LOADING_SERVER_PROPS_FILE;
        OneArgMessage CONNECTOR_PROPS_FILE_NOT_FOUND =
            MessageResources.CONNECTOR_PROPS_FILE_NOT_FOUND;
        TwoArgMessage PROBLEM_LOADING_CONNECTOR_PROPS_FILE =
            MessageResources.PROBLEM_LOADING_CONNECTOR_PROPS_FILE;
        OneArgMessage USER_ADDR_FILE_NOT_FOUND =
            MessageResources.USER_ADDR_FILE_NOT_FOUND;
        TwoArgMessage PROBLEM_LOADING_USER_ADDR_FILE =
            MessageResources.PROBLEM_LOADING_USER_ADDR_FILE;
        OneArgMessage XMIT_RULES_FILE_NOT_FOUND =
            MessageResources.XMIT_RULES_FILE_NOT_FOUND;
        TwoArgMessage PROBLEM_LOADING_XMIT_RULES_FILE =
            MessageResources.PROBLEM_LOADING_XMIT_RULES_FILE;

        //message workflow
        TwoArgMessage RECEIVED_MSG = MessageResources.RECEIVED_MSG;
        OneArgMessage RECEIVED_STATUS_QUERY = MessageResources.RECEIVED_STATUS_QUERY;
        OneArgMessage REDELIVERED_MSG_IGNORED = MessageResources.REDELIVERED_MSG_IGNORED;
        TwoArgMessage SENDING_MSG = MessageResources.SENDING_MSG;
        NoArgMessage SENDING_MSG_SQ = MessageResources.SENDING_MSG_SQ;
        OneArgMessage CHECKING_MSG_STATUS = MessageResources.CHECKING_MSG_STATUS;
        OneArgMessage STATUS_UNCHANGED = MessageResources.STATUS_UNCHANGED;
        NoArgMessage POLLING_GATEWAY = MessageResources.POLLING_GATEWAY;
        NoArgMessage RETRYING_MSG = MessageResources.RETRYING_MSG;
        TwoArgMessage STORING_MSG_INFO = MessageResources.STORING_MSG_INFO;
        TwoArgMessage QUEUING_MSG_FOR_RETRY =
            MessageResources.QUEUING_MSG_FOR_RETRY;

        //component property validation set-up
        TwoArgMessage INVALID_PROPERTY_VALUE =
            MessageResources.INVALID_PROPERTY_VALUE;
        /**
         * Carries only the property name. INVALID_PROPERTY_VALUE above also carries the rejected
         * value.
         */
        OneArgMessage INVALID_PROPERTY = MessageResources.INVALID_PROPERTY;

        //agent output
        OneArgMessage TOTAL_STATUS_REQUESTS_QUEUED =
            MessageResources.TOTAL_STATUS_REQUESTS_QUEUED;

        //run-time problem handling
        OneArgMessage RECEIVE_PROB = MessageResources.RECEIVE_PROB;
        OneArgMessage SEND_PROB = MessageResources.SEND_PROB;
        OneArgMessage FORBIDDEN_DESTINATION =
            MessageResources.FORBIDDEN_DESTINATION;
        OneArgMessage INVALID_RETRY_PROPERTY =
            MessageResources.INVALID_RETRY_PROPERTY;
        TwoArgMessage INVALID_RETRY_PROPERTY_VALUE =
            MessageResources.INVALID_RETRY_PROPERTY_VALUE;
        OneArgMessage RETRY_FAILED_MSG =
            MessageResources.RETRY_FAILED_MSG;
        NoArgMessage SENDING_TO_RETRY_DEST =
            MessageResources.SENDING_TO_RETRY_DEST;
        TwoArgMessage INVALID_DEAD_MESSAGE_ADDR =
            MessageResources.INVALID_DEAD_MESSAGE_ADDR;
        NoArgMessage PROBLEM_FORWARDING_MSG =
            MessageResources.PROBLEM_FORWARDING_MSG;
        NoArgMessage FORWARDING_MSG =
            MessageResources.FORWARDING_MSG;

        //native message extraction errors
        NoArgMessage NATIVE_ADDR_NOT_SPECIFIED =
            MessageResources.NATIVE_ADDR_NOT_SPECIFIED;
        OneArgMessage PROBLEM_EXTRACTING_NATIVE_ADDR =
            MessageResources.PROBLEM_EXTRACTING_NATIVE_ADDR;
        NoArgMessage CANCEL_MISSING_CORRELATION_ID =
            MessageResources.CANCEL_MISSING_CORRELATION_ID;
        NoArgMessage MISSING_DEST_NAME = MessageResources.MISSING_DEST_NAME;

        NoArgMessage RECONNECTED = MessageResources.RECONNECTED;

        //HTTP errors
        OneArgMessage SERVER_UNAVAILABLE =
            MessageResources.SERVER_UNAVAILABLE;
        OneArgMessage GENERAL_IO_ERROR = MessageResources.GENERAL_IO_ERROR;
        OneArgMessage AUTH_ERROR = MessageResources.AUTH_ERROR;
        /**
         * The two arguments are meant for the parts of an HTTP status line, for example 503 and
         * Service Unavailable.
         */
        TwoArgMessage HTTP_RESP = MessageResources.HTTP_RESP;
        OneArgMessage CONN_PROBLEM = MessageResources.CONN_PROBLEM;

        //service indication exceptions
        OneArgMessage SERVICE_IND_UNSUPPORTED_MESSAGE_KIND =
            MessageResources.SERVICE_IND_UNSUPPORTED_MESSAGE_KIND;
        OneArgMessage SERVICE_IND_UNSUPPORTED_SIGNAL =
            MessageResources.SERVICE_IND_UNSUPPORTED_SIGNAL;
        OneArgMessage UNSUPPORTED_MESSAGE_TYPE =
            MessageResources.UNSUPPORTED_MESSAGE_TYPE;
        NoArgMessage SERVICE_URI_NOT_SPECIFIED =
            MessageResources.SERVICE_URI_NOT_SPECIFIED;
        OneArgMessage INVALID_SERVICE_URI =
            MessageResources.INVALID_SERVICE_URI;
        
        //name mapping exceptions
        OneArgMessage NAME_MAPPER_PARSE_ERROR =
            MessageResources.NAME_MAPPER_PARSE_ERROR;

        //incoming native message problems
        NoArgMessage MALFORMED_MSG = MessageResources.MALFORMED_MSG;
        NoArgMessage SEND_MSG_FAILED = MessageResources.SEND_MSG_FAILED;

        //indicates that there was a problem reading a particular message
        //property
        TwoArgMessage MSG_PROP_PROB = MessageResources.MSG_PROP_PROB;
        /**
         * Both arguments are names: the ignored message property first, then the connector
         * parameter that overrides it.
         */
        TwoArgMessage MSG_PROP_IGNORED = MessageResources.MSG_PROP_IGNORED;

        //indicates a problem during flattening
        TwoArgMessage DB_OBJ_FLATTEN_PROB =
            MessageResources.DB_OBJ_FLATTEN_PROB;
        OneArgMessage DB_MSG_FLATTEN_PROB =
            MessageResources.DB_MSG_FLATTEN_PROB;
        OneArgMessage DB_MSG_UNFLATTEN_PROB =
            MessageResources.DB_MSG_UNFLATTEN_PROB;

        //generating and processing status results
        NoArgMessage PROBLEM_CREATING_STATUS_RESULT =
            MessageResources.PROBLEM_CREATING_STATUS_RESULT;
        OneArgMessage PROBLEM_SENDING_STATUS_RESULT =
            MessageResources.PROBLEM_SENDING_STATUS_RESULT;
        NoArgMessage SR_MISSING_CORRELATION_ID =
            MessageResources.SR_MISSING_CORRELATION_ID;
        OneArgMessage SR_MISSING_REPLY_DEST =
            MessageResources.SR_MISSING_REPLY_DEST;
        OneArgMessage SR_UNKNOWN_MESSAGE_ID =
            MessageResources.SR_UNKNOWN_MESSAGE_ID;
        OneArgMessage SR_INVALID_FREQ = MessageResources.SR_INVALID_FREQ;
        TwoArgMessage ADDING_STATUS_REQUEST =
            MessageResources.ADDING_STATUS_REQUEST;
        /**
         * The id comes first and the reported status second, the same order used by the other
         * id-first status entries in this group.
         */
        TwoArgMessage STORING_STATUS = MessageResources.STORING_STATUS;
        TwoArgMessage RECEIVED_STATUS_REQUEST =
            MessageResources.RECEIVED_STATUS_REQUEST;
        TwoArgMessage EMBEDDED_STATUS_REQUEST =
            MessageResources.EMBEDDED_STATUS_REQUEST;
        NoArgMessage PROBLEM_DETERMINING_STATUS =
            MessageResources.PROBLEM_DETERMINING_STATUS;
        TwoArgMessage PROBLEM_DETERMINING_STATUS_VERBOSE =
            MessageResources.PROBLEM_DETERMINING_STATUS_VERBOSE;
        OneArgMessage STATUS_SUMM =
            MessageResources.STATUS_SUMM;

        //jms
        TwoArgMessage CANNOT_CREATE_JNDI_FACTORY =
            MessageResources.CANNOT_CREATE_JNDI_FACTORY;
        OneArgMessage CANNOT_FIND_CONN_FACTORY =
            MessageResources.CANNOT_FIND_CONN_FACTORY;
        OneArgMessage CANNOT_FIND_RECEIVE_DEST =
            MessageResources.CANNOT_FIND_RECEIVE_DEST;
        OneArgMessage JMS_INITIALIZATION_PROBLEM =
            MessageResources.JMS_INITIALIZATION_PROBLEM;
        OneArgMessage JMS_SEND = MessageResources.JMS_SEND;
        TwoArgMessage JMS_GW_MISSING_PROPS =
            MessageResources.JMS_GW_MISSING_PROPS;
        /**
         * Takes only a cause. JMS_GW_MISSING_PROPS above takes two property names instead.
         */
        OneArgMessage JMS_GW_INIT_PROB = MessageResources.JMS_GW_INIT_PROB;
        OneArgMessage JMS_UNSUPPORTED_JMS_TYPE =
            MessageResources.JMS_UNSUPPORTED_JMS_TYPE;

        //notifier-related errors
        TwoArgMessage PROBLEM_EVALUATING_RULES_FOR_USER =
            MessageResources.PROBLEM_EVALUATING_RULES_FOR_USER;
        TwoArgMessage EVALUATING_RULE = MessageResources.EVALUATING_RULE;
        OneArgMessage NOTIFIER_MGR_INIT_PROB =
            MessageResources.NOTIFIER_MGR_INIT_PROB;
        OneArgMessage PROBLEM_EVALUATING_USER_RULES =
            MessageResources.PROBLEM_EVALUATING_USER_RULES;
        NoArgMessage EVALUATING_RULES = MessageResources.EVALUATING_RULES;
        NoArgMessage USING_DEFAULT_XMIT_RULES =
            MessageResources.USING_DEFAULT_XMIT_RULES;
        OneArgMessage NOTIFICATION_FOR_USER =
            MessageResources.NOTIFICATION_FOR_USER;
        OneArgMessage CLEARING_NOTIFICATION_FOR_USER =
            MessageResources.CLEARING_NOTIFICATION_FOR_USER;
        OneArgMessage ALTERING_NOTIFICATION_FOR_USER =
            MessageResources.ALTERING_NOTIFICATION_FOR_USER;
        TwoArgMessage PROBLEM_STAGING_STATUS =
            MessageResources.PROBLEM_STAGING_STATUS;
        TwoArgMessage PROBLEM_STAGING_MSGS =
            MessageResources.PROBLEM_STAGING_MSGS;
        TwoArgMessage PROBLEM_STAGING_MSG =
            MessageResources.PROBLEM_STAGING_MSG;
        /**
         * A new constant added below needs an alias here with the same declared type, or code that
         * reaches messages through Keys will not see it.
         */
        NoArgMessage UNINITIALIZED_RULE_ENGINE =
            MessageResources.UNINITIALIZED_RULE_ENGINE;
    }

    /**
     * The template is just {0}, so the formatted text is the argument itself. For example, "disk
     * full" comes out as "disk full". This lets free text travel as a OneArgMessage like any
     * catalogued entry.
     */
    public static final OneArgMessage UNLOCALIZED =
        new OneArg("{0}", "UNLOCALIZED");
    /**
     * Wraps other text with a connector name. For example, "orders" and "Problem sending message:
     * timeout" give Connector orders: Problem sending message: timeout.
     */
    public static final TwoArgMessage GATEWAY_PREFIX =
        new TwoArg("Connector {0}: {1}", "GATEWAY_PREFIX");

    //general
    public static final NoArgMessage INTERNAL_ERROR =
        new NoArg("Internal error", "INTERNAL_ERROR");

    //special exceptions thrown during construction
    public static final NoArgMessage NATIVE_CONN_CLASS_NOT_SPECIFIED =
        new NoArg("Cannot construct native connection: native connection " +
                  "class name not specified",
                  "NATIVE_CONN_CLASS_NOT_SPECIFIED");
    /**
     * The three native-connection entries share one leading phrase, and only this one and the next
     * carry the class name as {0}.
     */
    public static final OneArgMessage NATIVE_CONN_CLASS_NOT_FOUND =
        new OneArg("Cannot construct native connection: native connection " +
                   "class not found: {0}",
                   "NATIVE_CONN_CLASS_NOT_FOUND");
    /**
     * {0} receives whatever detail the caller supplies about the failed instantiation, for example
     * a class name or an exception message.
     */
    public static final OneArgMessage NATIVE_CONN_CLASS_INSTANTIATION_PROBLEM =
        new OneArg("Cannot construct native connection: there was a problem " +
                   "instantiating native connection class: {0}",
                   "NATIVE_CONN_CLASS_INSTANTIATION_PROBLEM");
    /**
     * Mirrors NATIVE_CONN_CLASS_NOT_FOUND for agents, with the missing class name as {0}.
     */
    public static final OneArgMessage AGENT_CLASS_NOT_FOUND =
        new OneArg("Cannot construct agent: class not found: {0}",
                   "AGENT_CLASS_NOT_FOUND");
    /**
     * Mirrors NATIVE_CONN_CLASS_INSTANTIATION_PROBLEM for agents.
     */
    public static final OneArgMessage AGENT_CLASS_INSTANTIATION_PROBLEM =
        new OneArg("Cannot construct agent: there was a problem " +
                   "instantiating agent class: {0}",
                   "AGENT_CLASS_INSTANTIATION_PROBLEM");

    //workflow messages
    public static final NoArgMessage STARTING_POLLING_AGENT =
        new NoArg("Starting polling agent", "STARTING_POLLING_AGENT");
    /**
     * Pairs with STARTING_POLLING_AGENT. Neither entry names the agent, so the caller's
     * surrounding context must identify it.
     */
    public static final NoArgMessage STOPPING_POLLING_AGENT =
        new NoArg("Stopping polling agent", "STOPPING_POLLING_AGENT");
    /**
     * In a Java string literal, \" is a double-quote character, so the connector name appears in
     * quotes: Starting connector "orders".
     */
    public static final OneArgMessage STARTING_GATEWAY =
        new OneArg("Starting connector \"{0}\"", "STARTING_GATEWAY");
    /**
     * The completion counterpart of STARTING_GATEWAY, taking the same single connector-name
     * argument.
     */
    public static final OneArgMessage STARTED_GATEWAY =
        new OneArg("Connector \"{0}\" started", "STARTED_GATEWAY");
    public static final OneArgMessage GATEWAY_PARAMS_TITLE =
        new OneArg("Parameters for connector \"{0}\"",
                   "GATEWAY_PARAMS_TITLE");
    /**
     * The leading \t is a tab, which indents each parameter line under the title. For example,
     * "timeout" and "30" give a tab followed by timeout: 30.
     */
    public static final TwoArgMessage GATEWAY_PARAM =
        new TwoArg("\t{0}: {1}", "GATEWAY_PARAM");
    /**
     * The first of three argument-free construction-progress texts, followed by the other-store
     * and agent entries.
     */
    public static final NoArgMessage GW_CONSTRUCTING_MSG_STORES =
        new NoArg("Constructing message stores", "GW_CONSTRUCTING_MSG_STORES");
    public static final NoArgMessage GW_CONSTRUCTING_OTHER_STORES =
        new NoArg("Constructing other stores",
                  "GW_CONSTRUCTING_OTHER_STORES");
    public static final NoArgMessage GW_CONSTRUCTING_AGENTS =
        new NoArg("Constructing agents","GW_CONSTRUCTING_AGENTS");
    /**
     * Takes the same connector-name argument as STARTING_GATEWAY and quotes it the same way.
     */
    public static final OneArgMessage STOPPING_GATEWAY =
        new OneArg("Stopping connector \"{0}\"", "STOPPING_GATEWAY");

    //run-time problems not related to particular messages
    public static final OneArgMessage GW_MISSING_PROP =
        new OneArg("Connector property \"{0}\" has not been set",
                  "GW_MISSING_PROP");
    /**
     * Takes no arguments, so any underlying cause has to be reported separately.
     */
    public static final NoArgMessage GW_MGR_PROB =
        new NoArg("Could not create connector manager", "GW_MGR_PROB");
    public static final NoArgMessage GW_CONFIG_PROB =
        new NoArg("Could not obtain environment properties from " +
                  "ConnectorManger.", "GW_CONFIG_PROB");
    /**
     * Unlike STARTING_GATEWAY, this template does not quote the connector name.
     */
    public static final OneArgMessage GW_INIT_PROB =
        new OneArg("There was a problem initializing the connector {0}",
                  "GW_INIT_PROB");

    /**
     * {0} is the file name. This entry and the next form the pattern repeated for connector,
     * user-address and transmission-rules files.
     */
    public static final OneArgMessage SERVER_PROPS_FILE_NOT_FOUND =
        new OneArg("Server properties file {0} not found",
                   "SERVER_PROPS_FILE_NOT_FOUND");
    /**
     * {0} is the file and {1} the reason. For example, "server.props" and "bad line" give Problem
     * loading server properties file server.props: bad line.
     */
    public static final TwoArgMessage PROBLEM_LOADING_SERVER_PROPS_FILE =
        new TwoArg("Problem loading server properties file {0}: {1}",
                   "PROBLEM_LOADING_SERVER_PROPS_FILE");
    public static final OneArgMessage CONNECTOR_PROPS_FILE_NOT_FOUND =
        new OneArg("Connector properties file {0} not found",
                   "CONNECTOR_PROPS_FILE_NOT_FOUND");
    public static final TwoArgMessage PROBLEM_LOADING_CONNECTOR_PROPS_FILE =
        new TwoArg("Problem loading connector properties file {0}: {1}",
                   "PROBLEM_LOADING_CONNECTOR_PROPS_FILE");
    /**
     * User-address variant of the NOT_FOUND pattern.
     */
    public static final OneArgMessage USER_ADDR_FILE_NOT_FOUND =
        new OneArg("User-address file {0} not found",
                   "USER_ADDR_FILE_NOT_FOUND");
    public static final TwoArgMessage PROBLEM_LOADING_USER_ADDR_FILE =
        new TwoArg("Problem loading user-address file {0}: {1}",
                   "PROBLEM_LOADING_USER_ADDR_FILE");
    /**
     * Transmission-rules variant of the NOT_FOUND pattern. Its loading counterpart follows.
     */
    public static final OneArgMessage XMIT_RULES_FILE_NOT_FOUND =
        new OneArg("Transmission rules file {0} not found",
                   "XMIT_RULES_FILE_NOT_FOUND");
    public static final TwoArgMessage PROBLEM_LOADING_XMIT_RULES_FILE =
        new TwoArg("Problem loading transmission rules file {0}: {1}",
                   "PROBLEM_LOADING_XMIT_RULES_FILE");

    //message workflow
    public static final TwoArgMessage RECEIVED_MSG =
        new TwoArg("Incoming message received with QA address \"{0}\". " +
                   "Assigned message id {1}.",
                   "RECEIVED_MSG");
    /**
     * The quoted {0} is the received query text.
     */
    public static final OneArgMessage RECEIVED_STATUS_QUERY =
        new OneArg("Connector receiving status query: \"{0}\"",
                   "RECEIVED_STATUS_QUERY");
    /**
     * Takes a single quoted argument identifying the redelivered message.
     */
    public static final OneArgMessage REDELIVERED_MSG_IGNORED =
        new OneArg("Ignoring redelivery of message: \"{0}\"",
                   "REDELIVERED_MSG_IGNORED");
    /**
     * Argument order is message first, destination second. Swapping them still formats without
     * error but reads wrongly.
     */
    public static final TwoArgMessage SENDING_MSG =
        new TwoArg("Connector sending message: \"{0}\" to \"{1}\"",
                  "SENDING_MSG");
    /**
     * Names no message, so it depends on a neighbouring entry or a prefix such as GATEWAY_PREFIX
     * to say which message carried the query.
     */
    public static final NoArgMessage SENDING_MSG_SQ =
        new NoArg("Message includes embedded status query", "SENDING_MSG_SQ");
    public static final OneArgMessage CHECKING_MSG_STATUS =
        new OneArg("Checking status of message with id {0}",
                  "CHECKING_MSG_STATUS");
    /**
     * Takes the same message-id argument as CHECKING_MSG_STATUS, unquoted.
     */
    public static final OneArgMessage STATUS_UNCHANGED =
        new OneArg("Status of message with id {0} is unchanged",
                   "STATUS_UNCHANGED");
    public static final NoArgMessage POLLING_GATEWAY =
        new NoArg("Polling connector for messages", "POLLING_GATEWAY");
    public static final NoArgMessage RETRYING_MSG =
        new NoArg("Re-trying message send", "RETRYING_MSG");
    /**
     * {0} is the QA id and {1} the native id. Reversing them records a mapping that reads
     * backwards.
     */
    public static final TwoArgMessage STORING_MSG_INFO =
        new TwoArg("Storing mapping between QA id {0} and native " +
                   "message id {1}",
                   "STORING_MSG_INFO");
    /**
     * {0} is the quoted message id and {1} the send problem that triggered the retry.
     */
    public static final TwoArgMessage QUEUING_MSG_FOR_RETRY =
        new TwoArg("Queuing message with id \"{0}\" for retry because of a " +
                   "problem sending the message: {1}",
                   "QUEUING_MSG_FOR_RETRY");

    //component property validation set-up
    public static final TwoArgMessage INVALID_PROPERTY_VALUE =
        new TwoArg("Problem with the component property \"{0}\" value " +
                   "\"{1}\"", "INVALID_PROPERTY_VALUE");
    /**
     * The single-argument form, used when there is no value to show. Its two-argument sibling
     * quotes both the name and the value.
     */
    public static final OneArgMessage INVALID_PROPERTY =
        new OneArg("Problem with the component property \"{0}\"",
                   "INVALID_PROPERTY");

    //agent output
    public static final OneArgMessage TOTAL_STATUS_REQUESTS_QUEUED =
        new OneArg("Total status requests processed: {0}",
                   "TOTAL_STATUS_REQUESTS_QUEUED");

    //run-time problem handling
    public static final OneArgMessage RECEIVE_PROB =
        new OneArg("Problem receiving message: {0}", "RECEIVE_PROB");
    /**
     * Like RECEIVE_PROB, {0} carries the problem detail.
     */
    public static final OneArgMessage SEND_PROB =
        new OneArg("Problem sending message: {0}", "SEND_PROB");
    /**
     * {0} is the QA address, shown in quotes.
     */
    public static final OneArgMessage FORBIDDEN_DESTINATION =
        new OneArg("The QA address \"{0}\" is a restricted address and may " +
                   "not be targetted from this connector.",
                   "FORBIDDEN_DESTINATION");
    public static final OneArgMessage INVALID_RETRY_PROPERTY =
        new OneArg("Problem with the Retry property \"{0}\"",
                   "INVALID_RETRY_PROPERTY");
    /**
     * Same shape as INVALID_PROPERTY_VALUE: name first, then value, both quoted.
     */
    public static final TwoArgMessage INVALID_RETRY_PROPERTY_VALUE =
        new TwoArg("Problem with the Retry property \"{0}\" value \"{1}\"",
                   "INVALID_RETRY_PROPERTY_VALUE");
    /**
     * {0} is the quoted id of the message whose re-send attempts ran out.
     */
    public static final OneArgMessage RETRY_FAILED_MSG =
        new OneArg("Re-sending attempts exceeded for message with id \"{0}\"",
                  "RETRY_FAILED_MSG");
    /**
     * Takes no arguments. The destination appears only as the fixed word RetryFailedAddress in the
     * text.
     */
    public static final NoArgMessage SENDING_TO_RETRY_DEST =
        new NoArg("Sending message to RetryFailedAddress",
                   "SENDING_TO_RETRY_DEST");
    /**
     * The order is the reverse of INVALID_PROPERTY_VALUE: here {0} is the rejected value and {1}
     * the property name.
     */
    public static final TwoArgMessage INVALID_DEAD_MESSAGE_ADDR =
        new TwoArg("The value \"{0}\" specified in the connector property " +
                   "{1} is not a valid QAnywhere address.",
                   "INVALID_DEAD_MESSAGE_ADDR");
    public static final NoArgMessage PROBLEM_FORWARDING_MSG =
        new NoArg("Problem forwarding message", "PROBLEM_FORWARDING_MSG");
    /**
     * Takes no arguments. PROBLEM_FORWARDING_MSG above reports the failure case, also without
     * arguments.
     */
    public static final NoArgMessage FORWARDING_MSG =
        new NoArg("Forwarding message to forwarding address",
                  "FORWARDING_MSG");

    //native message extraction errors
    public static final NoArgMessage NATIVE_ADDR_NOT_SPECIFIED =
        new NoArg("Message missing the native address",
                  "NATIVE_ADDR_NOT_SPECIFIED");
    /**
     * {0} is the address text that could not be parsed, shown in quotes.
     */
    public static final OneArgMessage PROBLEM_EXTRACTING_NATIVE_ADDR =
        new OneArg("Malformed native address \"{0}\"",
                  "PROBLEM_EXTRACTING_NATIVE_ADDR");
    public static final NoArgMessage CANCEL_MISSING_CORRELATION_ID =
        new NoArg("Cancel request missing correlation id",
                  "CANCEL_MISSING_CORRELATION_ID");
    /**
     * Takes no arguments, since the QA address is exactly what could not be found.
     */
    public static final NoArgMessage MISSING_DEST_NAME =
        new NoArg("QA address in incoming native nessage could not be " +
                  "determined", "MISSING_DEST_NAME");    

    /**
     * Takes no arguments. The server is not named in the text.
     */
    public static final NoArgMessage RECONNECTED =
        new NoArg("Connection to server re-established", "RECONNECTED");

    //HTTP errors
    public static final OneArgMessage SERVER_UNAVAILABLE =
        new OneArg("Server at domain \"{0}\" is currently busy or " +
                   "unavailable", "SERVER_UNAVAILABLE");
    /**
     * Like SERVER_UNAVAILABLE, the argument is a domain, shown in quotes.
     */
    public static final OneArgMessage GENERAL_IO_ERROR =
        new OneArg("General I/O error while communicating with server at " +
                   "domain \"{0}\"", "GENERAL_IO_ERROR");
    /**
     * {0} carries detail about the authentication problem.
     */
    public static final OneArgMessage AUTH_ERROR =
        new OneArg("Problem with authentication information: {0}",
                   "AUTH_ERROR");
    /**
     * For example, 503 and Service Unavailable give HTTP response: 503 Service Unavailable.
     */
    public static final TwoArgMessage HTTP_RESP =
        new TwoArg("HTTP response: {0} {1}",
                   "HTTP_RESP");
    /**
     * {0} is the server URL the connection was attempted against.
     */
    public static final OneArgMessage CONN_PROBLEM =
        new OneArg("Problem connecting to server URL: {0}", "CONN_PROBLEM");

    //service indication exceptions
    public static final OneArgMessage SERVICE_IND_UNSUPPORTED_MESSAGE_KIND =
        new OneArg("Unsupported message kind \"{0}\". Only MapMessage " +
                   "supported for service indications.",
                   "SERVICE_IND_UNSUPPORTED_MESSAGE_KIND");
    /**
     * {0} is the quoted signal value that was not recognised.
     */
    public static final OneArgMessage SERVICE_IND_UNSUPPORTED_SIGNAL =
        new OneArg("Unsupported message signal \"{0}\"",
                   "SERVICE_IND_UNSUPPORTED_SIGNAL");
    /**
     * {0} is the quoted message-type value. The text names MMS_MessageType as its source.
     */
    public static final OneArgMessage UNSUPPORTED_MESSAGE_TYPE =
        new OneArg("Unsupported message type (MMS_MessageType) \"{0}\"",
                   "UNSUPPORTED_MESSAGE_TYPE");
    /**
     * The no-argument case. INVALID_SERVICE_URI below covers a URI that is present but badly
     * formed.
     */
    public static final NoArgMessage SERVICE_URI_NOT_SPECIFIED =
        new NoArg("Service URI not specified", "SERVICE_URI_NOT_SPECIFIED");
    public static final OneArgMessage INVALID_SERVICE_URI =
        new OneArg("Service URI has invalid format \"{0}\"",
                   "INVALID_SERVICE_URI");

    //name mapping exceptions
    public static final OneArgMessage NAME_MAPPER_PARSE_ERROR =
        new OneArg("Parsing error on line {0}", "NAME_MAPPER_PARSE_ERROR");

    //incoming native message problems
    public static final NoArgMessage MALFORMED_MSG =
        new NoArg("Incoming native message cannot be converted to a QA message",
                  "MALFORMED_MSG");
    /**
     * Takes no arguments, like MALFORMED_MSG. The cause has to be reported separately.
     */
    public static final NoArgMessage SEND_MSG_FAILED =
        new NoArg("Incoming native message cannot be sent.",
                  "SEND_MSG_FAILED");

    //indicates a problem while reading a particular message property
    public static final TwoArgMessage MSG_PROP_PROB =
        new TwoArg("Problem reading message property \"{0}\": {1}",
                   "MSG_PROP_PROB");

    /**
     * {0} is the message property that was skipped and {1} the connector parameter that took
     * precedence.
     */
    public static final TwoArgMessage MSG_PROP_IGNORED =
        new TwoArg("Ignoring message property \"{0}\". Overridden by " +
                  "connector parameter \"{1}\".",
                   "MSG_PROP_IGNORED");

    //indicates a problem during flattening
    public static final TwoArgMessage DB_OBJ_FLATTEN_PROB =
        new TwoArg("Problem flattening object \"{0}\" of class \"{1}\"",
                  "DB_OBJ_FLATTEN_PROB");
    /**
     * {0} carries the flattening problem detail. DB_OBJ_FLATTEN_PROB above also names the object
     * and its class.
     */
    public static final OneArgMessage DB_MSG_FLATTEN_PROB =
        new OneArg("Problem flattening message content: {0}",
                  "DB_MSG_FLATTEN_PROB");
    /**
     * The reverse-direction counterpart of DB_MSG_FLATTEN_PROB, with the same single detail
     * argument.
     */
    public static final OneArgMessage DB_MSG_UNFLATTEN_PROB =
        new OneArg("Problem unflattening message content: {0}",
                  "DB_MSG_UNFLATTEN_PROB");

    //generating and processing status results
    public static final NoArgMessage PROBLEM_CREATING_STATUS_RESULT =
        new NoArg("Problem creating StatusResult",
                  "PROBLEM_CREATING_STATUS_RESULT");
    /**
     * {0} is the id of the message whose status result could not be sent.
     */
    public static final OneArgMessage PROBLEM_SENDING_STATUS_RESULT =
        new OneArg("Problem sending StatusResult for message with id {0}",
                  "PROBLEM_SENDING_STATUS_RESULT");
    public static final NoArgMessage SR_MISSING_CORRELATION_ID =
        new NoArg("Status request missing correlation id",
                   "SR_MISSING_CORRELATION_ID");
    /**
     * {0} is the name of the property that supplies the reply address.
     */
    public static final OneArgMessage SR_MISSING_REPLY_DEST =
        new OneArg("Status request missing a reply-to address. Either the " +
                   "property {0} must be set or the ReplyTo header property " +
                   "is used.", "SR_MISSING_REPLY_DEST");
    public static final OneArgMessage SR_UNKNOWN_MESSAGE_ID =
        new OneArg("Status request for unknown message id \"{0}\"",
                   "SR_UNKNOWN_MESSAGE_ID");
    /**
     * {0} is the rejected frequency value, shown in quotes.
     */
    public static final OneArgMessage SR_INVALID_FREQ =
        new OneArg("Invalid status request frequency \"{0}\"",
                   "SR_INVALID_FREQ");
    /**
     * {0} is the message id and {1} the frequency. The RECEIVED and EMBEDDED entries below use the
     * same order.
     */
    public static final TwoArgMessage ADDING_STATUS_REQUEST =
        new TwoArg("Adding request for status of message with id {0} with " +
                   "frequency {1}",
                   "ADDING_STATUS_REQUEST");
    /**
     * {0} is the message id and {1} the status that was reported.
     */
    public static final TwoArgMessage STORING_STATUS =
        new TwoArg("Storing status for message with id {0}. " +
                   "Reported status is {1}",
                   "STORING_STATUS");
    public static final TwoArgMessage RECEIVED_STATUS_REQUEST =
        new TwoArg("Received a status query for message with id {0} with " +
                   "frequency {1}",
                   "RECEIVED_STATUS_REQUEST");
    /**
     * Same argument order as RECEIVED_STATUS_REQUEST.
     */
    public static final TwoArgMessage EMBEDDED_STATUS_REQUEST =
        new TwoArg("Message with id {0} contained an embedded status query " +
                   "with frequency {1}",
                   "EMBEDDED_STATUS_REQUEST");
    public static final NoArgMessage PROBLEM_DETERMINING_STATUS =
        new NoArg("An error occurred while attempting to determine message " +
                   "status", "PROBLEM_DETERMINING_STATUS");
    /**
     * The two-argument form of PROBLEM_DETERMINING_STATUS, adding the message id and the
     * frequency.
     */
    public static final TwoArgMessage PROBLEM_DETERMINING_STATUS_VERBOSE =
        new TwoArg("An error occurred while attempting to determine the " +
                   "status of message with id {0} with frequency {1}",
                   "PROBLEM_DETERMINING_STATUS_VERBOSE");
    /**
     * {0} is the summary text itself, appended after the colon.
     */
    public static final OneArgMessage STATUS_SUMM =
        new OneArg("Status summary: {0}", "STATUS_SUMM");

    //jms
    public static final TwoArgMessage CANNOT_CREATE_JNDI_FACTORY =
        new TwoArg("Problem creating JNDI context from provider URL {0} " +
                   "and initial context factory name {1}", "CANNOT_CREATE_JNDI_FACTORY");
    /**
     * {0} is the ConnectionFactory name looked up in JNDI.
     */
    public static final OneArgMessage CANNOT_FIND_CONN_FACTORY =
        new OneArg("Cannot find the JMS ConnectionFactory {0} in the JNDI context",
                   "CANNOT_FIND_CONN_FACTORY");
    /**
     * {0} is the Destination name looked up in JNDI.
     */
    public static final OneArgMessage CANNOT_FIND_RECEIVE_DEST =
        new OneArg("Cannot find the JMS Destination {0} in the JNDI context",
                   "CANNOT_FIND_RECEIVE_DEST");
    public static final OneArgMessage JMS_INITIALIZATION_PROBLEM =
        new OneArg("Problem completing JMS initialization: {0}",
                   "JMS_INITIALIZATION_PROBLEM");
    public static final OneArgMessage JMS_SEND =
        new OneArg("Sending external JMS message to Destination {0}",
                   "JMS_SEND");
    /**
     * {0} and {1} are the two property names, at least one of which must be set.
     */
    public static final TwoArgMessage JMS_GW_MISSING_PROPS =
        new TwoArg("At least one of the connector properties {0} and {1} " +
                   "must be specified",
                   "JMS_GW_MISSING_PROPS");
    public static final OneArgMessage JMS_GW_INIT_PROB =
        new OneArg("There was a problem connecting to the external JMS provider: {0}",
                   "JMS_GW_INIT_PROB");
    /**
     * {0} names the JMS message type that is not handled.
     */
    public static final OneArgMessage JMS_UNSUPPORTED_JMS_TYPE =
        new OneArg("Unsupported JMS message type: {0}",
                   "JMS_UNSUPPORTED_JMS_TYPE");

    //notifier errors
    public static final TwoArgMessage PROBLEM_EVALUATING_RULES_FOR_USER =
        new TwoArg("Problem evaluating transmission rules for user {0}: {1}",
                   "PROBLEM_EVALUATING_RULES_FOR_USER");
    /**
     * {0} is the user and {1} the rule being evaluated. PROBLEM_EVALUATING_RULES_FOR_USER uses {1}
     * for the failure instead.
     */
    public static final TwoArgMessage EVALUATING_RULE =
        new TwoArg("Evaluating transmission rule for user {0}: {1}",
                   "EVALUATING_RULE");
    /**
     * {0} carries the reason the rules engine failed to initialise.
     */
    public static final OneArgMessage NOTIFIER_MGR_INIT_PROB =
        new OneArg("Problem initializing the transmission rules engine: {0}",
                   "NOTIFIER_MGR_INIT_PROB");
    public static final OneArgMessage PROBLEM_EVALUATING_USER_RULES =
        new OneArg("Problem evaluating transmission rules: {0}",
                   "PROBLEM_EVALUATING_USER_RULES");
    public static final NoArgMessage EVALUATING_RULES =
        new NoArg("Evaluating transmission rules", "EVALUATING_RULES");
    /**
     * Takes no arguments. The text ends with a full stop, unlike EVALUATING_RULES above.
     */
    public static final NoArgMessage USING_DEFAULT_XMIT_RULES =
        new NoArg("Using default transmission rules.",
                  "USING_DEFAULT_XMIT_RULES");
    public static final OneArgMessage NOTIFICATION_FOR_USER =
        new OneArg("Adding notification for user {0}", "NOTIFICATION_FOR_USER");
    /**
     * Like NOTIFICATION_FOR_USER and ALTERING_NOTIFICATION_FOR_USER, {0} is the user.
     */
    public static final OneArgMessage CLEARING_NOTIFICATION_FOR_USER =
        new OneArg("Clearing notification for user {0}",
                   "CLEARING_NOTIFICATION_FOR_USER");
    public static final OneArgMessage ALTERING_NOTIFICATION_FOR_USER =
        new OneArg("Altering notification for user {0}",
                   "ALTERING_NOTIFICATION_FOR_USER");
    /**
     * {0} is the message id and {1} the cause.
     */
    public static final TwoArgMessage PROBLEM_STAGING_STATUS =
        new TwoArg("Problem staging status for message with id {0}: {1}",
                   "PROBLEM_STAGING_STATUS");
    /**
     * {0} is a user rather than a message id. PROBLEM_STAGING_MSG below takes the id instead.
     */
    public static final TwoArgMessage PROBLEM_STAGING_MSGS =
        new TwoArg("Problem staging message from user {0}: {1}",
                   "PROBLEM_STAGING_MSGS");
    public static final TwoArgMessage PROBLEM_STAGING_MSG =
        new TwoArg("Problem staging message with id {0}: {1}",
                   "PROBLEM_STAGING_MSG");
    /**
     * Takes no arguments and closes the catalogue. Its Keys alias is the last entry in the
     * interface.
     */
    public static final NoArgMessage UNINITIALIZED_RULE_ENGINE =
        new NoArg("Rule engine is not initialized", "UNINITIALIZED_RULE_ENGINE");

}
