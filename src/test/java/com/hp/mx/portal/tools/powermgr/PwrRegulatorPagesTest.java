/*
 * Drives the Power Regulator page beans in sequence. The status bean lists systems, the mode bean
 * offers the four efficiency modes, the monitor bean shows each system's current and requested
 * mode, and the UI support bean applies a mode and builds node lists from the login's selection.
 * Each test gets a fresh MxLoginBean whose group client and selection bean it fills. Modes that
 * are read or set stay in the static maps of PowerManagementCore and SystemPowerConfiguration,
 * keyed by node, so each test uses nodes with ids of its own.
 */
package com.hp.mx.portal.tools.powermgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.tools.powermgr.PowerManagementCore;
import com.hp.mx.core.tools.powermgr.PwrMgrDataModel;
import com.hp.mx.core.tools.powermgr.datatypes.MxNodeKey;
import com.hp.mx.core.tools.powermgr.datatypes.SystemPowerConfiguration;
import com.hp.mx.html.core.MxTag;
import com.hp.mx.html.table.MxDefaultTableSelectionModel;
import com.hp.mx.portal.ui.MxLoginBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.swing.table.TableModel;

import org.junit.Test;

/**
 * The Power Regulator pages, joined as SIM's pages join them; what lies behind
 * the licence check is called directly.
 */
public class PwrRegulatorPagesTest {

    /**
     * Holds the group client and the selection bean that the UI support bean reads when building
     * node lists.
     */
    private final MxLoginBean myLogin = new MxLoginBean();

    private static MxNode node(long id, String name) {
        MxNode node = new MxNode(id, name, name + ".example.com", "ProLiant DL380 G5");
        // Marks the node as supported; lab01 at 595 is built without this helper and lacks the
        // attribute.
        node.setClientAttribute("Insight.Power.Manager.Supported", "true");
        return node;
    }

    private static List<Object> row(TableModel table, int row) {
        List<Object> cells = new ArrayList<Object>();
        // Reads every column, so the expected lists below must match the column count exactly.
        for (int col = 0; col < table.getColumnCount(); col++) {
            cells.add(table.getValueAt(row, col));
        }
        return cells;
    }

    private PwrRegulatorStatusBean statusBean(MxDefaultTableSelectionModel selModel, MxNode... nodes) {
        PwrRegulatorStatusBean statusBean = new PwrRegulatorStatusBean();
        // initialize must come before the status list is set, since the list is built against the
        // login and the selection model.
        statusBean.initialize(myLogin, selModel);
        statusBean.setPowerRegulatorStatusList(Arrays.asList(nodes));
        return statusBean;
    }

    @Test
    public void statusTableShowsUnlicensedSystems() {
        MxNode node = node(101, "dl101");
        TableModel table = statusBean(new MxDefaultTableSelectionModel(), node).getTableModel();

        assertEquals("System Name", table.getColumnName(0));
        // The cells are name, model, status text and, last, the node key.
        assertEquals(Arrays.asList("dl101", "ProLiant DL380 G5", "Not licensed for Insight Power Manager",
                new MxNodeKey(node)), row(table, 0));
    }

    @Test
    public void selectedNodeListHoldsLicensedSystemsOnly() {
        MxDefaultTableSelectionModel selModel = new MxDefaultTableSelectionModel();
        PwrRegulatorStatusBean statusBean = statusBean(selModel, node(102, "dl102"), node(103, "dl103"));
        // With nothing selected the list is empty; at 507 it stays empty with both rows selected,
        // because neither system is licensed.
        assertEquals(Collections.emptyList(), statusBean.getSelectedNodeList());

        selModel.setSelectionInterval(0, 1);
        assertEquals(Collections.emptyList(), statusBean.getSelectedNodeList());
    }

    @Test
    public void modeChoicesAreTheFourModes() {
        ChgPwrRegStateBean chgBean = new ChgPwrRegStateBean();
        chgBean.initialize(myLogin, new MxDefaultTableSelectionModel());
        chgBean.setPwrStateList();
        TableModel table = chgBean.getTableModel();

        // One row per mode, with the label in column 0, an MxTag in column 1 and the mode constant
        // in column 2.
        assertEquals(4, table.getRowCount());
        assertEquals("Static Low Power Mode", table.getValueAt(1, 0));
        assertEquals("true", ((MxTag) table.getValueAt(1, 1)).getAttr("html"));
        assertEquals(Arrays.asList(SystemPowerConfiguration.EFFICIENCY_MODE_DYNAMIC,
                SystemPowerConfiguration.EFFICIENCY_MODE_STATIC_LOW, SystemPowerConfiguration.EFFICIENCY_MODE_STATIC_HIGH,
                SystemPowerConfiguration.EFFICIENCY_MODE_DISABLED),
                Arrays.asList(table.getValueAt(0, 2), table.getValueAt(1, 2), table.getValueAt(2, 2), table.getValueAt(3, 2)));
    }

