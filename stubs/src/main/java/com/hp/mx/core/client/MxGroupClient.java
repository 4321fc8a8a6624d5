// Stand-in for SIM's group client: the groups the host defines and their members.
package com.hp.mx.core.client;

import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.group.MxUndefinedGroupException;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.exceptions.MxFailedAuthenticationException;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MxGroupClient {

    private final Map<String, Set<MxNode>> myGroups = new ConcurrentHashMap<String, Set<MxNode>>();

    public void addGroup(String name, Collection<MxNode> nodes) {
        myGroups.put(name, new LinkedHashSet<MxNode>(nodes));
    }

    public Set<MxNode> getNodes(String groupName)
            throws MxFailedAuthenticationException, MxInvalidTransactionException, MxUndefinedGroupException {
        Set<MxNode> nodes = myGroups.get(groupName);
        if (nodes == null) {
            throw new MxUndefinedGroupException("Undefined group: " + groupName);
        }
        return nodes;
    }
}
