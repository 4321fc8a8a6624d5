/*
 * Runs hand-made power history through GraphingTransmogrifier and checks what it produces: the
 * JFreeChart series, the per-system and group analysis, the PNG charts that GraphingSupportBean
 * writes, and the analysis tree of PwrMgrGraphAnalysisBean. Each sample is built by sample() on a
 * five-minute grid that counts from myStart. transmogrify() then initializes a transmogrifier with
 * the resource file and mySettings and runs it over a time range. Its result feeds the chart bean
 * or the analysis bean. JUnit makes a new instance for each test, so settings changed in one test
 * start from the defaults in the next.
 */
package com.hp.mx.portal.tools.powermgr;

import static com.hp.mx.portal.tools.powermgr.GraphingSupportBean.GROUP_THERMAL_STATUS;
import static com.hp.mx.portal.tools.powermgr.GraphingSupportBean.ML_POWER_CONSUMPTION;
import static com.hp.mx.portal.tools.powermgr.GraphingSupportBean.ML_THERMAL_STATUS;
import static com.hp.mx.portal.tools.powermgr.GraphingSupportBean.POWER_CONSUMPTION;
import static com.hp.mx.portal.tools.powermgr.GraphingSupportBean.POWER_QOS;
import static com.hp.mx.portal.tools.powermgr.GraphingSupportBean.THERMAL_STATUS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.tools.powermgr.PowerManagementCore;
import com.hp.mx.core.tools.powermgr.PwrMgrDataModel;
import com.hp.mx.core.tools.powermgr.datatypes.HistorySample;
import com.hp.mx.core.tools.powermgr.datatypes.MxNodeKey;
import com.hp.mx.html.core.MxTag;
import com.hp.mx.portal.res.MxResourceBean;
import com.hp.mx.portal.ui.MxLoginBean;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jfree.data.xy.XYSeriesCollection;
import org.junit.Test;

/**
 * The analysis of power history, its charts and its analysis tree, called
 * directly as they lie behind the licence check.
 */
public class GraphingTest {

    /**
     * One hour in milliseconds, 60 * 60 * 1000; 24 * HOUR is one day.
     */
    private static final long HOUR = 3600000L;

    /**
     * Defaults are Watts, C, a kWh price of 0.0874, a cooling multiplier of 1.5 and no input
     * voltage; the expected numbers below use these unless a test changes them.
     */
    private final PwrMgrSettingsBean mySettings = new PwrMgrSettingsBean();

    /** Midnight, ten days ago: a time on the five-minute grid. */
    private final long myStart = (System.currentTimeMillis() / (24 * HOUR) - 10) * 24 * HOUR;

    /**
     * The MxNode stub keeps each node it makes in a static map by id, so every test in this class
     * uses ids of its own.
     */
    private static MxNode node(long id, String name) {
        MxNode node = new MxNode(id, name, name + ".example.com", "ProLiant DL380 G5");
        // The same CPU speed is set for every node, so CPU results depend only on the sample
        // values.
        node.setClientAttribute("CPUSpeed", "3000");
        return node;
    }

    /** Adds a sample of the node, the given minutes after the start. */
    private void sample(List<HistorySample> samples, MxNode node, long minutes, long power, long temperature) {
        // Each sample has a peak power 50 above its average power, CPU utilization 40, CPU limit
        // 50 and 25 percent of maximum power; the expected values below follow from these.
        HistorySample sample = new HistorySample();
        sample.nodeID = node.getId();
        // Minutes are turned into milliseconds (times 60000) on the same base as at(), so samples
        // and range ends share one grid.
        sample.timeStamp.setTimeInMillis(myStart + minutes * 60000);
        sample.averagePower = power;
        sample.peakPower = power + 50;
        sample.ambientTemperature = temperature;
        sample.averageCPUCapacityUtilization = 40;
        sample.averageCPUCapacityLimit = 50;
        sample.percentMaxPower = 25;
        samples.add(sample);
    }

    private Calendar at(long minutes) {
        // Uses the default time zone, but only the instant matters for the range passed to
        // Transmogrify.
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(myStart + minutes * 60000);
        return time;
    }

    /** The transmogrifier over the samples from the start to the given minutes after it. */
    private GraphingTransmogrifier transmogrify(List<HistorySample> samples, long thruMinutes, int graphId) {
        GraphingTransmogrifier transmogrifier = new GraphingTransmogrifier();
        // initialize must come before Transmogrify: it provides the resources and the settings
        // that the unit conversions read.
        transmogrifier.initialize(new MxResourceBean(PwrMgrGraphAnalysisBean.RES_FILE), mySettings);
        // The range always starts at minute 0 and ends at thruMinutes; samples before or after it
        // are not built by these tests.
        transmogrifier.Transmogrify(samples, at(0), at(thruMinutes), graphId);
        return transmogrifier;
    }

