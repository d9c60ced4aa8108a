/*
 * An OSGi MetaTypeProvider that also reports its pid, provider location and factory flag.
 */
package com.zalnoren.mprm.admin.system;

import org.osgi.service.metatype.MetaTypeProvider;

public interface MetaTypeProviderExtension extends MetaTypeProvider {
	
  public String getProvidedPid();
  
  public String getProviderLocation();
  
  public boolean isFactory();

}
