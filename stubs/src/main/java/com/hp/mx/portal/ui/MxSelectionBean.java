// Stand-in for SIM's selection bean: the systems and groups the user selected.
package com.hp.mx.portal.ui;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.portal.core.MxObj;
import com.hp.mx.portal.core.MxObjList;

public class MxSelectionBean {

    private final MxObjList myObjList = new MxObjList();

    public void clear() {
        myObjList.clear();
    }

    public void addNode(MxNode node) {
        myObjList.add(new MxObj(node));
    }

    public void addGroup(String name) {
        myObjList.add(new MxObj(name));
    }

    public MxObjList getObjList() {
        return myObjList;
    }
}
