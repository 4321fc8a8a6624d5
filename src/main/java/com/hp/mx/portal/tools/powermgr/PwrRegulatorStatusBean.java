package com.hp.mx.portal.tools.powermgr;

import com.hp.mx.core.client.MxAuthClient;
import com.hp.mx.core.client.MxNodeClient;
import com.hp.mx.core.client.MxToolClient;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxUndefinedNodeException;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.tools.powermgr.IPMLicense;
import com.hp.mx.core.tools.powermgr.PowerManagementCore;
import com.hp.mx.core.tools.powermgr.datatypes.MxNodeKey;
import com.hp.mx.core.tools.powermgr.datatypes.SystemPowerConfiguration;
import com.hp.mx.html.table.MxDefaultTableSelectionModel;
import com.hp.mx.portal.ui.MxBean;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 *
 * This class provides the table display capability for the Power Regulator Status tab.
 * Includes the table model and the current status, which is produced from the discovery
 * information.
 *
 */

public class PwrRegulatorStatusBean extends MxBean {

    /**
     * Debug output from this bean is logged under the PowerManagementCore subsystem, not under
     * this class.
     */
    private static final DebugSubsystem     myDebug = new DebugSubsystem(PowerManagementCore.class);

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
     * Supplied by the caller through initialize and read by getSelectedNodeList. It stays null
     * until initialize has run.
     */
    private MxDefaultTableSelectionModel    mySelModel = null;

    /** Returns the current table model
     *
     * @return PwrRegulatorStatusTableModel - returns the Power Regulator Status table model formatting.
     */
    public AbstractTableModel getTableModel() {
        return myTableModel;
    }



    /** Initializes the table model. Calls the portlet function class initialize function,
     * then sets up the needed clients and the selection model, and creates the table model
     * with its columns.
     *
     * @param   loginBean   MxLoginBean object representing current user and session state
     * @param   selModel    selection model of the status table
     * @return  boolean - always false.
     */
    public boolean initialize( MxLoginBean loginBean, MxDefaultTableSelectionModel selModel) {
        final String    METHOD_NAME     = "[PwrRegulatorStatusBean] initialize()";
        boolean         retval          = false;

        myDebug.enter(METHOD_NAME);

        // The base initialize must run first, because the clients below come from myLoginBean and
        // the column titles come from the resource file.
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

            // Set the selection model
            mySelModel = selModel;

            // The model is built once, so repeated initialize calls keep the existing columns and
            // rows.
            if (myTableModel == null) {

                myTableModel = new PwrRegulatorStatusTableModel();

                //initialize column names
                setColumnNames();

            }

        } catch( Throwable e ) {
            // Any failure is only logged, and the method still returns false.
            myDebug.error("PWRREGULATORSTATUSBEAN:  Exception recieved" + e);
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
         //Add columns for the system name, product name, regulator status and node key
        myTableModel.addCol(getResourceString("SystemNameColumnTitle"));
        // Column order is relied on: getSelectedNodeList reads the node key from index 3.
        myTableModel.addCol(getResourceString("ProductNameColumnTitle"));
        myTableModel.addCol(getResourceString("PwrRegulatorStatusColumnTitle"));
        // This title is not localized.
        myTableModel.addCol("MxNode");

    }



