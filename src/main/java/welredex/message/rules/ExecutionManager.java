package welredex.message.rules;

import welredex.common.Logger;
import welredex.common.sql.MADataSource;
import welredex.message.MessageResources;
import welredex.message.server.ServerConfigProperties;
import welredex.message.server.UserRepositoryBean;
import welredex.ml.script.InOutInteger;
import welredex.objrepos.ObjectRepositoryException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Contains the reference logic for executing message-related rules on a
 * single set of rules and data.
 * <P>
 */
public class ExecutionManager implements MessageResources.Keys, ServerConfigProperties {
    
    // our properties
    private Properties                          props;

    // our logger
    private Logger                              logger;

    // the notification rule engine
    private NotifierSQLRuleEngine               notifierEngine;

    // the message staging rule engine
    private MessageStagingSQLRuleEngine         msgStagingEngine;

    // the status staging rule engine
    private StatusStagingSQLRuleEngine          statusStagingEngine;

    // a vector of rule engines to execute for users
    private Vector                              userEngines;
    
    // a vector of rule engines to execute for deletion
    private Vector                              deleteEngines;

    // map of user/rule group Id and the associate rule execution object
    private HashMap                             ruleExecutionGroups = new HashMap(); 

    // Scheduler that determines automatic/scheduled actions for a rule group
    private Scheduler                           scheduler;

    // parser for conditions
    private ConditionParser                     conditionParser;

    // parser for schedule strings
    private ScheduleParser                      schedParser;

    // the timer used to raise time-based events
    private Timer                               ruleEvalTimer;

    // datasource...
    private ExecutionManagerDataSource          dataSource;
    
    // the active instance
    public static ExecutionManager              mgr;
    
