/*
 * Turns a list of HistorySample records into quantized time buckets, per-node and group power,
 * cost and temperature figures, and JFreeChart series. initialize must run first, since it creates
 * the shared groupAnalysis, sortedSamples and series collections and stores the settings that
 * later steps read. Transmogrify registers one NodeAnalysis per node and widens the bucket width
 * to fit maxDataPoints. It then loads samples into a time-to-node-to-samples tree, patches missing
 * buckets and nodes with placeholder samples, runs GroupAnalysis.Analyze (every node, then a
 * rollup) and builds the series family picked by the graph type. setLastDataCollectionStatus
 * separately records the newest collection time and status.
 */
package com.hp.mx.portal.tools.powermgr;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxUndefinedNodeException;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.tools.powermgr.Command;
import com.hp.mx.core.tools.powermgr.datatypes.HistorySample;
import com.hp.mx.core.tools.powermgr.datatypes.MxNodeKey;
import com.hp.mx.core.tools.powermgr.support.DeviceInfoBean;
import com.hp.mx.portal.res.MxResourceBean;
import com.hp.mx.portal.ui.MxBean;
import com.hp.mx.portal.ui.MxDateAndTime;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Results are exposed as public fields, namely the three series collections and groupAnalysis. The
 * inner classes read the outer fields myResourceBundle, userSettings, groupAnalysis and
 * sortedSamples, so they only work on an instance that initialize has set up.
 */
public class GraphingTransmogrifier extends MxBean implements Serializable
{
    /**
     * Cap on buckets across the requested range: Transmogrify doubles quantizeMinutes while
     * rangeMinutes / quantizeMinutes exceeds it. For a 7-day range of 10080 minutes, width 5 gives
     * 2016 and width 10 gives 1008, both over the cap, while width 20 gives 504, so buckets end up
     * 20 minutes wide.
     */
    private static final int maxDataPoints = 633;
    /**
     * Source of localized series titles and status strings; null until initialize, so every Build
     * method and setLastDataCollectionStatus need initialize first.
     */
    private MxResourceBean myResourceBundle;
    /**
     * Unit choices read while loading (HistorySampleTree.add converts temperatures for the group
     * statistics), in NodeSubtree.summarizeNode, and by GroupAnalysis.Analyze through the
     * reference Transmogrify passes in.
     */
    private PwrMgrSettingsBean userSettings;

   	private static DebugSubsystem ourDebug = new DebugSubsystem(GraphingTransmogrifier.class);
    /**
     * Filled by the Build methods, which only append series; initialize replaces all three
     * collections with empty ones.
     */
    public XYSeriesCollection xyseriesPower;
    public XYSeriesCollection xyseriesCPU;
    public XYSeriesCollection xyseriesTemperature;
    /**
     * Map from node key to its NodeAnalysis plus group totals; its temperatureStatistics is filled
     * during loading, before Analyze runs.
     */
    public GroupAnalysis groupAnalysis;

    /**
     * Bucketed samples for the current Transmogrify call; GroupAnalysis.Analyze and every Build
     * method walk it.
     */
    private HistorySampleTree sortedSamples;
	
    /**
     * Descriptive moments of one series of values: mean, mean absolute deviation, standard
     * deviation, variance, skewness and excess kurtosis; all stay 0 when calculate gets no data.
     */
    private class Statistics
    {
        public double ave;
        public double adev;
        public double sdev;
        public double svar;
        public double skew;
        public double curt;

        public Statistics()
        {
            ave = 0.0;
            adev = 0.0;
            sdev = 0.0;
            svar = 0.0;
            skew = 0.0;
            curt = 0.0;
        }
        
        /**
         * Two passes: the first sums to get the mean, the second sums the absolute deviation and
         * the second, third and fourth powers of each deviation. For {1, 2, 3}: ave 2, deviations
         * -1, 0, 1, adev 2/3, svar 2/2 = 1, sdev 1, skew 0, curt 2/3 - 3 ≈ -2.33. With one value
         * svar is 0/0, so svar and sdev are NaN, and since NaN != 0 the skew and curt divisions
         * also give NaN.
         */
        public void calculate(Vector<Double> data)
        {
            int n = data.size();
            int j;
            double p, s;

            if (!data.isEmpty())
            {
                for (s = 0.0,j=0; j<n; j++)
                    s += data.get(j).doubleValue();
                ave = s/n;

                // Zeroes the sums so a second call on the same object starts fresh instead of
                // adding to earlier results.
                curt = svar = skew = adev = 0.0;
                for (j = 0; j < n; j++)
                {
                    // s is reused here as the deviation from the mean, and p is multiplied up in
                    // place so the three lines below add d², d³ and d⁴ in turn; the order of these
                    // statements matters.
                    adev  += Math.abs(s = data.get(j).doubleValue() - ave);
                    svar  += (p = s*s);
                    skew  += (p *= s);
                    curt  += (p *= s);
                }
                adev /= n;
                // Sample variance with the n - 1 divisor, whereas adev, skew and curt divide by n.
                svar /= (n-1);
                sdev = Math.sqrt(svar);
                // Constant data gives svar 0; then every deviation was 0, so skew and curt are
                // already 0 and the divisions are skipped to avoid 0/0.
                if (svar != 0.0)
                {
                    skew /= (n*svar*sdev);
                    // Subtracting 3 makes curt 0 for a normal distribution.
                    curt=curt/(n*svar*svar)-3.0;
                }
            }
        }
    }

    /**
     * Least-squares straight line y = m·x + b with coefficient errors siga and sigb, residual sum
     * chi2 and goodness q; fit fills them, and fitRun stays false until it has run.
     */
    private class LinearRegression
    {
        public double b = 0.0;
        public double m = 0.0;
        public double siga = 0.0;
        public double sigb = 0.0;
        public double chi2 = 0.0;
        public double q = 0.0;
        
        /**
         * Also set directly by GroupAnalysis.Analyze, whose regression is an average of node fits
         * rather than the output of fit.
         */
        public boolean fitRun = false;
        
        /**
         * A fit over no points, or over points that all share one x, makes m 0/0 = NaN, so this
         * returns false. siga and sigb are not checked: with exactly two points they come out NaN
         * while the line itself counts as valid.
         */
        public boolean isValid()
        {
            if (!fitRun)
                return false;
            if (Double.isNaN(b))
                return false;
            if (Double.isNaN(m))
                return false;
            if (Double.isNaN(q))
                return false;
            return true;
        }
        
        /**
         * x is epoch milliseconds here, matching the DataPoint(Calendar, double) constructor used
         * to build the temperature trend data.
         */
        public double getEstimateForTime(Calendar c)
        {
            assert isValid();
            return m * c.getTimeInMillis() + b;
        }
        
        /**
         * Called with x = 0 to read the fitted power at zero CPU utilization from the
         * utilization-versus-power fit.
         */
        public double getEstimate(double x)
        {
            assert isValid();
            return m * x + b;
        }
        
        /**
         * Inner to LinearRegression, so instances are made as someRegression.new DataPoint(...);
         * sig stays 0 unless set, and only the weighted branch of fit reads it.
         */
        public class DataPoint
        {
            public double x = 0.0;
            public double y = 0.0;
            public double sig = 0.0;
            
            public DataPoint(Calendar x, double y)
            {
                this.x = x.getTimeInMillis();
                this.y = y;
            }
            
            public DataPoint(double x, double y)
            {
                this.x = x;
                this.y = y;
            }
        }
        
        /**
         * Uses the centered form: with t = x - mean(x), m = Σ(t·y)/Σt² and b = (Σy - Σx·m)/n. For
         * (0,1), (1,3), (2,5): sx 3, sy 9, ss 3, sxoss 1, t = -1, 0, 1, st2 2, m = (-1 + 5)/2 = 2,
         * b = (9 - 6)/3 = 1, chi2 0 and sigdat 0. Results overwrite the fields; the data vector is
         * only read.
         */
        public void fit(Vector<DataPoint> data, boolean mwt)
        {
            double t, sxoss;
            double sx = 0.0;
            double sy = 0.0;
            double st2 = 0.0;
            // Every call in this file passes false; the assertion is checked only when assertions
            // are enabled.
            assert (mwt == false);
            
            int ndata = data.size();
            m = 0.0;
            
            //Accumulate sums ...
            double ss;
            int i;
            if (mwt)          // With weights.
            {
               ss = 0.0;
               for(int i1=0; i1<ndata; i1++)
               {
                  double wt =1.0 / Math.sqrt(data.get(i1).sig);
                  ss += wt;
                  sx += data.get(i1).x * wt;
                  sy += data.get(i1).y * wt;
               }
            } 
            else        // Without weights.
            {
               for(i=0; i<ndata; i++)
               {
                  sx += data.get(i).x;
                  sy += data.get(i).y;
               }
               ss  = ndata;
            }
            
            // Mean x, subtracted from every x below so the slope sum is centered.
            sxoss=sx/ss;
            if (mwt) 
            {
               for(i=0; i<ndata; i++) 
               {
                   t  = (data.get(i).x-sxoss) / data.get(i).sig; 
                   st2 += t*t;
                   m   += t*data.get(i).y/data.get(i).sig;
               }
            } 
            else 
            {
               for(i=0; i<ndata; i++) 
               {
                   t  = data.get(i).x-sxoss;
                   st2 += t*t;
                   m   += t*data.get(i).y;
               }        
            }
            // m must be final before b uses it; with st2 = 0 (all x equal, or no points) it
            // becomes NaN.
            m /= st2;  // Solve for a,b,siga, and sigb.
            b  = (sy-sx*m)/ss;
            // Standard errors before scaling; in the unweighted case they are multiplied by the
            // residual deviation below.
            siga=Math.sqrt((1.0+sx*sx/(ss*st2))/ss);
            sigb=Math.sqrt(1.0/st2);
            chi2=0.0;
            
            if (!mwt) 
            {
               // chi2 is the sum of squared residuals against the line just computed.
               for(i=0; i<ndata;i++)
                   chi2 +=Math.pow(data.get(i).y-b-m*data.get(i).x, 2);
               // q is fixed at 1.0 for unweighted data and keeps its prior value in the weighted
               // branch.
               q = 1.0;
               // Residual standard deviation with n - 2 degrees of freedom; two points give 0/0 =
               // NaN.
               double sigdat = Math.sqrt(chi2/(ndata-2)); // For unweighted data
               siga *= sigdat;
               sigb *= sigdat;        
            }
            // Set even when the outputs are NaN, which is why isValid also checks the values.
            fitRun = true;
        }
        
    } // Linear Regression
    
