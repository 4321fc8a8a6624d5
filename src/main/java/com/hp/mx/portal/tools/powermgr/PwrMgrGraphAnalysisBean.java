/*
 * Builds the analysis panel that sits beside a power-management graph, as a Swing tree model whose
 * rows each carry a label, a value and an optional tooltip. initialize() caches the client handles
 * and creates the model and its root node once; setAnalysisTreeData() then clears the root and
 * refills it from a precomputed group analysis. Which rows are built depends on the graph id in
 * the configuration model: single-node, group and per-node breakdown views. Units, currency, power
 * cost and input voltage from the settings bean shape the value text. The static addChild helpers
 * wrap a text tag in a tree node and append it to its parent, so the order of calls is the display
 * order. The setColumnNames overloads supply the two header cells for the table view of the tree.
 */
package com.hp.mx.portal.tools.powermgr;

import com.hp.mx.core.client.MxAuthClient;
import com.hp.mx.core.client.MxNodeClient;
import com.hp.mx.core.client.MxToolClient;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxUndefinedNodeException;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.tools.powermgr.PowerManagementCore;
import com.hp.mx.core.tools.powermgr.PwrMgrDataModel;
import com.hp.mx.core.tools.powermgr.datatypes.MxNodeKey;
import com.hp.mx.html.core.MxDefaultTag;
import com.hp.mx.html.core.MxTag;
import com.hp.mx.portal.ui.MxBean;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;

/**
 * Session-scoped bean that owns one tree model for the analysis view; the model and root are
 * created once in initialize() and only their children change afterwards.
 */
public class PwrMgrGraphAnalysisBean extends MxBean {

	/**
	 * Tree model handed to the view; it is replaced by setAnalysisTreeData() only in content,
	 * never in identity, so a view bound to it keeps working across refreshes.
	 */
	private DefaultTreeModel myTableModel = null;
    /**
     * Root of myTableModel; every analysis row or breakdown category is attached directly under
     * it.
     */
    private DefaultMutableTreeNode rootNode = null ;
  
    private MxLoginBean loginBean;
    private HttpServletResponse response;

    /**
     * Client handles are fetched lazily in initialize() and kept for the life of the bean.
     */
    private MxToolClient myToolClient;
   
	private MxNodeClient  myNodeClient;
	private MxAuthClient  myAuthClient;
	
    public static final String RES_FILE = 
		"com.hp.mx.portal.tools.powermgr.res.PowerMgrResources";
		
    /**
     * Returns null until initialize() has completed the model-creation step.
     */
    public TreeModel getTableModel()
    {
        return myTableModel;
    }
							
    private static final DebugSubsystem myDebug = new DebugSubsystem(PowerManagementCore.class);	
		
    /**
     * Must run before setAnalysisTreeData(), which dereferences rootNode and myTableModel without
     * checking them.
     */
    public void initialize(MxLoginBean loginBean) 
    {
		myDebug.enter( "[PwrMgrGraphAnalysisBean] initialize()" );
		
		// Runs the inherited two-argument initialize with this tool's resource bundle, so
		// getResourceString() lookups below resolve against RES_FILE.
		this.initialize(loginBean, RES_FILE);
		
		this.loginBean = loginBean;
		
    	try 
        {
    		//Get access to MxClients
			
    		if( myToolClient == null )
				myToolClient = this.myLoginBean.getToolClient();
				
			if( myNodeClient == null )
				myNodeClient = this.myLoginBean.getNodeClient();
				
			if( myAuthClient == null )
				myAuthClient = this.myLoginBean.getAuthClient();
			
            // initialize the Table Model
            if( myTableModel == null ){
             
             rootNode = new DefaultMutableTreeNode("root");
             myTableModel = new DefaultTreeModel(rootNode);
            
          }
		
		} //end try 
        
		catch (Throwable e) {
			
			myDebug.error( "[PwrMgrGraphAnalysisBean:  Exception recieved" 
				+ e );
			myDebug.exception( e );
		} //end catch   
	    
        myDebug.exit( "[PwrMgrGraphAnalysisBean] initialize()" );   
	}//end initialize
	
