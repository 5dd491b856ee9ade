package welredex.message.connector.base;

import welredex.message.StatusResult;
import welredex.message.connector.GatewayComponentFactory;
import welredex.message.connector.GatewayInitializationException;
import welredex.message.connector.StatusRequest;
import welredex.message.qa.QAMessage;
import welredex.message.qa.QAMessageException;
import welredex.message.qa.QAMessageFactory;
import welredex.message.qa.QATextMessage;

import java.util.Properties;

/**
 * Turns a status result into a message and back. The code travels in the int property ias_Status
 * and the text of the result is the message text; a message without ias_Status stands for no
 * result.
 */
public class StatusReportHelper {

    private QAMessageFactory msgFactory;

    public StatusReportHelper(GatewayComponentFactory gwFactory, Properties props) throws GatewayInitializationException {
        msgFactory = gwFactory.createMessageFactory();
    }

    /**
     * The status report for the request's message: the result's message, in reply to that message.
     */
    public QAMessage getMessage(StatusRequest request, StatusResult result) throws QAMessageException {
        QAMessage msg = resultToMessage(result);
        msg.setInReplyToID(request.getMessageInfo().getID());
        return msg;
    }

    public QAMessage resultToMessage(StatusResult result) throws QAMessageException {
        QATextMessage msg = msgFactory.createTextMessage();
        if (result != null) {
            msg.setIntProperty("ias_Status", result.getStatusCode());
            msg.setText(result.toString());
        }
        return msg;
    }

    public StatusResult messageToResult(QAMessage msg) throws QAMessageException {
        if (!msg.propertyExists("ias_Status")) {
            return null;
        }
        return new StatusResult(msg.getIntProperty("ias_Status"), 0L);
    }
}
