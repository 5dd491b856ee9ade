/*
 * Declares two ways to obtain a QANonTransactionalManager: one taking only the full-transport
 * flag, and one also taking a spawn name and target.
 */
package welredex.message.qa;

public interface QAManagerFactory
{
    QANonTransactionalManager createQANonTransactionalManager(boolean throwOnFullTransport) throws QAMessageException;

    QANonTransactionalManager createQANonTransactionalManager(String spawnName, String target, boolean throwOnFullTransport) throws QAMessageException;

} // QAManagerFactory
