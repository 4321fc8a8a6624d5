// Stand-in for SIM's login bean: the logged-in user's clients and selection, one of each per login.
package com.hp.mx.portal.ui;

import com.hp.mx.core.client.MxAuthClient;
import com.hp.mx.core.client.MxGroupClient;
import com.hp.mx.core.client.MxNodeClient;
import com.hp.mx.core.client.MxToolClient;

public class MxLoginBean {

    private final MxToolClient myToolClient = new MxToolClient();
    private final MxNodeClient myNodeClient = new MxNodeClient();
    private final MxAuthClient myAuthClient = new MxAuthClient();
    private final MxGroupClient myGroupClient = new MxGroupClient();
    private final MxSelectionBean mySelectionBean = new MxSelectionBean();

    public MxToolClient getToolClient() {
        return myToolClient;
    }

    public MxNodeClient getNodeClient() {
        return myNodeClient;
    }

    public MxAuthClient getAuthClient() {
        return myAuthClient;
    }

    public MxGroupClient getGroupClient() {
        return myGroupClient;
    }

    public MxSelectionBean getSelectionBean() {
        return mySelectionBean;
    }
}