    //
    // Construct the ExecutionManager by processing rules from the 
    // provided Reader, registering the provided datasource for use
    // when executing rules and configuring ourselves as specified 
    // by configProps.
    //
    public ExecutionManager(Properties configProps, MADataSource dataSource, Logger log, Reader rules, Vector vConnNames) throws RuleProcessingException, IOException, ObjectRepositoryException {

        // wrap the supplied data source
        //
        this.dataSource = new ExecutionManagerDataSource(dataSource, null);

        // register our properties
        //
        props = configProps;

        // save the associated logger
        //
        logger = log;

        // create the SQLRuleEngines...
        //
        
        // create the schedule and condition parsers
        //
        String scheduleDateFormat = props.getProperty(SCHED_DATE_FORMAT, SCHED_DATE_FORMAT_DEFAULT);
        String scheduleTimeFormat = props.getProperty(SCHED_TIME_FORMAT, SCHED_TIME_FORMAT_DEFAULT);
        schedParser     = new ScheduleParser(scheduleDateFormat, scheduleTimeFormat);
        conditionParser = new ConditionParser();

        // create the scheduler 
        //
        scheduler = new SchedulerTimer();
        
        // create a rule evaluation timer
        //
        ruleEvalTimer = new Timer(true);

        // create rule engines
        //
        notifierEngine = new NotifierSQLRuleEngine(configProps, this.dataSource, logger);
        statusStagingEngine = new StatusStagingSQLRuleEngine(configProps, this.dataSource, logger);
        msgStagingEngine = new MessageStagingSQLRuleEngine(configProps, this.dataSource, logger);
        
        userEngines = new Vector();
        userEngines.add(notifierEngine);
        userEngines.add(statusStagingEngine);
        userEngines.add(msgStagingEngine);
        
        DeleteRuleEngine deleteEngine = new DeleteRuleEngine(configProps, this.dataSource, logger);
        
        deleteEngines = new Vector();
        deleteEngines.add(deleteEngine);

        // create the system rule group that handles delete/expire duties
        // and give it the rule deleting finished messages.
        //
        try {
            String systemGroupName = "system:delete";
            RuleGroupId sysGroupId;
            try {
                // The system group always gets only the delete engine and, like sections from the
                // rules file, passes FILTER_ALL. Groups created on demand for a user pass
                // FILTER_NONE.
                sysGroupId = new UserRuleGroupId(systemGroupName);
                
                RuleExecutionGroupImpl group;
                if(systemGroupName.equalsIgnoreCase("system:delete")) {
                    group = new RuleExecutionGroupImpl(sysGroupId, deleteEngines, props, ruleEvalTimer, scheduler, logger, RuleExecutionGroup.FILTER_ALL);
                } else {
                    group = new RuleExecutionGroupImpl(sysGroupId, userEngines, props, ruleEvalTimer, scheduler, logger, RuleExecutionGroup.FILTER_ALL);
                }
                        
                ruleExecutionGroups.put(sysGroupId, group);
            }
            catch(RuleProcessingException rpe) {
                // This is wrapped so the single catch below handles both group creation and rule
                // scheduling.
                throw new INIParserException(rpe);
            }
            // Worked example: with connection names a and b the rule reads "ias_Status in (...)
            // and (ias_Uploaded = 1 or ias_Originator in ('a','b'))". With no names it ends "and
            // (ias_Uploaded = 1)". The bracket opened here is always closed at the end. vConnNames
            // must not be null.
            StringBuffer rule = new StringBuffer("ias_Status in ('expired','received', 'unreceivable','cancelled') and (ias_Uploaded = 1");
            Iterator iConnNames = vConnNames.iterator();
            if( iConnNames.hasNext() ) {
                rule.append(" or ias_Originator in (");
                String sConnName = (String) iConnNames.next();
                rule.append('\'');
                rule.append(sConnName);
                rule.append('\'');
                while( iConnNames.hasNext() ) {
                    sConnName = (String) iConnNames.next();
                    rule.append(',');
                    rule.append('\'');
                    rule.append(sConnName);
                    rule.append('\'');
                }
                rule.append(")");
            }
            rule.append(")");
            String DELETE_ALL_ID_UPLOADED_MESSAGES_RULE = rule.toString();
            
            // This goes through the same path as key lines from the rules file, so the delete rule
            // is in place before the file is parsed.
            scheduleCondition(sysGroupId,
                              "auto",
                              DELETE_ALL_ID_UPLOADED_MESSAGES_RULE);
        } catch (INIParserException ipe) {
            // Should never happen
            logger.error(ipe);
            // Any failure while building the system group aborts construction. mgr has not been
            // set yet, so the entry points keep rejecting calls. The timers' threads end here.
            ruleEvalTimer.cancel();
            ((SchedulerTimer) scheduler).cancel();
            throw new IllegalStateException("system:delete");
        }

        // Configure the parser... call "newSection()" in the listener
        // when we encounter a rule group
        //
        INIParser parser = new INIParser();
        parser.setINIParserListener(new ExecutionManagerListener(this));
        
        // ... kick off the parse. 
        //
        try {
            parser.parse(rules);
        } catch (INIParserException ipe) {
            // This is rewrapped to match the constructor's declared exceptions. The timers'
            // threads end here.
            ruleEvalTimer.cancel();
            ((SchedulerTimer) scheduler).cancel();
            throw new RuleProcessingException(ipe);
        }

        // Now fire up all of the rule groups. 
        //
        for (Iterator i = ruleExecutionGroups.values().iterator(); i.hasNext();) {
            RuleExecutionGroup group = (RuleExecutionGroup) i.next();
            group.start();
        }
        // The static entry points reject calls until this point. That is only after the system
        // group and every section of the rules file exist and have been started.
        mgr = this;
        
        final UserRepositoryBean bean = new UserRepositoryBean();
        // The bean gets the wrapping data source, so on a timer thread with no binding its
        // connections come from the wrapped source.
        bean.initialize(this.dataSource, configProps);
        
        // The first run comes after 1000 ms and then every 5000 ms. Each run makes sure every user
        // in the repository has a started rule group. Checked failures are logged instead of
        // thrown, because an exception escaping run() would end the timer thread, and that timer
        // is also handed to every rule group.
        ruleEvalTimer.schedule(new TimerTask() {
                public final void run() {
                    try {
                        //
                        // Guarantee a rule group exists for a user given contained 
                        // in the repository
                        //
                        synchronized(mgr) {
                            // The whole pass holds the manager's monitor, so each get-then-put on
                            // ruleExecutionGroups in getRuleGroupId completes under that lock.
                            for (Iterator i = bean.iterator(); i.hasNext(); ) {
                                getRuleGroupId(((String) i.next()));
                            }
                        }
                    } catch (RuleProcessingException rpe) {
                        logger.error(rpe);
                    } catch (ObjectRepositoryException ore) {
                        logger.error(ore);
                    }
                }
            }, 1000, 5000);
    }

