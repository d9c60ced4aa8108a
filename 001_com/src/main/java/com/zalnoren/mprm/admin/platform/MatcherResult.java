package com.zalnoren.mprm.admin.platform;

import com.zalnoren.mprm.common.ManagementException;

/**
 * Matching profile relative to a given management object.
 */
public interface MatcherResult {
  /**
   * Returns the matching profile.
   * @return matching profile
   * @throws ManagementException
   */
  public Profile getProfile() throws ManagementException;
  
  /**
   * Returns the match ratio. Value of this 
   * method is between 0.0 and 1.0.
   * This property is utilized to get more/less 
   * preferred matching profiles. This plays important role when there are more
   * than one matching profile.
   * @return match ratio.
   */
  public float getMatchRatio();
}
