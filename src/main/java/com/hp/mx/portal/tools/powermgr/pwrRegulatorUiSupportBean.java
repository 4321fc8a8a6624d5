package com.hp.mx.portal.tools.powermgr;

import com.hp.mx.core.client.MxGroupClient;
import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.group.MxUndefinedGroupException;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxUndefinedNodeException;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.persistence.dataaccess.DataAccessException;
import com.hp.mx.core.tools.powermgr.IPMLicense;
import com.hp.mx.core.tools.powermgr.InvalidCommandException;
import com.hp.mx.core.tools.powermgr.PowerManagementCore;
import com.hp.mx.core.tools.powermgr.PwrMgrDataModel;
import com.hp.mx.core.tools.powermgr.connectors.ConnectorException;
import com.hp.mx.core.tools.powermgr.datatypes.Capabilities;
import com.hp.mx.core.tools.powermgr.datatypes.HistorySample;
import com.hp.mx.core.tools.powermgr.datatypes.MxNodeKey;
import com.hp.mx.core.tools.powermgr.datatypes.SystemPowerConfiguration;
import com.hp.mx.exceptions.MxFailedAuthenticationException;
import com.hp.mx.portal.core.MxObjList;
import com.hp.mx.portal.ui.MxBean;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.sf.hibernate.HibernateException;

import org.jfree.data.xy.XYSeriesCollection;

/**
 * 
 * <p>Description: Backing bean for the Power Regulator User Interface.
 * This class is the one-stop-shopping class for the Power Regulator User Interface. It initializes itself
 * with the Power Manager resources, builds its list of nodes to process, transforms retrieved data into
 * something that the grapher can use and executes PMCommands via the PowerManagementCore class.
 */

public class pwrRegulatorUiSupportBean extends MxBean {
    /**
     * Time scale for runNow: per command in executeCommands, and per node times 5 in each stage of
     * the setting change.
     */
    private static final int timeDelayMultiplier = 90;
    private GraphingTransmogrifier transmogrifier;
    private MxLoginBean loginBean;
    private String nodeTagLine;
    private String exceptionText;
    private boolean bExceptionGenerated;
    private List<MxNode> collectionOfNodes = null;
    private List<MxNode> collectionOfLicensedNodes = null;
    /**
     * workerThread and result hold the latest submitted change only. A new request replaces both.
     */
    private threadedIPMSettingChange workerThread = null;
    private Future<?> result = null;

    /**
     * Resource file for web page
     */
    public static final String RES_FILE = "com.hp.mx.portal.tools.powermgr.res.PowerMgrResources";

    /**
     * Debugging and logging subsystem for JSP PowerMgr
     */
    public static final DebugSubsystem myDebug = new DebugSubsystem(PowerManagementCore.class);

    protected boolean m_bFirstTime = true;

    /**
     * Reading this consumes the flag: the first call returns true and every later call false.
     */
    public boolean isFirstTime() {
        boolean firstTime = m_bFirstTime;
        m_bFirstTime = false;
        return firstTime;
    }

    public void initialize(MxLoginBean loginBean) {
        this.initialize(loginBean, RES_FILE);
        this.loginBean = loginBean;

        /**
         * Instantiate the object that will take the data request and create the HTML that will display the graph.
         */
        transmogrifier = new GraphingTransmogrifier();
        // Starts each initialization with no error recorded and an empty message.
        this.clearExceptionState();
    }

    /**
     * Add a node to the selection bean, replacing any previous selection.
     * @param node MxNode that is to be managed.
     */
    public void addNodetoSelectionBean(MxNode node) {
        // Clearing first leaves the given node as the only selection.
        loginBean.getSelectionBean().clear();
        loginBean.getSelectionBean().addNode(node);
    }

