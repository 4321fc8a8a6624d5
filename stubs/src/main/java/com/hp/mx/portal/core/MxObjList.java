// Stand-in for SIM's list of selected objects.
package com.hp.mx.portal.core;

import java.util.ArrayList;

public class MxObjList extends ArrayList<MxObj> {
}
