// Stand-in for SIM's exception for an invalid transaction.
package com.hp.mx.core.daemon;

public class MxInvalidTransactionException extends Exception {

    public MxInvalidTransactionException(String message) {
        super(message);
    }
}