    /**
     * Builds the list of nodes from the selection bean. The selected bean may be a mixture of node and group, both must be
     * expanded into a list of nodes to deal with.
     * @return A list of nodes selected in the selection bean
     */
    public List<MxNode> buildNodeList() {
        myDebug.enter("pwrRegulatorUISupportBean::buildNodeList()");
        // Holds objects placed in the selection bean
        MxObjList objList = loginBean.getSelectionBean().getObjList();

        // Both the node list and the tag line are rebuilt from scratch on every call, so nothing
        // from an earlier selection carries over.
        collectionOfNodes = new Vector<MxNode>();
        nodeTagLine = null;

        /**
         * Make sure a healthy number of objects exist
         */
        if (objList.size() > 0) {
            /**
             * Iterate the thru object list
             */
            for (int i = 0; i < objList.size(); i++) {
                // The try sits inside the loop, so one failing object records its error and the
                // rest of the selection is still processed. exceptionText keeps only the last
                // failure.
                try {
                    /**
                     * Switch according to the type of object being iterated.
                     * Handle situations for both nodes and groups.
                     */
                    switch (objList.get(i).getType()) {
                    // Type 1 objects are added as they stand, without the Supported attribute
                    // check applied to group members. Types other than 1, 3 and 5 are skipped.
                    case 1:
                        // Object was a node
                        collectionOfNodes.add(objList.get(i).getMxNode());
                        addToTagLine(objList.get(i).getName());
                        break;
                    case 3:
                    case 5:

                        // Object was group, so perform the processing to put
                        // these nodes, too, into the power managed collection
                        MxGroupClient groupClient = loginBean.getGroupClient();
                        // The set is untyped, and each element is cast to MxNode below.
                        Set nodeSet = groupClient.getNodes(objList.get(i).getName());
                        if (!(nodeSet.isEmpty())) {
                            Iterator it = nodeSet.iterator();
                            while (it.hasNext()) {
                                MxNode node = (MxNode) it.next();
                                /**
                                 * Filter the nodes in the group to only place nodes on the data collection list that are being managed
                                 * via the power manager.
                                 */
                                if( node.getClientAttribute("Insight.Power.Manager.Supported") != null ) {
                                    addToTagLine(node.getName().toString());
                                    collectionOfNodes.add(node);
                                }
                            }// end while processing node in group and adding to
                            // datacollection list
                        }// end of selection of node in group to work with
                        break;
                    }
                } catch (MxFailedAuthenticationException e) {
                    myDebug.exception("[DC EXCEPTION] buildNodeList:  " + e.getMessage());
                    bExceptionGenerated = true;
                    exceptionText = e.getLocalizedMessage();
                } catch (MxInvalidTransactionException e) {
                    myDebug.exception("[DC EXCEPTION] buildNodeList:  " + e.getMessage());
                    bExceptionGenerated = true;
                    exceptionText = e.getLocalizedMessage();
                } catch (MxUndefinedGroupException e) {
                    myDebug.exception("[DC EXCEPTION] buildNodeList:  " + e.getMessage());
                    bExceptionGenerated = true;
                    exceptionText = e.getLocalizedMessage();
                }
            }// Completed iteration of the object list
        }// End of the step to process any selected objects

        myDebug.exit("pwrRegulatorUISupportBean::buildNodeList()");
        return collectionOfNodes;
    }


    public List<MxNode> buildLicensedNodeList() {
        myDebug.enter("pwrRegulatorUISupportBean::buildLicensedNodeList()");

        MxNode node = null;
        collectionOfLicensedNodes = new Vector<MxNode>();

        // Rebuilding here also replaces the list getNodeList returns.
        collectionOfNodes = buildNodeList();	// Get list of nodes to be processed.
        IPMLicense license = IPMLicense.getLicenseManager();

        /**
         * Keep only the nodes with a valid, unexpired license
         */
        for( int i = 0; i < collectionOfNodes.size(); i++ ) {
            node = collectionOfNodes.get(i);	// Get next node from list.
            if( node != null ) {
                // A node must be licensed and its license not expired. Null entries are skipped.
                if( license.isNodeIPMLicensed(node) && !license.isNodeIPMLicenseExpired(node) ) {
                    collectionOfLicensedNodes.add(node);
                }
            }	// End of the step to verify node not null
        }	// End of the step to iterate the list of nodes in the collection
        myDebug.exit("pwrRegulatorUISupportBean::buildLicensedNodeList()");
        return( collectionOfLicensedNodes );
    }

