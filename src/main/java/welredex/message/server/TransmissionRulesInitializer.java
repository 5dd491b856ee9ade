/*
 * Both entry points build an ExecutionManager from the rules text in input and drop the reference,
 * so any effect comes from its constructor. One overload takes a ready MADataSource. The other
 * first builds one from the properties, which adds SQLException to its throws clause.
 */
package welredex.message.server;

import welredex.common.Logger;
import welredex.common.sql.MADataSource;
import welredex.message.MessageResources;
import welredex.message.repository.DataSourceHelper;
import welredex.message.rules.ExecutionManager;
import welredex.message.rules.RuleProcessingException;
import welredex.objrepos.ObjectRepositoryException;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public class TransmissionRulesInitializer implements MessageResources.Keys {

    public static void init(Reader input, MADataSource dataSource, Properties p, Logger logger, Vector connectorAddresses)
            throws IOException, ObjectRepositoryException, RuleProcessingException {
        new ExecutionManager(p, dataSource, logger, input, connectorAddresses);
    }

    public static void init(Reader input, Properties p, Logger logger, Vector connectorAddresses)
            throws IOException, ObjectRepositoryException, SQLException, RuleProcessingException {
        // The data source is built from the same properties later given to ExecutionManager, and a
        // failure here throws before input is touched.
        MADataSource dataSource = new DataSourceHelper().createDataSource(p);
        new ExecutionManager(p, dataSource, logger, input, connectorAddresses);
    }

}