    /**
     * Results for one node, computed by Analyze from the shared sample tree and read by
     * GroupAnalysis for its totals, orderings and outlier counts. The fields start at 0 or null
     * and only hold results after Analyze.
     */
    public class NodeAnalysis
    {
        /**
         * Identical for every node, because Analyze counts the real and placeholder samples of all
         * nodes in each bucket, not only this node's.
         */
        float percentGoodData = 0.0f;
        Statistics averagePowerStatistics = new Statistics();
        float averagePowerConsumption = 0.0f;
        float averageAmperage = 0.0f;
        float peakPowerConsumption = 0.0f;
        /**
         * Start time of the bucket holding the largest single-sample peak, not the sample's own
         * timestamp.
         */
        Calendar timeOfPeakPowerConsumption = null;
        /**
         * Energy over the covered hours: average watts / 1000 × hoursOfData.
         */
        float KilowattHours = 0.0f;
        float AnnualizedKilowattHoursEst = 0.0f;
        float powerCostEst = 0.0f;
        float coolingKilowattHoursEst = 0.0f;
        float annualizedCoolingKilowattHoursEst = 0.0f;
        float annualizedPowerCostEst = 0.0f;
        float coolingCostEst = 0.0f;
        float annualizedCoolingCostEst = 0.0f;

        /**
         * Regression of average power (y) on CPU capacity utilization (x), fitted over this node's
         * nonzero-power samples and used for the savings estimate.
         */
        private LinearRegression UtilVsPwrTrendRegression = new LinearRegression();
        
        float percentMaxPowerMode = 0.0f;
        float percentPowerSavingsMode = 0.0f;
        float averageUtilization = 0.0f;
        float peakUtilization = 0.0f;
        Calendar timeOfPeakUtilization = null;
        /**
         * Treated as a percentage: averageCPUSpeedGHz = cpuSpeedGHz × averageCPUCapacityLimit /
         * 100.
         */
        private float averageCPUCapacityLimit = 0.0f;
        float averageCPUSpeedGHz = 0.0f;
        float KilowattHoursSavedEstimate = 0.0f;
        float AnnualizedKilowattHoursSavedEstimate = 0.0f;
        float costSavingsEstimate = 0.0f;
        float annualCostSavingsEstimate = 0.0f;

        Statistics temperatureStatistics = new Statistics();
        float averageInletAirTemperature = 0.0f;
        float maximumInletAirTemperature = 0.0f;
        Calendar timeOfMaximumInletAirTemperature = null;
        /**
         * Starts high so the first positive reading replaces it; a value still above 100 after the
         * loop, as when no positive reading was seen, is reset to 0.
         */
        float minimumInletAirTemperature = 10000.0f;
        Calendar timeOfMinimumInletAirTemperature = null;
        /**
         * Regression of inlet temperature on sample time in epoch milliseconds, over readings that
         * are not 0.
         */
        private LinearRegression temperatureTrendRegression = new LinearRegression();
        /**
         * Fitted temperature at latestSampleTime minus the fitted temperature at
         * earliestSampleTime.
         */
        float temperatureTrend = 0.0f;

        private MxNodeKey myNodeKey;
        /**
         * Filled lazily in Analyze while still 0; BuildCPUSeries also reads it for single-node
         * graphs.
         */
        public float cpuSpeedGHz = 0.0f;