    /**
     * Null until buildNodeList or buildLicensedNodeList has run.
     */
    public List<MxNode> getNodeList() {
        return collectionOfNodes;
    }

    /**
     * Null until buildLicensedNodeList has run.
     */
    public List<MxNode> getLicensedNodeList() {
        return collectionOfLicensedNodes;
    }


    /**
     * Instructs PowerManagementCore to execute the given commands on the licensed nodes.
     * @return true if the commands were executed, false if not.
     */
    public boolean executeCommands(List<Integer> commands2Execute) {
        myDebug.enter("pwrRegulatorUISupportBean::executeCommands()");

        List<MxNode> collectionOfNodes = null;	// Local copy of nodes that are licensed.
        boolean bReturn = false;

        collectionOfNodes = getLicensedNodeList();

        // Before the licensed list is built this returns false without setting the exception
        // state. An empty list is still passed to runNow and can return true.
        if (collectionOfNodes != null ) {
            // Three commands give a time limit of 90 * 3 = 270.
            try {
                // The allowed time scales with the number of commands to execute.
                PowerManagementCore.runNow(collectionOfNodes, commands2Execute, null, true, timeDelayMultiplier * commands2Execute.size());
                bReturn = true;
            } catch (InterruptedException e) {
                myDebug.exception("[DC EXCEPTION] executeCommands:  " + e.getMessage());
                bExceptionGenerated = true;
                exceptionText = e.getLocalizedMessage();
            } catch (ExecutionException e) {
                myDebug.exception("[DC EXCEPTION] executeCommands:  " + e.getMessage());
                bExceptionGenerated = true;
                exceptionText = e.getLocalizedMessage();
            } catch (IOException e) {
                myDebug.exception("[DC EXCEPTION] executeCommands:  " + e.getMessage());
                bExceptionGenerated = true;
                exceptionText = e.getLocalizedMessage();
            } catch (ConnectorException e) {
                myDebug.exception("[DC EXCEPTION] executeCommands:  " + e.getMessage());
                bExceptionGenerated = true;
                exceptionText = e.getLocalizedMessage();
            } catch (InvalidCommandException e) {
                myDebug.exception("[DC EXCEPTION] executeCommands:  " + e.getMessage());
                bExceptionGenerated = true;
                exceptionText = e.getLocalizedMessage();
            } catch (Exception e) {
                myDebug.exception("[DC EXCEPTION] executeCommands:  " + e.getMessage());
                bExceptionGenerated = true;
                exceptionText = e.getLocalizedMessage();
            }
        }	// Completed verifying if node was licensed or not.
        myDebug.exit("pwrRegulatorUISupportBean::executeCommands()");
        return (bReturn);
    }

    public String getExceptionText() {
        return( exceptionText );
    }

    /**
     * The first name gets the SubTitleTagText resource and a space in front of it; later names are
     * joined with ", ". Nodes a and b give "<SubTitleTagText> a, b".
     */
    private void addToTagLine(String nodeName) {
        if (nodeTagLine == null) {
            nodeTagLine = getResourceString("SubTitleTagText") + " " + nodeName;
        } else {
            nodeTagLine = nodeTagLine + ", " + nodeName;
        }
    }

    public String getTagLine() {
        return nodeTagLine;
    }