    /**
     * Header for the analysis table: the localized title cell followed by an empty second cell for
     * the value column.
     */
    public List setColumnNames() 
    {
        List columns = new Vector();
                
        columns.add(this.getResourceString("Graph.Analysis"));
        columns.add("");        
        
        return columns;
       
    } //end setColumnNames
     
	/**
	 * The localized "Graph.Analysis" text is used as a format pattern; startDate fills the first
	 * placeholder and endDate the second, the reverse of the parameter order.
	 */
	public List setColumnNames(Calendar endDate, Calendar startDate) 
    {
        List columns = new Vector();

        columns.add(String.format(this.getResourceString("Graph.Analysis"), startDate, endDate));
        columns.add("");        

        return columns;

    } //end setColumnNames
	
    /**
     * Builds the title by concatenation instead of formatting: for start "Jan 1" and end "Jan 31"
     * the cell reads the "Graph.Analysis.Strings" text followed by " Jan 1 - Jan 31:".
     */
    public List setColumnNames(String endDate, String startDate) 
    {
        List columns = new Vector();
        
        String columnTitle = this.getResourceString("Graph.Analysis.Strings") + " " + 
			startDate + " - " + endDate + ":";
	
        columns.add(columnTitle);
        columns.add(""); 
               
        return columns;
       
    } //end setColumnNames
	
     /**
     * Sets the table data
     *
     */
    
    public void setAnalysisTreeData(
    		PwrMgrSettingsBean settingsBean,
    		PwrMgrDataModel configData,
    		List<MxNode> nodeList,
    		GraphingTransmogrifier.GroupAnalysis analysisData)
    {
    	// Reused by both breakdown cases for the category tag and then for each per-node tag.
    	MxTag tag = null;
 	
         // clears the table
        rootNode.removeAllChildren();
        
        MxNode node=null;
		MxNodeKey nodeKey = null;
         
        // Celsius label is the default; only the exact setting "F" switches to the Fahrenheit
        // label.
        String temperatureUnits = this.getResourceString("Analysis.Units.C");
        if ( settingsBean.getTemperatureUnit().equals("F") )
			temperatureUnits = this.getResourceString("Analysis.Units.F");
           
        // BTU label is the default; only the exact setting "Watts" switches to the watts label.
        String powerUnits = this.getResourceString("Options.BTUs");
        if ( settingsBean.getPowerUnit().equals("Watts") )
			powerUnits = this.getResourceString("Options.Watts");
      
        // Suffix appended to cost labels: a space, the "at" text, currency, per-unit cost and the
        // closing text, each separated by single spaces.
        String estCostAt = " " + this.getResourceString("Analysis.Cost.At") +
        	" " + settingsBean.getCurrencyUnit() + " " + settingsBean.getPowerCost() +
        	" " + this.getResourceString("Analysis.Cost.EndString");  
		
		// A voltage of 0.0 with an empty atVoltage means no amperage rows are produced anywhere
		// below.
		double voltage = 0.0;		
		String atVoltage = new String();		
        // Parse failures of any kind leave voltage at 0.0 and are ignored, so a blank or
        // non-numeric input voltage only hides the amperage rows.
        try {
        	String inputVoltage = settingsBean.getInputVoltage();
        	voltage = Double.parseDouble( inputVoltage );
        	// The voltage is truncated for display: an input of "230.7" gives the number 230 in
        	// the label.
        	if ( voltage > 0 ) {
				atVoltage = " " + this.getResourceString("Analysis.Volts.At") +
					" " + String.format( "%d", (int)voltage ) +
					" " + this.getResourceString("Analysis.Volts.EndString");  
        	}
        } catch ( Exception e ) { }
        
        // Single-node cases use only the first node of nodeList; group and breakdown cases use
        // only the group-level fields of analysisData.
        switch ( configData.getGraphId() ) {
        
        	case GraphingSupportBean.THERMAL_STATUS: {
        	    
        	    // Each early break below leaves the tree empty; it is still reloaded after the
        	    // switch.
        	    if ( nodeList.size() == 0 )
        			break;
        	    
        		node = nodeList.get(0);
        		if ( null == node )
					break;
        		else
					nodeKey = new MxNodeKey(node);

				if ( ( null == nodeKey ) || ( null == analysisData ) )
					break;

				// Analysis is keyed by MxNodeKey, so a node missing from the analysis map yields
				// no rows rather than an error.
				GraphingTransmogrifier.NodeAnalysis nodeAnalysis = analysisData.get(nodeKey);
				
				if ( null == nodeAnalysis )
					break;
				
				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.AirTemp.AvgTemp"),
					String.format("%.2f ", nodeAnalysis.averageInletAirTemperature) + temperatureUnits,
					getResourceString("Analysis.AirTemp.AvgTemp.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.AirTemp.MaxTemp"),
					String.format("%.2f ", nodeAnalysis.maximumInletAirTemperature) + temperatureUnits,
					getResourceString("Analysis.AirTemp.MaxTemp.Tooltip"));

				addChildWithDataAndToolTip(rootNode, this.getResourceString("Analysis.AirTemp.MinTemp"),
					String.format("%.2f ", nodeAnalysis.minimumInletAirTemperature) + temperatureUnits,
					getResourceString("Analysis.AirTemp.MinTemp.Tooltip"));
      
				// The trend row is skipped when no trend could be computed (NaN); %+.2f always
				// prints a sign, so 1.25 shows as "+1.25".
				if ( ! Float.isNaN( nodeAnalysis.temperatureTrend ) ) {
					addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.AirTemp.Trend"),
					String.format("%+.2f ", nodeAnalysis.temperatureTrend) + temperatureUnits,
					getResourceString("Analysis.AirTemp.Trend.Tooltip"));
				}
        	} break;
			
