// Stand-in for the Power Manager core's exception for an unknown command number.
package com.hp.mx.core.tools.powermgr;

public class InvalidCommandException extends Exception {

    public InvalidCommandException(String message) {
        super(message);
    }
}