    public boolean executeTransmogrify(PwrMgrDataModel configData, PwrMgrSettingsBean userSettings) {
        myDebug.enter("pwrRegulatorUiSupportBean::executeTransmogrify");
        List<MxNode> collectionOfNodes = null;	// Local copy of nodes that are licensed.
        boolean bGMT = false;

        // determine whether to output with GMT or not
        if (userSettings.getGmtDisplayState().equals("checked")) {
            bGMT = true;
        }

        // Starts true, so an unbuilt licensed list returns true with no new graph data. Only a
        // missing transmogrifier or a data access failure gives false.
        boolean bReturn = true;

        collectionOfNodes = getLicensedNodeList();

        // Execute the interrogation of the database to return the recent query.
        if (collectionOfNodes != null) {
            try {
                // The same scroll and current times bound both the query and the graph range
                // passed to Transmogrify.
                List samples = HistorySample.Unserialize(collectionOfNodes, configData.getScrollTimeAsCalendar(bGMT), configData.getCurrentTimeAsCalendar(bGMT));

                if (transmogrifier != null) {
                    // Re-initialized on every run, so the graph follows the current user settings.
                    transmogrifier.initialize(myResourceBean, userSettings);
                    transmogrifier.setLastDataCollectionStatus(collectionOfNodes);
                    transmogrifier.Transmogrify(samples, configData.getScrollTimeAsCalendar(bGMT), configData.getCurrentTimeAsCalendar(bGMT), configData.getGraphId());
                } else
                    bReturn = false;

            } catch (DataAccessException e) {
                myDebug.exception("[DC EXCEPTION] executeTransmogrifier:  " + e.getMessage());
                bReturn = false;
                bExceptionGenerated = true;
                exceptionText = e.getLocalizedMessage();
            } catch (HibernateException e) {
                myDebug.exception("[DC EXCEPTION] executeTransmogrifier:  " + e.getMessage());
                bReturn = false;
                bExceptionGenerated = true;
                exceptionText = e.getLocalizedMessage();
            }
        }
        myDebug.exit("pwrRegulatorUiSupportBean::executeTransmogrify");
        return bReturn;
    }

    public GraphingTransmogrifier getTransmogrifierObject() {
        return transmogrifier;
    }

    /**
     * Convenience function for the transmogrifier bean. Determines if
     * a particular data set selected by a graph id
     * has any points for it to display. This method digs thru the
     * data series' (see JFreeCharts for full understanding of what
     * this means) to check for positive point count. If any series
     * has a positive point count, it returns true.
     * If the method iterates the entire data series' and does not
     * find any point counts other than zero, it returns false.
     * An unknown graph id or a missing series also gives false.
     * @param graphId id of the graph whose data series is checked
     * @return true if the series has points to display
     */
    public boolean isGraphPossible(int graphId) {
        boolean bReturn = false;	// Gotta prove it to go positive
        XYSeriesCollection graphSeries = null;

        // The group and ML graph ids share the single-node series. Any id not listed leaves
        // graphSeries null, so the answer is false.
        switch (graphId) {
        case GraphingSupportBean.POWER_CONSUMPTION:
        case GraphingSupportBean.GROUP_POWER_CONSUMPTION:
        case GraphingSupportBean.ML_POWER_CONSUMPTION:
            // initialize must have run first, or there is no transmogrifier to read.
            graphSeries = this.getTransmogrifierObject().xyseriesPower;
            break;
        case GraphingSupportBean.POWER_QOS:
            graphSeries = this.getTransmogrifierObject().xyseriesCPU;
            break;
        case GraphingSupportBean.THERMAL_STATUS:
        case GraphingSupportBean.GROUP_THERMAL_STATUS:
        case GraphingSupportBean.ML_THERMAL_STATUS:
            graphSeries = this.getTransmogrifierObject().xyseriesTemperature;
            break;
        }

        if (graphSeries != null) {
            for (int i = 0; i < graphSeries.getSeriesCount(); i++) {
                if (graphSeries.getItemCount(i) > 0) {
                    bReturn = true;
                }
            }
        }
        return (bReturn);
    }

    /**
     * buildLicensedNodeList must have run first, or the list is null. With no licensed nodes every
     * graph counts as supported. Only the first licensed node's capabilities decide. A node
     * without capabilities, or any graph id other than POWER_QOS and THERMAL_STATUS, also gives
     * true.
     */
    public boolean isGraphSupported(int graphId) {
        if (collectionOfLicensedNodes.size() == 0) {
            return true;
        }
        // Capabilities are taken from the first licensed node
        MxNodeKey nodeKey = new MxNodeKey(collectionOfLicensedNodes.get(0));
        Capabilities nodeCaps = Capabilities.getCapabilities(nodeKey);

        if (nodeCaps != null) {
            if (graphId == GraphingSupportBean.POWER_QOS) {
                if (nodeCaps.supportsCPUInformationReporting()) {
                    return true;
                } else {
                    return false;
                }
            } else if (graphId == GraphingSupportBean.THERMAL_STATUS) {
                if (nodeCaps.supportsTemperatureInformationReporting()) {
                    return true;
                } else {
                    return false;
                }

            }
        }
        return true;
    }

