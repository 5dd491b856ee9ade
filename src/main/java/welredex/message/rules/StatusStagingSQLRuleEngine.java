package welredex.message.rules;

import welredex.common.Logger;
import welredex.message.MessageResources;
import welredex.message.server.StatusStagingRepository;
import welredex.message.server.StatusStagingRepositoryBean;
import welredex.objrepos.ObjectRepositoryException;

import java.util.Properties;

import javax.sql.DataSource;

/**
 * This rule engine is specialized to only stage status messages.
 */
public class StatusStagingSQLRuleEngine extends ReplicationSQLRuleEngine
                                   implements MessageResources.Keys
{
  /**
   * Kept apart from the repositories of the parent engine so that only status messages go through
   * it.
   */
  private StatusStagingRepository statusStagingRepos = new StatusStagingRepositoryBean();

  /**
   * Creates a <code>StatusStagingSQLRuleEngine</code>.
   *
   * @param   properties
   *            Use to set repository configuration options.
   * @param   ds
   *            The <code>DataSource</code> used to connect to the database with.
   * @param   log
   *            The <code>Logger</code> that will be used for trace monitoring.
   */
  public StatusStagingSQLRuleEngine(Properties properties, DataSource ds, Logger log)
    throws ObjectRepositoryException
  {
    // The superclass is set up first. The status repository then takes the same data source and
    // properties, and the cast relies on the field being created as StatusStagingRepositoryBean.
    super(properties, ds, log);

    ((StatusStagingRepositoryBean) statusStagingRepos).initialize(ds, properties);
  }

  /**
   * Stage status messages to a client.
   *
   * @param   id
   *            The <code>RuleGroupId</code> to stage messages to the client for.
   */
  public synchronized void stageStatusToClient(RuleGroupId id) throws RuleProcessingException
  {
    // Synchronized, so concurrent status staging on one engine runs one call at a time, through
    // the status repository.
    stageToClient(id, true, statusStagingRepos);
  }

}