    /** A day of five-minute samples of each node, the later nodes drawing more power. */
    private List<HistorySample> day(MxNode... nodes) {
        List<HistorySample> samples = new ArrayList<HistorySample>();
        // 1440 minutes in steps of 5 gives 288 time slots, each with one sample per node.
        for (long minutes = 0; minutes < 24 * 60; minutes += 5) {
            for (int i = 0; i < nodes.length; i++) {
                // Node i draws 200 + 100 * i watts and reads 20 + 5 * i degrees, so with two nodes
                // the second has 300 W and 25 C.
                sample(samples, nodes[i], minutes, 200 + 100 * i, 20 + 5 * i);
            }
        }
        return samples;
    }

    @Test
    public void dayOfSamplesGivesAveragePowerAndPeakPowerSeries() {
        MxNode node = node(301, "dl301");
        XYSeriesCollection power = transmogrify(day(node), 24 * 60, POWER_CONSUMPTION).xyseriesPower;

        // One series for average power and one for peak power.
        assertEquals(2, power.getSeriesCount());
        assertEquals("Average Power", power.getSeriesKey(0));
        // 288 points, one per five-minute slot of the day, with no gaps to fill.
        assertEquals(288, power.getItemCount(0));
        assertEquals(288, power.getItemCount(1));
        assertEquals(200.0, power.getYValue(0, 0), 0.0);
        // The peak series starts at 250, the sample's 200 plus 50.
        assertEquals(250.0, power.getYValue(1, 0), 0.0);
    }

    @Test
    public void analysisGivesAveragePeakAndKilowattHoursOfTheSamples() {
        MxNode node = node(302, "dl302");
        List<HistorySample> samples = new ArrayList<HistorySample>();
        for (long minutes = 0; minutes < 60; minutes += 5) {
            // Six samples at 100 W (minutes 0 to 25) and six at 300 W (minutes 30 to 55).
            sample(samples, node, minutes, minutes < 30 ? 100 : 300, 20);
        }
        GraphingTransmogrifier.NodeAnalysis analysis = transmogrify(samples, 60, POWER_CONSUMPTION).groupAnalysis.get(new MxNodeKey(node));

        // The mean of six 100s and six 300s is 200.
        assertEquals(200.0f, analysis.averagePowerConsumption, 0.001f);
        // The highest peak is 300 + 50 = 350.
        assertEquals(350.0f, analysis.peakPowerConsumption, 0.001f);
        // 200 W over the one-hour range is 0.2 kWh.
        assertEquals(0.2f, analysis.KilowattHours, 0.0001f);
        // Cost is kWh times the default price: 0.2 * 0.0874 = 0.01748.
        assertEquals(0.2f * 0.0874f, analysis.powerCostEst, 0.0001f);
        // Cooling energy is kWh times the default multiplier: 0.2 * 1.5 = 0.3.
        assertEquals(0.2f * 1.5f, analysis.coolingKilowattHoursEst, 0.0001f);
    }

    @Test
    public void btuAndFahrenheitSettingsConvertTheSamples() {
        MxNode node = node(303, "dl303");
        mySettings.setPowerUnit("BTU-hr");
        mySettings.setTemperatureUnit("F");
        List<HistorySample> samples = new ArrayList<HistorySample>();
        sample(samples, node, 0, 200, 25);
        GraphingTransmogrifier transmogrifier = transmogrify(samples, 5, THERMAL_STATUS);
        GraphingTransmogrifier.NodeAnalysis analysis = transmogrifier.groupAnalysis.get(new MxNodeKey(node));

        // With BTU-hr set, 200 W becomes 682, at roughly 3.41 BTU/hr per watt after rounding.
        assertEquals(682.0f, analysis.averagePowerConsumption, 0.001f);
        // The peak of 250 W converts to 853 the same way.
        assertEquals(853.0f, analysis.peakPowerConsumption, 0.001f);
        // 25 C becomes 25 * 9 / 5 + 32 = 77 F, both in the analysis and in the temperature series.
        assertEquals(77.0f, analysis.averageInletAirTemperature, 0.001f);
        assertEquals(77.0, transmogrifier.xyseriesTemperature.getYValue(0, 0), 0.001);

        // 68, 77 and 86 F: the group's spread is in Fahrenheit too, so only the middle one lies inside it
        GraphingTransmogrifier.GroupAnalysis group = transmogrify(day(node(315, "dl315"), node(316, "dl316"),
                node(317, "dl317")), 24 * 60, GROUP_THERMAL_STATUS).groupAnalysis;
        // The three systems read 20, 25 and 30 C, which become 68, 77 and 86 F; the outer two lie
        // 9 degrees from the mean.
        assertEquals(77.0, group.temperatureStatistics.ave, 0.001);
        assertEquals(1, group.numberOfServersInsideOneStandardDeviation);
        assertEquals(2, group.numberOfServersOutsideOneStandardDeviation);
    }