    /**
     * getExceptionStatus()
     * @return boolean of exception state.
     */
    public boolean getExceptionStatus() {
        return(bExceptionGenerated);
    }

    /**
     * The message is reset to an empty string, not null, so getExceptionText can be shown right
     * away.
     */
    public void clearExceptionState() {
        bExceptionGenerated = false;
        exceptionText = "";
    }

    public String getExceptionString() {
        return(exceptionText);
    }

    /**
     * executeIPMSettingChange
     * @param newMode - Efficiency mode to change the nodes to.
     * @return boolean False - Always returns false as a thread is generated to process the change.
     */
    public boolean executeIPMSettingChange(long newMode, PwrRegulatorStatusBean powerRegulatorStatusBean, monitorStateChangeBean monitorBean) {
        // Always returns false, even when the submission succeeds. Callers poll
        // checkIPMSettingChangeStatus for completion and read the monitor table for the outcome.
        boolean bReturn = false;
        // Only the flag is reset here. exceptionText keeps any earlier message until a new failure
        // overwrites it.
        bExceptionGenerated = false;

        // Create a thread and execute the change on the system.
        workerThread = new threadedIPMSettingChange (newMode, powerRegulatorStatusBean, monitorBean );
        // Each call makes its own one-thread pool. The shutdown in the finally block lets the
        // already submitted task run to the end but accepts no more work, so the pool's thread
        // ends with the task.
        ExecutorService workExecutor = Executors.newFixedThreadPool(1);

        try {
            // Cleared before submitting so that, if submit throws, checkIPMSettingChangeStatus
            // reports false instead of the state of an earlier change's Future.
            result = null;  // Empty the worker thread value

            result = workExecutor.submit (workerThread);
        } catch (Exception e) {
            bExceptionGenerated = true;   // The submission failed, record the error
            exceptionText = e.getLocalizedMessage();
            return bReturn;
        }
        finally {
            workExecutor.shutdown ();
        }
        return bReturn;
    }

    /**
     * checkIPMSettingChangeStatus
     * checks the status of the threaded execution of IPMSet
     * @return boolean true if done, false if still in processing.
     */
    public boolean checkIPMSettingChangeStatus() {
        // Returns false both when no change was ever submitted and when submission failed, the
        // same answer as "still running".
        if (result == null) {
            return false;
        }
        // isDone is also true when the task ended early. run records its failures in the monitor
        // table rather than throwing, so failure shows there, not here.
        return result.isDone();
    }

    private class threadedIPMSettingChange implements Runnable {
        private List<MxNode> nodeList;
        private monitorStateChangeBean monitorBean;
        private long newPwrMode;
        private PwrRegulatorStatusBean powerRegulatorStatusBean;

        /**
         * threadedIPMSettingChange - constructor that provides the necessary data for execution thread
         * @param newMode - what efficiency mode to change the system to.
         */
        public threadedIPMSettingChange(long newMode, PwrRegulatorStatusBean powerRegulatorStatusBean, monitorStateChangeBean monitorBean) {
            // The node list is taken from monitorBean when the change is requested, and every
            // stage of run works on this list.
            nodeList = monitorBean.getNodeList();		// Find out what nodes to work on
            newPwrMode = newMode;
            this.powerRegulatorStatusBean = powerRegulatorStatusBean;
            this.monitorBean = monitorBean;
        }

