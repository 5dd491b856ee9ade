package welredex.message.connector.base;

import welredex.common.Logger;
import welredex.message.MessageInfoBean;
import welredex.message.MessageResources;
import welredex.message.StatusResult;
import welredex.message.connector.GatewayComponentFactory;
import welredex.message.connector.GatewayException;
import welredex.message.connector.GatewayHelper;
import welredex.message.connector.GatewayInitializationException;
import welredex.message.connector.GatewayParameterNames;
import welredex.message.connector.MessageInfo;
import welredex.message.connector.MessageInfoStore;
import welredex.message.connector.StatusRequest;
import welredex.message.connector.StatusStore;
import welredex.message.qa.QAAddress;
import welredex.message.qa.QAMessage;
import welredex.message.qa.QAMessageException;
import welredex.message.qa.QAMessageFactory;
import welredex.message.qa.QAMessageHelper;
import welredex.message.qarepository.QANonTransactionalManagerRepository;

import java.util.HashSet;
import java.util.Properties;

/**
 * StatusRequestStore
 * 
 * This class implements the StatusStore interface. A StatusRequestStore is
 * responsible for persisting a collection of StatusRequests between
 * GatewayInstances. This allows gateways to support status request SPI features
 * even if they themselves are not capable of managing the status requests
 * across failure/restart.
 * <p>
 * Gateways can use this facility directly by obtaining an instance of a
 * StatusRequestStore from their GatewayComponentFactory, see
 * GatewayComponentFactory.createStatusStore().
 * <p>
 * For requesting status updates from a message originating system, see
 * StatusRequesterHelper. For receiving status requests, from a message
 * originating system, see StatusAgent and StatusReportingPollingAgent.
 * <p>
 * The StatusRequestStore represents the collection of StatusRequests as
 * QAMessages that are queued at the forwarding address "[message_gateway_Name]
 * _statreq" where the [message_gateway_Name] is the gateway name. It is
 * expected that each time an existing status request is modified in this store
 * that existing instance be removed and this updated instance be added. It is
 * assumed that when these operations are done with the same QANonTransactional
 * Manager, in an atomic fashion, that a separate, redundant, real time
 * persistence mechanism is needless. This also allows the useful effect,
 * particularly when using the TransactionManager, where a StatusRequest can
 * come in, be processed, but not marked as received and be "replayed" if this
 * instance fails before the instance is able to process it successfully.
 * Without using this patter, it is highly likely that the status request will
 * get lost during this sort of failure/restart.
 */
