// Stand-in for SIM's MxToolClient: the beans only keep it.
package com.hp.mx.core.client;

public class MxToolClient {
}