        /**
         * run() - reads the current configuration of the nodes, sets the new
         * efficiency mode where it differs, then verifies the result and
         * updates the tables.
         */
        @Override
		public void run() {
            myDebug.enter("threadedIPMSettingChange:: Run");

            updateTable(getResourceString("ConfigureNowInformation.Initializing"));

            // Initiate a Data collection on each of the nodes in the list
            try {
                // Each stage allows 5 * 90 per node, so 4 nodes give 1800. Any failure here writes
                // Failed into column 3 of every row and stops, so no mode is set.
                PowerManagementCore.runNow(nodeList, 7, null, true, timeDelayMultiplier * 5 * nodeList.size());
            } catch (InterruptedException e) {
                myDebug.exception("threadedIPMSettingChange:run:GetConfig - Exception: " + e.getMessage());
                updateTable (getResourceString("ConfigureNowInformation.Failed"));
                return;
            } catch (ExecutionException e) {
                myDebug.exception("threadedIPMSettingChange:run:GetConfig - Exception: " + e.getMessage());
                updateTable (getResourceString("ConfigureNowInformation.Failed"));
                return;
            } catch (IOException e) {
                myDebug.exception("threadedIPMSettingChange:run:GetConfig - Exception: " + e.getMessage());
                updateTable (getResourceString("ConfigureNowInformation.Failed"));
                return;
            } catch (ConnectorException e) {
                myDebug.exception("threadedIPMSettingChange:run:GetConfig - Exception: " + e.getMessage());
                updateTable (getResourceString("ConfigureNowInformation.Failed"));
                return;
            } catch (InvalidCommandException e) {
                myDebug.exception("threadedIPMSettingChange:run:GetConfig - Exception: " + e.getMessage());
                updateTable (getResourceString("ConfigureNowInformation.Failed"));
                return;
            } catch (Exception e) {
                myDebug.exception("threadedIPMSettingChange:run:GetConfig - Exception: " + e.getMessage());
                updateTable (getResourceString("ConfigureNowInformation.Failed"));
                return;
            }

            // The row loop below reads columns 1, 2, 4 and 5 of the table model given this node
            // list and the requested mode.
            monitorBean.setStatusList(nodeList, newPwrMode);

            updateStatusTable();

            updateTable(getResourceString("ConfigureNowInformation.SettingPwrMode"));

            // Update the nodes that require a change with the new efficiency mode
            SystemPowerConfiguration pwrConfig;
            List<MxNode> actualChangeList = new ArrayList<MxNode>();

            // Only rows whose columns 1 and 2 differ are changed. Column 5 gets the reboot tag
            // when the new mode is EFFICIENCY_MODE_DISABLED or when column 1 shows the OSModeTitle
            // text.
            for (int i = 0; i < monitorBean.getTableModel().getRowCount(); i++) {
                if (monitorBean.getTableModel().getValueAt(i, 1).equals(monitorBean.getTableModel().getValueAt(i, 2)) == false) {
                    if (newPwrMode == SystemPowerConfiguration.EFFICIENCY_MODE_DISABLED) {
                        monitorBean.getTableModel().setValueAt(getResourceString("RebootStatusTag"), i, 5);
                    } else if (monitorBean.getTableModel().getValueAt(i, 1).equals(getResourceString("OSModeTitle"))) {
                        monitorBean.getTableModel().setValueAt(getResourceString("RebootStatusTag"), i, 5);
                    }
                    try {
                        // Column 4 must hold an MxNodeKey. A key that cannot be turned into a node
                        // is logged and left out of the change list, but its row is still verified
                        // below.
                        actualChangeList.add(((MxNodeKey) (monitorBean.getTableModel()).getValueAt(i, 4)).toNode());
                    } catch (MxObjectPersistenceException e) {
                        myDebug.exception("threadedIPMSettingChange:run - Exception: " + e.getMessage());
                    } catch (MxUndefinedNodeException e) {
                        myDebug.exception("threadedIPMSettingChange:run - Exception: " + e.getMessage());
                    }
                }
            }

            // if no nodes need to be changed, no action is done.
            if (actualChangeList.size() != 0) {
                pwrConfig = new SystemPowerConfiguration();
                pwrConfig.efficiencyMode.setValue(newPwrMode);
                pwrConfig.mainPowerEnabled.markNotValid();

                try {
                    // The time allowed scales with the whole node list, not with the shorter
                    // change list. Two of four nodes changing still gets 1800.
                    PowerManagementCore.runNow(actualChangeList, 8, pwrConfig, true, 5 *timeDelayMultiplier * nodeList.size());
                } catch (InterruptedException e) {
                    myDebug.exception("threadedIPMSettingChange:run:PowerSet - Exception: " + e.getMessage());
                    updateTable (getResourceString("ConfigureNowInformation.Failed"));
                    return;
                } catch (ExecutionException e) {
                    myDebug.exception("threadedIPMSettingChange:run:PowerSet - Exception: " + e.getMessage());
                    updateTable (getResourceString("ConfigureNowInformation.Failed"));
                    return;
                } catch (IOException e) {
                    myDebug.exception("threadedIPMSettingChange:run:PowerSet - Exception: " + e.getMessage());
                    updateTable (getResourceString("ConfigureNowInformation.Failed"));
                    return;
                } catch (ConnectorException e) {
                    myDebug.exception("threadedIPMSettingChange:run:PowerSet - Exception: " + e.getMessage());
                    updateTable (getResourceString("ConfigureNowInformation.Failed"));
                    return;
                } catch (InvalidCommandException e) {
                    myDebug.exception("threadedIPMSettingChange:run:PowerSet - Exception: " + e.getMessage());
                    updateTable (getResourceString("ConfigureNowInformation.Failed"));
                    return;
                } catch (Exception e) {
                    myDebug.exception("threadedIPMSettingChange:run:GetConfig - Exception: " + e.getMessage());
                    updateTable (getResourceString("ConfigureNowInformation.Failed"));
                    return;
                }
            }
            // Bring back the current config for each node in the list.
            updateTable(getResourceString("ConfigureNowInformation.Verify"));

            try {
                // Runs even when nothing needed changing, so every row is verified against the
                // configuration read here.
                PowerManagementCore.runNow(nodeList, 7, null, true, 5 * timeDelayMultiplier * nodeList.size());
            } catch (InterruptedException e) {
                myDebug.exception("threadedIPMSettingChange:run:GetConfig - Exception: " + e.getMessage());
                updateTable (getResourceString("ConfigureNowInformation.Failed"));
                return;
            } catch (ExecutionException e) {
                myDebug.exception("threadedIPMSettingChange:run:GetConfig - Exception: " + e.getMessage());
                updateTable (getResourceString("ConfigureNowInformation.Failed"));
                return;
            } catch (IOException e) {
                myDebug.exception("threadedIPMSettingChange:run:GetConfig - Exception: " + e.getMessage());
                updateTable (getResourceString("ConfigureNowInformation.Failed"));
                return;
            } catch (ConnectorException e) {
                myDebug.exception("threadedIPMSettingChange:run:GetConfig - Exception: " + e.getMessage());
                updateTable (getResourceString("ConfigureNowInformation.Failed"));
                return;
            } catch (InvalidCommandException e) {
                myDebug.exception("threadedIPMSettingChange:run:GetConfig - Exception: " + e.getMessage());
                updateTable (getResourceString("ConfigureNowInformation.Failed"));
                return;
            } catch (Exception e) {
                myDebug.exception("threadedIPMSettingChange:run:GetConfig - Exception: " + e.getMessage());
                updateTable (getResourceString("ConfigureNowInformation.Failed"));
                return;
            }
            // Make sure that the modes were set to the requested mode. If so, update the status table with
            // the new mode, set the text string in the UI line to the appropriate text, else update nodes
            // that failed the change with a failure message
            for (int i = 0; i < monitorBean.getTableModel().getRowCount(); i++) {
                // Configurations are looked up by the row's column-4 key. A row with no
                // configuration is marked Failed.
                pwrConfig = SystemPowerConfiguration.powerConfigurations.get(monitorBean.getTableModel().getValueAt(i, 4));
                if (pwrConfig == null) {
                    monitorBean.getTableModel().setValueAt(getResourceString("ConfigureNowInformation.Failed"), i, 3);
                } else {
                    // Column 5 must hold a String for every row; a null there makes the equals
                    // call below throw.
                    String rebootStatus=(String) monitorBean.getTableModel().getValueAt(i, 5);
                    /* The current mode indicated by the configuration is not what was requested, update the
                     *  node and set it to failure.
                     */
                    if (pwrConfig.efficiencyMode.getValue() != newPwrMode) {
                        monitorBean.getTableModel().setValueAt(getResourceString("ConfigureNowInformation.Failed"), i, 3);
                    }
                    else {
                        // Only rows with an empty column 5 count as Success and refresh the status
                        // bean. Rows tagged for reboot show the reboot tag in column 3 instead.
                        if(rebootStatus.equals("")) {
                            monitorBean.getTableModel().setValueAt(getResourceString("Analysis.DataCollectionStatus.Success"), i, 3);
                            updateStatusTableEntry((MxNodeKey) monitorBean.getTableModel().getValueAt(i, 4));
                        }
                        else {
                            if (monitorBean.getTableModel().getValueAt(i, 5).equals(getResourceString("RebootStatusTag"))) {
                                monitorBean.getTableModel().setValueAt(getResourceString("RebootStatusTag"), i, 3);
                            }
                        }
                    }
                }
            }
            // One change notification after all rows are written, instead of one per cell.
            monitorBean.getTableModel().fireTableDataChanged();
            myDebug.exit("threadedIPMSettingChange:: Run");
        }

