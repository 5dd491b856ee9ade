package welredex.message.connector;

import welredex.message.StatusResult;
import welredex.message.qa.QAMessageException;

//
// receive messages from a foreign system, acknowledge them and copy them to 
// the QA system.
//
public interface ReceivingAgent extends Agent  {
    //
    // receive the next message.  throws exception if it fails.  
    //
    public ReceivedMessage receive() 
        throws QAMessageException, StatusResult, GatewayException;

    //
    // acknowledge the message.  if the data store throws an exception when
    // taking the message out of the receivable store, propogate that
    // exception.  If the data store fails to take the message out of the
    // store, throw another exception.
    //
    public void acknowledge(MessageInfo info)    
        throws QAMessageException, StatusResult, GatewayException;
}
