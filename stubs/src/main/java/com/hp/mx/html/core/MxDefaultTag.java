// Stand-in for SIM's default HTML tag: a text with attributes; its text is its toString().
package com.hp.mx.html.core;

import java.util.HashMap;
import java.util.Map;

public class MxDefaultTag implements MxTag {

    private final String myText;
    private final Map<String, Object> myAttrs = new HashMap<String, Object>();

    public MxDefaultTag(String text) {
        myText = text;
    }

    public void setAttr(String name, Object value) {
        myAttrs.put(name, value);
    }

    public Object getAttr(String name) {
        return myAttrs.get(name);
    }

    @Override
    public String toString() {
        return myText;
    }
}
