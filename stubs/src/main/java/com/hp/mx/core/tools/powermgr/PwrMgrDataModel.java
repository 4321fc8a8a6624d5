// Stand-in for the Power Manager core's graph request: which graph, over which time range, at which size.
package com.hp.mx.core.tools.powermgr;

import java.util.Calendar;
import java.util.TimeZone;

public class PwrMgrDataModel {

    private final int myGraphId;
    private final long myCurrentTimeValueMilli;
    private final int myRangeUnit;
    private final int myRangeIncrement;
    private final int myWidth;
    private final int myHeight;

    /**
     * @param rangeUnit      a Calendar field, such as Calendar.DAY_OF_MONTH
     * @param rangeIncrement how many range units the graph spans, back from the current time
     */
    public PwrMgrDataModel(int graphId, long currentTimeValueMilli, int rangeUnit, int rangeIncrement, int width,
            int height) {
        myGraphId = graphId;
        myCurrentTimeValueMilli = currentTimeValueMilli;
        myRangeUnit = rangeUnit;
        myRangeIncrement = rangeIncrement;
        myWidth = width;
        myHeight = height;
    }

    public int getGraphId() {
        return myGraphId;
    }

    public long getCurrentTimeValueMilli() {
        return myCurrentTimeValueMilli;
    }

    public int getRangeUnit() {
        return myRangeUnit;
    }

    public int getRangeIncrement() {
        return myRangeIncrement;
    }

    public int getWidth() {
        return myWidth;
    }

    public int getHeight() {
        return myHeight;
    }

    public Calendar getCurrentTimeAsCalendar(boolean gmt) {
        Calendar current = gmt ? Calendar.getInstance(TimeZone.getTimeZone("GMT")) : Calendar.getInstance();
        current.setTimeInMillis(myCurrentTimeValueMilli);
        return current;
    }

    /**
     * @return the start of the range: the current time moved back by the range
     */
    public Calendar getScrollTimeAsCalendar(boolean gmt) {
        Calendar scroll = getCurrentTimeAsCalendar(gmt);
        scroll.add(myRangeUnit, -myRangeIncrement);
        return scroll;
    }
}