public class StatusRequestStore implements StatusStore, MessageResources.Keys,
  GatewayParameterNames {

	/**
	 * A gateway originator is required, otherwise IllegalStateException is thrown. Requests queue
	 * at the originator plus "_statreq", so originator "gw1" gives "gw1_statreq".
	 */
	public void initialize(GatewayComponentFactory gwFactory, Properties gwProps) throws GatewayInitializationException {
        this.gwFactory = gwFactory;
        msgInfoStore = gwFactory.createMessageInfoStore();
        gwHelper = gwFactory.createGatewayHelper();
        msgFactory = gwFactory.createMessageFactory();
        msgRepos = gwFactory.createMessageRepository();
        statReqAddr = gwHelper.getOriginator();
        
        if (statReqAddr == null) {
            throw new IllegalStateException();
        }

        statReqAddr += "_statreq";
        logger = gwFactory.createLogger();
        statusReportHelper = new StatusReportHelper(gwFactory, gwProps);
    }

    public void close() {
    }

    /**
     * A request without message info is skipped silently. Otherwise one message is queued per
     * request. The last returned status is carried via the helper, frequency, priority and TTL go
     * in properties, and the message ID goes in in-reply-to.
     */
    public void add(StatusRequest statusRequest) throws GatewayException {
        try {
            MessageInfoBean msgInfo = statusRequest.getMessageInfo();
            if (msgInfo == null) {
                return;
            }
            // persist the most up to date request
            QAMessage msg = statusReportHelper.resultToMessage(statusRequest
              .getLastReturnedStatus());
            // These property names must match the ones that extractStatusRequest reads back.
            msg.setIntProperty("ias_StatusReportFrequency", statusRequest
              .getFrequency());
            // delivery qos for status request messages
            msg.setObjectProperty("ias_StatusPriority", statusRequest
              .getResponsePriority());
            msg.setObjectProperty("ias_StatusTtl", statusRequest
              .getResponseTtl());
            msg.setInReplyToID(msgInfo.getID());

            QAAddress statRespAddress = statusRequest.getResponseAddress();
            if (statRespAddress != null) {
                if ("ias_StatusAddress".equals("ias_ToAddress")) {
                    msg.setAddress(statRespAddress.toString());
                } else if ("ias_StatusAddress".equals("ias_ReplyToAddress")) {
                    msg.setReplyToAddress(statRespAddress.toString());
                } else {
                    // Read back through QAMessageHelper.getAddressing under the same name.
                    msg.setStringProperty("ias_StatusAddress",
                      statRespAddress.toString());
                }
            }

            // keep the persisted id of a request read back from the store
            if (statusRequest instanceof PersistedStatusRequest) {
                PersistedStatusRequest persStatReq = (PersistedStatusRequest) statusRequest;
                // Keeps the id stable across re-queues. The loop check in iterator depends on
                // this.
                msg.setStringProperty("ias_MessageID", persStatReq
                  .getPersistedID());
            }

            // queue the request message
            msgRepos.putMessage(statReqAddr, msg);
        } catch (QAMessageException e) {
            throw new GatewayException(e);
        }
    }

    public StatusRequestIterator iterator() throws GatewayException {
        // Each next() takes one message without waiting, rebuilds its request and acknowledges it.
        // It returns null when the queue is empty or when a persisted id comes around a second
        // time. That second request is queued again and iteration ends, because requests re-added
        // during this pass would otherwise be returned forever. The seen-id set belongs to a
        // single iterator.
        return new StatusRequestIterator() {
            HashSet iteratedRequests = new HashSet();

            public final StatusRequest next() throws GatewayException {
                try {
                    QAMessage msg = msgRepos.getMessageNoWait(statReqAddr.toString());
                    if (msg == null) {
                        return null;
                    }
                    PersistedStatusRequest request = extractStatusRequest(msg);
                    // From here on the request exists only in memory until someone adds it again.
                    // If extraction throws, this code leaves the message unacknowledged.
                    msgRepos.acknowledge(msg);
                    String persistedID = request.getPersistedID();
                    // check for loops
                    if (iteratedRequests.contains(persistedID)) {
                        // Put back so that stopping the iteration does not drop the request.
                        StatusRequestStore.this.add(request);
                        return null;
                    } else {
                        iteratedRequests.add(persistedID);
                    }
                    return request;
                } catch (QAMessageException e) {
                    throw new GatewayException(e);
                }
            }
        };
    }

    /**
     * Encodes a request exactly as add does, but has no message-info check. A null message info
     * throws NullPointerException at getID.
     */
    private void save(StatusRequest statusRequest) throws QAMessageException,
      GatewayException {
        // persist the most up to date request
        MessageInfoBean msgInfo = statusRequest.getMessageInfo();
        QAMessage msg = statusReportHelper.resultToMessage(statusRequest
          .getLastReturnedStatus());
        msg.setIntProperty("ias_StatusReportFrequency", statusRequest
          .getFrequency());
        msg.setObjectProperty("ias_StatusPriority", statusRequest
          .getResponsePriority());
        // delivery qos for status request message
        msg.setObjectProperty("ias_StatusTtl", statusRequest.getResponseTtl());
        msg.setInReplyToID(msgInfo.getID());

        QAAddress statRespAddress = statusRequest.getResponseAddress();
        if (statRespAddress != null) {
            if ("ias_StatusAddress".equals("ias_ToAddress")) {
                msg.setAddress(statRespAddress.toString());
            } else if ("ias_StatusAddress".equals("ias_ReplyToAddress")) {
                msg.setReplyToAddress(statRespAddress.toString());
            } else {
                msg.setStringProperty("ias_StatusAddress", statRespAddress
                  .toString());
            }
        }

        if (statusRequest instanceof PersistedStatusRequest) {
            PersistedStatusRequest persStatReq = (PersistedStatusRequest) statusRequest;
            msg.setStringProperty("ias_MessageID", persStatReq.getPersistedID());
        }
        msgRepos.putMessage(statReqAddr.toString(), msg);
    }

    /**
     * Builds the same message as add without queuing it.
     */
    private QAMessage createStatusRequestMessage(StatusRequest request)
      throws QAMessageException, GatewayException {
        MessageInfoBean msgInfo = request.getMessageInfo();
        QAMessage statReqMsg = statusReportHelper.resultToMessage(request
          .getLastReturnedStatus());
        statReqMsg.setIntProperty("ias_StatusReportFrequency", request
          .getFrequency());
        statReqMsg.setObjectProperty("ias_StatusPriority", request
          .getResponsePriority());
        statReqMsg.setObjectProperty("ias_StatusTtl", request.getResponseTtl());
        statReqMsg.setInReplyToID(msgInfo.getID());

        QAAddress statRespAddress = request.getResponseAddress();
        if (statRespAddress != null) {
            if ("ias_StatusAddress".equals("ias_ToAddress")) {
                statReqMsg.setAddress(statRespAddress.toString());
            } else if ("ias_StatusAddress".equals("ias_ReplyToAddress")) {
                statReqMsg.setReplyToAddress(statRespAddress.toString());
            } else {
                statReqMsg.setStringProperty("ias_StatusAddress", statRespAddress
                  .toString());
            }
        }

        // keep the persisted id of a request read back from the store
        if (request instanceof PersistedStatusRequest) {
            PersistedStatusRequest persStatReq = (PersistedStatusRequest) request;
            statReqMsg.setStringProperty("ias_MessageID", persStatReq
              .getPersistedID());
        }

        return statReqMsg;
    }

    /**
     * The inverse of add. It throws GatewayException when frequency or in-reply-to is missing, or
     * when the message ID is unknown to the info store. Priority and TTL may be null. A property
     * of another type fails the cast with ClassCastException.
     */
    final PersistedStatusRequest extractStatusRequest(QAMessage msg)
      throws QAMessageException, GatewayException {
        StatusResult res = statusReportHelper.messageToResult(msg);

        // the report frequency is required
        Integer freqInt = (Integer) msg.getObjectProperty("ias_StatusReportFrequency");
        if (freqInt == null)
            throw new GatewayException(UNLOCALIZED
              .toLocalizable("Internal status request message missing frequency"));

        Integer priorityInt = (Integer) msg.getObjectProperty("ias_StatusPriority");
        Long ttlLong = (Long) msg.getObjectProperty("ias_StatusTtl");
        String respMsgID = msg.getInReplyToID();

        if (respMsgID == null)
            throw new GatewayException(UNLOCALIZED
              .toLocalizable("Internal status request message missing message id"));

        MessageInfo msgInfo = msgInfoStore.retrieve(respMsgID);
        if (msgInfo == null)
            throw new GatewayException(UNLOCALIZED
              .toLocalizable("Internal status request message unknown message id"));

        QAAddress statRespAddress = QAMessageHelper.getAddressing(msg,
          "ias_StatusAddress");
        PersistedStatusRequest request = new PersistedStatusRequest(statRespAddress,
          msgInfo, freqInt.intValue());
        request.setDeliveryInfo(priorityInt, ttlLong);
        request.setLastReturnedStatus(res);
        // A stored ias_MessageID takes precedence, so a request keeps the id of its first queued
        // message. On first read the message's own ID is used.
        request.setPersistedID(msg.propertyExists("ias_MessageID") ? msg
          .getStringProperty("ias_MessageID") : msg.getMessageID());

        return request;
    }

    /**
     * A StatusRequest rebuilt from the queue. It carries the persisted id that the iterator uses
     * for loop detection.
     */
    static class PersistedStatusRequest extends StatusRequest {
        public PersistedStatusRequest(QAAddress statRespAddress,
          MessageInfo msgInfo, int frequency) {
            super(statRespAddress, msgInfo, frequency);
        }

        public String getPersistedID() {
            return id;
        }

        public void setPersistedID(String id) {
            this.id = id;
        }

        private String id;
    }

    String statReqAddr;
    QANonTransactionalManagerRepository msgRepos;
    private QAMessageFactory msgFactory;
    private MessageInfoStore msgInfoStore;
    private StatusReportHelper statusReportHelper;

    private GatewayHelper gwHelper;
    private GatewayComponentFactory gwFactory;
    private Logger logger;
}
