// Stand-in for SIM's base class of portal backing beans: the login and the bean's texts.
package com.hp.mx.portal.ui;

import com.hp.mx.portal.res.MxResourceBean;

public class MxBean {

    protected MxLoginBean myLoginBean;

    protected MxResourceBean myResourceBean;

    public void initialize(MxLoginBean loginBean, String resFile) {
        myLoginBean = loginBean;
        myResourceBean = new MxResourceBean(resFile);
    }

    public String getResourceString(String key) {
        return myResourceBean.getString(key);
    }
}