        public NodeAnalysis(MxNodeKey nodeKey)
        {
            this.myNodeKey = nodeKey;
        }

        
        /**
         * Walks every bucket, adding that bucket's real and placeholder counts for all nodes, and
         * its width to hoursOfData when it has real data. It then handles only this node's
         * subtree, skipping it if it holds placeholders. Samples are converted to the chosen units
         * in place and feed sums, extremes and both regressions. After the walk come averages,
         * energy and cost, CPU speed, temperature statistics and trend, and the savings estimate.
         * Because conversion changes the shared sample objects, it must run once per loaded tree,
         * and later Build methods see converted values.
         */
        public void Analyze(HistorySampleTree sortedSamples, float optionEnergyCost, float coolingMultiplier, boolean optionUseFahrenheit, boolean optionUseBTUs, float optionVoltage)
        {

            // The raw lists keep every processed reading, zeros included, for the Statistics
            // objects, while the regression lists below leave zero readings out.
            Vector<Double> rawTempData = new Vector<Double>();
            Vector<Double> rawAvgPwrData = new Vector<Double>();
            // Keeps this node's processed samples for the second pass of the savings estimate.
            Vector<HistorySample> mySamples = new Vector<HistorySample>();
            Vector<LinearRegression.DataPoint> regressionTempData = new Vector<LinearRegression.DataPoint>();
            Vector<LinearRegression.DataPoint>  regressionAvgPwrData = new Vector<LinearRegression.DataPoint>();
            // Counts bucket widths that contain real data, not the span between samples.
            float hoursOfData = 0.0f;
            float goodData = 0.0f;
            float badData = 0.0f;

            // Number of this node's processed samples, the divisor for every average.
            int cSamples = 0;

            //
            // Extract all of the samples from the tree
            //
            Set<Calendar> times = sortedSamples.keySet();
            Iterator itTimes = times.iterator();
            while (itTimes.hasNext())
            {
                // Process all the samples for this time quanta.
                Calendar time = (Calendar)itTimes.next();
                TimeSubtree timeSubtree = sortedSamples.get(time);
                if (timeSubtree != null)
                {
                    goodData += timeSubtree.dataCount; // technically, this may be the same node twice.
                    badData += timeSubtree.dummyDataCount;
                    // Recomputed per bucket, so the final value is the overall ratio; for example
                    // 90 real and 10 placeholder samples give 90%. With no buckets it stays 0.
                    percentGoodData =  goodData / (goodData + badData);
                    percentGoodData *= 100.0;
                    // Each bucket with at least one real sample adds its width; twelve 5-minute
                    // buckets add 1 hour.
                    if (timeSubtree.dataCount > 0)
                        hoursOfData += sortedSamples.quantizeMinutes / 60.0f;
                    //
                    // Iterate the nodes.
                    //
                    Set<MxNodeKey> nodes = timeSubtree.keySet();
                    Iterator itNodes = nodes.iterator();
                    while (itNodes.hasNext())
                    {
                        MxNodeKey node = (MxNodeKey)itNodes.next();
                        // Only this node's entry is processed; each other node's subtree is
                        // handled by that node's own NodeAnalysis.
                        if (node.equals(myNodeKey))
                        {
                            NodeSubtree nodeSubTree = timeSubtree.get(node);
                            // Placeholder subtrees are only created for nodes missing from a
                            // bucket, so a subtree with placeholders holds no real samples; its
                            // size is not added to cSamples either.
                            if (nodeSubTree.dummyDataCount > 0)
                                continue; // fake back-fill data is lumped in with the real data, which taints the statistics
                            Iterator itSamples = nodeSubTree.iterator();
                            while (itSamples.hasNext())
                            {
                                HistorySample sample = (HistorySample)itSamples.next();
                                //
                                // Apply the user settings
                                //
                                if (optionUseFahrenheit && sample.ambientTemperature > 0)
                                {
                                    // Only positive readings are converted, so 0 stays 0; the long
                                    // cast truncates, for example 21 → 69.8 → 69.
                                    double f = ((sample.ambientTemperature * (9.0/5.0)) + 32.0);
                                    sample.ambientTemperature = (long)f;
                                }
                                if (optionUseBTUs)
                                {
                                    // Scales both power values by 3.413 for the BTU-hr unit,
                                    // truncating: 200 → 682.6 → 682.
                                    sample.averagePower = (long)(sample.averagePower * 3.413);
                                    sample.peakPower = (long)(sample.peakPower * 3.413);
                                }
                                //
                                // Accumulate node level data
                                //
                                
                                rawAvgPwrData.add(new Double(sample.averagePower));
                                averagePowerConsumption += sample.averagePower;

                                if (sample.peakPower > peakPowerConsumption)
                                {
                                    peakPowerConsumption = sample.peakPower;
                                    timeOfPeakPowerConsumption = time;
                                }
                                // Zero power readings are kept out of the regression but still
                                // count toward the averages and the raw statistics.
                                if (sample.averagePower != 0)
                                    regressionAvgPwrData.add(UtilVsPwrTrendRegression.new DataPoint(sample.averageCPUCapacityUtilization, sample.averagePower));
                                // Summed here and averaged after the loop; its complement becomes
                                // percentPowerSavingsMode.
                                percentMaxPowerMode += sample.percentMaxPower;
                                averageUtilization += sample.averageCPUCapacityUtilization;
                                if (sample.averageCPUCapacityUtilization > peakUtilization)
                                {
                                    peakUtilization = sample.averageCPUCapacityUtilization;
                                    timeOfPeakUtilization = time;
                                }
                                averageCPUCapacityLimit += sample.averageCPUCapacityLimit;
                                rawTempData.add(new Double(sample.ambientTemperature));
                                // Same rule for temperature: zero readings are left out of the
                                // trend fit but included in the average and the statistics.
                                if (sample.ambientTemperature != 0)
                                    regressionTempData.add(temperatureTrendRegression.new DataPoint(sample.timeStamp, sample.ambientTemperature));
                                averageInletAirTemperature += sample.ambientTemperature;
                                if (sample.ambientTemperature > maximumInletAirTemperature)
                                {
                                    maximumInletAirTemperature = sample.ambientTemperature;
                                    timeOfMaximumInletAirTemperature = time;
                                }
                                // The > 0 test keeps zero readings from becoming the minimum.
                                if ((sample.ambientTemperature < minimumInletAirTemperature) && (sample.ambientTemperature > 0))
                                {
                                    minimumInletAirTemperature = sample.ambientTemperature;
                                    timeOfMinimumInletAirTemperature = time;
                                }
                                mySamples.add(sample);
                            }
                            // Adds the subtree's size, which equals the number of samples just
                            // processed because placeholder subtrees were skipped.
                            cSamples += nodeSubTree.size();
                        }
                    }
                }
            }
            // With no samples every sum is still 0 and is left as is; dividing would give NaN.
            if (cSamples > 0)
            {
                averagePowerConsumption /= cSamples;
                // optionVoltage is 0 when the setting could not be parsed, which makes this
                // Infinity, or NaN when the power is also 0.
                averageAmperage = averagePowerConsumption / optionVoltage;
                percentMaxPowerMode /= cSamples;
                percentPowerSavingsMode = 100.0f - percentMaxPowerMode;
                averageUtilization /= cSamples;
                averageCPUCapacityLimit /= cSamples;
                averageInletAirTemperature /= cSamples;
            }
            averagePowerStatistics.calculate(rawAvgPwrData);
            // Example: 250 W over 24 hours is (250 / 1000) × 24 = 6 kWh.
            KilowattHours = (averagePowerConsumption / 1000.0f) * hoursOfData;
            float hoursInYear = 365 * 24.0f;
            float fractionOfYear = hoursOfData / hoursInYear;
            // fractionOfYear is 24/8760 in the example, so the annualized figure is 6 × 365 = 2190
            // kWh. With hoursOfData 0 the fraction is 0 and the result is 0 × Infinity = NaN.
            AnnualizedKilowattHoursEst = KilowattHours * (1.0f/fractionOfYear);
            // Cost at optionEnergyCost per kWh, for example 6 kWh × 0.0874 ≈ 0.52.
            powerCostEst = KilowattHours * optionEnergyCost;
            annualizedPowerCostEst = AnnualizedKilowattHoursEst * optionEnergyCost;
            // Cooling energy is this node's energy times coolingMultiplier, for example 6 kWh ×
            // 1.5 = 9 kWh, priced at the same rate below.
            coolingKilowattHoursEst = KilowattHours * coolingMultiplier;
            annualizedCoolingKilowattHoursEst = AnnualizedKilowattHoursEst * coolingMultiplier;
            coolingCostEst = coolingKilowattHoursEst * optionEnergyCost;
            annualizedCoolingCostEst = annualizedCoolingKilowattHoursEst * optionEnergyCost;
            
            // Looked up only while the cached value is 0; if the lookup throws, cpuSpeed stays 0
            // and the next Analyze tries again.
            if (cpuSpeedGHz == 0.0f)
            {
                DeviceInfoBean dib = new DeviceInfoBean();
                long cpuSpeed = 0;
                try
                {
                     cpuSpeed = dib.getCpuSpeed2(myNodeKey.toNode());
                }
                catch (MxUndefinedNodeException e)
                {
                    ourDebug.exception(e);
                }
                catch (MxObjectPersistenceException e)
                {
                    ourDebug.exception(e);
                }
                // Divides by 1000, so 2400 becomes 2.4.
                cpuSpeedGHz = (float)(cpuSpeed / 1000.0);
            }

            // For example 2.4 GHz with an average capacity limit of 75 gives 1.8 GHz.
            averageCPUSpeedGHz = (float)(cpuSpeedGHz * (averageCPUCapacityLimit / 100.0));

            // Hack to deal with bad initializations
            if (minimumInletAirTemperature > 100.0f)
                minimumInletAirTemperature = 0.0f;
            
            // Uses the unit-converted readings, zeros included.
            temperatureStatistics.calculate(rawTempData);
            temperatureTrendRegression.fit(regressionTempData, false);
            // A fit with fewer than two distinct timestamps is invalid, which leaves
            // temperatureTrend at 0.
            if (temperatureTrendRegression.isValid())
            {
                Calendar from = sortedSamples.earliestSampleTime;
                Calendar thru = sortedSamples.latestSampleTime;
                // Example: a slope of 1e-8 degrees per millisecond over one day (86,400,000 ms)
                // gives a trend of 0.864 degrees.
                double estTempFrom = temperatureTrendRegression.getEstimateForTime(from);
                double estTempThru = temperatureTrendRegression.getEstimateForTime(thru);
                temperatureTrend = (float)(estTempThru - estTempFrom);
            }
            
            
            //
            // Waste Estimation
            //

            UtilVsPwrTrendRegression.fit(regressionAvgPwrData, false);
            // Invalid when fewer than two distinct utilization values had nonzero power; the
            // savings fields then stay 0.
            if (UtilVsPwrTrendRegression.isValid())
            {
                float wattageReductionTotal = 0.0f;
                float wattageReductionCount = 0.0f;
                // pIdle is the fitted power at zero utilization, the baseline below which a sample
                // contributes nothing.
                double pIdle = UtilVsPwrTrendRegression.getEstimate(0.0);
                if (pIdle != Double.NaN)
                {
                    // Fixed factor; each qualifying sample contributes (s - 1) times its power
                    // above pIdle, scaled by tMin.
                    double s = 1.37273086;
                    Iterator itMySamples = mySamples.iterator();
                    while (itMySamples.hasNext())
                    {
                        HistorySample sample = (HistorySample)itMySamples.next();
                        double p = sample.averagePower;
                        // Only samples above the baseline count, so wattageReductionCount can stay
                        // 0 and the block below is then skipped.
                        if (p > pIdle)
                        {
                            // tMin is the fraction of time not spent in maximum-power mode:
                            // percentMaxPower 40 gives 0.6, and with p = 300 and pIdle = 200, e =
                            // 100 × 0.37273086 × 0.6 ≈ 22.4 W.
                            double tMin = (100.0 - sample.percentMaxPower) / 100.0;
                            double e = (p - pIdle) * (s - 1.0) * tMin;
                            wattageReductionTotal += e;
                            wattageReductionCount++;
                        }
                    }
                }
                if (wattageReductionCount > 0.0)
                {
                    // Averages e over the qualifying samples only, not over all samples.
                    float averageWattageReduction = wattageReductionTotal / wattageReductionCount;
                    // For example 22.4 W over 24 hours is about 0.54 kWh; multiplier 1.5 adds
                    // about 0.81 kWh of cooling, about 1.34 kWh in all.
                    KilowattHoursSavedEstimate = (averageWattageReduction / 1000.0f) * hoursOfData;
                    float coolingKilowattHoursSavedEstimate = KilowattHoursSavedEstimate * coolingMultiplier;
                    KilowattHoursSavedEstimate += coolingKilowattHoursSavedEstimate;
                    // Annualized with the same fractionOfYear as the consumption figures, so 0
                    // hours gives NaN here too.
                    AnnualizedKilowattHoursSavedEstimate = KilowattHoursSavedEstimate * (1.0f/fractionOfYear);
                    costSavingsEstimate = KilowattHoursSavedEstimate * optionEnergyCost;
                    annualCostSavingsEstimate = AnnualizedKilowattHoursSavedEstimate * optionEnergyCost;
                }
            }
            
            

        }

    }

    /**
     * Map from node key to its NodeAnalysis, ordered by key, that also holds group totals.
     * Transmogrify puts the entries, loading fills temperatureStatistics, and Analyze runs each
     * node and then adds the node results into these fields. Those fields are never reset, so each
     * instance serves one Analyze call.
     */
    public class GroupAnalysis extends TreeMap<MxNodeKey, NodeAnalysis>
    {
        /**
         * Average of the node values, which are all equal; 100 when the group is empty.
         */
        float percentGoodData = 0.0f;
        float averagePowerConsumption = 0.0f;
        float averageAmperage = 0.0f;
        /**
         * The rollup sets it to the largest node peak. BuildAggregatePowerSeries and
         * BuildMultilinePowerSeries later raise it to the largest per-bucket sum of node peaks
         * when that is larger, without changing timeOfPeakPowerConsumption.
         */
        float peakPowerConsumption = 0.0f;
        Calendar timeOfPeakPowerConsumption = null;
        float KilowattHours = 0.0f;
        float AnnualizedKilowattHoursEst = 0.0f;
        float powerCostEst = 0.0f;
        float coolingKilowattHoursEst = 0.0f;
        float annualizedCoolingKilowattHoursEst = 0.0f;
        float annualizedPowerCostEst = 0.0f;
        float coolingCostEst = 0.0f;
        float annualizedCoolingCostEst = 0.0f;
        /**
         * Stays null when no node's average is above 0; on equal averages the first node in key
         * order is kept.
         */
        MxNodeKey highestAverageConsumption = null;
        MxNodeKey highestPeakConsumption = null;
        Calendar timeOfPeakConsumption = null;
        /**
         * Summed node peaks in amps as a percentage of a 30 A circuit; the next field uses 50 A.
         * Peaks summing to 2400 W at 120 V are 20 A, which is 66.7% of 30 A and 40% of 50 A.
         */
        float groupAverageSummationV30AmpCircuit = 0.0f;
        float groupAverageSummationV50AmpCircuit = 0.0f;
        /**
         * Sum of each node's own peak, whether or not those peaks fell in the same bucket.
         */
        float groupTheoreticalCollectionPeak = 0.0f;
        float groupTheoreticalCollectionAmpPeak = 0.0f;
        float KilowattHoursSavedEstimate = 0.0f;
        float AnnualizedKilowattHoursSavedEstimate = 0.0f;
        float costSavingsEstimate = 0.0f;
        float annualCostSavingsEstimate = 0.0f;
        /**
         * Localized status text, set by setLastDataCollectionStatus.
         */
        public String lastDataCollectionStatus;
        /**
         * Newest command execution time found by setLastDataCollectionStatus; null means none was
         * found.
         */
        private Calendar lastDataCollectionCalendarObject = null;
    