    ///////////////////////////////////////////////////////////////////
    // API to manage RuleExecutionGroups
    ///////////////////////////////////////////////////////////////////

    //
    // inputRules
    //
    // Parses rules from a "rules" grammar file and starts all rule groups.
    //
    private void inputRules(Reader rules) throws IOException, RuleProcessingException {
        // Configure the parser... call "newSection()" in the listener
        // when we encounter a rule group
        //
        INIParser parser = new INIParser();
        parser.setINIParserListener(new ExecutionManagerListener(this));
        
        // ... kick off the parse. 
        //
        try {
            parser.parse(rules);
        } catch (INIParserException ipe) {
            throw new RuleProcessingException(ipe);
        }

        // Now fire up all the rule groups. 
        //
        for (Iterator i = ruleExecutionGroups.values().iterator(); i.hasNext();) {
            RuleExecutionGroup group = (RuleExecutionGroup) i.next();
            group.start();
        }
    }

    // Entry points used during synchronization; each binds the caller's
    // connection to the current thread while the rule engine runs.
    public static void stageMessagesFromClient(Connection conn, String recipient, String userGroup) throws RuleProcessingException {
        
        // Every static entry point needs a fully constructed manager.
        if (mgr == null) {
            throw new RuleProcessingException(UNINITIALIZED_RULE_ENGINE.toString());
        }

        // The caller's connection must be bound before the engine runs, and the finally block
        // unbinds it even on failure. Otherwise a later call on the same thread would be given a
        // connection its caller no longer owns.
        mgr.dataSource.setConnection(conn);
        try {
            mgr.msgStagingEngine.stageMessagesFromClient(recipient,userGroup);
        } finally {
            mgr.dataSource.setConnection(null);
        }
    }
    
    public static void stageMessages(Connection conn, Timestamp LastSynchDate, String recipient, String userGroup) throws RuleProcessingException {
        
        if (mgr == null) {
            throw new RuleProcessingException(UNINITIALIZED_RULE_ENGINE.toString());
        }
        final ExecutionManager self = mgr;
        UserRuleGroupId userRuleGroupId;
        userRuleGroupId = new UserRuleGroupId(recipient);
        
        RuleExecutionGroup grp;
        // A recipient seen for the first time gets a group, which is created with the user engines
        // and started before any staging. The same applies to the other entry points below. The
        // get-then-put holds the manager's monitor, as the timer pass does.
        synchronized (self) {
            grp = (RuleExecutionGroup) self.ruleExecutionGroups.get(userRuleGroupId);
            if (grp == null) {
                grp = new RuleExecutionGroupImpl(userRuleGroupId, self.userEngines, self.props, self.ruleEvalTimer, self.scheduler, self.logger, RuleExecutionGroup.FILTER_NONE);
                self.ruleExecutionGroups.put(userRuleGroupId, grp);
                grp.start();
            }
        }

        mgr.dataSource.setConnection(conn);
        try {
            mgr.msgStagingEngine.stageMessagesToClient(userRuleGroupId);
        } finally {
            mgr.dataSource.setConnection(null);
        }
    }
    
