package com.zalnoren.mprm.net.impl.sysrpc;

/**
 * Defines constants used in the RPC protocol and by the protocol parsing implementation.
 *
 */
public interface RPCConstants {
  final static String NET_SERVICE_NAME = "system";
  final static int VER = 1;

  int NULL_ARG = 1;
  int STRING_ARG = 2;
  int EXTERN_ARG = 3;

  int NULL_RESULT = 1;
  int STRING_RESULT = 2;
  int EXTERN_RESULT = 3;
  int ERROR_RESULT = 4;
}
