/*
 * Holds one named profile whose capability map is loaded lazily through ProfileManagerImpl when
 * the object was built from a name only. Writes go to the manager's update, and matching is
 * delegated to the manager by name.
 */
package com.zalnoren.mprm.admin.impl.platform;

import com.zalnoren.mprm.admin.platform.Profile;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.data.platform.ProfileInfo;
import com.zalnoren.mprm.debug.Log;

import java.util.Map;

public class ProfileImpl implements Profile {

  public static final String CAT="FOUNDATION.PLATFORM.ADMIN";

  private String name;
  /**
   * Stays null until loaded; if the lookup fails or finds no profile it remains null, and
   * getCapabilities returns null.
   */
  private Map map;
  private ProfileManagerImpl manager;

  public ProfileImpl(ProfileManagerImpl manager,String name){
    this.manager=manager;
    this.name=name;
  }

  public ProfileImpl(ProfileManagerImpl manager,ProfileInfo pi){
    this.manager=manager;
    name=pi.getName();
    map=pi.getCapabilities();
  }

  public String getName(){
    return name;
  }

  public void setCapabilities(Map map) throws ManagementException {
    // The local map is replaced before the remote update, so it holds the new map even if update
    // throws.
    this.map=map;
    manager.update(name,map);
  }

  public Map getCapabilities(){
    loadDict();
    return map;
  }

  public Enumerator listMatchingProfiles() throws ManagementException {
    loadDict();
    return manager.listMatchingProfiles(name);
  }

  /**
   * Fetches a fresh ProfileImpl from the manager and copies its map, but only while the map is
   * still null. Errors are logged rather than thrown.
   */
  private void loadDict(){
    try {
      if(map==null) {
        ProfileImpl p=(ProfileImpl)manager.getProfile(name);
        if(p!=null) {
          map=p.map;
        }
      }
    } catch(Exception e) {
      Log.error(CAT,e);
    }
  }

}