        /**
         * Returns the localized never-collected text when no time was recorded, otherwise that
         * time formatted for the given locale and time zone.
         */
        public String getLastDataCollectionTimeString(Locale locale, TimeZone timezone)
        {
            if (lastDataCollectionCalendarObject == null)
                return myResourceBundle.getString("Analysis.LastCollection.Never");
            MxDateAndTime simTime = new MxDateAndTime(locale, timezone, lastDataCollectionCalendarObject.getTimeInMillis());
            return simTime.getDateTimeStringSIMFormat();
        }
        /**
         * Orders node keys by descending average power read from the wrapped map, breaking ties by
         * key order so two nodes with equal power stay separate entries in the sorted TreeMap.
         * Both keys must already be in the wrapped map, otherwise get returns null and the
         * comparison throws.
         */
        private class averagePowerComparator implements Comparator 
        { 
            private TreeMap<MxNodeKey, NodeAnalysis> tree = null;
            
            averagePowerComparator(TreeMap<MxNodeKey, NodeAnalysis> data)
            {
                tree = data;
            }
            
            public int compare(Object o1, Object o2) 
            {
                NodeAnalysis na1 = tree.get(o1);
                NodeAnalysis na2 = tree.get(o2);
                if(na1.averagePowerConsumption > na2.averagePowerConsumption)
                    return -1;
                if(na1.averagePowerConsumption < na2.averagePowerConsumption)
                    return 1;
                return ((MxNodeKey)o1).compareTo((MxNodeKey)o2);
            }
        } 
        
        /**
         * Entry order comes from the comparator reading this group map, not from the stored Float
         * values; keys are inserted during the rollup, after each node's Analyze has set its
         * average.
         */
        Map<MxNodeKey, Float> nodesSortedByAveragePowerConsumption = new TreeMap(new averagePowerComparator(this));
        float averageInletAirTemperature = 0.0f;

        /**
         * Counts nodes whose average inlet temperature lies within, or farther than, one standard
         * deviation from the mean of all loaded readings.
         */
        int numberOfServersInsideOneStandardDeviation = 0;
        int numberOfServersOutsideOneStandardDeviation = 0;
        /**
         * Not fitted directly: the rollup averages the node coefficients into it and sets fitRun,
         * so a NaN from any single node makes it invalid and the group trend line is not drawn.
         */
        private LinearRegression temperatureTrendRegression = new LinearRegression();
        float temperatureTrend = 0.0f;

        /**
         * Same scheme as averagePowerComparator, on average inlet temperature, descending, with
         * the same requirement that both keys be in the group map.
         */
        private class averageTempComparator implements Comparator 
        { 
            private TreeMap<MxNodeKey, NodeAnalysis> tree = null;
            
            averageTempComparator(TreeMap<MxNodeKey, NodeAnalysis> data)
            {
                tree = data;
            }
            
            public int compare(Object o1, Object o2) 
            {
                NodeAnalysis na1 = tree.get(o1);
                NodeAnalysis na2 = tree.get(o2);
                if (na1.averageInletAirTemperature > na2.averageInletAirTemperature)
                    return -1;
                if (na1.averageInletAirTemperature < na2.averageInletAirTemperature)
                    return 1;
                return ((MxNodeKey)o1).compareTo((MxNodeKey)o2);
            }
        } 
            
        Map<MxNodeKey, Float> nodesSortedByInletAirTemperature = new TreeMap(new averageTempComparator(this));
 
        /**
         * Live key view of this map, used as the set of nodes every bucket is expected to hold.
         */
        Set<MxNodeKey> allNodes()
        {
            return this.keySet();
        }
        
        /**
         * Parses the settings with fallbacks, computes the all-readings temperature statistics,
         * runs every node's Analyze, then sums and averages the node figures. Must run after
         * loading and gap patching, and only once per instance because the rollup adds into the
         * fields.
         */
        public void Analyze(HistorySampleTree sortedSamples, PwrMgrSettingsBean us)
        {
            boolean useFahrenheit = false;
            // Exact string match; any other value means Celsius.
            if (us.getTemperatureUnit().equals("F"))
                useFahrenheit = true;
            boolean useBTUs = false;
            // Exact string match; any other value keeps watts.
            if (us.getPowerUnit().equals("BTU-hr"))
                useBTUs = true;
            float energyCost;
            try
            {
                // Any parse failure, including a null setting, falls back to the default.
                energyCost = Float.parseFloat(us.getPowerCost());
            }
            catch (Exception e)
            {
                energyCost = 0.0874f; // default: 8.74 cents per kWh
            }
            float coolingMultiplier;
            try
            {
                coolingMultiplier = Float.parseFloat(us.getCoolingMultiplier());
            }
            catch (Exception e)
            {
                coolingMultiplier = 1.5f; // default
            }
            float voltage;
            try
            {
                voltage = Float.parseFloat(us.getInputVoltage());
            }
            catch (Exception e)
            {
                // A voltage of 0 makes every amperage figure below Infinity or NaN.
                voltage = 0.0f; // default: unknown
            }
            
            // Must come before the rollup, which compares each node's average with ave and sdev;
            // the vector was filled by HistorySampleTree.add during loading.
            temperatureStatistics.calculate();

            //
            // Phase:  Node Level Analysis
            //
            Set<MxNodeKey> nodes = keySet();
            Iterator itNodes = nodes.iterator();
            while (itNodes.hasNext())
            {
                MxNodeKey nodeKey = (MxNodeKey)itNodes.next();
                NodeAnalysis nodeAnalysis = get(nodeKey);
                // Each call walks the whole tree, so this phase costs roughly nodes × buckets.
                nodeAnalysis.Analyze(sortedSamples, energyCost, coolingMultiplier, useFahrenheit, useBTUs, voltage);
            }
            //
            // Phase:  Rollup Node Level data...
            //
            float highestAvgPwr = 0.0f;
            itNodes = nodes.iterator();
            while (itNodes.hasNext())
            {
                MxNodeKey nodeKey = (MxNodeKey)itNodes.next();
                NodeAnalysis nodeAnalysis = get(nodeKey);
                
                percentGoodData += nodeAnalysis.percentGoodData;
                averagePowerConsumption += nodeAnalysis.averagePowerConsumption;
                // Strict comparison starting from 0, so ties keep the earlier node in key order.
                if (nodeAnalysis.averagePowerConsumption > highestAvgPwr)
                {
                    highestAvgPwr = nodeAnalysis.averagePowerConsumption;
                    highestAverageConsumption = nodeKey;
                }
                nodesSortedByAveragePowerConsumption.put(nodeKey, new Float(nodeAnalysis.averagePowerConsumption));
                groupTheoreticalCollectionPeak += nodeAnalysis.peakPowerConsumption;
                if (nodeAnalysis.peakPowerConsumption > peakPowerConsumption)
                {
                    peakPowerConsumption = nodeAnalysis.peakPowerConsumption;
                    timeOfPeakPowerConsumption = nodeAnalysis.timeOfPeakPowerConsumption;
                    highestPeakConsumption = nodeKey;
                }
                KilowattHours += nodeAnalysis.KilowattHours;
                AnnualizedKilowattHoursEst += nodeAnalysis.AnnualizedKilowattHoursEst;
                powerCostEst += nodeAnalysis.powerCostEst;
                annualizedPowerCostEst += nodeAnalysis.annualizedPowerCostEst;
                coolingKilowattHoursEst += nodeAnalysis.coolingKilowattHoursEst;
                coolingCostEst += nodeAnalysis.coolingCostEst;
                annualizedCoolingKilowattHoursEst += nodeAnalysis.annualizedCoolingKilowattHoursEst;
                annualizedCoolingCostEst += nodeAnalysis.annualizedCoolingCostEst;
                KilowattHoursSavedEstimate += nodeAnalysis.KilowattHoursSavedEstimate;
                AnnualizedKilowattHoursSavedEstimate += nodeAnalysis.AnnualizedKilowattHoursSavedEstimate;
                costSavingsEstimate += nodeAnalysis.costSavingsEstimate;
                annualCostSavingsEstimate += nodeAnalysis.annualCostSavingsEstimate;
                
                
                averageInletAirTemperature += nodeAnalysis.averageInletAirTemperature;
                // Coefficients are summed here and divided by the node count after the loop,
                // giving a line whose slope and intercept are the node means.
                temperatureTrendRegression.m += nodeAnalysis.temperatureTrendRegression.m;
                temperatureTrendRegression.b += nodeAnalysis.temperatureTrendRegression.b;
                temperatureTrendRegression.q += nodeAnalysis.temperatureTrendRegression.q;
                temperatureTrendRegression.chi2 += nodeAnalysis.temperatureTrendRegression.chi2;
                temperatureTrendRegression.siga += nodeAnalysis.temperatureTrendRegression.siga;
                temperatureTrendRegression.sigb += nodeAnalysis.temperatureTrendRegression.sigb;
                temperatureTrend += nodeAnalysis.temperatureTrend;
                
                nodesSortedByInletAirTemperature.put(nodeKey, new Float(nodeAnalysis.averageInletAirTemperature));
                // Example: with ave 24 and sdev 2, a node averaging 27 is 3 away and counts as
                // outside. If sdev is NaN (only one reading was loaded) the test is false and
                // every node counts as inside.
                if (Math.abs(nodeAnalysis.averageInletAirTemperature - temperatureStatistics.ave) > temperatureStatistics.sdev)
                    numberOfServersOutsideOneStandardDeviation++;
                else
                    numberOfServersInsideOneStandardDeviation++;
                    
                
            }
            // Node count, not sample count.
            int cSamples = nodes.size();
            if (cSamples == 0)
                percentGoodData = 100.0f;
            else
                percentGoodData /= cSamples;
            // Uses the summed node averages, for example 1200 W at 120 V gives 10 A.
            averageAmperage = averagePowerConsumption / voltage;
            groupTheoreticalCollectionAmpPeak = groupTheoreticalCollectionPeak / voltage;
            groupAverageSummationV30AmpCircuit = (groupTheoreticalCollectionAmpPeak * 100.0f) / 30.0f;
            groupAverageSummationV50AmpCircuit = (groupTheoreticalCollectionAmpPeak * 100.0f) / 50.0f;
            // With no nodes the sums are 0 and fitRun stays false.
            if (cSamples > 0)
            {
                averageInletAirTemperature /= cSamples;
                temperatureTrendRegression.m /= cSamples;
                temperatureTrendRegression.b /= cSamples;
                temperatureTrendRegression.q /= cSamples;
                temperatureTrendRegression.chi2 /= cSamples;
                temperatureTrendRegression.siga /= cSamples;
                temperatureTrendRegression.sigb /= cSamples;
                temperatureTrendRegression.fitRun = true;
                temperatureTrend /= cSamples;
            }
        }