    /**
     * Populates the table data
     */
    public void setPowerRegulatorStatusList(List<MxNode> nodeList){

        MxNode node = null;
        // Rows are rebuilt from scratch on each call. Null entries in nodeList are skipped, but a
        // null nodeList fails at size().
        myTableModel.clearData();

        IPMLicense license = IPMLicense.getLicenseManager();

        for(int i=0; i < nodeList.size(); i++) {
          node = nodeList.get(i);
          if(node != null) {

              List<Object> curRow = new ArrayList<Object>();

              curRow.add(node.getDiscoveredName());

              //Product name
              curRow.add(node.getModel());

              //Find the node config structure associated with this node.
              MxNodeKey nodeKey = new MxNodeKey(node);

              // An unlicensed node shows NotLicensed, and a licensed but expired node shows
              // LicenseExpired. Only a node with a current licence has its discovered
              // configuration looked up.
              if(license.isNodeIPMLicensed(node)) {
                 if(license.isNodeIPMLicenseExpired(node)) {
                     curRow.add(getResourceString("Error.StatusTable.LicenseExpired"));
                 }
                 else {

                    SystemPowerConfiguration pwrConfig = SystemPowerConfiguration.powerConfigurations.get(nodeKey);

                    // No stored configuration yet means discovery has not produced one for this
                    // node, so the row shows DiscoveryPending.
                    if(pwrConfig != null) {

                      if(pwrConfig.efficiencyMode.getValue() == SystemPowerConfiguration.EFFICIENCY_MODE_DISABLED) {
                         curRow.add(getResourceString("OSModeTitle"));
                      }
                      else if(pwrConfig.efficiencyMode.getValue() == SystemPowerConfiguration.EFFICIENCY_MODE_STATIC_LOW) {
                         curRow.add(getResourceString("StaticLowTitle"));
                      }
                      else if(pwrConfig.efficiencyMode.getValue() == SystemPowerConfiguration.EFFICIENCY_MODE_DYNAMIC) {
                         curRow.add(getResourceString("DynamicTitle"));
                      }
                      else if(pwrConfig.efficiencyMode.getValue() == SystemPowerConfiguration.EFFICIENCY_MODE_STATIC_HIGH) {
                         curRow.add(getResourceString("StaticHighTitle"));
                      }
                    }
                    else {
                     // If the node is currently licensed, then we need to either let the user know that either a discovery is pending, or that something went wrong with the discovery.
                     curRow.add(getResourceString("DiscoveryPending"));
                  }
                 }
              }
              else {
                  curRow.add(getResourceString("Error.StatusTable.NotLicensed"));
              }

             // The node key goes last, at index 3, where getSelectedNodeList reads it back.
             curRow.add(nodeKey);

             myTableModel.addRow(curRow);

          }
        }

        // Rows are added without events, so a single change event is fired after the whole list is
        // built.
        myTableModel.fireTableDataChanged();

    }

    /* creates a list of the nodes that were selected
     *
     * @returns list of the nodes selected
     */
    public List<MxNode> getSelectedNodeList() {
        myDebug.enter("PwrRegulatorStatusBean::getSelectedNodeList");

        MxNodeKey nodeKey = null;
        MxNode node = null;
        List<MxNode> testNodes = new ArrayList<MxNode>();

        IPMLicense license = IPMLicense.getLicenseManager();

        int[] indices = mySelModel.getSelectedIndices();

         // A first index of -1 is treated as no selection and gives an empty list.
         if (indices[0] != -1 ) {
            for(int i=0; i<indices.length; i++) {
               // Index 3 holds the MxNodeKey stored by setPowerRegulatorStatusList. The key is
               // turned back into a node here.
               nodeKey = (MxNodeKey) myTableModel.getValueAt(indices[i], 3);
               try {
                   node = nodeKey.toNode();
                   // The licence is checked again at selection time, so a node that lost its
                   // licence or expired since the table was filled is silently left out.
                   if(license.isNodeIPMLicensed(node) && !license.isNodeIPMLicenseExpired(node)) {
                       testNodes.add(node);
                   }
               }
               catch(MxObjectPersistenceException e){
                  myDebug.exception("monitorStateChangeBean:setStatusList - Exception: "+e.getMessage());
               }
               catch(MxUndefinedNodeException e){
                  myDebug.exception("monitorStateChangeBean:setStatusList - Exception: "+e.getMessage());
               }
            }
         }

        myDebug.exit("PwrRegulatorStatusBean::getSelectedNodeList");
        return testNodes;
    }
}
