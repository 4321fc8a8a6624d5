// Stand-in for SIM's exception for a failed authentication.
package com.hp.mx.exceptions;

public class MxFailedAuthenticationException extends Exception {

    public MxFailedAuthenticationException(String message) {
        super(message);
    }
}