        //
        // Mean and standard deviation of the inlet temperatures of all samples.
        //
        public class Statistics extends Vector<Double>
        {
            public double ave = 0.0;
            public double sdev = 0.0;
            /**
             * Two passes over the stored values: the mean, then the squared deviations summed and
             * divided by n - 1. For {22, 24, 26}: ave 24, squares 4 + 0 + 4 = 8, sdev sqrt(8/2) =
             * 2. Empty input leaves both at 0; a single value gives sdev 0/0 = NaN.
             */
            public void calculate()
            {
                int nSamples = this.size();
                int loopCounter;

                if (!isEmpty())
                {
                    double accumulator = 0.0;
                    for (loopCounter = 0; loopCounter < nSamples; loopCounter++)
                        accumulator += get(loopCounter);
                    ave = accumulator / nSamples;
                    double totalVariance = 0.0;
                    for (loopCounter = 0; loopCounter < nSamples; loopCounter++)
                    {
                        double sampleDeviation = get(loopCounter) - ave;
                        double sampleVariance = sampleDeviation * sampleDeviation;
                        totalVariance += sampleVariance;
                    }
                    sdev = Math.sqrt(totalVariance/(nSamples-1));
                }
            }
        }
        /**
         * One entry per real sample loaded, in the user's unit; placeholders are not added.
         */
        public Statistics temperatureStatistics = new Statistics();
        
    }

    /**
     * Samples of one node within one bucket. A subtree created by TimeSubtree.patchGap holds only
     * placeholders, counted in dummyDataCount, while subtrees built from real samples keep
     * dummyDataCount at 0.
     */
    private class NodeSubtree extends ArrayList<HistorySample>
    {
        public MxNodeKey myNodeKey;
        public NodeSubtree(MxNodeKey nodeKey)
        {
            myNodeKey = nodeKey;
        }

        public long dummyDataCount = 0;
        /**
         * Real samples are the list size minus the placeholders.
         */
        public long goodDataCount()
        {
            return this.size() - dummyDataCount;
        }

        /**
         * Adds an empty HistorySample carrying only the timestamp and returns the running
         * placeholder count, which is 1 for a subtree created just for it.
         */
        public long patchGap(Calendar timeStamp)
        {
            // See:  patchTimeGaps
            HistorySample hs = new HistorySample();
            hs.timeStamp = timeStamp;
            add(hs);
            dummyDataCount++;
            return dummyDataCount;
        }

        /**
         * Averages this node's samples field by field, taking the maximum for peakPower, and adds
         * that average as one contribution to summation, so a bucket summary holds one entry per
         * node. Placeholders count in the sample count, so a placeholder-only subtree adds zeros.
         * It also raises summation's single-sample peaks and records the node as an outlier when
         * its average temperature exceeds the group mean plus one deviation.
         */
        public Summary summarizeNode(Summary summation)
        {
            boolean useF = false;
            if (userSettings.getTemperatureUnit().equals("F"))
                useF = true;
            boolean useBTUs = false;
            if (userSettings.getPowerUnit().equals("BTU-hr"))
                useBTUs = true;
            
            HistorySample average = new HistorySample();
            
            //
            // Iterate this node and rollup the data.
            //
            for (Iterator itList = this.iterator(); itList.hasNext();)
            {
                HistorySample hs = (HistorySample)itList.next();
                average.ambientTemperature += hs.ambientTemperature;
                average.averageCPUCapacityLimit += hs.averageCPUCapacityLimit;
                average.averageCPUCapacityUtilization += hs.averageCPUCapacityUtilization;
                average.averagePower += hs.averagePower;
                if (hs.peakPower > average.peakPower)
                    average.peakPower = hs.peakPower;
                average.percentMaxPower += hs.percentMaxPower;
                // summation.peakPower is the largest single-sample peak over every node summarized
                // into it, unlike sumOfSamples.peakPower, which adds each node's peak.
                if (hs.peakPower > summation.peakPower)
                    summation.peakPower = hs.peakPower;
                if (hs.averageCPUCapacityUtilization > summation.peakUtilization)
                    summation.peakUtilization = hs.averageCPUCapacityUtilization;
            }
            int cntOfSamples = this.size();
            // An empty subtree skips the division and adds zeros.
            if (cntOfSamples > 0)
            {
                average.ambientTemperature /= cntOfSamples;
                average.averageCPUCapacityLimit /= cntOfSamples;
                average.averageCPUCapacityUtilization /= cntOfSamples;
                average.averagePower /= cntOfSamples;
                average.percentMaxPower /= cntOfSamples;
            }
            //
            // Roll this up into Summation for reporting
            //
            summation.sumOfSamples.ambientTemperature += average.ambientTemperature;
            summation.sumOfSamples.averageCPUCapacityLimit += average.averageCPUCapacityLimit;
            summation.sumOfSamples.averageCPUCapacityUtilization += average.averageCPUCapacityUtilization;
            summation.sumOfSamples.averagePower += average.averagePower;
            summation.sumOfSamples.peakPower += average.peakPower;
            summation.sumOfSamples.percentMaxPower += average.percentMaxPower;
            // Counts node contributions, not samples.
            summation.cntOfSamples++;

            // Requires groupAnalysis.temperatureStatistics to be calculated, which
            // GroupAnalysis.Analyze does before any Build method runs.
            if (average.ambientTemperature > (groupAnalysis.temperatureStatistics.ave + groupAnalysis.temperatureStatistics.sdev))
            {
                // The excess is negated so the ascending TreeMap lists the largest outlier first;
                // mean 24, sdev 2 and a node average of 29 give key -3.0. Nodes with equal excess
                // share a key, and the later one replaces the earlier.
                double magnitude = (average.ambientTemperature - (groupAnalysis.temperatureStatistics.ave + groupAnalysis.temperatureStatistics.sdev)) * -1.0;
                summation.temperatureOutliers.put(magnitude, myNodeKey);
            }
            return summation;
        } // node
    }

    /**
     * TimeSubtree
     *
     * Collection of nodes and associated samples.  Used for gap detection / logic and time-quanta based aggregation.
     */
    private class TimeSubtree extends TreeMap<MxNodeKey, NodeSubtree>
    {
        /**
         * dataCount counts real samples added through add; dummyDataCount counts placeholders
         * added through patchGap.
         */
        public long dummyDataCount = 0;
        public long dataCount = 0;
        public Calendar myTime = null;
        public long myIntervalMinutes = 0;

        public TimeSubtree(Calendar time, long intervalMinutes)
        {
            myTime = time;
            myIntervalMinutes = intervalMinutes;
        }

        /**
         * Creates the node's subtree on its first sample; every real sample goes through here, so
         * dataCount matches the real samples held.
         */
        public void add(HistorySample sample)
        {
            MxNodeKey key = new MxNodeKey(sample.getNodeID());
            NodeSubtree value = get(key);
            if (value == null)
            {
                value = new NodeSubtree(key);
                put(key, value);
            }

            // At this point, key exists.
            get(key).add(sample);
            dataCount++;
        }
        
