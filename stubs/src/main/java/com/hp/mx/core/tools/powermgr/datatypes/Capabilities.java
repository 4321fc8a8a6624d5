// Stand-in for the Power Manager core's record of what a system reports, known after discovery.
package com.hp.mx.core.tools.powermgr.datatypes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Capabilities {

    private static final Map<MxNodeKey, Capabilities> ourCapabilities = new ConcurrentHashMap<MxNodeKey, Capabilities>();

    private final boolean myCpuInformation;
    private final boolean myTemperatureInformation;

    public Capabilities(boolean cpuInformation, boolean temperatureInformation) {
        myCpuInformation = cpuInformation;
        myTemperatureInformation = temperatureInformation;
    }

    /**
     * @return the node's capabilities, null before its discovery
     */
    public static Capabilities getCapabilities(MxNodeKey key) {
        return ourCapabilities.get(key);
    }

    public static void setCapabilities(MxNodeKey key, Capabilities capabilities) {
        ourCapabilities.put(key, capabilities);
    }

    public boolean supportsCPUInformationReporting() {
        return myCpuInformation;
    }

    public boolean supportsTemperatureInformationReporting() {
        return myTemperatureInformation;
    }
}
