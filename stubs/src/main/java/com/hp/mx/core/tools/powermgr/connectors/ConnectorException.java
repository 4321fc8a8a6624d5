// Stand-in for the Power Manager core's exception for a management processor that cannot be reached.
package com.hp.mx.core.tools.powermgr.connectors;

public class ConnectorException extends Exception {

    public ConnectorException(String message) {
        super(message);
    }
}
