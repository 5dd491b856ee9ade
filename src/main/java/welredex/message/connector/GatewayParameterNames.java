/*
 * Holds the configuration key names read from connector Properties, followed by string default
 * values for many of them. Classes implement the interface to use the names unqualified, as
 * GatewayHelper does. All defaults are kept as text, so any caller that needs a number, flag or
 * signed value must parse it itself. In the shown code, GatewayHelper reads six of these keys
 * through plain getProperty calls and applies none of the defaults, so an absent key there yields
 * null or the helper's own fallback.
 */
package welredex.message.connector;

/**
 * Utility for retrieving Gateway parameters in simplified fashion.
 *
 * <p><code>GatewayParameterNames</code> is for pulling parameters
 *    appropriate for the Gateway in question.
 */

public interface GatewayParameterNames
{
  // gateway Adapter configuration parameter names
  static final public String COMPRESSION_LEVEL = "welredex.connector.compressionLevel";
  static final public String DEAD_MSG_ADDRESS = "welredex.connector.outgoing.deadMessageAddress";
  /**
   * GatewayHelper splits this value at its first unescaped backslash into a two-part address,
   * collapsing doubled backslashes in the first part.
   */
  static final public String DEFAULT_INCOMING_ADDRESS = "welredex.connector.incoming.defaultAddress";
  /**
   * GatewayHelper returns this value from getGatewayName, or null when it is absent.
   */
  static final public String ENV_ID = "welredex.connector.id";
  /**
   * GatewayHelper keeps this as the originator and writes it to the ias_Originator property of
   * messages for which no original address is known.
   */
  static final public String ENV_QUEUE = "welredex.connector.address";
  static final public String FORWARD_ADDR = "welredex.connector.forward.address";
  static final public String FORWARD_ONLY = "welredex.connector.forward.only";
  static final public String FORWARD_PRIORITY = "welredex.connector.forward.priority";
  static final public String FORWARD_TTL = "welredex.connector.forward.ttl";
  /**
   * GatewayHelper allows gateway-to-gateway messaging when this key is absent or equals "true"
   * ignoring case, and disallows it for any other value.
   */
  static final public String GW_TO_GW_MSG_ALLOWED = "welredex.connector.connectorToConnectorMessagingAllowed";
  /**
   * Parsed by GatewayHelper with the same backslash rules as the default incoming address.
   */
  static final public String INCOMING_ADDRESS = "welredex.connector.incoming.address";
  static final public String INCOMING_PRIORITY = "welredex.connector.incoming.priority";
  static final public String INCOMING_TTL = "welredex.connector.incoming.ttl";
  static final public String LOG_LEVEL = "welredex.connector.logLevel";
  /**
   * When absent, GatewayHelper uses the local host name, or "localhost" if that lookup fails.
   */
  static final public String MY_DOMAIN = "welredex.connector.myDomain";
  static final public String NATIVE_ADDR_DELIM = "welredex.connector.nativeAddressDelimiter";
  static final public String NATIVE_CONN_CLASS = "welredex.connector.nativeConnection";
  static final public String OUTGOING_ADDR_POLICY = "welredex.connector.outgoing.addressingPolicy";
  static final public String PARAM_PROXY_HOST = "welredex.connector.proxyHost";
  static final public String PARAM_PROXY_PORT = "welredex.connector.proxyPort";
  static final public String PARAM_PROXY_PWD = "welredex.connector.proxyPassword.e";
  static final public String PARAM_PROXY_UID = "welredex.connector.proxyAuthName";
  static final public String POLLING_INTERVAL = "welredex.connector.pollingFrequency";
  static final public String RECOGNIZE_REPLIES = "welredex.connector.replies";
  static final public String REPOS_CACHE_NAME = "welredex.connector.repository.db.cacheName";
  static final public String REPOS_CONN_POLICY = "welredex.connector.repository.db.connPolicy";
  static final public String REPOS_DRIVER = "welredex.connector.repository.db.driver";
  static final public String REPOS_DSN = "welredex.connector.repository.db.dataSourceName";
  static final public String REPOS_JNDI_FACTORY = "welredex.connector.repository.jndi.factory";
  static final public String REPOS_JNDI_PWD = "welredex.connector.repository.jndi.password.e";
  static final public String REPOS_JNDI_UID = "welredex.connector.repository.jndi.authName";
  static final public String REPOS_JNDI_URL = "welredex.connector.repository.jndi.url";
  static final public String REPOS_ON_CONN_SCRIPT = "welredex.connector.repository.db.onConnectScript";
  static final public String REPOS_PSTMT_CACHE_SIZE = "welredex.connector.repository.db.pstmtCacheSize";
  static final public String REPOS_PWD = "welredex.connector.repository.db.pwd.e";
  static final public String REPOS_UID = "welredex.connector.repository.db.uid";
  static final public String REPOS_URL = "welredex.connector.repository.db.url";
  static final public String REPOS_USER_TRANS = "welredex.connector.repository.userTransaction";
  static final public String RETRY_DELAY = "welredex.connector.outgoing.retry.delay";
  static final public String RETRY_FAILED_ADDR = "welredex.connector.outgoing.retry.failedAddress";
  static final public String RETRY_FAILED_PRIORITY = "welredex.connector.outgoing.retry.failedPriority";
  static final public String RETRY_MAX = "welredex.connector.outgoing.retry.max";
  static final public String RETRY_TIMEOUT = "welredex.connector.outgoing.retry.timeout";
  static final public String SHORT_CIRCUIT_ADDRESSING = "welredex.connector.shortCircuitAddressing";
  static final public String STATUS_DISABLE = "welredex.connector.status.disable";
  static final public String STATUS_POLL_FREQ = "welredex.connector.status.pollingFrequency";
  static final public String STATUS_REPORT_ADDR = "welredex.connector.status.address";
  static final public String STATUS_REPORT_FREQ = "welredex.connector.status.defaultFrequency";
  static final public String STATUS_REQ_PERSISTENCE = "welredex.connector.status.requestPersistence";
  static final public String STATUS_RESP_PRIORITY = "welredex.connector.status.priority";
  static final public String STATUS_RESP_TTL = "welredex.connector.status.ttl";
  // gateway Adapter configuration parameter default values (Strings only)
  static final public String COMPRESSION_LEVEL_DEFAULT = "0";
  /**
   * Defaults in this block are not applied by the key lookups in GatewayHelper; a caller must pass
   * them to getProperty itself.
   */
  static final public String ENV_ID_DEFAULT = "##";
  static final public String ENV_QUEUE_DEFAULT = "##";
  static final public String FORWARD_ONLY_DEFAULT = "off";
  static final public String FORWARD_PRIORITY_DEFAULT = "+0";
  static final public String FORWARD_TTL_DEFAULT = "0";
  /**
   * GatewayHelper does not read this default; it allows gateway-to-gateway messaging when the key
   * is missing.
   */
  static final public String GW_TO_GW_MSG_ALLOWED_DEFAULT = "on";
  static final public String INCOMING_PRIORITY_DEFAULT = "4";
  static final public String INCOMING_TTL_DEFAULT = "0";
  static final public String LOG_LEVEL_DEFAULT = "2";
  static final public String NATIVE_ADDR_DELIM_DEFAULT = "\\\\";
  static final public String NATIVE_CONN_CLASS_DEFAULT = "##";
  static final public String OUTGOING_ADDR_POLICY_DEFAULT = "single";
  static final public String PARAM_PROXY_HOST_DEFAULT = "##";
  static final public String PARAM_PROXY_PORT_DEFAULT = "##";
  static final public String PARAM_PROXY_PWD_DEFAULT = "##";
  static final public String PARAM_PROXY_UID_DEFAULT = "##";
  /**
   * Numeric defaults such as this one are strings and must be parsed before use.
   */
  static final public String POLLING_INTERVAL_DEFAULT = "5000";
  static final public String RECOGNIZE_REPLIES_DEFAULT = "on";
  static final public String REPOS_CONN_POLICY_DEFAULT = "pool";
  static final public String REPOS_PSTMT_CACHE_SIZE_DEFAULT = "20";
  static final public String RETRY_DELAY_DEFAULT = "5000";
  static final public String RETRY_FAILED_PRIORITY_DEFAULT = "+0";
  static final public String RETRY_MAX_DEFAULT = "3";
  static final public String RETRY_TIMEOUT_DEFAULT = "-1";
  static final public String SHORT_CIRCUIT_ADDRESSING_DEFAULT = "true";
  static final public String STATUS_DISABLE_DEFAULT = "off";
  static final public String STATUS_POLL_FREQ_DEFAULT = "5000";
  static final public String STATUS_REPORT_FREQ_DEFAULT = "0";
  static final public String STATUS_REQ_PERSISTENCE_DEFAULT = "on";
  static final public String STATUS_RESP_PRIORITY_DEFAULT = "+0";
  static final public String STATUS_RESP_TTL_DEFAULT = "0";
}
