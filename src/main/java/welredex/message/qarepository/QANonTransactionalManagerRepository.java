package welredex.message.qarepository;

import welredex.common.Logger;
import welredex.message.MessageBean;
import welredex.message.MessageResources;
import welredex.message.msg.MAMessageFactory;
import welredex.message.msg.MessageMA;
import welredex.message.qa.QABinaryMessage;
import welredex.message.qa.QAMessage;
import welredex.message.qa.QAMessageException;
import welredex.message.qa.QAMessageListener;
import welredex.message.qa.QANonTransactionalManager;
import welredex.message.qa.QATextMessage;
import welredex.message.repository.MessageRepository;
import welredex.objrepos.ObjectRepositoryException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.UUID;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * A QA manager over the message store: each message is a row, destination 'Q' plus the address,
 * pending until acknowledged, then received.
 */
public class QANonTransactionalManagerRepository implements QANonTransactionalManager,
  MessageResources.Keys
{
    /** Milliseconds between two looks at the store while waiting for a message. */
    private static final long POLL_INTERVAL = 1000;

    /** The last seqNo given; seqNos rise with time. */
    private static long lastSeqNo;

    private MessageRepository repos;
    private Logger logger;
    private MAMessageFactory factory = new MAMessageFactory();

    /** welredex.qa.compressionLevel: 0 stores the content as it is, 1 to 9 deflates it. */
    private int compressionLevel;

    /** welredex.connector.address: the originator of a message put without ias_Originator. */
    private String originator;

    /** Ids handed out and not yet acknowledged: handed out again, a message is redelivered. */
    private Hashtable handedOut = new Hashtable();

    /**
     * @param repos                 the message store
     * @param p                     the properties; welredex.qa.compressionLevel and
     *                              welredex.connector.address are read
     * @param logger                the logger
     * @param throwOnFullTransport  unused: the store has no full transport
     */
    public QANonTransactionalManagerRepository(MessageRepository repos, Properties p,
      Logger logger, boolean throwOnFullTransport) throws QAMessageException
    {
        this.repos = repos;
        this.logger = logger;
        compressionLevel = Integer.parseInt(p.getProperty("welredex.qa.compressionLevel", "0"));
        originator = p.getProperty("welredex.connector.address");
    }

    public int getMode() throws QAMessageException
    {
        return 0;
    }

    public void start() throws QAMessageException
    {
    }

    public void stop() throws QAMessageException
    {
    }

    /**
     * Leaves the store open: it is shared with the other managers.
     */
    public void close() throws QAMessageException
    {
    }

    public QAMessage getMessage(String address) throws QAMessageException
    {
        return getMessageTimeout(address, 0);
    }

    /**
     * Waits up to timeout milliseconds (0 for ever) for a message.
     */
    public QAMessage getMessageTimeout(String address, long timeout) throws QAMessageException
    {
        long end = System.currentTimeMillis() + timeout;
        QAMessage msg = getMessageNoWait(address);
        while (msg == null)
        {
            long wait = POLL_INTERVAL;
            if (timeout > 0)
            {
                wait = Math.min(wait, end - System.currentTimeMillis());
                if (wait <= 0)
                    return null;
            }
            try
            {
                Thread.sleep(wait);
            }
            catch (InterruptedException e)
            {
                return null;
            }
            msg = getMessageNoWait(address);
        }
        return msg;
    }

    /**
     * Returns the next pending message for the address, or null. It stays pending until it is
     * acknowledged, and is redelivered when handed out again before that.
     */
    public QAMessage getMessageNoWait(String address) throws QAMessageException
    {
        MessageBean mb;
        try
        {
            mb = repos.getNextMessage(address);
        }
        catch (ObjectRepositoryException e)
        {
            throw new QAMessageException(e.getMessage());
        }
        if (mb == null)
            return null;

        byte[] content = mb.getContent();
        if (content != null && compressionLevel > 0)
            content = inflate(content);
        QAMessage msg;
        if (mb.getKind() == 2)
        {
            QATextMessage text = factory.createTextMessage();
            if (content != null)
                text.setText(toText(content));
            msg = text;
        }
        else
        {
            QABinaryMessage bin = factory.createBinaryMessage();
            if (content != null)
                bin.writeBytes(content, 0, content.length);
            bin.reset();
            msg = bin;
        }
        if (mb.getProps() != null)
            QAMessageHelper.unflattenProperties(mb.getProps(), msg);
        msg.setMessageID(mb.getMsgId());
        ((MessageMA) msg).setRedelivered(handedOut.put(mb.getMsgId(), mb.getMsgId()) != null);
        msg.setAddress(mb.getDestination().substring(1));
        msg.setPriority(mb.getPriority());
        if (mb.getExpires() != null)
            msg.setExpiration(mb.getExpires().getTime());
        if (mb.getOriginator() != null)
            msg.setStringProperty("ias_Originator", mb.getOriginator());
        return msg;
    }

    public void putMessage(String address, QAMessage message) throws QAMessageException
    {
        put(address, message, message.getExpiration());
    }

    /**
     * Puts the message to expire timeout milliseconds from now (never for 0).
     */
    public void putMessageTimeout(String address, QAMessage message, long timeout)
      throws QAMessageException
    {
        put(address, message, timeout > 0 ? System.currentTimeMillis() + timeout : 0);
    }

    /**
     * Polls the address on a daemon thread; each message is handed to the listener, then
     * acknowledged.
     */
    public void setMessageListener(final String address, final QAMessageListener listener)
      throws QAMessageException
    {
        Thread t = new Thread()
        {
            public void run()
            {
                try
                {
                    while (true)
                    {
                        QAMessage msg = getMessage(address);
                        if (msg == null)
                            return;
                        listener.onMessage(msg);
                        acknowledge(msg);
                    }
                }
                catch (QAMessageException e)
                {
                    logger.error(e);
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    public QATextMessage createTextMessage() throws QAMessageException
    {
        return factory.createTextMessage();
    }

    public QATextMessage createTextMessage(String text) throws QAMessageException
    {
        QATextMessage msg = factory.createTextMessage();
        msg.setText(text);
        return msg;
    }

    public QABinaryMessage createBinaryMessage() throws QAMessageException
    {
        return factory.createBinaryMessage();
    }

    /**
     * Makes the message received, so it is not returned again.
     */
    public void acknowledge(QAMessage message) throws QAMessageException
    {
        try
        {
            repos.setStatus(message.getMessageID(), "received");
            handedOut.remove(message.getMessageID());
        }
        catch (ObjectRepositoryException e)
        {
            throw new QAMessageException(e.getMessage());
        }
    }

    /**
     * Stores the message as a new pending row. It always gets a new id: a message put again (a
     * forwarded clone, a dead letter) still has the id of its stored original. A message with no
     * id yet is given the new one.
     *
     * @param expiration    the expiry time in milliseconds since 1970, 0 for never
     */
    private void put(String address, QAMessage message, long expiration)
      throws QAMessageException
    {
        MessageBean mb = new MessageBean();
        mb.setMsgId(UUID.randomUUID().toString());
        if (message.getMessageID() == null)
            message.setMessageID(mb.getMsgId());
        mb.setSeqNo(nextSeqNo());
        mb.setDestination("Q" + address);
        mb.setOriginator(message.getStringProperty("ias_Originator"));
        if (mb.getOriginator() == null)
            mb.setOriginator(originator);
        mb.setPriority(message.getPriority());
        if (expiration != 0)
            mb.setExpires(new Date(expiration));

        byte[] content;
        if (message instanceof QATextMessage)
        {
            mb.setKind(2);
            String text = ((QATextMessage) message).getText();
            content = text == null ? null : toBytes(text);
        }
        else
        {
            mb.setKind(1);
            QABinaryMessage bin = (QABinaryMessage) message;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            bin.reset();
            while ((n = bin.readBytes(buf, buf.length)) != -1)
                out.write(buf, 0, n);
            bin.reset();
            content = out.toByteArray();
        }
        if (content != null)
        {
            mb.setContentSize(content.length);
            if (compressionLevel > 0)
                content = deflate(content);
        }
        mb.setContent(content);
        mb.setProps(QAMessageHelper.flattenProperties(message));
        mb.setStatus("pending");
        mb.setStatusTime(new Date());
        mb.setUploaded(0);
        try
        {
            repos.add(mb);
        }
        catch (ObjectRepositoryException e)
        {
            throw new QAMessageException(e.getMessage());
        }
    }

    private static synchronized long nextSeqNo()
    {
        lastSeqNo = Math.max(lastSeqNo + 1, System.currentTimeMillis());
        return lastSeqNo;
    }

    private static byte[] toBytes(String text) throws QAMessageException
    {
        try
        {
            return text.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new QAMessageException(DB_MSG_FLATTEN_PROB.toString(e.toString()));
        }
    }

    private static String toText(byte[] content) throws QAMessageException
    {
        try
        {
            return new String(content, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new QAMessageException(DB_MSG_UNFLATTEN_PROB.toString(e.toString()));
        }
    }

    private byte[] deflate(byte[] content) throws QAMessageException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            DeflaterOutputStream z = new DeflaterOutputStream(out, new Deflater(compressionLevel));
            z.write(content);
            z.close();
        }
        catch (IOException e)
        {
            throw new QAMessageException(DB_MSG_FLATTEN_PROB.toString(e.toString()));
        }
        return out.toByteArray();
    }

    private static byte[] inflate(byte[] content) throws QAMessageException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            InputStream z = new InflaterInputStream(new ByteArrayInputStream(content));
            byte[] buf = new byte[4096];
            int n;
            while ((n = z.read(buf)) != -1)
                out.write(buf, 0, n);
        }
        catch (IOException e)
        {
            throw new QAMessageException(DB_MSG_UNFLATTEN_PROB.toString(e.toString()));
        }
        return out.toByteArray();
    }
}