    public static void stagedMessages(Connection conn, Timestamp lastSync, String recipient, String userGroup) throws ObjectRepositoryException, RuleProcessingException {
        if (mgr == null) {
            throw new RuleProcessingException(UNINITIALIZED_RULE_ENGINE.toString());
        }
            final ExecutionManager self = mgr;
            UserRuleGroupId userRuleGroupId;
            userRuleGroupId = new UserRuleGroupId(recipient);
            
            RuleExecutionGroup grp;
            synchronized (self) {
                grp = (RuleExecutionGroup) self.ruleExecutionGroups.get(userRuleGroupId);
                if (grp == null) {
                    grp = new RuleExecutionGroupImpl(userRuleGroupId, self.userEngines, self.props, self.ruleEvalTimer, self.scheduler, self.logger, RuleExecutionGroup.FILTER_NONE);
                    self.ruleExecutionGroups.put(userRuleGroupId, grp);
                    grp.start();
                }
            }

        mgr.dataSource.setConnection(conn);
        try {
            mgr.msgStagingEngine.stagedMessagesForClient(userRuleGroupId);
        } finally {
            mgr.dataSource.setConnection(null);
        }            
    }
    
    public static void confirmMessages(Connection conn, InOutInteger RowsRecvd, String recipient, String userGroup, Timestamp LastSynchDate, Timestamp CurrentSynchDate) throws ObjectRepositoryException, RuleProcessingException {
        if (mgr == null) {
            throw new RuleProcessingException(UNINITIALIZED_RULE_ENGINE.toString());
        }
        
        // The connection is bound before clearing notifications, so both the clearing and the
        // confirmation run on the caller's connection.
        mgr.dataSource.setConnection(conn);
        try {
            mgr.notifierEngine.clearNotificationForUser(recipient);
            
            final ExecutionManager self = mgr;
            final UserRuleGroupId userRuleGroupId = new UserRuleGroupId(recipient);
            
            synchronized (self) {
                RuleExecutionGroup grp = (RuleExecutionGroup) self.ruleExecutionGroups.get(userRuleGroupId);
                if (grp == null) {
                    grp = new RuleExecutionGroupImpl(userRuleGroupId, self.userEngines, self.props, self.ruleEvalTimer, self.scheduler, self.logger, RuleExecutionGroup.FILTER_NONE);
                    self.ruleExecutionGroups.put(userRuleGroupId, grp);
                    grp.start();
                }
            }
            
            mgr.msgStagingEngine.confirmMessagesToClient(userRuleGroupId, LastSynchDate, CurrentSynchDate);
        } finally {
            mgr.dataSource.setConnection(null);
        }
    }

    public static void stageStatus(Connection conn, Timestamp lastSync, String recipient, String userGroup) throws RuleProcessingException {

        if (mgr == null) {
            throw new RuleProcessingException(UNINITIALIZED_RULE_ENGINE.toString());
        }

        final ExecutionManager self = mgr;
        UserRuleGroupId userRuleGroupId;
        userRuleGroupId = new UserRuleGroupId(recipient);
            
        RuleExecutionGroup grp;
        synchronized (self) {
            grp = (RuleExecutionGroup) self.ruleExecutionGroups.get(userRuleGroupId);
            if (grp == null) {
                grp = new RuleExecutionGroupImpl(userRuleGroupId, self.userEngines, self.props, self.ruleEvalTimer, self.scheduler, self.logger, RuleExecutionGroup.FILTER_NONE);
                self.ruleExecutionGroups.put(userRuleGroupId, grp);
                grp.start();
            }
        }

        mgr.dataSource.setConnection(conn);
        try {
            mgr.statusStagingEngine.stageStatusToClient(userRuleGroupId);
        } finally {
            mgr.dataSource.setConnection(null);
        }
    }
    
    //
    // processRules
    //
    // Parses rules from a "rules" grammar file and starts all rule groups.
    //
    private void processRules(Reader rules) throws IOException, RuleProcessingException {
        // Configure the parser... call "newSection()" in the listener
        // when we encounter a rule group
        //
        INIParser parser = new INIParser();
        parser.setINIParserListener(new ExecutionManagerListener(this));
        
        // ... kick off the parse. 
        //
        try {
            parser.parse(rules);
        } catch (INIParserException ipe) {
            throw new RuleProcessingException(ipe);
        }

        // Now fire up all the rule groups. 
        //
        for (Iterator i = ruleExecutionGroups.values().iterator(); i.hasNext();) {
            RuleExecutionGroup group = (RuleExecutionGroup) i.next();
            group.start();
        }
    }

