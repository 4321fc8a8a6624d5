/*
 * Builds the table a page shows for choosing a power regulator state. initialize caches the login
 * bean's tool, node and auth clients, keeps the caller's selection model, and creates the table
 * model once with its three column headers. setPwrStateList then fills that model with one row per
 * efficiency mode. setColumnNames and setPwrStateList both use the shared table model, so
 * initialize must run before either.
 */
package com.hp.mx.portal.tools.powermgr;

import com.hp.mx.core.client.MxAuthClient;
import com.hp.mx.core.client.MxNodeClient;
import com.hp.mx.core.client.MxToolClient;
import com.hp.mx.core.tools.powermgr.PowerManagementCore;
import com.hp.mx.core.tools.powermgr.datatypes.SystemPowerConfiguration;
import com.hp.mx.html.core.MxDefaultTag;
import com.hp.mx.html.core.MxTag;
import com.hp.mx.html.table.MxDefaultTableSelectionModel;
import com.hp.mx.portal.ui.MxBean;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ChgPwrRegStateBean extends MxBean {

		/**
		 * Logs under the PowerManagementCore subsystem, the same one GraphingSupportBean uses.
		 */
		private static final DebugSubsystem myDebug = new DebugSubsystem(
				PowerManagementCore.class);

		
		public static final String RES_FILE = "com.hp.mx.portal.tools.powermgr.res.PowerMgrResources";

		// The overall instantiation variable handle..
		private PwrRegulatorStatusTableModel myTableModel = null;

	    private MxToolClient myToolClient;
	    
	    private MxNodeClient myNodeClient;
	    
	    private MxAuthClient myAuthClient;
	    
	    private MxDefaultTableSelectionModel mySelModel = null;

		
		/**
		 * Returns null until initialize has created the model.
		 */
		public AbstractTableModel getTableModel()
		{
		   return myTableModel;
		}
		
		/**
		 * Superclass setup runs first, before the client lookups that read myLoginBean. The method
		 * returns false on every path, whether it succeeds or fails.
		 */
		public boolean initialize(MxLoginBean loginBean,
				MxDefaultTableSelectionModel selModel)
		{

			String METHOD_NAME = "[PwrRegulatorStatusBean] initialize()";
			myDebug.enter(METHOD_NAME);

			boolean retval = false;

			// Perform the super class initialize override..
			initialize(loginBean, RES_FILE);

			// Any Throwable is only logged, so a failed lookup leaves that field null and the
			// caller is not told.
			try
			{
				// Initiate the tool client if it hasn't been
				// done yet...
				if (myToolClient == null)
				{
					// Each client is fetched only while its field is null, so later calls keep the
					// first clients, while mySelModel is replaced on every call.
					myToolClient = myLoginBean.getToolClient();
				}

				// Initiate the node client if it hasn't been done yet...
				if (myNodeClient == null)
				{
					myNodeClient = myLoginBean.getNodeClient();
				}

				// Initiate the auth client if it hasn't been done yet...
				if (myAuthClient == null)
				{
					myAuthClient = myLoginBean.getAuthClient();
				}

				// Reference the table selection model...
				mySelModel = selModel;

				// Initiate the model if it hasn't been done
				// yet...
				if (myTableModel == null)
				{
					myTableModel = new PwrRegulatorStatusTableModel();
					// Headers are set only when the model is first created; later calls reuse the
					// model with its headers unchanged.
					setColumnNames();

				}

			}
			catch (Throwable e)
			{
				myDebug
						.error("PWRREGULATORSTATUSBEAN:  Exception recieved"
								+ e);
				myDebug.exception(e);
			}

			myDebug.exit(METHOD_NAME);

			return retval;
		}
		
		/**
		 * Clearing first means a repeated call rebuilds the same three headers instead of
		 * appending duplicates. Requires initialize to have created myTableModel.
		 */
		public void setColumnNames()
		{
	        myTableModel.getCols().clear();
	       
	        myTableModel.addCol(getResourceString("PowerRegulatorState"));
	        myTableModel.addCol(getResourceString("PwrRegulatorStateDescription"));
	        myTableModel.addCol("Power Regulator State Value");
		}
		
		/**
		 * Replaces all rows with four fixed rows in the order dynamic, static low, static high and
		 * OS mode (the disabled constant). Each row holds a localized title, a description tag
		 * marked as HTML, and the mode constant as a Long.
		 */
		public void setPwrStateList()
		{
			myTableModel.clearData();
			List curRow = new ArrayList();
		    
			curRow.add(getResourceString("DynamicTitle"));
			MxTag descriptionTag = new MxDefaultTag(
					getResourceString("DynamicDescription"));
			descriptionTag.setAttr("html","true");
			curRow.add(descriptionTag);
			curRow.add(Long.valueOf(SystemPowerConfiguration.EFFICIENCY_MODE_DYNAMIC));
			
			myTableModel.addRow(curRow);

            // A fresh list per row keeps rows from sharing one cell list.
            curRow = new ArrayList();
			curRow.add(getResourceString("StaticLowTitle"));
			descriptionTag = new MxDefaultTag(
					getResourceString("StaticLowDescription"));
			descriptionTag.setAttr("html","true");
			curRow.add(descriptionTag);
			curRow.add(Long.valueOf(SystemPowerConfiguration.EFFICIENCY_MODE_STATIC_LOW));
			
			myTableModel.addRow(curRow);
			
			curRow = new ArrayList();
			curRow.add(getResourceString("StaticHighTitle"));
			descriptionTag = new MxDefaultTag(
					getResourceString("StaticHighDescription"));
			descriptionTag.setAttr("html","true");
			curRow.add(descriptionTag);
			curRow.add(Long.valueOf(SystemPowerConfiguration.EFFICIENCY_MODE_STATIC_HIGH));
			
			myTableModel.addRow(curRow);
			
			curRow = new ArrayList();
			curRow.add(getResourceString("OSModeTitle"));
			descriptionTag = new MxDefaultTag(
					getResourceString("OSModeDescription"));
			descriptionTag.setAttr("html","true");
			curRow.add(descriptionTag);
			curRow.add(Long.valueOf(SystemPowerConfiguration.EFFICIENCY_MODE_DISABLED));
			
			myTableModel.addRow(curRow);
			
			// Listeners are notified once, after all four rows are in place.
			myTableModel.fireTableDataChanged();
		}
	
}
