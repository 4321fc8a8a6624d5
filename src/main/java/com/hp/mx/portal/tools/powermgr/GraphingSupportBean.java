/*
 * Draws the power manager's time-series charts as PNG images written straight to the servlet
 * response. initialize stores the login bean, the settings bean, the response and the
 * transmogrifier, and bldGraph then picks a builder by the data model's graph id. Each builder
 * takes its series from the transmogrifier and labels the value axis by the settings bean's units.
 * It ends the time axis at the configured current time, starts it one configured range earlier,
 * chooses GMT or local tick units, and calls renderImage to stream the PNG.
 */
package com.hp.mx.portal.tools.powermgr;

import com.hp.mx.core.tools.powermgr.PowerManagementCore;
import com.hp.mx.core.tools.powermgr.PwrMgrDataModel;
import com.hp.mx.portal.ui.MxBean;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.utilities.DebugSubsystem;

import java.awt.Color;
import java.io.IOException;
import java.io.Serializable;
import java.util.Calendar;
import java.util.TimeZone;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.ChartColor;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.TickUnitSource;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.XYItemLabelGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeriesCollection;

public class GraphingSupportBean extends MxBean implements Serializable {

	/**
	 * Series get colors by index modulo eight, so a ninth series (index 8) repeats dark blue.
	 */
	Color[] graphColors = { ChartColor.DARK_BLUE, ChartColor.DARK_CYAN,
			ChartColor.DARK_GREEN, ChartColor.LIGHT_GREEN, ChartColor.BLACK,
			ChartColor.GRAY, ChartColor.DARK_MAGENTA, ChartColor.LIGHT_MAGENTA };
	private HttpServletResponse response;
	private MxLoginBean loginBean;
	private PwrMgrSettingsBean settingsBean; 
    private GraphingTransmogrifier transmogrifier;
	
	
	/**
	 * Labels only the peak point of the power chart. The flag lives in the instance, and
	 * buildPowerConGraph creates a new generator per chart, so each chart shows at most one peak
	 * label.
	 */
	private class flagPeakToolTipGenerator implements XYItemLabelGenerator {
		
	    private boolean flagedPeak = false;
		
	    public flagPeakToolTipGenerator() {
		}

		public String generateLabel(XYDataset dataset, int series, int item) {
			String retValue = null;
			// Exact double equality with the group peak. When several points equal the peak, only
			// the first one asked about gets text, and every other item returns null, meaning no
			// label.
			if (dataset.getYValue(series, item) == transmogrifier.groupAnalysis.peakPowerConsumption)
			{
				if (flagedPeak)
					return retValue;
				flagedPeak = true;
				
				String unitOfMeasure;
				if (settingsBean.getPowerUnit().equals("Watts"))
					unitOfMeasure = getResourceString("Options.Watts");
				else
					unitOfMeasure = getResourceString("Options.BTUs");
				
				// The X value is epoch milliseconds, shown in GMT when the display setting is
				// "checked" and in the default zone otherwise.
				long xValue = (long)dataset.getXValue(series, item);
				Calendar peakTime;
				if (settingsBean.getGmtDisplayState().equals("checked"))
					peakTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				else
					peakTime = Calendar.getInstance();

				peakTime.setTimeInMillis(xValue);
				float peakValue = (float)dataset.getYValue(series, item);
				// The 3$ index reuses the calendar for time and date, giving text such as "412.50
				// <unit> at hh:mm:ss mm/dd/yy" with a 24-hour time.
				retValue = String.format("%.2f %s at %3$tT %3$tD",	peakValue, unitOfMeasure, peakTime);
			}
			return retValue;
		}
		
	}
	
	/**
	 * Graph ids matched by bldGraph, which sends the three power ids, the QoS id and the three
	 * thermal ids to three builders.
	 */
	public static final int POWER_CONSUMPTION = 0;
	public static final int POWER_QOS = 1;
	public static final int THERMAL_STATUS = 2;
	public static final int GROUP_POWER_CONSUMPTION = 3;
	public static final int ML_POWER_CONSUMPTION = 4;
	public static final int GROUP_THERMAL_STATUS = 5;
	public static final int ML_THERMAL_STATUS = 6;
	
	/**
	 * Axis selectors for getMaximumValue.
	 */
	public static final int X_AXIS = 0;
	public static final int Y_AXIS = 1;
	
	// The Resource file for all strings
	public static final String RES_FILE = "com.hp.mx.portal.tools.powermgr.res.PowerMgrResources";
	
	private static final DebugSubsystem myDebug = new DebugSubsystem(
			PowerManagementCore.class);