    ////////////////////////////////////////////////////
    // interface for RuleGroupId & RuleGroup Mgmt
    ////////////////////////////////////////////////////

    //
    // Called by the listener for each "groupname:" section that's read
    //
    final RuleGroupId newRuleExecutionGroup(String groupName) throws INIParserException {
        RuleGroupId groupId;
        try {
            groupId = new UserRuleGroupId(groupName);
            
            // A section whose group already exists, such as system:delete with its built-in
            // rule, adds its key lines to that group.
            if (ruleExecutionGroups.containsKey(groupId)) {
                return groupId;
            }

            RuleExecutionGroupImpl group;
            // The name match ignores case, so any spelling of system:delete gets the delete
            // engine. Every other section gets the user engines. The group is not started here.
            if(groupName.equalsIgnoreCase("system:delete")) {
                group = new RuleExecutionGroupImpl(groupId, deleteEngines, props, ruleEvalTimer, scheduler, logger, RuleExecutionGroup.FILTER_ALL);
            } else {
                group = new RuleExecutionGroupImpl(groupId, userEngines, props, ruleEvalTimer, scheduler, logger, RuleExecutionGroup.FILTER_ALL);
            }
            
            ruleExecutionGroups.put(groupId, group);
        }
        catch(RuleProcessingException rpe) {
            // This is wrapped because the listener interface only lets INIParserException through.
            throw new INIParserException(rpe);
        }
        // The listener keeps this id as the target for the key lines that follow.
        return groupId;
    }
    

    // Called by listener to find which rule group we need to operate in
    // and call a function to perform the specific action.
    final void scheduleCondition(RuleGroupId ruleGroupId,
                                 String      schedule,
                                 String      condition) throws INIParserException {
        try {
            // A key line read before any section has no group and is ignored.
            if (ruleGroupId != null) {
                RuleExecutionGroup grp = (RuleExecutionGroup) ruleExecutionGroups.get(ruleGroupId);
                if (grp == null) {
                    // This is unchecked and is not wrapped into INIParserException.
                    throw new java.lang.IllegalStateException();
                }

                try {
                    // generate some structures from the schedule and condition strings
                    //
                    ScheduleNode schedNode = schedParser.parseSchedule(schedule);

                    ExpressionNode conditionExpr = conditionParser.parseCondition(condition);

                    // add to the group... note for now at least that "auto" is really the same as "immediate"
                    //
                    if (schedNode instanceof ScheduleNode.Never) {
                        // With a Never schedule the parsed condition is discarded and no rule is
                        // added.
                        return;
                    } else if ((schedNode == null) ||
                               (schedNode instanceof ScheduleNode.Always)) {
                        MessagePropertySQLRule rule = new MessagePropertySQLRule();
                        rule.source = conditionExpr;
                        grp.addAutomaticRule(rule);
                    } else {
                        MessagePropertySQLRule rule = new MessagePropertySQLRule();
                        rule.source = conditionExpr;
                        grp.addScheduledRule(schedNode, rule);
                    }
                } catch(Parser.ParserException pe) {
                    throw new RuleProcessingException(pe);
                }
            }
        }
        catch(RuleProcessingException rpe) {
            throw new INIParserException(rpe);
        }
        
    }
    
    // Adds a rule with the given schedule and condition to a rule group.
    private void processRule(RuleGroupId ruleGroupId,
                             String schedule,
                             String condition) throws RuleProcessingException {
        // The same rules apply as in scheduleCondition, but errors come out as
        // RuleProcessingException rather than INIParserException.
        if (ruleGroupId == null) {
            return;
        }
        
        // find group
        RuleExecutionGroup grp = (RuleExecutionGroup) ruleExecutionGroups.get(ruleGroupId);
        if (grp == null) {
            throw new java.lang.IllegalStateException();
        }
        
        try {
            // generate some structures from the schedule and condition strings
            //
            ScheduleNode schedNode = schedParser.parseSchedule(schedule);

            ExpressionNode conditionExpr = conditionParser.parseCondition(condition);

            // add to the group... note for now at least that "auto" is really the same as "immediate"
            //
            if (schedNode instanceof ScheduleNode.Never) {
                return;
            } else if ((schedNode == null) ||
                       (schedNode instanceof ScheduleNode.Always)) {
                MessagePropertySQLRule rule = new MessagePropertySQLRule();
                rule.source = conditionExpr;
                grp.addAutomaticRule(rule);
            } else {
                MessagePropertySQLRule rule = new MessagePropertySQLRule();
                rule.source = conditionExpr;
                grp.addScheduledRule(schedNode, rule);
            }
        } catch(Parser.ParserException pe) {
            throw new RuleProcessingException(pe);
        }
    }
    

