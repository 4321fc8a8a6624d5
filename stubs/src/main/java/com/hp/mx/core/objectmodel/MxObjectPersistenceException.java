// Stand-in for SIM's exception for a failure of its object store.
package com.hp.mx.core.objectmodel;

public class MxObjectPersistenceException extends Exception {

    public MxObjectPersistenceException(String message) {
        super(message);
    }
}
