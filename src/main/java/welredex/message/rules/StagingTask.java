package welredex.message.rules;

import welredex.message.MessageResources;
import welredex.ml.script.DBConnectionContext;
import welredex.ml.script.InOutInteger;
import welredex.objrepos.ObjectRepositoryException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * This is the class that is used to perform message staging tasks.
 * It gives handles on certain message staging methods.
 */
public class StagingTask implements MessageResources.Keys
{
  /**
   * Taken once from the context and shared by every call. This class never closes it.
   */
  private Connection conn = null;

  /**
   * Default constructor brokers the connection from the setup script's Database connection context.
   */
  public StagingTask(DBConnectionContext ctx) 
    throws SQLException, ObjectRepositoryException
  {
    // The connection belongs to the setup script's context. Each method below hands it to
    // ExecutionManager unchanged.
    conn = ctx.getConnection();
  }

  /**
   * Stages messages from a client.
   *
   * @param   userID        The user id.
   * @param   type          The type.
   */
  public void stageMessagesFromClient(String userID, String type) 
    throws RuleProcessingException
  {
    ExecutionManager.stageMessagesFromClient(conn, userID, type);
  }

  /**
   * Stages messages.
   *
   * @param   lastSync      The time of the last synchronization.
   * @param   userID        The user id.
   * @param   type          The type.
   */
  public void stageMessages(Timestamp lastSync, String userID, String type) 
    throws RuleProcessingException
  {
    ExecutionManager.stageMessages(conn, lastSync, userID, type);
  }

  /**
   * Makes sure that all necessary messages are staged to this client.
   *
   * @param   lastSync      The time of the last synchronization.
   * @param   userID        The user id.
   * @param   type          The type.
   */
  public void stagedMessages(Timestamp lastSync, String userID, String type) 
    throws ObjectRepositoryException, RuleProcessingException
  {
    ExecutionManager.stagedMessages(conn, lastSync, userID, type);
  }

  /**
   * Confirms messages.
   *
   * @param   count         Output.  The actual number of objects confirmed.
   * @param   userID        The user id.
   * @param   type          The type.
   * @param   fromTime      The first timestamp.
   * @param   toTime        The second timestamp.
   */
  public void confirmMessages(InOutInteger count, String userID, String type, Timestamp fromTime, Timestamp toTime)
    throws ObjectRepositoryException, RuleProcessingException
  {
    // count is filled in by the callee with the number of objects confirmed between fromTime and
    // toTime.
    ExecutionManager.confirmMessages(conn, count, userID, type, fromTime, toTime);
  }

  /**
   * This method is used to stage status messages only.
   *
   * @param   lastSync      The time of the last synchronization.
   * @param   userID        The user id.
   * @param   type          The type.
   */
  public void stageStatus(Timestamp lastSync, String userID, String type)
    throws ObjectRepositoryException, RuleProcessingException
  {
    // Stages status messages only, on the same shared connection.
    ExecutionManager.stageStatus(conn, lastSync, userID, type);
  }
}
