/*
 * Read-only listing of network names and network filter records, both possibly throwing.
 */
package com.zalnoren.mprm.backend.radmin.system;

import com.zalnoren.mprm.data.system.NetworkFilterInfo;

public interface RemoteNetworkAdmin {

  public String[] getNetworks() throws Exception;

  public NetworkFilterInfo[] getNetworkFilters() throws Exception;
}
