/*
 * Drives the Power Manager beans in the order their pages use them and prints what each shows. It
 * builds four systems, sets the supported attribute on three, adds one to the login's selection
 * directly and the rest through a group, then passes the login to each bean. The UI support bean's
 * node list fills the status table, and all of its rows are selected; the resulting nodes are
 * confirmed and changed to static low mode. After polling until the change reports done, it runs a
 * command and, for graph ids 0 to 6, requests graph data and prints the analysis tree.
 */
package com.hp.mx.portal.tools.powermgr.example;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.tools.powermgr.PwrMgrDataModel;
import com.hp.mx.core.tools.powermgr.datatypes.SystemPowerConfiguration;
import com.hp.mx.html.core.MxTag;
import com.hp.mx.html.table.MxDefaultTableSelectionModel;
import com.hp.mx.portal.tools.powermgr.ChgPwrRegStateBean;
import com.hp.mx.portal.tools.powermgr.PwrMgrGraphAnalysisBean;
import com.hp.mx.portal.tools.powermgr.PwrMgrSettingsBean;
import com.hp.mx.portal.tools.powermgr.PwrRegulatorStatusBean;
import com.hp.mx.portal.tools.powermgr.monitorStateChangeBean;
import com.hp.mx.portal.tools.powermgr.pwrRegulatorUiSupportBean;
import com.hp.mx.portal.ui.MxLoginBean;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The start: does SIM's part for the Power Manager pages. It makes a few managed systems,
 * a group, the user's options and a login with a selection, then drives the pages in
 * their order, as SIM's pages would, and prints what each shows.
 */
public class PowerManagerExample {

