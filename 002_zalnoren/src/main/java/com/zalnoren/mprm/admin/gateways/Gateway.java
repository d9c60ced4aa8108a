/*
 * Joins Node, GatewayState and GatewayOperations into the single gateway type.
 */
package com.zalnoren.mprm.admin.gateways;

public interface Gateway extends Node, GatewayState, GatewayOperations {}
