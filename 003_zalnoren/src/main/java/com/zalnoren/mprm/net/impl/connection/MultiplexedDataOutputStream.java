/*
 * Closes the wrapped stream directly, skipping the flush that the inherited DataOutputStream close
 * performs first.
 */
package com.zalnoren.mprm.net.impl.connection;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class MultiplexedDataOutputStream extends DataOutputStream {
   MultiplexedDataOutputStream(OutputStream out) {
      super(out);
   }

   public void close() throws IOException {
      out.close();
   }
}
