/*
 * Defines five fixed role names and two helpers over role arrays. getMSRole finds the first entry
 * outside that set, and sortRoles rebuilds a role list in a fixed order with duplicates removed.
 */
package com.zalnoren.mprm.admin.system;

public abstract class Roles {
  public final static String CC  = "mprm.cc";
  public final static String MS  = "mprm.ms";
  public final static String RAS = "mprm.ras";
  public final static String MC  = "mprm.mc";
  public final static String SG  = "mprm.sg";
  
  /**
   * Scans in order and returns the first element that matches none of the five constants. Returns
   * null for a null array, an empty array, or one holding only known roles.
   */
  public static String getMSRole(String roles[]) {
    if (roles != null) {
      for (int i = 0; i < roles.length; i++) {
        if (!CC.equals(roles[i]) 
            && !RAS.equals(roles[i]) 
            && !MS.equals(roles[i]) 
            && !MC.equals(roles[i])
            && !SG.equals(roles[i])){
          return roles[i];
        }
      }
    }
    return null;
  }
  
  public static String[] sortRoles(String []roles) {
    String MSRole = null;
    // Starts at 1 to reserve the last slot of the result, which always stays null.
    int counter = 1;
    boolean isCC = false;
    boolean isMS = false;
    boolean isRAS = false;
    boolean isMC = false;
    boolean isSG = false;
    
    int rolesLength = roles != null ? roles.length : 0;
    for (int i = 0; i < rolesLength; i++) {
      String role = roles[i];
      
      if (role == null) {
        continue;
      }
      
      if (role.equals(CC)) {
        if (!isCC) {
          counter++;
          isCC = true;
        }
      } else if (role.equals(MS)) {
        if (!isMS) {
          counter++;
          isMS = true;
        }
      } else if (role.equals(RAS)) {
        if (!isRAS) {
          counter++;
          isRAS = true;
        }
      } else if (role.equals(MC)) {
        if (!isMC) {
          counter++;
          isMC = true;
        }
      } else if (role.equals(SG)) {
        if (!isSG) {
          counter++;
          isSG = true;
        }
      } else if (MSRole == null) {
        counter++;
        MSRole = role;
        if (!isMS) {
          counter++;
          isMS = true;
        }
      }
    }
    
    // Example: {"x", null, CC, CC} gives counter 4 and the result [CC, "x", MS, null].
    String normalized[] = new String[counter];

    int index = 0;
    if (isCC) {
      normalized[index++] = CC;
    }
    if (MSRole != null) {
      normalized[index++] = MSRole;
    }
    if (isMS) {
      normalized[index++] = MS;
    }
    if (isRAS) {
      normalized[index++] = RAS;
    }
    if (isMC) {
      normalized[index++] = MC;
    }
    if (isSG) {
      normalized[index++] = SG;
    }
    normalized[index] = null;
    
    return normalized;
  }
}
