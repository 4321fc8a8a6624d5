// Stand-in for SIM's licence manager. No licence key exists here: every node is unlicensed,
// and its licence expired.
package com.hp.mx.core.tools.powermgr;

import com.hp.mx.core.nodemanager.MxNode;

public class IPMLicense {

    private static final IPMLicense ourLicenseManager = new IPMLicense();

    public static IPMLicense getLicenseManager() {
        return ourLicenseManager;
    }

    public boolean isNodeIPMLicensed(MxNode node) {
        return false;
    }

    public boolean isNodeIPMLicenseExpired(MxNode node) {
        return true;
    }
}
