package welredex.message.connector.base;

import welredex.common.Logger;
import welredex.message.MessageInfoBean;
import welredex.message.MessageResources;
import welredex.message.StatusCodes;
import welredex.message.StatusResult;
import welredex.message.connector.GatewayComponentFactory;
import welredex.message.connector.GatewayException;
import welredex.message.connector.GatewayHelper;
import welredex.message.connector.GatewayInitializationException;
import welredex.message.connector.GatewayParameterNames;
import welredex.message.connector.IDInfo;
import welredex.message.connector.MessageInfo;
import welredex.message.connector.MessageInfoStore;
import welredex.message.connector.StatusAgent;
import welredex.message.connector.StatusListener;
import welredex.message.connector.StatusRequest;
import welredex.message.connector.StatusStore;
import welredex.message.qa.QAAddress;
import welredex.message.qa.QAManager;
import welredex.message.qa.QAMessage;
import welredex.message.qa.QAMessageException;

import java.util.Properties;

/**
 * Handles incoming status requests. It looks up the current status, records any change on the
 * message info, and sends a report when the request is satisfied. Requests that are not yet
 * complete go to the status request store.
 */
public class StatusReportingAgent implements StatusStore,
  MessageResources.Keys, GatewayParameterNames, StatusListener {
    /**
     * Every collaborator comes from the factory. This must run before add, iterator or
     * onStatusUpdate, because those dereference these fields.
     */
    public void initialize(GatewayComponentFactory gwFactory, Properties gwProps)
      throws GatewayInitializationException {
        this.gwFactory = gwFactory;
        statusAgent = gwFactory.createStatusAgent();
        msgInfoStore = gwFactory.createMessageInfoStore();
        statReportHelper = new StatusReportHelper(gwFactory, gwProps);
        logger = gwFactory.createLogger();
        gwHelper = gwFactory.createGatewayHelper();
        msgRepos = gwFactory.createMessageRepository();
        statusRequestStore = gwFactory.createStatusRequestStore();
    }

    public void close() {
    }

    /**
     * A request that is still incomplete after handling is kept in the status request store for a
     * later pass. A QAMessageException is rethrown wrapped in a GatewayException.
     */
    public void add(StatusRequest statReq) throws GatewayException {
        try {
            handleStatusRequest(statReq);
            // if it's not completed, store/sync it
            if (!statReq.isComplete()) {
                statusRequestStore.add(statReq);
            }
        } catch (QAMessageException e) {
            throw new GatewayException(e);
        }
    }

    /**
     * Delegates to the status request store, since this agent holds no requests itself.
     */
    public StatusRequestIterator iterator() throws GatewayException {
        return statusRequestStore.iterator();
    }

    /**
     * Records a status update on the stored message info when it differs
     * from the last known status.
     */
    public void onStatusUpdate(StatusResult res, IDInfo info) {
        // Null arguments are ignored silently, as is a message that the info store does not know.
        if ((res == null) || (info == null)) return;
        try {
            // locate the message info in our store
            MessageInfo msgInfo = msgInfoStore.retrieve(info);
            if (msgInfo == null) return;
            StatusResult oldRes = msgInfo.getLastKnownStatus();
            // The store is written only on a change, so repeated identical reports cause no
            // updates.
            if ((oldRes == null) || !oldRes.equals(res)) {
                // store the status report if it differs from the previous one
                msgInfo.setLastKnownStatus(res);
                msgInfoStore.update(msgInfo, 1);
            }
        } catch (GatewayException e) {
            // if anything bad happens, don't send a status report
            logger.error(e);
            return;
        }
    }

    /**
     * Returns null only when the request has no message info. A lookup failure does not propagate.
     * It becomes a SERVICE_FAILURE result with the exception attached, after both the request and
     * the error are logged.
     */
    private StatusResult getStatusResult(StatusRequest request) {
        MessageInfoBean msgInfo = request.getMessageInfo();
        if (msgInfo == null) return null;
        StatusResult res;
        try {
            res = statusAgent.getResult(request);
        } catch (GatewayException e) {
            logger.error(PROBLEM_DETERMINING_STATUS_VERBOSE, msgInfo.getID(),
              new StringBuffer("").append(request.getFrequency()).toString());
            logger.error(e);
            res = new StatusResult(StatusCodes.SERVICE_FAILURE, 0L, PROBLEM_DETERMINING_STATUS
              .toLocalizable(), e);
        } catch (QAMessageException e) {
            logger.error(PROBLEM_DETERMINING_STATUS_VERBOSE, msgInfo.getID(),
              new StringBuffer("").append(request.getFrequency()).toString());
            logger.error(e);
            res = new StatusResult(StatusCodes.SERVICE_FAILURE, 0L, PROBLEM_DETERMINING_STATUS
              .toLocalizable(), e);
        }
        return res;
    }

    /**
     * The steps run in this order: resolve the status, record it, test satisfaction, then send. A
     * send failure is recorded before it is thrown.
     */
    private void handleStatusRequest(final StatusRequest request)
      throws QAMessageException, GatewayException {
        StatusResult res = request.getLastKnownStatus();

        // look up the status unless it is already final or a retry
        if ((res == null) || (!res.isFinal() && !res.isRetry())) {
            res = getStatusResult(request);
            // if status comes back null, the message was not found in the info store wait for
            // a later processing to determine status.
            if (res == null) return;
        }

        // check if the request is satisfied and also,
        // update the last known status
        boolean shouldSend = request.isSatisfied(res);
        if (!res.equals(request.getLastKnownStatus())) {
            request.setLastKnownStatus(res);
            msgInfoStore.update(request.getMessageInfo(), 1);
        }

        // if the request is not satisfied...
        if (!shouldSend) return;

        // With no response address, the result counts as returned and no message is sent.
        if (request.getResponseAddress() == null) {
            request.setLastReturnedStatus(res);
            return;
        }

        QAMessage msg = statReportHelper.getMessage(request, res);
        // if the implementation does not wish to generate a status result... just exit gracefully
        if (msg == null) return;

        MessageInfoBean msgInfo = request.getMessageInfo();
        try {
            // make it look like we're the origin and sender of this message
            if (msg.getReplyToAddress() == null) msg.setReplyToAddress(gwHelper
              .getOriginator());

            QAAddress respAddress = request.getResponseAddress();
            if (respAddress != null) {
                // delivery qos for response message
                Integer priority = request.getResponsePriority();
                if (priority != null) msg.setPriority(priority);
                Long ttl = request.getResponseTtl();
                // A response TTL selects the timed put. Without one, the message is queued with no
                // timeout.
                if (ttl != null)
                  msgRepos.putMessageTimeout(respAddress.toString(), msg, ttl.longValue());
                else msgRepos.putMessage(respAddress.toString(), msg);
            }
        } catch (QAMessageException e) {
            // The failure becomes the last known status and is persisted. Last returned status
            // keeps its previous value, so this result is not treated as reported.
            res = new StatusResult(StatusCodes.SERVICE_FAILURE, 0L,
              PROBLEM_SENDING_STATUS_RESULT.toLocalizable(msgInfo.getID()), e);
            request.setLastKnownStatus(res);
            msgInfoStore.update(request.getMessageInfo(), 1);
            throw new GatewayException(res);
        }

        // Reached only after a successful put. This marks the result as reported.
        request.setLastReturnedStatus(res);
    }

    /**
     * Sends msg to the request's response address. Reply-to is filled in even when there is no
     * response address and nothing is sent. A put failure is thrown as a SERVICE_FAILURE
     * StatusResult.
     */
    private void sendResponse(StatusRequest request, QAMessage msg)
      throws StatusResult {
        MessageInfoBean msgInfo = request.getMessageInfo();
        try {
            // make sure we set ReplyToAdddress if it has not already been set
            if (msg.getReplyToAddress() == null) msg.setReplyToAddress(gwHelper
              .getOriginator());

            QAAddress respAddress = request.getResponseAddress();
            if (respAddress == null) return;

            // delivery qos for response messages
            Integer priority = request.getResponsePriority();
            if (priority != null) msg.setPriority(priority);

            // delivery qos for response messages
            Long ttl = request.getResponseTtl();
            if (ttl != null)
              msgRepos.putMessageTimeout(respAddress.toString(), msg, ttl.longValue());
            else
              msgRepos.putMessage(respAddress.toString(), msg);

        } catch (QAMessageException e) {
            throw new StatusResult(
              StatusCodes.SERVICE_FAILURE, 0L, PROBLEM_SENDING_STATUS_RESULT
                .toLocalizable(msgInfo.getID()), e);
        }
    }

    private StatusStore statusRequestStore;
    private StatusAgent statusAgent;
    private QAManager msgRepos;
    private MessageInfoStore msgInfoStore;
    private GatewayComponentFactory gwFactory;
    private GatewayHelper gwHelper;

    private StatusReportHelper statReportHelper;
    private Logger logger;
}
