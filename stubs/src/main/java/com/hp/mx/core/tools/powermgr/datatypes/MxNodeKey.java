// Stand-in for the Power Manager core's node key: equal, hashed and ordered by node id.
package com.hp.mx.core.tools.powermgr.datatypes;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxUndefinedNodeException;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;

public class MxNodeKey implements Comparable<MxNodeKey> {

    private final long myNodeID;

    public MxNodeKey(MxNode node) {
        this(node.getId());
    }

    public MxNodeKey(long nodeID) {
        myNodeID = nodeID;
    }

    public MxNode toNode() throws MxUndefinedNodeException, MxObjectPersistenceException {
        MxNode node = MxNode.lookup(myNodeID);
        if (node == null) {
            throw new MxUndefinedNodeException("Undefined node: " + myNodeID);
        }
        return node;
    }

    public int compareTo(MxNodeKey other) {
        return Long.compare(myNodeID, other.myNodeID);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MxNodeKey && ((MxNodeKey) other).myNodeID == myNodeID;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(myNodeID);
    }
}
