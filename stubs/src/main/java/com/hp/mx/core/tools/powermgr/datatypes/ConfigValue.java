// Stand-in for the Power Manager core's configuration value: a value and whether it is valid.
package com.hp.mx.core.tools.powermgr.datatypes;

public class ConfigValue {

    private volatile long myValue;
    private volatile boolean myValid = true;

    public long getValue() {
        return myValue;
    }

    public void setValue(long value) {
        myValue = value;
        myValid = true;
    }

    public void markNotValid() {
        myValid = false;
    }

    public boolean isValid() {
        return myValid;
    }
}
