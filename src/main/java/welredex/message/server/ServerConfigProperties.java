package welredex.message.server;

/**
 * ServerConfigProperties interface to contain properties names and default values.
 * The Server class obtains properties from usable properties,
 * this interface defines names of server-specific props and default values for them.
 *
 */
public interface ServerConfigProperties {

    /*
      Names of properties
    */
    //file with server properties
    public static final String SERV_PROPS_FILE = "welredex.qa.server.propertiesFile";

    //server logging level
    public static final String SRV_LOG_LEVEL = "welredex.qa.server.logLevel";

    // file with subscribers`names
    public static final String USER_ADDR_FILE = "welredex.qa.server.userAddressFile";

    // files with connectors` properties
    public static final String CONNS_PROPS_FILE =
      "welredex.qa.server.connectorPropertiesFiles";


    // file with message transmission rules
    public static final String XMIT_RULES_FILE = "welredex.qa.server.transmissionRulesFile";
    // file with cleanup rules
    public static final String CLEANUP_RULES_FILE = "welredex.qa.server.messageCleanupRulesFile";

    //Period of evaluation auto rules in ms
    public static final String AUTO_RULES_EVAL_PERIOD = "welredex.qa.server.autoRulesEvaluationPeriod";

    // property specifying the date format used in the scheduling rules
    public static final String SCHED_DATE_FORMAT =
        "welredex.qa.server.scheduleDateFormat";

    // property specifying the time format used in the scheduling rules
    public static final String SCHED_TIME_FORMAT =
        "welredex.qa.server.scheduleTimeFormat";

    /*
     *  Names of default values
     */
    public static final String AUTO_RULES_EVAL_PERIOD_DEFAULT = "5000";
    /**
     * Default scheduling patterns. Both use colons as separators.
     */
    public static final String SCHED_DATE_FORMAT_DEFAULT = "yyyy:MM:dd";
    public static final String SCHED_TIME_FORMAT_DEFAULT = "HH:mm:ss";
    /**
     * Defaults are kept as strings, like the property values they stand in for. For example, the
     * rule evaluation period default "5000" is in ms, so 5 seconds.
     */
    public static final String SRV_LOG_LEVEL_DEFAULT = "2";
}