    @Test
    public void gapOfMoreThanTwoQuantaIsFilledAndShorterOnesAreNot() {
        MxNode node = node(304, "dl304");
        List<HistorySample> samples = new ArrayList<HistorySample>();
        sample(samples, node, 0, 200, 20);
        sample(samples, node, 5, 200, 20);
        // Samples at minutes 0 and 5, then none until 30, so the slots at 10, 15, 20 and 25 are
        // empty.
        sample(samples, node, 30, 200, 20);
        XYSeriesCollection power = transmogrify(samples, 30, POWER_CONSUMPTION).xyseriesPower;

        // 7 points: 0 and 5, four zero placeholders for 10 through 25, then 30.
        assertEquals(7, power.getItemCount(0));
        // Point 2 is the placeholder at minute 10.
        assertEquals(0.0, power.getYValue(0, 2), 0.0);
        assertEquals(200.0, power.getYValue(0, 6), 0.0);

        samples.clear();
        sample(samples, node, 0, 200, 20);
        // Only the slots at 5 and 10 are missing here, and they are not filled, so the series
        // keeps just its 2 real samples.
        sample(samples, node, 15, 200, 20);
        assertEquals(2, transmogrify(samples, 15, POWER_CONSUMPTION).xyseriesPower.getItemCount(0));

        // a slot where only one of two systems has a sample: the other gets a placeholder there
        MxNode other = node(318, "dl318");
        samples.clear();
        sample(samples, node, 0, 200, 20);
        sample(samples, other, 0, 300, 20);
        sample(samples, node, 5, 200, 20);
        sample(samples, node, 10, 200, 20);
        sample(samples, other, 10, 300, 20);
        power = transmogrify(samples, 10, ML_POWER_CONSUMPTION).xyseriesPower;
        // Going by the series names checked at 294 and 295, the series come per system as peak
        // then average, so series 3 is the second system's average; its 3 points include a zero at
        // minute 5.
        assertEquals(3, power.getItemCount(3));
        assertEquals(0.0, power.getYValue(3, 1), 0.0);
        // Series 1, the first system's average, has its real 200 at minute 5.
        assertEquals(200.0, power.getYValue(1, 1), 0.0);
    }

    @Test
    public void cpuSeriesOnlyForASingleSystemAndPowerSeriesPairPerSystem() {
        MxNode first = node(305, "dl305");
        MxNode second = node(306, "dl306");
        XYSeriesCollection cpu = transmogrify(day(first), 24 * 60, POWER_QOS).xyseriesCPU;
        assertEquals(2, cpu.getSeriesCount());
        // The first CPU series carries each sample's utilization of 40.
        assertEquals(40.0, cpu.getYValue(0, 0), 0.0);
        assertEquals(1.5, cpu.getYValue(1, 0), 0.001);

        // With two systems, POWER_QOS yields no CPU series at all.
        assertEquals(0, transmogrify(day(first, second), 24 * 60, POWER_QOS).xyseriesCPU.getSeriesCount());

        XYSeriesCollection power = transmogrify(day(first, second), 24 * 60, ML_POWER_CONSUMPTION).xyseriesPower;
        // Two series for each of the two systems.
        assertEquals(4, power.getSeriesCount());
        assertEquals("dl305 Peak Power", power.getSeriesKey(0));
        assertEquals("dl306 Average Power", power.getSeriesKey(3));
        // The second system draws 200 + 100 * 1 = 300 W.
        assertEquals(300.0, power.getYValue(3, 0), 0.0);
    }

