// Stand-in for the Power Manager core's power history sample, kept in a stand-in history table.
package com.hp.mx.core.tools.powermgr.datatypes;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.persistence.dataaccess.DataAccessException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sf.hibernate.HibernateException;

public class HistorySample implements Cloneable {

    private static final List<HistorySample> ourTable = new CopyOnWriteArrayList<HistorySample>();

    public long nodeID;
    /** Watts */
    public long averagePower;
    /** Watts */
    public long peakPower;
    /** degrees C */
    public long ambientTemperature;
    /** percent */
    public long averageCPUCapacityUtilization;
    /** percent */
    public long averageCPUCapacityLimit;
    /** percent */
    public long percentMaxPower;
    public Calendar timeStamp = Calendar.getInstance();

    public long getNodeID() {
        return nodeID;
    }

    /**
     * Stores a copy of this sample in the history table.
     */
    public void Serialize() {
        ourTable.add(copy());
    }

    /**
     * @return fresh copies of the stored samples of these nodes with from &lt;= timeStamp &lt;= thru, in time order
     */
    public static List Unserialize(List<MxNode> nodes, Calendar from, Calendar thru)
            throws DataAccessException, HibernateException {
        Set<Long> ids = new HashSet<Long>();
        for (MxNode node : nodes) {
            ids.add(node.getId());
        }
        List<HistorySample> samples = new ArrayList<HistorySample>();
        for (HistorySample sample : ourTable) {
            if (ids.contains(sample.nodeID) && !sample.timeStamp.before(from) && !sample.timeStamp.after(thru)) {
                samples.add(sample.copy());
            }
        }
        samples.sort(Comparator.comparing((HistorySample sample) -> sample.timeStamp));
        return samples;
    }

    private HistorySample copy() {
        try {
            HistorySample copy = (HistorySample) clone();
            copy.timeStamp = (Calendar) timeStamp.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
