package welredex.message.repository;

/**
 * Configuration of the repositories on the database. The beans implement it; it holds no
 * constant. The properties they read:
 * <ul>
 * <li>welredex.qa.db.repository.message, .msgprop, .globalprop, .msgStaging, .statusStaging,
 *     .notifyUser, .userAddress: the table names (defaults ml_qa_repository,
 *     ml_qa_repository_props, ml_qa_global_props, ml_qa_repository_staging,
 *     ml_qa_status_staging, ml_qa_notifications, ml_listening; see schema.sql);</li>
 * <li>db.deleteCorrNameVariation: must be set to a value other than ASA (for example 1) unless the
 *     database takes "delete from T from T c where ...", since the staging repositories delete
 *     with a correlation name;</li>
 * <li>welredex.qa.server.logLevel: the level of the repositories' logger.</li>
 * </ul>
 */
public interface RepositoryConfigProperties
{
}