        	// Single-node power view: same guard sequence as the thermal case, then consumption,
        	// energy, cost, cooling and savings rows in fixed order.
        	case GraphingSupportBean.POWER_CONSUMPTION: {
        	    
        	    if ( nodeList.size() == 0 )
        			break;
        	    
        		node = nodeList.get(0);
        		if ( null == node )
					break;
        		else
					nodeKey = new MxNodeKey(node);

				if ( ( null == nodeKey ) || ( null == analysisData ) )
					break;
				
				GraphingTransmogrifier.NodeAnalysis nodeAnalysis = analysisData.get(nodeKey);
				
				if ( null == nodeAnalysis )
					break;
				
				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.Average"),
					String.format("%.2f ", nodeAnalysis.averagePowerConsumption) + powerUnits,
					getResourceString("Analysis.PwrCon.Average.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.Peak"),
					String.format("%.2f ", nodeAnalysis.peakPowerConsumption) + powerUnits,
					getResourceString("Analysis.PwrCon.Peak.Tooltip"));

				// Amperage is shown only when a positive input voltage was parsed above.
				if ( voltage > 0 ) {
					addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.Amps") +
						" " + atVoltage,
						String.format("%.2f ", nodeAnalysis.averageAmperage) + " " +
						getResourceString("Analysis.Amps"),
						getResourceString("Analysis.PwrCon.Amps.Tooltip"));
				}	

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.KWH"),
					String.format("%.2f ", nodeAnalysis.KilowattHours) + getResourceString("Analysis.Units.kWh"),
					getResourceString("Analysis.PwrCon.KWH.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.AnnualKWH"),
				String.format("%.2f ", nodeAnalysis.AnnualizedKilowattHoursEst) + getResourceString("Analysis.Units.kWh"),
					getResourceString("Analysis.PwrCon.AnnualKWH.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.EstimatedCost") +
					estCostAt,
					String.format("%.2f ", nodeAnalysis.powerCostEst) + settingsBean.getCurrencyUnit(),
					getResourceString("Analysis.PwrCon.EstimatedCost.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.AnnualCost"),
					String.format("%.2f ", nodeAnalysis.annualizedPowerCostEst) + settingsBean.getCurrencyUnit(),
					getResourceString("Analysis.PwrCon.AnnualCost.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.CoolingKWH"),
					String.format("%.2f ", nodeAnalysis.coolingKilowattHoursEst) +
					getResourceString("Analysis.Units.kWh"),
					getResourceString("Analysis.PwrCon.CoolingKWH.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.EstimatedCoolingCost") +
					estCostAt,
					String.format("%.2f ", nodeAnalysis.coolingCostEst) + settingsBean.getCurrencyUnit(),
					getResourceString("Analysis.PwrCon.EstimatedCoolingCost.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.AnnualCoolingKWH"),
				String.format("%.2f ", nodeAnalysis.annualizedCoolingKilowattHoursEst) +
				getResourceString("Analysis.Units.kWh"),
				getResourceString("Analysis.PwrCon.AnnualCoolingKWH.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.AnnualCoolingCost"),
					String.format("%.2f ", nodeAnalysis.annualizedCoolingCostEst) + settingsBean.getCurrencyUnit(),
					getResourceString("Analysis.PwrCon.AnnualCoolingCost.Tooltip"));

				// Energy-savings figures use three decimals, unlike the other energy rows, which
				// use two.
				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.CPUPerf.PwrSaved"),
					String.format("%.3f ", nodeAnalysis.KilowattHoursSavedEstimate) +
					getResourceString("Analysis.Units.kWh"),
					getResourceString("Analysis.CPUPerf.PwrSaved.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.CPUPerf.EstimatedCost") +
					estCostAt,
					String.format("%.2f ", nodeAnalysis.costSavingsEstimate) + settingsBean.getCurrencyUnit(),
					getResourceString("Analysis.CPUPerf.EstimatedCost.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.CPUPerf.AnnualPwrSaved"),
				String.format("%.3f ", nodeAnalysis.AnnualizedKilowattHoursSavedEstimate) +
				getResourceString("Analysis.Units.kWh"),
				getResourceString("Analysis.CPUPerf.AnnualPwrSaved.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.CPUPerf.AnnualCost") +
					estCostAt,
					String.format("%.2f ", nodeAnalysis.annualCostSavingsEstimate) + settingsBean.getCurrencyUnit(),
					getResourceString("Analysis.CPUPerf.AnnualCost.Tooltip"));
        	} break;
        	
        	// Single-node CPU view: percentages and speed first, then the same cost, cooling and
        	// savings rows as the power view, without the consumption and kWh rows.
        	case GraphingSupportBean.POWER_QOS: {

        	    if ( nodeList.size() == 0 )
        			break;

        		node = nodeList.get(0);
        		if ( null == node )
					break;
        		else
					nodeKey = new MxNodeKey(node);

				if ( ( null == nodeKey ) || ( null == analysisData ) )
					break;
				
				GraphingTransmogrifier.NodeAnalysis nodeAnalysis = analysisData.get(nodeKey);
				
				if ( null == nodeAnalysis )
					break;
				
				// "%.2f %%" prints a literal percent sign, so 12.5 is shown as "12.50 %".
				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.CPUPerf.PwrSvModeTime"), 
					String.format( "%.2f %%", nodeAnalysis.percentPowerSavingsMode ),
					getResourceString("Analysis.CPUPerf.PwrSvModeTime.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.CPUPerf.MaxPerfMode"), 
					String.format( "%.2f %%", nodeAnalysis.percentMaxPowerMode ),
					getResourceString("Analysis.CPUPerf.MaxPerfMode.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.CPUPerf.AvgUtil"), 
					String.format( "%.2f %%", nodeAnalysis.averageUtilization ),
					getResourceString("Analysis.CPUPerf.AvgUtil.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.CPUPerf.PeakUtil"), 
					String.format( "%.2f %%", nodeAnalysis.peakUtilization ),
					getResourceString("Analysis.CPUPerf.PeakUtil.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.CPUPerf.CPUSpeed"), 
					String.format( "%.2f Ghz", nodeAnalysis.averageCPUSpeedGHz ),
					getResourceString("Analysis.CPUPerf.CPUSpeed.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.EstimatedCost") +
					estCostAt,
					String.format("%.2f ", nodeAnalysis.powerCostEst) + settingsBean.getCurrencyUnit(),
					getResourceString("Analysis.PwrCon.EstimatedCost.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.AnnualCost"),
					String.format("%.2f ", nodeAnalysis.annualizedPowerCostEst) + settingsBean.getCurrencyUnit(),
					getResourceString("Analysis.PwrCon.AnnualCost.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.CoolingKWH"),
					String.format("%.2f ", nodeAnalysis.coolingKilowattHoursEst) +
					getResourceString("Analysis.Units.kWh"),
					getResourceString("Analysis.PwrCon.CoolingKWH.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.EstimatedCoolingCost") +
					estCostAt,
					String.format("%.2f ", nodeAnalysis.coolingCostEst) + settingsBean.getCurrencyUnit(),
					getResourceString("Analysis.PwrCon.EstimatedCoolingCost.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.AnnualCoolingKWH"),
					String.format("%.2f ", nodeAnalysis.annualizedCoolingKilowattHoursEst) +
					getResourceString("Analysis.Units.kWh"),
					getResourceString("Analysis.PwrCon.AnnualCoolingKWH.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.AnnualCoolingCost"),
					String.format("%.2f ", nodeAnalysis.annualizedCoolingCostEst) + settingsBean.getCurrencyUnit(),
					getResourceString("Analysis.PwrCon.AnnualCoolingCost.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.CPUPerf.PwrSaved"),
					String.format("%.3f ", nodeAnalysis.KilowattHoursSavedEstimate) +
					getResourceString("Analysis.Units.kWh"),
					getResourceString("Analysis.CPUPerf.PwrSaved.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.CPUPerf.EstimatedCost") +
					estCostAt,
					String.format("%.2f ", nodeAnalysis.costSavingsEstimate) + settingsBean.getCurrencyUnit(),
					getResourceString("Analysis.CPUPerf.EstimatedCost.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.CPUPerf.AnnualPwrSaved"),
				String.format("%.3f ", nodeAnalysis.AnnualizedKilowattHoursSavedEstimate) + 
				getResourceString("Analysis.Units.kWh"),
				getResourceString("Analysis.CPUPerf.AnnualPwrSaved.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.CPUPerf.AnnualCost") +
					estCostAt,
					String.format("%.2f ", nodeAnalysis.annualCostSavingsEstimate) + settingsBean.getCurrencyUnit(),
					getResourceString("Analysis.CPUPerf.AnnualCost.Tooltip"));
        		
        	} break;
        		
        	// Multi-node power view: one category node holds a row per node, after which control
        	// falls into the group power summary. analysisData is not checked for null here.
        	case GraphingSupportBean.ML_POWER_CONSUMPTION: {
        	   
				tag = new MxDefaultTag(
					getResourceString("Analysis.PwrCon.Breakdown"));

				// Category node - Servers
				   
				DefaultMutableTreeNode child = addChildwithToolTip(tag, rootNode,
					getResourceString("Analysis.PwrCon.Breakdown.Tooltip"));
			
				// Rows follow the key-set iteration order of nodesSortedByAveragePowerConsumption.
				Iterator it = analysisData.nodesSortedByAveragePowerConsumption.keySet().iterator();
			
			
				while (it.hasNext()){
	
		  		    	
					MxNodeKey nk = (MxNodeKey) it.next();
					Float avgPwr = analysisData.nodesSortedByAveragePowerConsumption.get(nk);
          
					// A node whose lookup or formatting fails is logged and left out; the
					// remaining nodes are still added.
					try {
			    
						//Create a node for each server
          	  
						String name = nk.toNode().getNetworkName();
          
						String serverTagName=name + ":";
						tag = new MxDefaultTag(serverTagName);
          				
						List list = new Vector();
          
						// powerUnits is concatenated into the pattern, so a unit text containing
						// '%' would be read as a format directive; for 250.0 in watts the value
						// reads "250.00 <unit> <average text>".
						String fmt = String.format("%.2f " + powerUnits +
									" " + this.getResourceString("Analysis.Average"), avgPwr );
	
						list.add(new MxDefaultTag(fmt));
          
						// "tree_table_data" carries the list of value cells shown beside the row
						// label; here the list has a single cell.
						tag.setAttr("tree_table_data", list); 
          
						addChild(tag,child);
          				
					}
        
					catch( Exception e ) {
							
						myDebug.exception(e);
        
					}
        
				}//while it has more keys
        	} // falls through: the breakdown is followed by the group power summary

        	// Group power summary, reached directly or by falling through from the multi-node
        	// breakdown.
        	case GraphingSupportBean.GROUP_POWER_CONSUMPTION: {
        	   
               	addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.Group.Average"),
              			String.format("%.2f ", analysisData.averagePowerConsumption) + powerUnits,
              			getResourceString("Analysis.PwrCon.Group.Average.Tooltip"));
              	
               	addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.Group.Peak"),
						String.format("%.2f ", analysisData.peakPowerConsumption) + powerUnits,
						getResourceString("Analysis.PwrCon.Group.Peak.Tooltip"));
               	
				if ( voltage > 0 ) {
					addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.Group.Amps") +
						atVoltage,
						String.format("%.2f ", analysisData.averageAmperage) + getResourceString("Analysis.Amps"),
						getResourceString("Analysis.PwrCon.Group.Amps.Tooltip"));
				}	

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.Group.KWH"),
						String.format("%.2f ", analysisData.KilowattHours) + getResourceString("Analysis.Units.kWh"),
						getResourceString("Analysis.PwrCon.Group.KWH.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.Group.AnnualKWH"),
				String.format("%.2f ", analysisData.AnnualizedKilowattHoursEst) + getResourceString("Analysis.Units.kWh"),
						getResourceString("Analysis.PwrCon.Group.AnnualKWH.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.Group.EstimatedCost") +
					estCostAt,
						String.format("%.2f ", analysisData.powerCostEst) + settingsBean.getCurrencyUnit(),
						getResourceString("Analysis.PwrCon.Group.EstimatedCost.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.Group.AnnualCost"),
					String.format("%.2f ", analysisData.annualizedPowerCostEst) + settingsBean.getCurrencyUnit(),
						getResourceString("Analysis.PwrCon.Group.AnnualCost.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.Group.CoolingKWH"),
						String.format("%.2f ", analysisData.coolingKilowattHoursEst) +
						getResourceString("Analysis.Units.kWh"),
						getResourceString("Analysis.PwrCon.Group.CoolingKWH.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.Group.EstimatedCoolingCost") +
					estCostAt,
						String.format("%.2f ", analysisData.coolingCostEst) + settingsBean.getCurrencyUnit(),
						getResourceString("Analysis.PwrCon.Group.EstimatedCoolingCost.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.Group.AnnualCoolingKWH"),
				String.format("%.2f ", analysisData.annualizedCoolingKilowattHoursEst) +
				getResourceString("Analysis.Units.kWh"),
						getResourceString("Analysis.PwrCon.Group.AnnualCoolingKWH.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.Group.AnnualCoolingCost"),
					String.format("%.2f ", analysisData.annualizedCoolingCostEst) + settingsBean.getCurrencyUnit(),
						getResourceString("Analysis.PwrCon.Group.AnnualCoolingCost.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.CPUPerf.PwrSaved"),
						String.format("%.3f ", analysisData.KilowattHoursSavedEstimate) +
						getResourceString("Analysis.Units.kWh"),
						getResourceString("Analysis.CPUPerf.PwrSaved.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.CPUPerf.EstimatedCost") +
					estCostAt,
						String.format("%.2f ", analysisData.costSavingsEstimate) + settingsBean.getCurrencyUnit(),
						getResourceString("Analysis.CPUPerf.EstimatedCost.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.CPUPerf.AnnualPwrSaved"),
				String.format("%.3f ", analysisData.AnnualizedKilowattHoursSavedEstimate) + 
						getResourceString("Analysis.Units.kWh"),
						getResourceString("Analysis.CPUPerf.AnnualPwrSaved.Tooltip"));

				addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.CPUPerf.AnnualCost") +
					estCostAt,
						String.format("%.2f ", analysisData.annualCostSavingsEstimate) + settingsBean.getCurrencyUnit(),
						getResourceString("Analysis.CPUPerf.AnnualCost.Tooltip"));
				

				// Both "highest" rows share one try block, so a failure resolving the
				// highest-average node also drops the highest-peak row; a null node result only
				// skips its own row.
				try {
			    
					MxNode nodeHighestAverage = analysisData.highestAverageConsumption.toNode();
					if (nodeHighestAverage != null) {
						String nodeName=nodeHighestAverage.getDiscoveredName().toString();
						addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.Group.High.Average"),
							nodeName, getResourceString("Analysis.PwrCon.Group.High.Average.Tooltip"));
					}
					
					MxNode nodeHighestPeak = analysisData.highestPeakConsumption.toNode();
					if (nodeHighestPeak != null) {
						String nodeName=nodeHighestPeak.getDiscoveredName().toString();
						addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.Group.High.Peak"),
								nodeName,
								getResourceString("Analysis.PwrCon.Group.High.Peak.Tooltip"));
					}
					
				}
				catch ( MxObjectPersistenceException e ) {
					myDebug.exception(
						"PWRMGRGRAPHANALYSIS Exception:" + e.toString());                            
				}	                                                                          
				catch ( MxUndefinedNodeException undefinedE ) {
					myDebug.exception(
						"PWRMGRGRAPHANALYSIS Exception:" + undefinedE.toString() );                            
				}
				catch ( NullPointerException e ) {
					myDebug.exception(
						"PWRMGRGRAPHANALYSIS Exception:" + e.toString());                            
				}
       		
               	// Theoretical peak rows come after the highest-consumer rows and are independent
               	// of whether those lookups succeeded.
               	addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.TheoreticalPeak"),
               		String.format("%.2f ", analysisData.groupTheoreticalCollectionPeak) + powerUnits,
               		getResourceString("Analysis.PwrCon.TheoreticalPeak.Tooltip"));
               	
				if ( voltage > 0 ) {
					addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.PwrCon.TheoreticalAmpPeak") +
						" " + atVoltage,
						String.format("%.2f ", analysisData.groupTheoreticalCollectionAmpPeak) +
						getResourceString("Analysis.Amps"),
						getResourceString("Analysis.PwrCon.TheoreticalAmpPeak.Tooltip"));
				}	
        	} break;
        	
        	// Multi-node thermal view: a breakdown category with one child per node in the key-set
        	// order of nodesSortedByInletAirTemperature, then falls through to the group thermal
        	// summary.
        	case GraphingSupportBean.ML_THERMAL_STATUS: {
        	    
				tag = new MxDefaultTag(getResourceString("Analysis.AirTemp.Breakdown"));
				DefaultMutableTreeNode child = addChildwithToolTip(tag, rootNode,
					getResourceString("Analysis.AirTemp.Breakdown.Tooltip"));
				
				Iterator it = analysisData.nodesSortedByInletAirTemperature.keySet().iterator();
				
				
				while (it.hasNext()){
		
			  		    	
					MxNodeKey nk = (MxNodeKey) it.next();
					Float temp = analysisData.nodesSortedByInletAirTemperature.get(nk);
              
					// Per-node failures are logged and skipped, exactly as in the power breakdown.
					try {
				    
						//Create a node for each server
              	  
						String name = nk.toNode().getNetworkName();
              
						String serverTagName=name + ":";
						tag = new MxDefaultTag(serverTagName);
              				
						List list = new Vector();
              
						// temperatureUnits is part of the pattern, so 23.456 in Celsius becomes
						// "23.46 " followed by the Celsius label.
						String fmt = String.format("%.2f " + temperatureUnits, temp );
		
						list.add(new MxDefaultTag(fmt));
              
						tag.setAttr("tree_table_data", list); 
              
						addChild(tag,child);
              				
					}
            
					catch( Exception e ) {
								
						myDebug.exception(e);
                  
					}
            
				}//while it has more keys
              		                     
        	} // falls through: the breakdown is followed by the group temperature summary

        	// Group thermal summary, reached directly or by falling through from the thermal
        	// breakdown.
        	case GraphingSupportBean.GROUP_THERMAL_STATUS: {

               	addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.AirTemp.Group.Average"),
               		String.format("%.2f ", analysisData.averageInletAirTemperature) + temperatureUnits,
               		getResourceString("Analysis.AirTemp.Group.Average.Tooltip"));
               	
				// Spread rows are shown only when the share of servers inside one standard
				// deviation exceeds 0.6827 of all counted servers: with 7 inside and 3 outside, 7
				// > 10 × 0.6827 = 6.827 shows them; 6 inside hides them; with no servers 0 > 0 is
				// false.
				if ( analysisData.numberOfServersInsideOneStandardDeviation >
					 ( ( analysisData.numberOfServersInsideOneStandardDeviation +
								 analysisData.numberOfServersOutsideOneStandardDeviation )
					   * 0.6827 ) ) {
				
					addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.AirTemp.Group.StdDev"),
						String.format("+/-%.3f ", analysisData.temperatureStatistics.sdev) + temperatureUnits,
						getResourceString("Analysis.AirTemp.Group.StdDev.Tooltip"));
               	
					addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.AirTemp.Group.In1StdDev"),
						String.format("%d", analysisData.numberOfServersInsideOneStandardDeviation),
						getResourceString("Analysis.AirTemp.Group.In1StdDev.Tooltip"));
               	
					addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.AirTemp.Group.Out1StdDev"),
						String.format("%d", analysisData.numberOfServersOutsideOneStandardDeviation),
						getResourceString("Analysis.AirTemp.Group.Out1StdDev.Tooltip"));
				
				}
				
				// Same NaN guard and signed format as the single-node trend row.
				if ( ! Float.isNaN( analysisData.temperatureTrend ) ) {
					addChildWithDataAndToolTip(rootNode, getResourceString("Analysis.AirTemp.Trend"),
						String.format("%+.2f ", analysisData.temperatureTrend) + temperatureUnits,
						getResourceString("Analysis.AirTemp.Trend.Tooltip"));
				}
        		
        	} break;

        	// Unknown graph ids add nothing, leaving the cleared root as an empty tree.
        	default:
        		break;
        	
        } // end switch graph id
        
         // reload the Table
        myTableModel.reload();
        
    } //end setAnalysisTreeData


	/**
	 * Add the child node to the parent node in the tree model.
	 *
	 * @param tag  MxDefaultTag representing this node
	 * @param node  MutableTreeNode representing the parent
	 * @return DefaultMutableTreeNode representing the added child
	 */
    protected static DefaultMutableTreeNode addChild(MxTag tag, MutableTreeNode node){
         // Same as addChildwithToolTip with no tooltip, so the tag's existing "title" attribute is
         // left as it is.
         return addChildwithToolTip( tag, node, null );
    }

    /**
     * Appends the tag as the last child of node and returns the new tree node, so further children
     * can be hung under it as the breakdown cases do.
     */
    protected static DefaultMutableTreeNode addChildwithToolTip(MxTag tag, MutableTreeNode node, String toolTip){
  
         // The tooltip is stored on the tag, not the tree node, as its "title" attribute; a null
         // tooltip leaves the tag untouched.
         if( toolTip != null ) tag.setAttr("title", toolTip);
         
         DefaultMutableTreeNode child =  new DefaultMutableTreeNode(tag);
         
         // Inserting at getChildCount() appends, so children appear in the order they were added.
         node.insert(child,node.getChildCount());
         
          
         return child;
    }
    
    /**
	 * Add the child node containing a table of data to the parent node in the tree model.
	 *
	 * @param parentNode  MutableTreeNode representing the parent
	 * @param nodeTitle  title of the added node
	 * @param nodeData  data shown in the added node's table
	 * @return DefaultMutableTreeNode representing the added child
	 */ 
    protected static DefaultMutableTreeNode addChildWithData(MutableTreeNode parentNode, String nodeTitle, String nodeData){
         // Plain data row with no tooltip.
         return addChildWithDataAndToolTip( parentNode, nodeTitle, nodeData, null );
    }

    /**
     * Builds a row whose label is nodeTitle and whose single value cell is nodeData, appended
     * under parentNode.
     */
    protected static DefaultMutableTreeNode addChildWithDataAndToolTip(MutableTreeNode parentNode, 
	String nodeTitle, String nodeData, String toolTip){
		
         MxTag tag = new MxDefaultTag(nodeTitle);
         List list = new Vector();
         // The value goes in as its own tag inside a one-element list, matching the
         // "tree_table_data" layout the breakdown rows use.
         list.add(new MxDefaultTag( nodeData ));
  
         tag.setAttr("tree_table_data", list);
         
          // The tooltip is set here, and addChild then passes a null tooltip, so this title is not
          // overwritten.
          if( toolTip != null ) tag.setAttr("title", toolTip);
         
         return addChild(tag,parentNode);

    }
}