        /**
         * True when any expected node is absent; nodes outside the expected set do not matter.
         */
        public boolean isGap(Set<MxNodeKey> referencedNodes)
        {
            if (keySet().containsAll(referencedNodes))
                return false;
            return true;
        }

        /**
         * Adds a placeholder-only subtree for each expected node that is missing and leaves
         * present nodes alone. Returns the bucket's total placeholder count: with three expected
         * nodes and one present, two are added and 2 is returned.
         */
        public long patchGap(Set<MxNodeKey> referencedNodes, Calendar timeStamp)
        {
            Iterator it = referencedNodes.iterator();
            while (it.hasNext())
            {
                MxNodeKey key = (MxNodeKey)it.next();
                NodeSubtree value = get(key);
                if (value != null)
                    continue; // only the nodes missing from this time are patched
                value = new NodeSubtree(key);
                put(key, value);
                dummyDataCount += value.patchGap(timeStamp);
            }
            return dummyDataCount;
        }

        /**
         * sumOfSamples ends up as the sum over nodes of each node's average and cntOfSamples as
         * the number of nodes, so dividing one by the other gives the mean across nodes.
         */
        public Summary summarizeTime()
        {
            Summary summary = new Summary();
            //
            // Iterate the nodes.
            //
            Set<MxNodeKey> keys = this.keySet();
            Iterator itKeys = keys.iterator();
            while (itKeys.hasNext())
            {
                MxNodeKey nodeKey = (MxNodeKey)itKeys.next();
                NodeSubtree byNode = get(nodeKey);
                summary = byNode.summarizeNode(summary);
            }
            return summary;
        }

    } // time

    /**
     * HistorySampleTree
     * 
     * Hierarchal, "Eventually" Complete, Contiguous, Ordered, Subset of Samples (quantized approximation of time)
     *           
     */
    private class HistorySampleTree // scale across minutes, samples by time elapsed
    {
       /**
        * Keys are bucket starts, iterated in time order; every key is stored through put or add,
        * so it is already quantized.
        */
       private TreeMap<Calendar, TimeSubtree> sampleTree = new TreeMap<Calendar, TimeSubtree>();
       /**
        * Must be final before any sample is added, since keys are computed with it; Transmogrify
        * doubles it before loading.
        */
       public int quantizeMinutes = 5;
       /**
        * Raw, unquantized timestamps of the first and last samples, set by Transmogrify and used
        * as the ends of the trend lines.
        */
       public Calendar earliestSampleTime;
       public Calendar latestSampleTime;
       /**
        * Placeholders added by patchTimeGaps, summed across buckets.
        */
       long missingDataCount = 0;
       long dataCount = 0;
       
       public Set<Calendar> keySet()
       {
           return sampleTree.keySet();
       }
       
       /**
        * Looks up the key as given rather than quantizing it, so callers pass keys taken from
        * keySet; the assertion only checks that the quantized form exists.
        */
       public TimeSubtree get(Calendar time)
       {
    	   assert(sampleTree.get(quantizeTime(time)) != null); // was missing quantized time
           return sampleTree.get(time);
       }

       public void put(Calendar time, TimeSubtree timeSubtree)
       {
           assert(time != null);
           assert(timeSubtree != null);
           // Any time inside a bucket maps to the same key, replacing the subtree stored there.
           sampleTree.put(quantizeTime(time), timeSubtree);
       }

       public boolean containsKey(Calendar time)
       {
           assert(time != null);
           return sampleTree.containsKey(quantizeTime(time));
       }

       /**
        * Rounds down to a multiple of the width counted from the epoch: with 5 minutes (300,000
        * ms), 10:07:30 becomes 10:05:00. Works on a clone so the sample's own timestamp is not
        * moved.
        */
       private Calendar quantizeTime(Calendar c) // this is private because we should internally force a value into the tree
       {
           Calendar r = (Calendar)c.clone();
           long ms = r.getTimeInMillis();
           // snap back to the start of the quantization interval
           ms -= ms % (quantizeMinutes * 60 * 1000);
           r.setTimeInMillis(ms);
           return r;
       }

       /**
        * Used for buckets created by patchTimeGaps, whose keys are already quantized.
        */
       private void add(Calendar time, TimeSubtree timeSubTree)
       {
           assert(time.equals(quantizeTime(time)));
           assert(timeSubTree != null);
           put(time, timeSubTree);
       }
       
       /**
        * Appends the sample to its bucket, creating the bucket when needed, and records its
        * temperature for the group statistics.
        */
       private void add(HistorySample sample)
       {
    	   Calendar quantizedTime = quantizeTime(sample.timeStamp);
    	   MxNodeKey nodeKey = new MxNodeKey(sample.getNodeID());
    	   if (containsKey(quantizedTime)) 
    	   {
    		   assert(get(quantizedTime) != null); // problem with quantized time?
               get(quantizedTime).add(sample);
    	   } 
    	   else 
    	   {
               TimeSubtree timeSubtree = new TimeSubtree(quantizedTime, quantizeMinutes);
               timeSubtree.add(sample);
               put(quantizedTime, timeSubtree);
    	   }

    	   dataCount++;
           double temperature = sample.ambientTemperature;
           // Converts a copy; the sample itself is still in its original unit here and is
           // converted later by NodeAnalysis.Analyze.
           if (userSettings.getTemperatureUnit().equals("F") && temperature > 0)
               temperature = (long)((temperature * (9.0/5.0)) + 32.0); // in the unit that NodeAnalysis converts the samples to
           groupAnalysis.temperatureStatistics.add(new Double(temperature));
       }
       
       private void add(List<HistorySample> samples)
       {
       	   Iterator it = samples.iterator();
    	   while(it.hasNext())
    	   {
    		   HistorySample hs = (HistorySample)it.next();
    		   add(hs);
    	   }
       }
       
       /**
        * Console-only format used by validate.
        */
       private String formatCalendar(Calendar c)
       {
           SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss dd/MMM/yy");
           return f.format(c.getTime());
       }
       
       /**
        * Walks buckets in time order with paceTime as the next expected start. A matching bucket
        * gets placeholders for missing nodes. When the next bucket is later, skipped starts are
        * collected only if more than two widths separate it from paceTime. After the walk,
        * collected starts become buckets holding a placeholder per node; inserting during the
        * keySet iteration would break the iterator. With 5-minute width, 10:00 then 10:10 leaves
        * 10:05 absent, while 10:10 then 10:40 adds 10:15 through 10:35.
        */
       private long patchTimeGaps(PwrMgrSettingsBean userSettings)
       {
           Set<Calendar> missingTimes = new TreeSet<Calendar>();
        
           Set<Calendar> times = keySet();
           if (!times.isEmpty())
           {
               // The first key in ascending order is the starting expectation; it is cloned so
               // advancing paceTime does not move the stored key.
               Calendar paceTime = (Calendar)times.iterator().next().clone();
               assert(paceTime.equals(quantizeTime(paceTime)));
               Iterator itTimes = times.iterator();
               while(itTimes.hasNext())
               {
                   Calendar time = (Calendar)itTimes.next();
                   if (paceTime.equals(time))
                   {
                       // correct quanta.
                       assert(get(time) != null);
                       if (get(time).isGap(groupAnalysis.allNodes()))
                           missingDataCount += get(time).patchGap(groupAnalysis.allNodes(), time);
                       paceTime.add(Calendar.MINUTE, quantizeMinutes);
                   }
                   else if (paceTime.after(time))
                   {
                       // we should never be able to detect this condition.
                       assert(false);
                   }
                   else if (time.after(paceTime))
                   {
                       // paceTime is before time
                       boolean ignoreGap = true;
                       // Distance from the expected start to the bucket actually found; more than
                       // toleranceQuanta widths means the skipped starts get filled.
                       long msDifference = time.getTimeInMillis() - paceTime.getTimeInMillis();
                       int toleranceQuanta = 2;
                       // gaps of up to two quanta are tolerated
                       if (msDifference > toleranceQuanta * quantizeMinutes * 60 * 1000)
                           ignoreGap = false;
                       // Steps through every skipped start, recording each one only when the gap
                       // is not tolerated.
                       while (paceTime.before(time))
                       {
                           if (!ignoreGap)
                               missingTimes.add((Calendar)paceTime.clone());
                           paceTime.add(Calendar.MINUTE, quantizeMinutes);
                       }
                       // Landing exactly on time relies on every key being a multiple of the
                       // width, which quantizeTime ensures.
                       assert(paceTime.equals(time));
                       paceTime.add(Calendar.MINUTE, quantizeMinutes);
                   }
               }
               //
               // Fill the gaps
               //
               itTimes = missingTimes.iterator();
               while(itTimes.hasNext())
               {
                   Calendar t = (Calendar)itTimes.next();
                   TimeSubtree newTime = new TimeSubtree(t, quantizeMinutes);
                   // A new bucket is empty, so every expected node gets one placeholder.
                   missingDataCount += newTime.patchGap(groupAnalysis.allNodes(), (Calendar)t.clone());
                   add(t, newTime);
               }
           }
           return missingDataCount;
       }

       /**
        * Debug check that after patching each key equals the expected start and every matched
        * bucket holds all nodes; it prints each comparison and signals failures only through
        * assertions.
        */
       private void validate()
       {
           int gapCount = 0;
           Set<Calendar> times = this.keySet();
           if (!times.isEmpty())
           {
               Calendar paceTime = (Calendar)times.iterator().next().clone();
               assert(paceTime.equals(quantizeTime(paceTime)));
               Iterator itTimes = times.iterator();
               while(itTimes.hasNext())
               {
                   Calendar time = (Calendar)itTimes.next();
                   System.out.println("comparing time:  time = " + formatCalendar(time) + ", paceTime = " + formatCalendar(paceTime));
                   if (!time.equals(paceTime))
                   {
                       System.out.println("validate error:  time = " + formatCalendar(time) + ", paceTime = " + formatCalendar(paceTime));
                       gapCount++;
                   }
                   else
                   {
                       assert(get(time) != null);
                       assert(!get(time).isGap(groupAnalysis.allNodes()));
                   }
                   paceTime.add(Calendar.MINUTE,  quantizeMinutes);
               }
           }
           assert(gapCount == 0);
       }

