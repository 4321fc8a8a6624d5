// Stand-in for the Power Manager core's inventory reader: the CPU speed a node's inventory holds.
package com.hp.mx.core.tools.powermgr.support;

import com.hp.mx.core.nodemanager.MxNode;

public class DeviceInfoBean {

    /**
     * @return the CPU speed in MHz from the node's CPUSpeed attribute, 0 when unknown
     */
    public long getCpuSpeed2(MxNode node) {
        Object speed = node.getClientAttribute("CPUSpeed");
        return speed == null ? 0 : Long.parseLong(speed.toString());
    }
}
