/*
 * Holds one metatype provider for a single pid: its display name, factory flag, and the
 * locale-to-OCD and factory-pid-to-configs dictionaries kept in inherited fields.
 */
package com.zalnoren.mprm.util.metatype.osgi;

import com.zalnoren.mprm.util.metatype.MetaTypeProviderInfo;

import java.util.Dictionary;

public class MTProvider extends MetaTypeProviderInfo  {
	
	public String pid;
	public String name;
	public boolean isFactory;
	
	public MTProvider(Dictionary locsToOCD, 
			Dictionary fpidConfigs) {
		this.localesToOCD = locsToOCD;
		this.fpidToConfigs = fpidConfigs;
	}

}
