// Stand-in for SIM's database access exception.
package com.hp.mx.core.persistence.dataaccess;

public class DataAccessException extends Exception {

    public DataAccessException(String message) {
        super(message);
    }
}
