/*
 * Defines the factory that connector code asks for every part it needs: message, status and info
 * stores, sending, receiving, polling and status agents, a logger, a message factory and
 * repository, a helper, an execution environment, inbound and outbound gateways, and the JNDI
 * Context and UserTransaction. Each creation or lookup method reports failure as
 * GatewayInitializationException, except createMessageInfo, which throws StatusResult. In the
 * shown code, GatewayHelper's constructor calls createLogger, and setMessageStatus calls
 * createMessageInfo to build a record when a store has none for a message.
 */
package welredex.message.connector;

import welredex.common.ExecutionEnvironment;
import welredex.common.Logger;
import welredex.message.StatusResult;
import welredex.message.qa.QAMessage;
import welredex.message.qa.QAMessageFactory;
import welredex.message.qarepository.QANonTransactionalManagerRepository;

import javax.naming.Context;
import javax.transaction.UserTransaction;

/**
 * The Gateway component factory
 * <p>
 * <code>GatewayComponentFactory</code> is responsible for dynamically
 * generating all of the "pieces" needed by connectors.
 */

public interface GatewayComponentFactory {

    public OutboundMessageStore createOutboundMessageStore() throws GatewayInitializationException;
    public MessageStore createDeadMessageStore() throws GatewayInitializationException;
    public StatusStore createStatusStore() throws GatewayInitializationException;
    public SendingAgent createSendingAgent() throws GatewayInitializationException;
    public PollingAgent createReceiveMessagePollingAgent() throws GatewayInitializationException;
    public PollingAgent createStatusPollingAgent() throws GatewayInitializationException;
    public ReceivingAgent createReceivingAgent() throws GatewayInitializationException;
    public StatusAgent createStatusAgent() throws GatewayInitializationException;
    public MessageInfoStore createMessageInfoStore() throws GatewayInitializationException;
    public Logger createLogger() throws GatewayInitializationException;
    public QAMessageFactory createMessageFactory() throws GatewayInitializationException;
    public QANonTransactionalManagerRepository createMessageRepository() throws GatewayInitializationException;

    /**
     * Failure is thrown as StatusResult rather than GatewayInitializationException;
     * GatewayHelper.setMessageStatus logs it and stores nothing, so a caller there sees no error.
     */
    public MessageInfo createMessageInfo(QAMessage msg, IDInfo nID, StatusResult initStatus) throws StatusResult;
	// utility components

    public GatewayHelper createGatewayHelper() throws GatewayInitializationException;

	// high level/toplevel objects

    public ExecutionEnvironment createExecutionEnvironment() throws GatewayInitializationException;

    public InboundGateway createInboundGateway() throws GatewayInitializationException;
    public OutboundGateway createOutboundGateway() throws GatewayInitializationException;
    public StatusStore createStatusRequestStore() throws GatewayInitializationException;

    public UserTransaction getUserTransaction() throws GatewayInitializationException;
    public Context getContext() throws GatewayInitializationException;

}