    @Test
    public void confirmationShowsTheLastModeReadOrDiscoveryPending() throws Exception {
        MxNode read = node(104, "dl104");
        MxNode neverRead = node(105, "dl105");
        // Only dl104 is read, so it has a current mode; dl105 has none.
        PowerManagementCore.runNow(Arrays.asList(read), 7, null, true, 90);
        monitorStateChangeBean monitorBean = new monitorStateChangeBean();
        monitorBean.initialize(myLogin);
        monitorBean.setStatusList(Arrays.asList(read, neverRead), SystemPowerConfiguration.EFFICIENCY_MODE_STATIC_HIGH);
        TableModel table = monitorBean.getTableModel();

        // The cells are name, current mode, requested mode, an empty result before any change,
        // node key and an empty last cell.
        assertEquals(Arrays.asList("dl104", "Dynamic Power Savings Mode", "Static High Performance Mode", "",
                new MxNodeKey(read), ""), row(table, 0));
        // A system whose mode was never read shows "Discovery pending" as its current mode.
        assertEquals("Discovery pending", table.getValueAt(1, 1));
    }

    /** Applies the mode to the systems, as the confirmation page does, and waits for the change. */
    private monitorStateChangeBean apply(long newMode, PwrRegulatorStatusBean statusBean, MxNode... nodes)
            throws InterruptedException {
        pwrRegulatorUiSupportBean uiBean = new pwrRegulatorUiSupportBean();
        uiBean.initialize(myLogin);
        monitorStateChangeBean monitorBean = new monitorStateChangeBean();
        monitorBean.initialize(myLogin);
        // Both the node list and the status list with the new mode are set before the change is
        // started, so the change and its results refer to the same systems.
        monitorBean.setNodeList(Arrays.asList(nodes));
        monitorBean.setStatusList(Arrays.asList(nodes), newMode);
        uiBean.executeIPMSettingChange(newMode, statusBean, monitorBean);
        // Polls every 10 ms with no time limit, so a change that never completes makes the test
        // hang.
        while (!uiBean.checkIPMSettingChangeStatus()) {
            Thread.sleep(10);
        }
        return monitorBean;
    }

    @Test
    public void applyingAModeSetsReachableSystemsAndFailsTheOthers() throws Exception {
        MxNode reachable = node(106, "dl106");
        MxNode unreachable = new MxNode(107, "dl107", null, "ProLiant DL380 G5");
        PwrRegulatorStatusBean statusBean = statusBean(new MxDefaultTableSelectionModel(), reachable, unreachable);

        TableModel table = apply(SystemPowerConfiguration.EFFICIENCY_MODE_STATIC_LOW, statusBean, reachable, unreachable)
                .getTableModel();
        // The reachable system's row shows its old mode, the new mode and "Success".
        assertEquals(Arrays.asList("dl106", "Dynamic Power Savings Mode", "Static Low Power Mode", "Success",
                new MxNodeKey(reachable), ""), row(table, 0));
        // The node with no network name fails.
        assertEquals("Failed", table.getValueAt(1, 3));
        // The status bean's table is updated as well: the new mode for the reachable system, still
        // "Discovery pending" for the other.
        assertEquals("Static Low Power Mode", statusBean.getTableModel().getValueAt(0, 2));
        assertEquals("Discovery pending", statusBean.getTableModel().getValueAt(1, 2));
        // The new mode is also stored in the static configuration map under the node's key.
        assertEquals(SystemPowerConfiguration.EFFICIENCY_MODE_STATIC_LOW,
                SystemPowerConfiguration.powerConfigurations.get(new MxNodeKey(reachable)).efficiencyMode.getValue());
    }