        /**
         * Rows are matched by the MxNodeKey in column 3 of the status bean, and the mode text goes
         * into column 2. Only the first matching row is updated.
         */
        private void updateStatusTable() {
            MxNodeKey nodeKey;

            for (int i = 0; i < nodeList.size(); i++) {
                nodeKey = new MxNodeKey(nodeList.get(i));
                for (int j = 0; j < powerRegulatorStatusBean.getTableModel().getRowCount(); j++) {
                    if (nodeKey.equals(powerRegulatorStatusBean.getTableModel().getValueAt(j, 3))) {
                        powerRegulatorStatusBean.getTableModel().setValueAt(getPowerMode(nodeKey), j, 2);
                        powerRegulatorStatusBean.getTableModel().fireTableCellUpdated(j, 2);
                        break;
                    }
                }
            }
        }

        private void updateStatusTableEntry(MxNodeKey nodeKey) {
            for (int j = 0; j < powerRegulatorStatusBean.getTableModel().getRowCount(); j++) {
                if (nodeKey.equals(powerRegulatorStatusBean.getTableModel().getValueAt(j, 3))) {
                    powerRegulatorStatusBean.getTableModel().setValueAt(getPowerMode(nodeKey), j, 2);
                    powerRegulatorStatusBean.getTableModel().fireTableCellUpdated(j, 2);
                    break;
                }
            }
        }

