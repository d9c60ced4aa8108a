package com.zalnoren.mprm.admin.gateways;

/**
 * Special options and parameters to be set to a permanent operation. 
 *
 */
public 
class OperationPermanentOptions {
	
	/**
	 * Bit set of the EXECUTE_ and DONT_EXECUTE_ flags below.
	 */
	protected int options;
	
   /**
    * The option indicates if this operation should be executed immediately 
    * when a new gateway is registered.
    */
	public final static int EXECUTE_ON_REGISTER = 0x1;
	public final static int EXECUTE_ON_CONNECT = 0x2;
	public final static int DONT_EXECUTE_ON_CURRENT_GATEWAYS = 0x4;
	
	/**
	 * True if any bit of option is set, so a combined mask tests for at least one flag.
	 */
	public boolean getOption(int option) {
		return (options & option) != 0;
	}
	
	/**
	 * Sets feature on the operation permanent execution options
	 * @param option execution option
	 * @param set flag whether the <code>option</code> to be set or
	 * to be removed.
	 */
	public void setOption(int option, boolean set) {
		int opt = option;
		if (set) {
			options |= opt;
		} else {
			// Inverting every bit makes a mask that clears only the option bits. For example, 0x2
			// becomes 0xfffffffd.
			opt ^= 0xffffffff;
			options &= opt;
		}
	}

	public int getOptions() {
		return options;
	}

	public void setOptions(int options) {
		this.options = options;
	}
}