    @Test
    public void changeToOrFromOsControlNeedsAReboot() throws Exception {
        MxNode node = node(108, "dl108");
        PwrRegulatorStatusBean statusBean = statusBean(new MxDefaultTableSelectionModel(), node);

        TableModel table = apply(SystemPowerConfiguration.EFFICIENCY_MODE_DISABLED, statusBean, node).getTableModel();
        // Changing to EFFICIENCY_MODE_DISABLED needs a reboot.
        assertEquals("Success: reboot needed", table.getValueAt(0, 3));

        table = apply(SystemPowerConfiguration.EFFICIENCY_MODE_STATIC_HIGH, statusBean, node).getTableModel();
        // The disabled mode is then shown as "OS Control Mode", and leaving it also needs a
        // reboot.
        assertEquals("OS Control Mode", table.getValueAt(0, 1));
        assertEquals("Success: reboot needed", table.getValueAt(0, 3));

        table = apply(SystemPowerConfiguration.EFFICIENCY_MODE_STATIC_HIGH, statusBean, node).getTableModel();
        // Applying the mode the system already has needs no reboot.
        assertEquals("Success", table.getValueAt(0, 3));
    }

    @Test
    public void nodeListExpandsGroupsToSupportedMembersAndBuildsTheTagLine() {
        MxNode web = node(109, "web01");
        MxNode db = node(110, "db01");
        MxNode app = node(111, "app01");
        MxNode lab = new MxNode(112, "lab01", "lab01.example.com", "Workstation");
        // Group members are stored in this order, and expansion keeps it.
        myLogin.getGroupClient().addGroup("Rack 1", Arrays.asList(db, lab, app));
        pwrRegulatorUiSupportBean uiBean = new pwrRegulatorUiSupportBean();
        uiBean.initialize(myLogin);
        // The directly added lab01 is dropped as well, just as it is from the group.
        uiBean.addNodetoSelectionBean(lab);
        uiBean.addNodetoSelectionBean(web);
        myLogin.getSelectionBean().addGroup("Rack 1");

        // Nodes added directly come first, then the group's supported members in group order.
        assertEquals(Arrays.asList(web, db, app), uiBean.buildNodeList());
        assertEquals("Systems: web01, db01, app01", uiBean.getTagLine());
        // No system is licensed, so the licensed list is empty even with three supported systems.
        assertEquals(Collections.emptyList(), uiBean.buildLicensedNodeList());
        assertFalse(uiBean.getExceptionStatus());

        // The stub group client throws for an unknown group; buildNodeList still returns the known
        // nodes and keeps the exception's message.
        myLogin.getSelectionBean().addGroup("Rack 2");
        assertEquals(Arrays.asList(web, db, app), uiBean.buildNodeList());
        assertTrue(uiBean.getExceptionStatus());
        assertEquals("Undefined group: Rack 2", uiBean.getExceptionText());
    }

    @Test
    public void collectNowRunsValidCommandsOnly() {
        pwrRegulatorUiSupportBean uiBean = new pwrRegulatorUiSupportBean();
        uiBean.initialize(myLogin);
        uiBean.buildLicensedNodeList();

        // A list of valid commands runs and leaves no exception.
        assertTrue(uiBean.executeCommands(Collections.singletonList(7)));
        assertFalse(uiBean.getExceptionStatus());
        // One invalid command makes the whole call return false and names that command in the
        // exception text.
        assertFalse(uiBean.executeCommands(Arrays.asList(7, 99)));
        assertTrue(uiBean.getExceptionStatus());
        assertEquals("Invalid command: 99", uiBean.getExceptionText());
    }

    @Test
    public void withNoLicensedSystemNoGraphIsPossible() {
        myLogin.getSelectionBean().addNode(node(113, "dl113"));
        pwrRegulatorUiSupportBean uiBean = new pwrRegulatorUiSupportBean();
        uiBean.initialize(myLogin);
        uiBean.buildLicensedNodeList();
        for (int graphId = 0; graphId <= 6; graphId++) {
            // executeTransmogrify returns true for each of graph ids 0 to 6, even with no licensed
            // system.
            assertTrue(uiBean.executeTransmogrify(new PwrMgrDataModel(graphId, System.currentTimeMillis(),
                    Calendar.DAY_OF_MONTH, 1, 400, 300), new PwrMgrSettingsBean()));
            // With no licensed system, no graph can be drawn, though every id is supported.
            assertFalse(uiBean.isGraphPossible(graphId));
            assertTrue(uiBean.isGraphSupported(graphId));
        }
    }
}
