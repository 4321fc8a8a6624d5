// Stand-in for SIM's HTML tag: a piece of a page with attributes.
package com.hp.mx.html.core;

public interface MxTag {

    void setAttr(String name, Object value);

    Object getAttr(String name);
}