       private void dump()
       {
           Set<Calendar> times = this.keySet();
           if (!times.isEmpty())
           {
               Calendar paceTime = (Calendar)times.iterator().next().clone();
               Iterator itTimes = times.iterator();
               while(itTimes.hasNext())
               {
                   Calendar time = (Calendar)itTimes.next();
                   TimeSubtree nodeData = get(time);
                   if (nodeData != null)
                   {
                       Set<MxNodeKey> keys = nodeData.keySet();
                       Iterator itKeys = keys.iterator();
                       while(itKeys.hasNext())
                       {
                           MxNodeKey nodekey = (MxNodeKey)itKeys.next();
                           List<HistorySample> list = nodeData.get(nodekey);
                           Iterator itList = list.iterator();
                           while(itList.hasNext())
                           {
                               HistorySample hs = (HistorySample)itList.next();
                           }
                       }
                       paceTime.add(Calendar.MINUTE, quantizeMinutes);
                   }
                   System.out.println();
               }
           }
       }
    } // HistorySampleTree

    /**
     * Accumulator passed through summarizeNode, one per bucket in summarizeTime or one per node in
     * the multiline builders.
     */
    private class Summary
    {
        /**
         * Sums of per-node averages, except peakPower, which sums per-node maxima.
         */
        public HistorySample sumOfSamples = new HistorySample();
        /**
         * Number of node contributions, the divisor for a mean across nodes.
         */
        public int cntOfSamples = 0;
        public float peakPower = 0.0f;
        public float peakUtilization = 0.0f;
        /**
         * Keyed by negated excess temperature, so iteration runs from the largest outlier down.
         */
        public Map<Double, MxNodeKey> temperatureOutliers = new TreeMap<Double, MxNodeKey>();
    }

    /**
     * Replaces all per-run state, so calling it again discards earlier results; must precede
     * Transmogrify and setLastDataCollectionStatus.
     */
    public void initialize(MxResourceBean resourceBundle, PwrMgrSettingsBean userSettings)
    {
        myResourceBundle = resourceBundle;
        groupAnalysis = new GroupAnalysis();
        sortedSamples = new HistorySampleTree();
        xyseriesPower = new XYSeriesCollection();
        xyseriesCPU = new XYSeriesCollection();
        xyseriesTemperature = new XYSeriesCollection();
        this.userSettings = userSettings;
    }

    /**
     * Plots, per bucket, the mean across nodes of each node's average temperature, with
     * placeholder nodes counting as 0; nodes averaging 22 and 26 plot 24. A trend line through the
     * group regression's estimates at the earliest and latest sample times is added only when that
     * regression is valid.
     */
    private void  BuildAggregateTemperatureSeries()
    {
        XYSeries avgTempSeries = new XYSeries(myResourceBundle.getString("Series.Temp.Title")); 
        XYSeries avgTempTrendSeries = new XYSeries(myResourceBundle.getString("Series.Temp.Trend")); 
        Set<Calendar> times = sortedSamples.keySet();
        if (!times.isEmpty())
        {
            Iterator itTimes = times.iterator();
            while(itTimes.hasNext())
            {
                Calendar time = (Calendar)itTimes.next();
                TimeSubtree byTime = sortedSamples.get(time);
                if (byTime != null)
                {
                    Summary summaryTime = byTime.summarizeTime();
                    // Zero only for a bucket with no nodes, which plots 0.
                    if (summaryTime.cntOfSamples > 0)
                    {
                        float t = (float)summaryTime.sumOfSamples.ambientTemperature / summaryTime.cntOfSamples;
                        avgTempSeries.add(time.getTimeInMillis(), t);
                    }
                    else
                        avgTempSeries.add(time.getTimeInMillis(), 0.0);
                }
            }
        }
        xyseriesTemperature.addSeries(avgTempSeries);

        if (groupAnalysis.temperatureTrendRegression.isValid())
        {
            double t1 = groupAnalysis.temperatureTrendRegression.getEstimateForTime(sortedSamples.earliestSampleTime);
            double t2 = groupAnalysis.temperatureTrendRegression.getEstimateForTime(sortedSamples.latestSampleTime);
            avgTempTrendSeries.add(sortedSamples.earliestSampleTime.getTimeInMillis(), t1);
            avgTempTrendSeries.add(sortedSamples.latestSampleTime.getTimeInMillis(), t2);
            xyseriesTemperature.addSeries(avgTempTrendSeries);
        }
       
    
    }
    
    /**
     * One series per node, titled with its discovered name, plotting the node's average
     * temperature per bucket; summarizeNode gets a fresh Summary, so cntOfSamples is 1 and the
     * division returns that average. If building the title throws, that bucket's point is dropped,
     * and a node whose name never resolves gets no series.
     */
    private void  BuildMultilineTemperatureSeries()
    {
        Map<MxNodeKey, XYSeries> perNodeSeriesTemp = new TreeMap<MxNodeKey, XYSeries>();
        Set<Calendar> times = sortedSamples.keySet();
        if (!times.isEmpty())
        {
            Iterator itTimes = times.iterator();
            while(itTimes.hasNext())
            {
                Calendar time = (Calendar)itTimes.next();
                TimeSubtree byTime = sortedSamples.get(time);
                if (byTime != null)
                {
                    Set<MxNodeKey> nodeKeys = byTime.keySet();
                    Iterator itNodes = nodeKeys.iterator();
                    while (itNodes.hasNext())
                    {
                        MxNodeKey nk = (MxNodeKey)itNodes.next();
                        NodeSubtree ns = byTime.get(nk);
                        Summary summary = ns.summarizeNode(new Summary());
                        XYSeries s = perNodeSeriesTemp.get(nk);
                        try
                        {
                            if (s == null)
                                s = new XYSeries(nk.toNode().getDiscoveredName().toString()  + " " + myResourceBundle.getString("Series.Temp.MultiBreakdown"));
                            s.add(time.getTimeInMillis(), (double)summary.sumOfSamples.ambientTemperature / summary.cntOfSamples);
                             perNodeSeriesTemp.put(nk, s);
                        }
                        catch (MxUndefinedNodeException e)
                        {
                            ourDebug.exception(e);
                        }
                        catch (MxObjectPersistenceException e)
                        {
                            ourDebug.exception(e);
                        }
                    }
                }
            }
        }
        // Series are added in node key order.
        Iterator itavg = perNodeSeriesTemp.keySet().iterator();
        while (itavg.hasNext())
        {
            MxNodeKey nk = (MxNodeKey)itavg.next();
            xyseriesTemperature.addSeries(perNodeSeriesTemp.get(nk));
        }
    }
    
    /**
     * Per bucket, plots the sum over nodes of average power and the sum of per-node peaks, and
     * lifts groupAnalysis.peakPowerConsumption to the largest summed peak seen.
     */
    private void  BuildAggregatePowerSeries()
    {
        XYSeries peakPwrSeries = new XYSeries(myResourceBundle.getString("SeriesAvgPeakTitle")); 
        XYSeries avgPwrSeries = new XYSeries(myResourceBundle.getString("SeriesAvgPowerTitle")); 
        Set<Calendar> times = sortedSamples.keySet();
        if (!times.isEmpty())
        {
            Iterator itTimes = times.iterator();
            while(itTimes.hasNext())
            {
                Calendar time = (Calendar)itTimes.next();
                TimeSubtree byTime = sortedSamples.get(time);
                if (byTime != null)
                {
                    Summary summaryTime = byTime.summarizeTime();

                    avgPwrSeries.add(time.getTimeInMillis(), summaryTime.sumOfSamples.averagePower);
                    peakPwrSeries.add(time.getTimeInMillis(), summaryTime.sumOfSamples.peakPower);
                    if (summaryTime.sumOfSamples.peakPower > groupAnalysis.peakPowerConsumption)
                        groupAnalysis.peakPowerConsumption = summaryTime.sumOfSamples.peakPower;
                }
            }
        }
        xyseriesPower.addSeries(avgPwrSeries);
        xyseriesPower.addSeries(peakPwrSeries);
    }
    
