// Stand-in for SIM's selected object: a node (type 1) or a group (type 3).
package com.hp.mx.portal.core;

import com.hp.mx.core.nodemanager.MxNode;

public class MxObj {

    private final int myType;
    private final MxNode myNode;
    private final String myName;

    public MxObj(MxNode node) {
        myType = 1;
        myNode = node;
        myName = node.getName();
    }

    public MxObj(String groupName) {
        myType = 3;
        myNode = null;
        myName = groupName;
    }

    public int getType() {
        return myType;
    }

    public MxNode getMxNode() {
        return myNode;
    }

    public String getName() {
        return myName;
    }
}
