// Stand-in for the Power Manager core's power configuration of a system.
package com.hp.mx.core.tools.powermgr.datatypes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SystemPowerConfiguration {

    public static final long EFFICIENCY_MODE_DYNAMIC = 1;
    public static final long EFFICIENCY_MODE_STATIC_LOW = 2;
    public static final long EFFICIENCY_MODE_STATIC_HIGH = 3;
    /** OS control */
    public static final long EFFICIENCY_MODE_DISABLED = 4;

    /**
     * The configuration last read from each node.
     */
    public static final Map<MxNodeKey, SystemPowerConfiguration> powerConfigurations =
            new ConcurrentHashMap<MxNodeKey, SystemPowerConfiguration>();

    public final ConfigValue efficiencyMode = new ConfigValue();

    /** 1 on, 0 off */
    public final ConfigValue mainPowerEnabled = new ConfigValue();
}