	/**
	 * Stores the collaborators that every later builder call reads; returns false on every path.
	 */
	public boolean initialize( MxLoginBean loginBean, 
			                   PwrMgrSettingsBean settingsBean,
							   HttpServletResponse response,
							   GraphingTransmogrifier transmogrifier	)
	{
		boolean retval= false;
		
		
		initialize(loginBean, RES_FILE);

		this.loginBean = loginBean;
		this.settingsBean = settingsBean;
		this.response = response;
		this.transmogrifier = transmogrifier;
		
		return retval;
	}

	/**
	 * An id outside 0 to 6 matches no case, so nothing is written and no error is raised. Any
	 * exception from a builder, IOException included, is logged and rethrown wrapped in a new
	 * IOException.
	 */
	public void bldGraph(PwrMgrDataModel configData) 
	throws IOException
	{
	    try {
	    	switch (configData.getGraphId()) {
	    	case POWER_CONSUMPTION:
	    	case GROUP_POWER_CONSUMPTION:
	    	case ML_POWER_CONSUMPTION:
	    		buildPowerConGraph(configData);
	    		break;
	    	case POWER_QOS:
	    		buildQOSGraph( configData);
	    		break;
	    	case THERMAL_STATUS:
	    	case GROUP_THERMAL_STATUS:
	    	case ML_THERMAL_STATUS:
	    		buildThermalGraph(configData);
	    		break;
	    	}
	    }
	    catch (Exception e) {
	    	myDebug.exception("[Power Manager] graph builder exception detected:" +
					e.toString());
	    	throw new IOException(e);
	    }
	}

	/**
	 * Plots every series of the power collection with per-series colors and a peak label. It is
	 * the only builder that renders with a ChartRenderingInfo.
	 */
	private void buildPowerConGraph(PwrMgrDataModel configData) 
	throws IOException
	{
		
		XYSeriesCollection dataset = transmogrifier.xyseriesPower;

		String valueAxisString;
		// Any unit other than "Watts" gets the BTU axis label, as the peak label also does.
		if (settingsBean.getPowerUnit().equals("Watts")) {
			valueAxisString = getResourceString("PowerWattsAxis");
		}
		else {
			valueAxisString = getResourceString("PowerBTUAxis");
		}

		JFreeChart chart = ChartFactory.createTimeSeriesChart(
				"",																			// If we ever
																							// need a
																							// graphs
																							// title it
																							// will go
																							// here
				getResourceString("TimeAxis"),
				valueAxisString, dataset, true, true, false);

		// Get a reference to the plot for further customization...
		XYPlot pwrData = (XYPlot) chart.getPlot();

		ValueAxis rangeAxis = pwrData.getRangeAxis();

		// Update the time series (X) axis..
		ValueAxis domAxis = pwrData.getDomainAxis();

		// Set the maximum time to the configured current time...
		Calendar maximumTimeValue = Calendar.getInstance();
		maximumTimeValue.setTimeInMillis(configData.getCurrentTimeValueMilli());

		domAxis.setUpperBound(maximumTimeValue.getTimeInMillis());

		myDebug.fine( "[Power Manager] Power Consumption Graph built...");

		// calculateLowerBound also moves maximumTimeValue back to the lower bound
		double lowerBound = calculateLowerBound(configData, maximumTimeValue);

		// calculateLowerBound has already moved the calendar to the lower bound, so both calls set
		// the same value. For example, a range unit of Calendar.HOUR with increment 24 gives the
		// current time minus 24 hours.
		domAxis.setLowerBound(lowerBound);
		domAxis.setLowerBound(maximumTimeValue.getTimeInMillis());

		// Set the date value to the correct representation of GMT V.S. Local
		// Time
		DateAxis dateAxis = (DateAxis) domAxis;
		if (settingsBean.getGmtDisplayState().equals("checked")) {
			dateAxis.setStandardTickUnits(DateAxis
					.createStandardDateTickUnits(TimeZone.getTimeZone("GMT")));

		} else {
			dateAxis.setStandardTickUnits(DateAxis
					.createStandardDateTickUnits());
		}

		XYItemRenderer renderer = pwrData.getRenderer();
		
		
		// render peak value as string
		renderer.setItemLabelGenerator(new flagPeakToolTipGenerator());
	    // Item labels must be visible for the generator's peak text to be drawn.
	    renderer.setItemLabelsVisible(true);
		
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			renderer.setSeriesPaint(i, graphColors[i % graphColors.length]);
		}