    @Test
    public void lastDataCollectionStatus() throws Exception {
        MxNode reachable = node(307, "dl307");
        // The null network name is what makes this node fail to be reached below.
        MxNode unreachable = new MxNode(308, "dl308", null, "ProLiant DL380 G5");
        // No samples are needed, since only the collection status is checked.
        GraphingTransmogrifier transmogrifier = transmogrify(new ArrayList<HistorySample>(), 5, POWER_CONSUMPTION);

        transmogrifier.setLastDataCollectionStatus(Arrays.asList(reachable, unreachable));
        // Before any collection has run, there is no status and no collection time.
        assertEquals("No data collection status", transmogrifier.groupAnalysis.lastDataCollectionStatus);
        assertEquals("Never", transmogrifier.groupAnalysis.getLastDataCollectionTimeString(Locale.US, TimeZone.getTimeZone("GMT")));

        // A collection runs for both nodes; the next call then reports the unreachable node by
        // name and a real time instead of "Never".
        PowerManagementCore.runNow(Arrays.asList(unreachable, reachable), 7, null, true, 90);
        transmogrifier.setLastDataCollectionStatus(Arrays.asList(unreachable, reachable));
        assertEquals("Cannot reach dl308", transmogrifier.groupAnalysis.lastDataCollectionStatus);
        assertFalse(transmogrifier.groupAnalysis.getLastDataCollectionTimeString(Locale.US, TimeZone.getTimeZone("GMT")).equals("Never"));
    }

