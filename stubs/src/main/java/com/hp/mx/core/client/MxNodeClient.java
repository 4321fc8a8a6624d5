// Stand-in for SIM's MxNodeClient: the beans only keep it.
package com.hp.mx.core.client;

public class MxNodeClient {
}
