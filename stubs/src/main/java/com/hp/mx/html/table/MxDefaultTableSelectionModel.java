// Stand-in for SIM's table selection model: the selected rows, or {-1} when none is selected.
package com.hp.mx.html.table;

import javax.swing.DefaultListSelectionModel;

public class MxDefaultTableSelectionModel extends DefaultListSelectionModel {

    @Override
    public int[] getSelectedIndices() {
        int[] indices = super.getSelectedIndices();
        return indices.length == 0 ? new int[] { -1 } : indices;
    }
}