    /**
     * Declares InterruptedException only because of the Thread.sleep in the polling loop below.
     */
    public static void main(String[] args) throws InterruptedException {
        // Managed systems and a group; lab01 is not managed by Power Manager
        MxNode web01 = new MxNode(1, "web01", "web01.example.com", "ProLiant DL380 G5");
        MxNode db01 = new MxNode(2, "db01", "db01.example.com", "ProLiant DL580 G5");
        MxNode app01 = new MxNode(3, "app01", "app01.example.com", "ProLiant BL460c");
        MxNode lab01 = new MxNode(4, "lab01", "lab01.example.com", "Workstation");
        for (MxNode node : Arrays.asList(web01, db01, app01)) {
            // The attribute is set to the text "true" on these three only; lab01 is left without
            // it.
            node.setClientAttribute("Insight.Power.Manager.Supported", "true");
        }
        MxLoginBean login = new MxLoginBean();
        login.getGroupClient().addGroup("Rack 1", Arrays.asList(db01, app01, lab01));
        login.getSelectionBean().addNode(web01);
        // The group is added after web01, so the selection holds one node plus one group of three.
        login.getSelectionBean().addGroup("Rack 1");
        PwrMgrSettingsBean settings = new PwrMgrSettingsBean();

        // Systems to work on
        pwrRegulatorUiSupportBean uiBean = new pwrRegulatorUiSupportBean();
        uiBean.initialize(login);
        // This list, not the raw selection, is what the status table is built from below.
        List<MxNode> nodes = uiBean.buildNodeList();
        System.out.println(uiBean.getTagLine());
        List<MxNode> licensedNodes = uiBean.buildLicensedNodeList();
        System.out.println("Licensed systems: " + names(licensedNodes));

        // Power Regulator status, every row picked
        MxDefaultTableSelectionModel statusSelection = new MxDefaultTableSelectionModel();
        PwrRegulatorStatusBean statusBean = new PwrRegulatorStatusBean();
        statusBean.initialize(login, statusSelection);
        statusBean.setPowerRegulatorStatusList(nodes);
        print("Power Regulator status", statusBean.getTableModel());
        // Selects the whole table, for example rows 0 to 2 when there are three rows, so every
        // listed node is picked.
        statusSelection.setSelectionInterval(0, statusBean.getTableModel().getRowCount() - 1);
        List<MxNode> pickedNodes = statusBean.getSelectedNodeList();
        System.out.println("Picked systems: " + names(pickedNodes));

        // Mode choices
        ChgPwrRegStateBean chgBean = new ChgPwrRegStateBean();
        chgBean.initialize(login, new MxDefaultTableSelectionModel());
        chgBean.setPwrStateList();
        print("Power Regulator modes", chgBean.getTableModel());

        // Confirmation, then the change
        monitorStateChangeBean monitorBean = new monitorStateChangeBean();
        monitorBean.initialize(login);
        // The same picked nodes are given both as the node list and, with the target mode, as the
        // status list.
        monitorBean.setNodeList(pickedNodes);
        monitorBean.setStatusList(pickedNodes, SystemPowerConfiguration.EFFICIENCY_MODE_STATIC_LOW);
        print("Confirm the change to Static Low", monitorBean.getTableModel());
        // The status bean and the confirmation bean are both passed in along with the target mode.
        uiBean.executeIPMSettingChange(SystemPowerConfiguration.EFFICIENCY_MODE_STATIC_LOW, statusBean, monitorBean);
        // Polls every 50 ms with no timeout, so the loop lasts as long as the status check returns
        // false.
        while (!uiBean.checkIPMSettingChangeStatus()) {
            Thread.sleep(50);
        }
        // Prints the same confirmation model again, so it shows its rows as they are after the
        // change.
        print("Change applied", monitorBean.getTableModel());

        // Collect now
        boolean collected = uiBean.executeCommands(Collections.singletonList(7));
        System.out.println("\nCollect now: " + collected + " " + uiBean.getExceptionText());

        // Graph data and its analysis, the past day for each graph
        PwrMgrGraphAnalysisBean analysisBean = new PwrMgrGraphAnalysisBean();
        analysisBean.initialize(login);
        for (int graphId = 0; graphId <= 6; graphId++) {
            PwrMgrDataModel graphRequest = new PwrMgrDataModel(graphId, System.currentTimeMillis(),
                    Calendar.DAY_OF_MONTH, 1, 600, 400);
            // Must run before the analysis call below, which reads the transmogrifier object's
            // groupAnalysis for this same request.
            boolean transmogrified = uiBean.executeTransmogrify(graphRequest, settings);
            System.out.println("\nGraph " + graphId + ": data " + transmogrified + ", possible "
                    + uiBean.isGraphPossible(graphId) + ", supported " + uiBean.isGraphSupported(graphId));
            analysisBean.setAnalysisTreeData(settings, graphRequest, uiBean.getLicensedNodeList(),
                    uiBean.getTransmogrifierObject().groupAnalysis);
            System.out.println(analysisBean.setColumnNames().get(0));
            // The root is cast to DefaultMutableTreeNode and only its children are printed, not
            // the root itself.
            print((DefaultMutableTreeNode) analysisBean.getTableModel().getRoot(), "  ");
        }
    }

    private static String names(List<MxNode> nodes) {
        // Starts with "none" only for an empty list; otherwise the builder starts empty.
        StringBuilder names = new StringBuilder(nodes.isEmpty() ? "none" : "");
        for (MxNode node : nodes) {
            // A separator goes before every name but the first, so web01 and db01 give "web01,
            // db01".
            names.append(names.length() > 0 ? ", " : "").append(node.getName());
        }
        return names.toString();
    }

    private static void print(String title, TableModel table) {
        System.out.println("\n" + title);
        // Row -1 prints the column names as a header, then rows 0 to count-1 print values; each
        // cell is prefixed with " | ", so two columns give " | Name | Status".
        for (int row = -1; row < table.getRowCount(); row++) {
            StringBuilder line = new StringBuilder();
            for (int col = 0; col < table.getColumnCount(); col++) {
                line.append(" | ").append(row < 0 ? table.getColumnName(col) : table.getValueAt(row, col));
            }
            System.out.println(line);
        }
    }

    /**
     * Walks the tree depth-first, indenting each level two spaces more than its parent.
     */
    private static void print(DefaultMutableTreeNode parent, String indent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(i);
            // Every child's user object is cast to MxTag.
            MxTag tag = (MxTag) child.getUserObject();
            Object data = tag.getAttr("tree_table_data");
            // The tree_table_data attribute is appended only when it is non-null.
            System.out.println(indent + tag + (data == null ? "" : " " + data));
            print(child, indent + "  ");
        }
    }
}
