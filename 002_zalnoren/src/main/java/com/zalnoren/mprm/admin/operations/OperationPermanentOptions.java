package com.zalnoren.mprm.admin.operations;

/**
 * The options of a permanent operation: the same bit set as the gateways OperationPermanentOptions.
 */
public class OperationPermanentOptions extends com.zalnoren.mprm.admin.gateways.OperationPermanentOptions {
}
