// Stand-in for SIM's MxAuthClient: the beans only keep it.
package com.hp.mx.core.client;

public class MxAuthClient {
}
