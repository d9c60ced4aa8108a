/*
 * Implements ProfileManager over the ProfileService in profileService, which is assigned outside
 * this class; most calls forward directly. It keeps valuesCache, a table from property names to
 * String arrays. getPropertyValues fills that table, and addToCache adds every profile name seen
 * through getProfile, listProfiles or matching results under the pseudo-property "Profile
 * Capabilities". Compatibility between profiles is stored as property relations on that same
 * pseudo-property. Capability maps are converted to ExternalizableStringToListMap before they
 * reach the service.
 */
package com.zalnoren.mprm.admin.impl.platform;

import com.zalnoren.mprm.admin.platform.MatchingRule;
import com.zalnoren.mprm.admin.platform.Profile;
import com.zalnoren.mprm.admin.platform.ProfileManager;
import com.zalnoren.mprm.admin.platform.TransformRule;
import com.zalnoren.mprm.backend.radmin.platform.ProfileService;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.data.platform.ExternalizableMap;
import com.zalnoren.mprm.data.platform.ExternalizableStringToListMap;
import com.zalnoren.mprm.data.platform.MatcherResultInfo;
import com.zalnoren.mprm.data.platform.ProfileInfo;
import com.zalnoren.mprm.data.platform.TransformRuleInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ProfileManagerImpl implements ProfileManager{
  
  protected ProfileService profileService;
  /**
   * Every access in this class is synchronized on the table itself. Entries are replaced by
   * getPropertyValues and addToCache and dropped only by removeProperty.
   */
  private Hashtable valuesCache=new Hashtable();

  public Profile addProfile(String name,Map props) throws ManagementException {
    // A map already of the externalizable type is passed through as is; any other map is wrapped.
    Map extMap=props instanceof ExternalizableStringToListMap ? props : new ExternalizableStringToListMap(props);
    profileService.addProfile(name,extMap);
    return new ProfileImpl(this,new ProfileInfo(name,extMap));
  }

  public void removeProfile(String name) throws ManagementException {
    profileService.removeProfile(name);
  }
  
  public void removeProfile(Profile profile) throws ManagementException {
    profileService.removeProfile(profile.getName());
  }

  public void removeAllProfiles() throws ManagementException {
    profileService.removeAllProfiles();
  }
  
  public Profile getProfile(String name) throws ManagementException {
    ProfileInfo pi = profileService.getProfile(name);
    // A missing profile yields null and its name is not cached.
    if(pi==null) return null;
    addToCache(name);//no bad effects if the profile is not added
    return new ProfileImpl(this,pi);
  }

  public Enumerator listProfiles() throws ManagementException {
    final Enumerator e=profileService.listProfiles();
    // Wraps the service enumerator so each name becomes a ProfileImpl built from the name only,
    // whose capabilities load on first use. Each name handed out is also cached.
    return new Enumerator() {
      public void close(){
        e.close();
      }

      public boolean hasMoreElements() throws Exception {
        return e.hasMoreElements();
      }

      public Object nextElement() throws Exception {
        ProfileImpl p=new ProfileImpl(ProfileManagerImpl.this,(String)e.nextElement());
        addToCache(p.getName());
        return p;
      }
    };
  }

    public Map getRelations(String propertyName,String requirement) throws ManagementException {
        return profileService.getPropertyRelations(propertyName,requirement);
    }

    public String[] getPropertyValues(String propertyName) throws ManagementException {
      // the values of "Profile Capabilities" are the names of all profiles
      if("Profile Capabilities".equals(propertyName)) {
          Enumerator profiles=profileService.listProfiles();
          try {
              List list=new ArrayList();
              while(profiles.hasMoreElements()) {
                list.add(profiles.nextElement());
              }
              String[] ret=new String[list.size()];
              // Fills positions from last to first, so the array keeps the enumeration's order.
              for(int i=ret.length;i-->0;) {
                ret[i]=(String)list.get(i);
              }
              return ret;
            } catch(Exception e) {
              // A ManagementException is rethrown unchanged; any other exception is wrapped in
              // one.
              throw e instanceof ManagementException ? (ManagementException)e : new ManagementException(e);
            } finally {
              profiles.close();
            }
        }
      String[] ret=profileService.getPropertyValues(propertyName);
      synchronized(valuesCache) {
        // A null result leaves any earlier cached entry in place instead of clearing it.
        if(ret!=null) {
          valuesCache.put(propertyName,ret);
        }
      }
      return ret;
    }

    public Map getDefaultValues() {
      // Returns the live cache rather than a copy, so later additions show through it.
      return valuesCache;
    }
    
    public void addPropertyRelation(String propertyName,String requirement,String capability,float ratio) throws ManagementException {
      profileService.addPropertyRelation(propertyName,requirement,capability,ratio);
    }
    
    public String[] getProperties() throws ManagementException {
      return profileService.getProperties();
    }
    
    public void removePropertyRelation(String propertyName,String requirement,String capability) throws ManagementException {
      profileService.removePropertyRelation(propertyName,requirement,capability);
    }
    
    public void removePropertyRelations(String propertyName) throws ManagementException {
      profileService.removePropertyRelations(propertyName);
    }

    public void removePropertyRelations() throws ManagementException{
        profileService.removePropertyRelations();
    }
    
    public void removeProperty(String propertyName) throws ManagementException {
      synchronized(valuesCache) {
        // The cache entry is dropped before the service call, so it is gone even if the removal
        // then fails.
        valuesCache.remove(propertyName);
      }
      profileService.removeProperty(propertyName);
    }

    public void setMatchingRule(String property,String matcherName,Map params) throws ManagementException {
        profileService.setMatchingRule(property,matcherName,new ExternalizableMap(params));
    }

    public MatchingRule getDefaultMatchingRule(String property) throws ManagementException {
        return profileService.getMatchingRule(property);
    }

    public void removeMatchingRule(String property) throws ManagementException {
        profileService.removeMatchingRule(property);
    }

    public Enumerator listAllMatchingRules() throws ManagementException {
        return profileService.listMatchingRules();
    }
    
    public void setPropertyAlias(String propertyName,String alias) throws ManagementException {
      profileService.setPropertyAlias(propertyName,alias);
    }
    
    public void removePropertyAlias(String proprtyName,String alias) throws ManagementException {
      profileService.removePropertyAlias(proprtyName,alias);
    }
    
    public String[] getPropertyAliases(String propertyName) throws ManagementException {
      return profileService.getPropertyAliases(propertyName);
    }
    
    public void setCompatible(String capabilitiesProfile,String requirementProfile,float ratio) throws ManagementException {
      // Stores compatibility as a relation on "Profile Capabilities", with the requirement profile
      // as the requirement and the capabilities profile as the capability, at the given ratio.
      profileService.addPropertyRelation("Profile Capabilities",requirementProfile,capabilitiesProfile,ratio);
    }
    
    public void voidCompatible(String capabilitiesProfile,String requirementProfile) throws ManagementException {
      profileService.removePropertyRelation("Profile Capabilities",requirementProfile,capabilitiesProfile);
    }
    
    public Map listExplicitCompatibleProfiles(String requirementProfile) throws ManagementException {
      return getRelations("Profile Capabilities",requirementProfile);
    }

    public Enumerator listAvailableMatchers() throws ManagementException {
        return profileService.listMatcherInfos();
    }

    public TransformRule defineRule(String property,String conditionLDAP,String value) throws ManagementException {
        return profileService.addTransformRule(property,conditionLDAP,value);
    }

    public TransformRule[] getTransformRules() throws ManagementException {
        TransformRule[] tr=profileService.getTransformRules();
        // A null result becomes an empty array, so callers can loop without a null check.
        if(tr==null) tr=new TransformRule[0];
        return tr;
    }

    public void removeTransformRule(TransformRule tr) throws ManagementException {
        // A TransformRuleInfo is sent as is. Any other TransformRule is rebuilt from its property
        // name, LDAP condition and value.
        if(tr instanceof TransformRuleInfo) {
          profileService.removeTransformRule((TransformRuleInfo)tr);
        } else {
          TransformRuleInfo tri=new TransformRuleInfo(tr.getPropertyName(),tr.
              getLDAPCondition(),tr.getPropertyValue());
          profileService.removeTransformRule(tri);
        }
    }

  Enumerator listMatchingProfiles(String profileName) throws ManagementException {
    return new MatcherResultEnumeratorWrapper(profileService.listMatchingProfiles(profileName));

  }

  void update(String name,Map capabilities) throws ManagementException {
    Map extMap=
        capabilities instanceof ExternalizableStringToListMap ? capabilities : new ExternalizableStringToListMap(capabilities);
    profileService.updateProfile(name,extMap);
  }

  /**
   * Null names are ignored. The read-modify-write of the array runs under the cache lock, so
   * concurrent additions are not lost.
   */
  void addToCache(String name){
    if(name!=null) {
      synchronized(valuesCache) {
        valuesCache.put("Profile Capabilities",ins((String[])valuesCache.get("Profile Capabilities"),name));
      }
    }
  }
  /**
   * Returns the same array when the value is already present, otherwise a copy one element longer.
   * For example, with cached {"a","b"}, adding "b" returns the same array, adding "c" returns
   * {"a","b","c"}, and with no entry the result is {"c"}.
   */
  private String[] ins(String[] str,String value){
    if(str==null) return new String[]{value};
    for(int i = 0; i<str.length; i++) {
      if(str[i].equals(value)) return str;
    } 
    String[] ret=new String[str.length+1];
    System.arraycopy(str,0,ret,0,str.length);
    ret[str.length]=value;
    return ret;
  }

  private class MatcherResultEnumeratorWrapper implements Enumerator {
    private Enumerator e;

    private  MatcherResultEnumeratorWrapper(Enumerator e){
      this.e=e;
    }
    
    public void close(){
      e.close();
    }

    public boolean hasMoreElements() throws Exception {
      return e.hasMoreElements();
    }

    public Object nextElement() throws Exception {
      MatcherResultInfo pi=(MatcherResultInfo)e.nextElement();
      // Each matching result gets this manager attached, and its profile's name is cached as it
      // passes.
      pi.setPlatformManager(ProfileManagerImpl.this);
      addToCache(pi.getProfile().getName());
      return pi;
    }
  }
}
