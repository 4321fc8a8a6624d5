// Stand-in for SIM's resource bean: the texts of one resource bundle.
package com.hp.mx.portal.res;

import java.util.ResourceBundle;

public class MxResourceBean {

    private final ResourceBundle myBundle;

    public MxResourceBean(String bundleName) {
        myBundle = ResourceBundle.getBundle(bundleName);
    }

    public String getString(String key) {
        return myBundle.getString(key);
    }
}
