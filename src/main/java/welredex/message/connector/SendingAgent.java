package welredex.message.connector;

import welredex.message.StatusResult;
import welredex.message.qa.QAMessage;
import welredex.message.qa.QAMessageException;

//
// send messages from the QA system to a foreign system.
//
public interface SendingAgent extends Agent  {
    //
    // send the message and return its message info with the send status.
    // a failed send throws a StatusResult describing the failure.
    //
    public MessageInfo send(QAMessage msg)
        throws QAMessageException, StatusResult, GatewayException;
}