    /**
     * Two series per node, average power and peak, where the peak is that node's largest single
     * sample in the bucket; the group peak is lifted the same way as in BuildAggregatePowerSeries.
     */
    private void  BuildMultilinePowerSeries()
    {
        Map<MxNodeKey, XYSeries> perNodeSeriesAvgPwr = new TreeMap<MxNodeKey, XYSeries>();
        Map<MxNodeKey, XYSeries> perNodeSeriesPeakPwr = new TreeMap<MxNodeKey, XYSeries>();
        
        Set<Calendar> times = sortedSamples.keySet();
        if (!times.isEmpty())
        {
            Iterator itTimes = times.iterator();
            while(itTimes.hasNext())
            {
                Calendar time = (Calendar)itTimes.next();
                TimeSubtree byTime = sortedSamples.get(time);
                if (byTime != null)
                {
                    // Used only for the group peak check below.
                    Summary summaryTime = byTime.summarizeTime();
                    Set<MxNodeKey> nodeKeys = byTime.keySet();
                    Iterator itNodes = nodeKeys.iterator();
                    while (itNodes.hasNext())
                    {
                        MxNodeKey nk = (MxNodeKey)itNodes.next();
                        NodeSubtree ns = byTime.get(nk);
                        Summary summary = ns.summarizeNode(new Summary());
                        XYSeries s = perNodeSeriesAvgPwr.get(nk);
                        try
                        {
                            if (s == null)
                                s = new XYSeries(nk.toNode().getDiscoveredName().toString()  + " " + myResourceBundle.getString("SeriesAvgPowerTitle"));
                            s.add(time.getTimeInMillis(), (double)summary.sumOfSamples.averagePower / summary.cntOfSamples);
                            perNodeSeriesAvgPwr.put(nk, s);
                        }
                        catch (MxUndefinedNodeException e)
                        {
                            ourDebug.exception(e);
                        }
                        catch (MxObjectPersistenceException e)
                        {
                            ourDebug.exception(e);
                        }
                        XYSeries s1 = perNodeSeriesPeakPwr.get(nk);
                        try
                        {
                            if (s1 == null)
                                s1 = new XYSeries(nk.toNode().getDiscoveredName().toString()  + " " + myResourceBundle.getString("SeriesAvgPeakTitle"));
                            s1.add(time.getTimeInMillis(), summary.peakPower);
                            perNodeSeriesPeakPwr.put(nk, s1);
                        }
                        catch (MxUndefinedNodeException e)
                        {
                            ourDebug.exception(e);
                        }
                        catch (MxObjectPersistenceException e)
                        {
                            ourDebug.exception(e);
                        }

                        if (summaryTime.sumOfSamples.peakPower > groupAnalysis.peakPowerConsumption)
                            groupAnalysis.peakPowerConsumption = summaryTime.sumOfSamples.peakPower;
                    }
                }
            }
        }
        // Each node's peak series is added before its average series, nodes in key order.
        Iterator itavg = perNodeSeriesAvgPwr.keySet().iterator();
        while (itavg.hasNext())
        {
            MxNodeKey nk = (MxNodeKey)itavg.next();
            xyseriesPower.addSeries(perNodeSeriesPeakPwr.get(nk));
            xyseriesPower.addSeries(perNodeSeriesAvgPwr.get(nk));
        }
    }
    
    /**
     * Builds utilization and effective CPU speed series only when the group holds exactly one
     * node; otherwise nothing is added to xyseriesCPU. Speed is the mean capacity limit ×
     * cpuSpeedGHz / 100, so a limit of 75 on a 2.4 GHz node gives 1.8.
     */
    private void  BuildCPUSeries()
    {
        XYSeries avgCpuUtilization = new XYSeries(myResourceBundle.getString("SeriesAvgCPUCapcity")); 
        XYSeries avgCpuSpeed = new XYSeries(myResourceBundle.getString("Series.Util.CPUSpeed")); 
        Set<Calendar> times = sortedSamples.keySet();
        if (!times.isEmpty())
        {
            Iterator itTimes = times.iterator();
            while(itTimes.hasNext())
            {
                Calendar time = (Calendar)itTimes.next();
                TimeSubtree byTime = sortedSamples.get(time);
                if (byTime != null)
                {
                    Summary summaryTime = byTime.summarizeTime();

                    //
                    // One Node:  Include piggyback CPU series.
                    //
		            if (groupAnalysis.allNodes().size() == 1)
				    {
			            if (summaryTime.cntOfSamples > 0)
			            {
			                avgCpuUtilization.add(time.getTimeInMillis(), 
			                        summaryTime.sumOfSamples.averageCPUCapacityUtilization / summaryTime.cntOfSamples);
			                // The single node's analysis, read for its cached cpuSpeedGHz.
			                NodeAnalysis na = groupAnalysis.get(groupAnalysis.allNodes().iterator().next()); // get first
			                assert (na != null);
			                avgCpuSpeed.add(time.getTimeInMillis(),
			                        summaryTime.sumOfSamples.averageCPUCapacityLimit / summaryTime.cntOfSamples * na.cpuSpeedGHz / 100.0);
			            }
			            else
			            {
			                avgCpuUtilization.add(time.getTimeInMillis(), 0.0);
			                avgCpuSpeed.add(time.getTimeInMillis(), 0.0);
			            }
		            }
                }
            }
        }
        
        if (groupAnalysis.allNodes().size() == 1)
        {
            xyseriesCPU.addSeries(avgCpuUtilization);
            xyseriesCPU.addSeries(avgCpuSpeed);
        }
    }
    
    /**
     * from and thru only set the bucket width; every sample in the list is loaded whatever its
     * time. Requires initialize, and graph types not listed in the switch build no series.
     */
    public void Transmogrify(List<HistorySample> historySamples, Calendar from, Calendar thru, int graphType)
    {
        //
        // 1.  Loads all the independent (sampled over time) data into subsets of work (time slices per subtree)
        //
        
        sortedSamples.earliestSampleTime = Calendar.getInstance(); // "now"
        // earliestSampleTime starts at the current time and latestSampleTime at epoch zero so the
        // first sample replaces both; with no samples they keep those values.
        sortedSamples.latestSampleTime = Calendar.getInstance();
        sortedSamples.latestSampleTime.setTimeInMillis(0);
        Iterator itSamples = historySamples.iterator();
        while (itSamples.hasNext())
        {
            HistorySample hs = (HistorySample)itSamples.next();
            if (hs.timeStamp.before(sortedSamples.earliestSampleTime))
                sortedSamples.earliestSampleTime = hs.timeStamp;
            if (hs.timeStamp.after(sortedSamples.latestSampleTime))
                sortedSamples.latestSampleTime = hs.timeStamp;
            MxNodeKey nodeKey = new MxNodeKey(hs.nodeID);
            // A fresh NodeAnalysis per sample; for a repeated node the later one replaces the
            // earlier, and all of them are still empty at this point.
            groupAnalysis.put(nodeKey, new NodeAnalysis(nodeKey));
        }

        //
        // Normalize the data for display: widen the quantum until the range fits in maxDataPoints
        //
        long deltaMinutes = (thru.getTimeInMillis() - from.getTimeInMillis()) / 60000;
        // Integer division of the range in minutes by the width; each doubling halves the bucket
        // count until it is at most maxDataPoints.
        while ((deltaMinutes / sortedSamples.quantizeMinutes) > maxDataPoints)
            sortedSamples.quantizeMinutes *= 2;
        // Must follow the widening, since bucket keys are computed with the final width.
        sortedSamples.add(historySamples);
        
        // Second pass now to fill in a placeholders to get back to quantized time.
        sortedSamples.patchTimeGaps(userSettings);

        //
        // Report on quantized data
        //
        groupAnalysis.Analyze(sortedSamples, userSettings);

        
        // POWER_CONSUMPTION and GROUP_POWER_CONSUMPTION build the same aggregate power series, as
        // do THERMAL_STATUS and GROUP_THERMAL_STATUS for temperature.
        switch(graphType)
        {
        case GraphingSupportBean.POWER_CONSUMPTION:
            BuildAggregatePowerSeries();   // using regular (per time, avg summation of series)
            break;
        case GraphingSupportBean.POWER_QOS:
            BuildCPUSeries();   // using regular (per time, avg summation of series)
            break;
        case GraphingSupportBean.THERMAL_STATUS:
            BuildAggregateTemperatureSeries();   // using regular (per time, avg summation of series)
            break;
        case GraphingSupportBean.GROUP_POWER_CONSUMPTION:
            BuildAggregatePowerSeries();   // using regular (per time, avg summation of series)
            break;
        case GraphingSupportBean.ML_POWER_CONSUMPTION:
            BuildMultilinePowerSeries();
            break;
        case GraphingSupportBean.GROUP_THERMAL_STATUS:    
            BuildAggregateTemperatureSeries();
            break;
        case GraphingSupportBean.ML_THERMAL_STATUS:   
            BuildMultilineTemperatureSeries();
            break;
        default:
            break;
        }
    }

    /**
     * Looks up each node's last command and keeps the newest execution time. The status starts as
     * the localized no-status text, becomes the success text at the first node that has a command,
     * and is then replaced by each exception message met, so the last failing node in list order
     * decides it.
     */
    public void setLastDataCollectionStatus(List<MxNode> nodes)
    {
        groupAnalysis.lastDataCollectionStatus = myResourceBundle.getString("Analysis.DataCollectionStatus.NoStatus");
        groupAnalysis.lastDataCollectionCalendarObject = null;
        boolean foundOldCommands = false;
        Iterator it = nodes.iterator();
        while (it.hasNext())
        {
            MxNode node = (MxNode)it.next();
            MxNodeKey nodeKey = new MxNodeKey(node);
            Command last = Command.getLastCommand(nodeKey);
            if (last != null)
            {
                // The first command found sets the time unconditionally; later ones replace it
                // only when strictly newer.
                if (groupAnalysis.lastDataCollectionCalendarObject == null || last.executionTime.after(groupAnalysis.lastDataCollectionCalendarObject))
                    groupAnalysis.lastDataCollectionCalendarObject = last.executionTime;
                if (!foundOldCommands)  // if this is the first
                {
                    groupAnalysis.lastDataCollectionStatus = myResourceBundle.getString("Analysis.DataCollectionStatus.Success");
                    foundOldCommands = true;
                }
                if (last.errException != null)   // if there is an exception, it is kept over later nodes without one
                    groupAnalysis.lastDataCollectionStatus = last.errException.getLocalizedMessage(); // then set the exception 
            }
    
        }        
    }
    
    }
