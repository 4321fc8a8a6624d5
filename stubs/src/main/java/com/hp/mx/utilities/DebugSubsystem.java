// Stand-in for SIM's debugging and logging subsystem: writes through java.util.logging.
package com.hp.mx.utilities;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DebugSubsystem {

    private final Logger myLogger;

    public DebugSubsystem(Class<?> subsystem) {
        myLogger = Logger.getLogger(subsystem.getName());
    }

    public void enter(String method) {
        myLogger.finer("enter " + method);
    }

    public void exit(String method) {
        myLogger.finer("exit " + method);
    }

    public void fine(String message) {
        myLogger.fine(message);
    }

    public void error(String message) {
        myLogger.severe(message);
    }

    public void exception(String message) {
        myLogger.warning(message);
    }

    public void exception(Throwable e) {
        myLogger.log(Level.WARNING, e.toString(), e);
    }
}
