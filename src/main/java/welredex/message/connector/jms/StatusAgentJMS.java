package welredex.message.connector.jms;

import welredex.message.StatusResult;
import welredex.message.connector.StatusAgent;
import welredex.message.connector.StatusRequest;
import welredex.message.qa.QAMessageException;

/**
 * Status agent for JMS. Status requests are not supported, so every request
 * yields null.
 * 
 */
public class StatusAgentJMS extends AgentJMS implements StatusAgent {

	/**
	 * NativeConnectionJMS.createStatusAgent also returns null, so this agent is not handed out
	 * there.
	 */
	public StatusResult getResult(StatusRequest req) throws QAMessageException {
		return null;
	}
}