    // get a rule group id given a username, creating and starting the group if needed
    //
    final UserRuleGroupId getRuleGroupId(String userName) throws RuleProcessingException {
        // This creates and starts the group if the user has none. The caller holds the manager's
        // monitor while it does so.
        UserRuleGroupId userRuleGroupId;
        userRuleGroupId = new UserRuleGroupId(userName);
            
        RuleExecutionGroup grp;
        grp = (RuleExecutionGroup) this.ruleExecutionGroups.get(userRuleGroupId);
        if (grp == null) {
            grp = new RuleExecutionGroupImpl(userRuleGroupId, userEngines, props, ruleEvalTimer, scheduler, logger, RuleExecutionGroup.FILTER_NONE);
            ruleExecutionGroups.put(userRuleGroupId, grp);
            grp.start();
        }
        return userRuleGroupId;
    }

    public static class ExecutionManagerDataSource 
        extends MADataSource
    {
        MADataSource 
            dataSource;

        HashSet
            connInUse = new HashSet();


        public ExecutionManagerDataSource(MADataSource dr, String url) {
            super(-1, url);
            dataSource = dr;
        }

        /**
         * A thread with a bound connection gets that one connection, and only one request at a
         * time. A second request before close() throws IllegalStateException. Threads with no
         * binding fall through to the wrapped data source.
         */
        public synchronized Connection getConnection() throws SQLException
        {
            Connection conn = (Connection)threadConn.get(Thread.currentThread());

            if (conn != null) {
                if (connInUse.contains(conn)) {
                    throw new IllegalStateException("All connections in use");
                }
                connInUse.add(conn);
                return conn;
            } else {
                return dataSource.getConnection();
            }
        }
        /**
         * This drops the bindings of every thread, so a thread that is still inside an entry point
         * gets connections from the wrapped source from then on.
         */
        public synchronized void reset()
        {
            dataSource.reset();
            // clear the threadmap....
            threadConn.clear();
        }

        /**
         * Only the no-argument getConnection is supported. These JDBC methods always throw.
         */
        public Connection getConnection(String u,String p) throws SQLException {
            throw new UnsupportedOperationException();
        }
        public java.io.PrintWriter getLogWriter() throws SQLException {
            throw new UnsupportedOperationException();
        }
        public void setLogWriter(java.io.PrintWriter out) throws SQLException {
            throw new UnsupportedOperationException();
        }
        public void setLoginTimeout(int seconds) throws SQLException {
            throw new UnsupportedOperationException();
        }
        public int getLoginTimeout() throws SQLException {
            throw new UnsupportedOperationException();
        }

        /**
         * A null argument only removes the current thread's binding. Any other connection is
         * wrapped, and the wrapper is what gets stored, handed out and marked in use. Rebinding a
         * thread replaces its earlier wrapper.
         */
        public synchronized void setConnection(Connection conn)
        {
            if (conn == null) {
                threadConn.remove(Thread.currentThread());
                return;
            }

            conn = new MAConnection(conn, 1) {
                    public final void close() throws SQLException {
                        // This removes the wrapper itself, the same object that getConnection
                        // added to connInUse, so the thread can be handed its connection again.
                        connInUse.remove(this);
                        super.close();
                    }
                };

            threadConn.put(Thread.currentThread(), conn);
        }
    }

    /**
     * This is static, so every ExecutionManagerDataSource shares it, keyed by thread. Each thread
     * has at most one binding.
     */
    public static HashMap
        threadConn = new HashMap();
}
