package com.hp.mx.portal.tools.powermgr;

import com.hp.mx.core.client.MxAuthClient;
import com.hp.mx.core.client.MxNodeClient;
import com.hp.mx.core.client.MxToolClient;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.tools.powermgr.PowerManagementCore;
import com.hp.mx.core.tools.powermgr.datatypes.MxNodeKey;
import com.hp.mx.core.tools.powermgr.datatypes.SystemPowerConfiguration;
import com.hp.mx.portal.ui.MxBean;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * This class is used to display the Monitor State Change Confirmation screen.
 *
 */

public class monitorStateChangeBean extends MxBean {

    private static final DebugSubsystem myDebug = new DebugSubsystem(PowerManagementCore.class);

    /**
     * Resource file for localization resources for this portlet.
     */
    public static final String RES_FILE = "com.hp.mx.portal.tools.powermgr.res.PowerMgrResources";

    /**
     * Table Model.
     */
    private PwrRegulatorStatusTableModel myTableModel = null;

    /**
     * MxToolClient type object needed to bridge functions to the Portlet and Mx server.
     */
    private MxToolClient myToolClient;

    /**
     * MxNodeClient type object needed to bridge functions to the Portlet and Mx server.
     */
    private MxNodeClient myNodeClient;

    /**
     * MxAuthClient type object needed to bridge functions to the Portlet and Mx server.
     */
    private MxAuthClient myAuthClient;

    /**
     * The nodes chosen for the mode change, held as the list passed in. This stays null until
     * setNodeList is called.
     */
    private List<MxNode> chgNodes;

    /**
     * Returns the current table model
     */
    public AbstractTableModel getTableModel() {
        return myTableModel;
    }

    /**
     * Initializes the table model
     *
     * @param   loginBean   MxLoginBean object representing current user and session state
     * @return  boolean
     */
    public boolean initialize( MxLoginBean loginBean) {

        final String  METHOD_NAME     = "[monitorStateChangeBean] initialize()";
        boolean       retval          = false;

        myDebug.enter(METHOD_NAME);

        // The base initialize must run first, so myLoginBean and the resource strings are
        // available below.
        initialize( loginBean , RES_FILE );

        try {

            // Get Tool Client
            if( myToolClient == null )
               myToolClient = myLoginBean.getToolClient();

            // Get Node Client
            if( myNodeClient == null )
               myNodeClient = myLoginBean.getNodeClient();

            // Get Auth Client
            if( myAuthClient == null )
                myAuthClient = myLoginBean.getAuthClient();

            // The model is built once, so repeated initialize calls keep its columns.
            if (myTableModel == null) {

                myTableModel = new PwrRegulatorStatusTableModel();

                 //initialize column names
                setColumnNames();
            }

     } catch( Throwable e ) {
            // Any failure is only logged, and the method still returns false.
            myDebug.error("monitorStateChangeBean:  Exception recieved" + e);
            myDebug.exception(e);
        }

        myDebug.exit(METHOD_NAME);
        return retval;
    }

      /**
     * Method to set the column names in the table .
     */
    public void setColumnNames() {

        //Clear out current data
        myTableModel.getCols().clear();

         //Created Columns for the system name, the existing power mode, the configuration that the user is about to make as to the mode, and a possible status.
        myTableModel.addCol(getResourceString("SystemNameColumnTitle"));
        myTableModel.addCol(getResourceString("ConfigureNowInformation.CurrentIPMModeHeading"));
        myTableModel.addCol(getResourceString("ConfigureNowInformation.NewIPMHeading"));
        myTableModel.addCol(getResourceString("ConfigureNowInformation.StatusHeading"));
        // The last two columns are internal: index 4 holds the MxNodeKey and index 5 a hidden
        // status. Their order must match the cells added in setStatusList.
        myTableModel.addCol("NodeKey");
        myTableModel.addCol("Hidden Status");

    }

    /**
     * The reference is stored as given, not copied.
     */
    public void setNodeList(List<MxNode> nodes){

      chgNodes = nodes;

    }

    public List<MxNode> getNodeList(){
       return chgNodes;
    }

    /**
     * Builds one six-cell row per node, for example [name, "Dynamic", "Static low", "", nodeKey,
     * ""]. The rows are cleared before the null check, so a null list leaves an empty table
     * without firing a change event.
     */
    public void setStatusList(List<MxNode> testNodes, long newMode){
        myTableModel.clearData();

        MxNodeKey nodeKey = null;

        if(testNodes == null)
           return;

        List curRow = new ArrayList();

        for(int i=0; i<testNodes.size(); i++){

             // A fresh list is needed for each row, because the model keeps row lists by
             // reference. Reusing one list would make every row share the same cells.
             curRow = new ArrayList();
             curRow.add(testNodes.get(i).getDiscoveredName());
             nodeKey = new MxNodeKey(testNodes.get(i));

             //This column shows the current power mode of the node

             SystemPowerConfiguration pwrConfig = SystemPowerConfiguration.powerConfigurations.get(nodeKey);

             // A missing configuration puts DiscoveryPending in the current-mode column.
             if(pwrConfig != null) {


                if(pwrConfig.efficiencyMode.getValue() == SystemPowerConfiguration.EFFICIENCY_MODE_DISABLED) {
                   //column for OS mode
                   curRow.add(getResourceString("OSModeTitle"));
                }
                else if(pwrConfig.efficiencyMode.getValue() == SystemPowerConfiguration.EFFICIENCY_MODE_STATIC_LOW) {
                   //column for Static low
                   curRow.add(getResourceString("StaticLowTitle"));
                }
                else if(pwrConfig.efficiencyMode.getValue() == SystemPowerConfiguration.EFFICIENCY_MODE_DYNAMIC) {
                   //column for Dynamic
                   curRow.add(getResourceString("DynamicTitle"));
                }
                else if(pwrConfig.efficiencyMode.getValue() == SystemPowerConfiguration.EFFICIENCY_MODE_STATIC_HIGH) {
                   //column for Static high
                   curRow.add(getResourceString("StaticHighTitle"));
                }
             }
             //The else is here that there might be a case, however small that there is no discovery for this node yet. The user should know that one might be pending.
             else {
                   curRow.add(getResourceString("DiscoveryPending"));
             }

             // newMode is matched against the same efficiency-mode constants as the current mode.
             if(newMode == SystemPowerConfiguration.EFFICIENCY_MODE_DISABLED) {
                   //column for OS mode
                   curRow.add(getResourceString("OSModeTitle"));
                }
                else if(newMode == SystemPowerConfiguration.EFFICIENCY_MODE_STATIC_LOW) {
                   //column for Static low
                   curRow.add(getResourceString("StaticLowTitle"));
                }
                else if(newMode == SystemPowerConfiguration.EFFICIENCY_MODE_DYNAMIC) {
                   //column for Dynamic
                   curRow.add(getResourceString("DynamicTitle"));
                }
                else if(newMode == SystemPowerConfiguration.EFFICIENCY_MODE_STATIC_HIGH) {
                   //column for Static high
                   curRow.add(getResourceString("StaticHighTitle"));
                }

             //The status column is left blank here
             curRow.add("");
             //This puts the node key in its column, which is where we can do the conversion later
             curRow.add(nodeKey);
             //This is the column where we will put the status
             curRow.add("");
             // The empty status cells at index 3 and 5 are placeholders. setValueAt can only
             // replace an existing cell, so without them a later status could not be written.
             myTableModel.addRow(curRow);



        }

        // A single change event is fired after all rows are added.
        myTableModel.fireTableDataChanged();

    }
}
