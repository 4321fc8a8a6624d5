// Stand-in for SIM's exception for an unknown group.
package com.hp.mx.core.group;

public class MxUndefinedGroupException extends Exception {

    public MxUndefinedGroupException(String message) {
        super(message);
    }
}