		// Render the created image..
		renderImage(chart, configData.getWidth(), configData.getHeight(), new ChartRenderingInfo());
		
	}

	/**
	 * Splits the CPU collection into two datasets. Series 0 (utilization) goes on the primary
	 * axis, fixed at 0 to 100. Series 1 (frequency) goes on a second axis on the right, so the
	 * collection must hold at least two series.
	 */
	private void buildQOSGraph( PwrMgrDataModel configData) 
	throws IOException
	{
		XYSeriesCollection cpuUtilization = new XYSeriesCollection( transmogrifier.xyseriesCPU.getSeries(0)); 
		XYSeriesCollection cpuFreq = new XYSeriesCollection( transmogrifier.xyseriesCPU.getSeries(1));
		
		String valueAxisString = getResourceString("UtilizationAxis");
		
		JFreeChart chart = ChartFactory.createTimeSeriesChart("", // If we ever need a graphs title it will go here
				getResourceString("TimeAxis"), valueAxisString, cpuUtilization, true, true, false);

		// Get a reference to the plot for further customization...
		XYPlot pwrData = (XYPlot) chart.getPlot();

		// Update the Y axis representation for the time series (X) chart..
		NumberAxis valAxis = (NumberAxis) pwrData.getRangeAxis();
		
		// set integer tick units
		TickUnitSource valAxisUnits = NumberAxis.createIntegerTickUnits();
		valAxis.setStandardTickUnits( valAxisUnits);
		valAxis.setLowerBound( 0.0);
		valAxis.setUpperBound( 100.0);
		
		XYItemRenderer renderer = pwrData.getRenderer();
        
		renderer.setSeriesPaint(0, graphColors[0]);		

        // Add the secondary axis for the frequency collection
        NumberAxis freqAxis = new NumberAxis( getResourceString("FrequencyAxis"));
		pwrData.setRangeAxis(1, freqAxis);
	    pwrData.setRangeAxisLocation(1, AxisLocation.BOTTOM_OR_RIGHT);
	    pwrData.setDataset( 1, cpuFreq);
	    // Without this mapping, the frequency dataset would be scaled against the 0 to 100
	    // utilization axis.
	    pwrData.mapDatasetToRangeAxis( 1, 1);
	    
	    // set lower and upper bounds 
		freqAxis.setLowerBound( 0.0);
		// The axis top is the larger of 3.0 and the highest frequency, plus 0.5; a peak of 2.4
		// gives 3.5, and a peak of 3.2 gives 3.7.
		freqAxis.setUpperBound( getMaximumValue( Y_AXIS, 3.0, cpuFreq) + .5);
		
        // Both lines are series 0 of their own datasets, so a separate renderer is what lets
        // frequency be dark cyan while utilization stays dark blue.
        XYItemRenderer renderer2 = new StandardXYItemRenderer();
		renderer2.setSeriesPaint(0, graphColors[1]);
        pwrData.setRenderer( 1, renderer2);
		
		// Update the time series (X) axis..
		ValueAxis domAxis = pwrData.getDomainAxis();

		// Set the maximum time to the configured current time...
		Calendar maximumTimeValue = Calendar.getInstance();
		maximumTimeValue.setTimeInMillis(configData.getCurrentTimeValueMilli());

		domAxis.setUpperBound(maximumTimeValue.getTimeInMillis());

		myDebug.fine( "[Power Manager] Utilization Graph built...");

		double lowerBound = calculateLowerBound(configData, maximumTimeValue);
		domAxis.setLowerBound(lowerBound);

		// Set the date value to the correct representation of GMT V.S. Local
		// Time
		DateAxis dateAxis = (DateAxis) domAxis;
		if (settingsBean.getGmtDisplayState().equals("checked")) {
			dateAxis.setStandardTickUnits(DateAxis
					.createStandardDateTickUnits(TimeZone.getTimeZone("GMT")));

		} else {
			dateAxis.setStandardTickUnits(DateAxis
					.createStandardDateTickUnits());
		}

		// Render the created image..
		renderImage(chart, configData.getWidth(), configData.getHeight());
	}
	
	/**
	 * Celsius is chosen only by the exact string "C"; any other unit gets the Fahrenheit label.
	 */
	private void buildThermalGraph(PwrMgrDataModel configData) 
	throws IOException
	{
		XYSeriesCollection dataset = transmogrifier.xyseriesTemperature;
		String valueAxisString;
		int valueAxisUpperBound;
		
		if (settingsBean.getTemperatureUnit().equals("C")) {
			valueAxisString = getResourceString("TemperatureCelsius");
			valueAxisUpperBound = 50;
		}
		else {
			valueAxisString = getResourceString("TemperatureFahrenheit");
			valueAxisUpperBound = 122;
		}

		JFreeChart chart = ChartFactory.createTimeSeriesChart("", // If we ever need a graphs title it will go here
				getResourceString("TimeAxis"), valueAxisString, dataset, true, true, false);

		// Get a reference to the plot for further customization...
		XYPlot pwrData = (XYPlot) chart.getPlot();

		// Update the Y axis representation for the time series (X) chart..
		NumberAxis valAxis = (NumberAxis) pwrData.getRangeAxis();
		
		// set integer tick units
		TickUnitSource valAxisUnits = NumberAxis.createIntegerTickUnits();
		valAxis.setStandardTickUnits( valAxisUnits);

		// Update the time series (X) axis..
		ValueAxis domAxis = pwrData.getDomainAxis();

		// Set the maximum time to the configured current time...
		Calendar maximumTimeValue = Calendar.getInstance();
		maximumTimeValue.setTimeInMillis(configData.getCurrentTimeValueMilli());

		domAxis.setUpperBound(maximumTimeValue.getTimeInMillis());

		myDebug.fine( "[Power Manager] Thermal Graph built...");

		// calculateLowerBound also moves maximumTimeValue back to the lower bound
		double lowerBound = calculateLowerBound(configData, maximumTimeValue);

		domAxis.setLowerBound(lowerBound);
		domAxis.setLowerBound(maximumTimeValue.getTimeInMillis());

		// Set the date value to the correct representation of GMT V.S. Local
		// Time
		DateAxis dateAxis = (DateAxis) domAxis;
		if (settingsBean.getGmtDisplayState().equals("checked")) {
			dateAxis.setStandardTickUnits(DateAxis
					.createStandardDateTickUnits(TimeZone.getTimeZone("GMT")));

		} else {
			dateAxis.setStandardTickUnits(DateAxis
					.createStandardDateTickUnits());
		}
		
		// update y-axis upper limit: 55 or the dataset peak, whichever is greater, plus 10
		valAxis.setUpperBound( getMaximumValue( Y_AXIS, 55.0, dataset) + 10.0);
		valAxis.setLowerBound( 0.0);
		XYItemRenderer renderer = pwrData.getRenderer();

		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			renderer.setSeriesPaint(i, graphColors[i % graphColors.length]);
		}

		// Render the created image..
		renderImage(chart, configData.getWidth(), configData.getHeight());
	}
	
	private void renderImage( JFreeChart chart, int width, int height) 
	throws IOException
	{
		ServletOutputStream outStream = null;

		// The content type is set before the stream is obtained and the chart is written, since
		// headers must precede the body.
		response.setContentType("image/png");

		// get the response output stream
		if (outStream == null) {
			outStream = response.getOutputStream();
		}

		ChartUtilities.writeChartAsPNG(outStream, chart, width, height);
	}

	/**
	 * Same as the three-argument form, but JFreeChart also records the drawn chart's areas into
	 * renderInfo.
	 */
	private void renderImage( JFreeChart chart, 
			                  int width, 
			                  int height,
			                  ChartRenderingInfo renderInfo) 
	throws IOException
	{
		ServletOutputStream outStream = null;

		response.setContentType("image/png");

		// get the response output stream
		if (outStream == null) {
			outStream = response.getOutputStream();
		}

		ChartUtilities.writeChartAsPNG(outStream, chart, width, height, renderInfo);
	}


	/**
	 * Moves the caller's calendar back by getRangeIncrement units of the Calendar field
	 * getRangeUnit, then returns the new time in milliseconds. The passed calendar is changed in
	 * place.
	 */
	private double calculateLowerBound(PwrMgrDataModel configData,
			Calendar maxTimeValue) {
		maxTimeValue.add(configData.getRangeUnit(), 0 - (configData
				.getRangeIncrement()));
		return maxTimeValue.getTimeInMillis();
	}

	/**
	 * Returns the largest X or Y value across every item of every series, never less than
	 * defaultRetValue, so an empty collection yields the default. For example, a default of 55
	 * with temperatures 41 and 62 gives 62, and the thermal axis then tops out at 72. An unknown
	 * axis compares the default with itself and returns it.
	 */
	private double getMaximumValue( int axis, double defaultRetValue, XYSeriesCollection  dataset)
	{
		double retval = defaultRetValue;
		
		for (int i = 0; i < dataset.getSeriesCount(); i++) 
		{
			for( int j = 0; j < dataset.getItemCount( i); j++)
			{
				double testval;
				
				switch( axis)
				{
					case X_AXIS:
					{
						testval = dataset.getX( i, j).doubleValue();
						break;
					}
					case Y_AXIS:
					{
						testval = dataset.getY( i, j).doubleValue();
						break;
					}
					default:
					{
						testval = defaultRetValue;
						break;
					}
				}
				
				if( testval > retval)
				{
					retval = testval;
				}
			}
		}
		return retval;
		
	}
	
}