        /**
         * A node with no configuration, or with a mode outside the four listed, shows the
         * DiscoveryPending text.
         */
        private String getPowerMode(MxNodeKey nodeKey) {
            String strPwrMode = getResourceString("DiscoveryPending");
            SystemPowerConfiguration pwrConfig = SystemPowerConfiguration.powerConfigurations.get(nodeKey);

            if (pwrConfig != null) {
                if (pwrConfig.efficiencyMode.getValue() == SystemPowerConfiguration.EFFICIENCY_MODE_DISABLED) {
                    strPwrMode = getResourceString("OSModeTitle");
                } else if (pwrConfig.efficiencyMode.getValue() == SystemPowerConfiguration.EFFICIENCY_MODE_STATIC_LOW) {
                    strPwrMode = getResourceString("StaticLowTitle");
                } else if (pwrConfig.efficiencyMode.getValue() == SystemPowerConfiguration.EFFICIENCY_MODE_DYNAMIC) {
                    strPwrMode = getResourceString("DynamicTitle");
                } else if (pwrConfig.efficiencyMode.getValue() == SystemPowerConfiguration.EFFICIENCY_MODE_STATIC_HIGH) {
                    strPwrMode = getResourceString("StaticHighTitle");
                }
            } else {
                strPwrMode = getResourceString("DiscoveryPending");
            }
            return strPwrMode;
        }

        /**
         * Writes the message into column 3 of every row. Nothing happens while the monitor has no
         * table model.
         */
        private void updateTable(String msg) {
            if (monitorBean.getTableModel() != null) {
                for (int i = 0; i < monitorBean.getTableModel().getRowCount(); i++) {
                    monitorBean.getTableModel().setValueAt(msg, i, 3);
                }
                // Finish up reflecting that done
                monitorBean.getTableModel().fireTableDataChanged();
            }
        }
    }	// End of threadedIPMSettingChange
}