    @Test
    public void bldGraphWritesPngCharts() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        List<String> contentTypes = new ArrayList<String>();
        // Collects every byte that the chart bean writes to the response.
        ServletOutputStream out = new ServletOutputStream() {
            public void write(int b) {
                png.write(b);
            }
        };
        // A dynamic proxy stands in for the response: it records each content type and returns the
        // capturing stream for getOutputStream. Every other method returns null, so a call to a
        // response method with a primitive return type would fail on unboxing.
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> {
                    if (method.getName().equals("setContentType")) {
                        contentTypes.add((String) args[0]);
                    }
                    return method.getName().equals("getOutputStream") ? out : null;
                });
        MxNode node = node(309, "dl309");
        // Graph ids 0 to 2, each with a fresh chart bean and an emptied buffer, so each check sees
        // one chart's bytes.
        for (int graphId = 0; graphId <= 2; graphId++) {
            png.reset();
            GraphingSupportBean graphBean = new GraphingSupportBean();
            graphBean.initialize(new MxLoginBean(), mySettings, response, transmogrify(day(node), 24 * 60, graphId));
            graphBean.bldGraph(new PwrMgrDataModel(graphId, at(24 * 60).getTimeInMillis(), Calendar.DAY_OF_MONTH, 1, 400, 300));

            // The first four bytes of a PNG file are 0x89 followed by "PNG".
            byte[] signature = Arrays.copyOf(png.toByteArray(), 4);
            assertArrayEquals("graph " + graphId, new byte[] { (byte) 0x89, 'P', 'N', 'G' }, signature);
        }
        // Exactly one content type is set per chart, three in all.
        assertEquals(Collections.nCopies(3, "image/png"), contentTypes);
    }

    /** The titles of the children of a tree node. */
    private static List<String> titles(DefaultMutableTreeNode parent) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            // The title is the user object's toString, which for the MxTag rows gives the text
            // shown in the tree.
            titles.add(((DefaultMutableTreeNode) parent.getChildAt(i)).getUserObject().toString());
        }
        return titles;
    }

    private DefaultMutableTreeNode analysisTree(List<HistorySample> samples, int graphId, MxNode... nodes) {
        // Always analyses a full day up to minute 1440.
        return analysisTree(transmogrify(samples, 24 * 60, graphId).groupAnalysis, graphId, nodes);
    }

    private DefaultMutableTreeNode analysisTree(GraphingTransmogrifier.GroupAnalysis group, int graphId, MxNode... nodes) {
        PwrMgrGraphAnalysisBean analysisBean = new PwrMgrGraphAnalysisBean();
        analysisBean.initialize(new MxLoginBean());
        // The data model ends at the end of that day and names the graph id, matching the range
        // the group analysis was built from.
        analysisBean.setAnalysisTreeData(mySettings, new PwrMgrDataModel(graphId, at(24 * 60).getTimeInMillis(),
                Calendar.DAY_OF_MONTH, 1, 400, 300), Arrays.asList(nodes), group);
        return (DefaultMutableTreeNode) analysisBean.getTableModel().getRoot();
    }

    /** The data of the child of the tree node that has the given title. */
    private static String data(DefaultMutableTreeNode parent, String title) {
        // If no child has this title, indexOf gives -1 and getChildAt throws.
        DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(titles(parent).indexOf(title));
        // The shown value of a row is the MxTag's "tree_table_data" attribute.
        return ((MxTag) child.getUserObject()).getAttr("tree_table_data").toString();
    }

    @Test
    public void analysisTreeShowsTheSystemsPowerAndCurrentOnlyWithAnInputVoltage() {
        MxNode node = node(310, "dl310");
        PwrMgrGraphAnalysisBean analysisBean = new PwrMgrGraphAnalysisBean();
        analysisBean.initialize(new MxLoginBean());
        // With no arguments there are two column names, the second empty.
        assertEquals(Arrays.asList("Analysis", ""), analysisBean.setColumnNames());
        assertEquals("Analysis", analysisBean.setColumnNames(at(60), at(0)).get(0));
        // The second string argument comes first in the title, giving "a - b".
        assertEquals("Analysis for a - b:", analysisBean.setColumnNames("b", "a").get(0));

        DefaultMutableTreeNode root = analysisTree(day(node), POWER_CONSUMPTION, node);
        List<String> titles = titles(root);
        // Without an input voltage there are 14 rows.
        assertEquals(14, titles.size());
        assertEquals(Arrays.asList("Average power", "Peak power", "Energy used"), titles.subList(0, 3));
        // The first row shows the average power with two decimals and the unit.
        assertEquals("[200.00 Watts]", ((MxTag) ((DefaultMutableTreeNode) root.getChildAt(0))
                .getUserObject()).getAttr("tree_table_data").toString());

        mySettings.setInputVoltage("120");
        titles = titles(analysisTree(day(node), POWER_CONSUMPTION, node));
        // Setting an input voltage adds one row, the average current, as the third row; its title
        // contains two spaces as written.
        assertEquals(15, titles.size());
        assertEquals("Average current  at 120 Volts", titles.get(2));

        // the CPU analysis of one system of two shows that system's own savings
        MxNode first = node(313, "dl313");
        MxNode second = node(314, "dl314");
        List<HistorySample> samples = day(first, second);
        for (HistorySample sample : samples) {
            // Utilization becomes the sample's minute within the hour (0 to 55), and power rises
            // with it, so the savings estimates are not all zero.
            sample.averageCPUCapacityUtilization = sample.timeStamp.get(Calendar.MINUTE);
            sample.averagePower += sample.averageCPUCapacityUtilization;
        }
        GraphingTransmogrifier.GroupAnalysis group = transmogrify(samples, 24 * 60, POWER_QOS).groupAnalysis;
        float saved = group.get(new MxNodeKey(first)).KilowattHoursSavedEstimate;
        // The first system's own estimate differs from the group's, so the check at 405 can tell
        // them apart.
        assertFalse(saved == group.KilowattHoursSavedEstimate);

        root = analysisTree(group, POWER_QOS, first);
        // The tree prints the saving with three decimals, formatted here with the default locale.
        assertEquals(String.format("[%.3f kWh]", saved), data(root, "Estimated energy saved"));
    }

    @Test
    public void analysisTreeBreaksGroupsDownBySystemBeforeTheSummary() {
        MxNode first = node(311, "dl311");
        MxNode second = node(312, "dl312");
        DefaultMutableTreeNode root = analysisTree(day(first, second), ML_POWER_CONSUMPTION, first, second);
        assertEquals(Arrays.asList("Average power by system", "Average power of the group"), titles(root).subList(0, 2));
        // The second system, with 300 W and 25 C, is listed before the first, with 200 W and 20 C,
        // so systems go in descending order of the value. Entries are labelled by network name and
        // a colon.
        assertEquals(Arrays.asList("dl312.example.com:", "dl311.example.com:"),
                titles((DefaultMutableTreeNode) root.getChildAt(0)));

        root = analysisTree(day(first, second), ML_THERMAL_STATUS, first, second);
        assertEquals(Arrays.asList("Inlet air temperature by system", "Average inlet air temperature of the group"),
                titles(root).subList(0, 2));
        assertEquals(Arrays.asList("dl312.example.com:", "dl311.example.com:"),
                titles((DefaultMutableTreeNode) root.getChildAt(0)));

        // systems with the same average power and temperature are each listed
        List<HistorySample> same = new ArrayList<HistorySample>();
        for (long minutes = 0; minutes < 60; minutes += 5) {
            sample(same, first, minutes, 200, 20);
            sample(same, second, minutes, 200, 20);
        }
        // With equal values, both graphs keep the systems in the order they were given.
        for (int graphId : new int[] { ML_POWER_CONSUMPTION, ML_THERMAL_STATUS }) {
            assertEquals(Arrays.asList("dl311.example.com:", "dl312.example.com:"),
                    titles((DefaultMutableTreeNode) analysisTree(same, graphId, first, second).getChildAt(0)));
        }
    }
}
