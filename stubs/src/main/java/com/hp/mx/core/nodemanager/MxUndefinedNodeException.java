// Stand-in for SIM's exception for an unknown node.
package com.hp.mx.core.nodemanager;

public class MxUndefinedNodeException extends Exception {

    public MxUndefinedNodeException(String message) {
        super(message);
    }
}
