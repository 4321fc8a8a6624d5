/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.hp.mx.portal.tools.powermgr;

class GraphingTransmogrifierClosure {

}
