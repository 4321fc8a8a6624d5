// Stand-in for SIM's managed system; every node made is kept in the stand-in node database.
package com.hp.mx.core.nodemanager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MxNode {

    private static final Map<Long, MxNode> ourNodes = new ConcurrentHashMap<Long, MxNode>();

    private final long myId;
    private final String myName;
    private final String myNetworkName;
    private final String myModel;
    private final Map<String, Object> myClientAttributes = new ConcurrentHashMap<String, Object>();

    public MxNode(long id, String name, String networkName, String model) {
        myId = id;
        myName = name;
        myNetworkName = networkName;
        myModel = model;
        ourNodes.put(id, this);
    }

    /**
     * @return the node with this id, null when unknown
     */
    public static MxNode lookup(long id) {
        return ourNodes.get(id);
    }

    public long getId() {
        return myId;
    }

    public String getName() {
        return myName;
    }

    public String getDiscoveredName() {
        return myName;
    }

    /**
     * @return the network name, null when the node has none
     */
    public String getNetworkName() {
        return myNetworkName;
    }

    public String getModel() {
        return myModel;
    }

    public Object getClientAttribute(String key) {
        return myClientAttributes.get(key);
    }

    public void setClientAttribute(String key, Object value) {
        myClientAttributes.put(key, value);
    }
}
