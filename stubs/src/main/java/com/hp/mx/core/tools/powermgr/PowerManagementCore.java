// Stand-in for the Power Manager core and the servers' management processors: keeps the
// configuration each server holds, reads it (command 7) and writes it (command 8).
package com.hp.mx.core.tools.powermgr;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.tools.powermgr.connectors.ConnectorException;
import com.hp.mx.core.tools.powermgr.datatypes.Capabilities;
import com.hp.mx.core.tools.powermgr.datatypes.MxNodeKey;
import com.hp.mx.core.tools.powermgr.datatypes.SystemPowerConfiguration;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

public class PowerManagementCore {

    private static final int GET_CONFIGURATION = 7;
    private static final int SET_CONFIGURATION = 8;

    /**
     * The configuration each server holds.
     */
    private static final Map<MxNodeKey, SystemPowerConfiguration> ourServers =
            new ConcurrentHashMap<MxNodeKey, SystemPowerConfiguration>();

    public static void runNow(List<MxNode> nodes, int command, SystemPowerConfiguration config, boolean wait,
            int timeoutSeconds)
            throws InterruptedException, ExecutionException, IOException, ConnectorException, InvalidCommandException {
        runNow(nodes, Collections.singletonList(command), config, wait, timeoutSeconds);
    }

    /**
     * Runs the commands on each node before it returns.
     */
    public static void runNow(List<MxNode> nodes, List<Integer> commands, SystemPowerConfiguration config,
            boolean wait, int timeoutSeconds)
            throws InterruptedException, ExecutionException, IOException, ConnectorException, InvalidCommandException {
        for (int command : commands) {
            if (command != GET_CONFIGURATION && command != SET_CONFIGURATION) {
                throw new InvalidCommandException("Invalid command: " + command);
            }
        }
        for (MxNode node : nodes) {
            MxNodeKey key = new MxNodeKey(node);
            for (int command : commands) {
                if (node.getNetworkName() == null) {
                    new Command(key, new ConnectorException("Cannot reach " + node.getName()));
                    continue;
                }
                SystemPowerConfiguration server = ourServers.computeIfAbsent(key, k -> {
                    SystemPowerConfiguration initial = new SystemPowerConfiguration();
                    initial.efficiencyMode.setValue(SystemPowerConfiguration.EFFICIENCY_MODE_DYNAMIC);
                    initial.mainPowerEnabled.setValue(1);
                    return initial;
                });
                if (command == GET_CONFIGURATION) {
                    SystemPowerConfiguration read = new SystemPowerConfiguration();
                    read.efficiencyMode.setValue(server.efficiencyMode.getValue());
                    read.mainPowerEnabled.setValue(server.mainPowerEnabled.getValue());
                    SystemPowerConfiguration.powerConfigurations.put(key, read);
                    Capabilities.setCapabilities(key, new Capabilities(true, true));
                } else if (config != null) {
                    if (config.efficiencyMode.isValid()) {
                        server.efficiencyMode.setValue(config.efficiencyMode.getValue());
                    }
                    if (config.mainPowerEnabled.isValid()) {
                        server.mainPowerEnabled.setValue(config.mainPowerEnabled.getValue());
                    }
                }
                new Command(key, null);
            }
        }
    }
}
