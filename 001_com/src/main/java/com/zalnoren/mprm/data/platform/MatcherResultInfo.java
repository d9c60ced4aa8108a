package com.zalnoren.mprm.data.platform;

import com.zalnoren.mprm.admin.platform.MatcherResult;
import com.zalnoren.mprm.admin.platform.Profile;
import com.zalnoren.mprm.admin.platform.ProfileManager;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Ordering is by ratio alone (ascending), while equality is by profile name alone. Two results
 * with the same ratio compare as 0 yet can be unequal.
 */
public class MatcherResultInfo implements MatcherResult , Externalizable, Comparable {
	
	/**
	 * The profile's name.
	 */
	private String profileName;

	/**
	 * The ratio.
	 */
	private float ratio;
	
	/**
	 * A caching mechanism: contains the Profile 
	 * corresponding to the profile with name equal to profileName.
	 */
	private Profile cachedProfile;

	/**
	 * The ProfileManager needed to retrieve the Profile in getProfile().
	 */
	private ProfileManager profileManager;
	
	/**
	 * Creates an non-initialized (empty) matcher result info.
	 */
	public MatcherResultInfo() {		
	}

	/**
	 * Creates a matcher result info with the passed profile name and ratio.
	 * 
	 * @param profileName
	 * @param ratio
	 */
	public MatcherResultInfo(String profileName, float ratio) {
		this.profileName = profileName;
		this.ratio = ratio;
	}

	/**
	 * 
	 * @param profileInfoPlatformManager
	 */
	public void setPlatformManager(ProfileManager profileInfoPlatformManager) {
		// This must be set before the first getProfile call. Without it, getProfile throws
		// NullPointerException while nothing is cached.
		this.profileManager = profileInfoPlatformManager;
	}

	/**
	 * @see MatcherResult#getMatchRatio()
	 */
	public float getMatchRatio() {
		return ratio;
	}

	/**
	 * @see MatcherResult#getProfile()
	 */
	public Profile getProfile() throws ManagementException {
		Profile profile;
		// Only a non-null profile is cached. If the manager returns null, every later call asks it
		// again.
		if (cachedProfile == null) {
			cachedProfile = profile = profileManager.getProfile(profileName);
		} else {
			profile = cachedProfile; 
		}
		return profile;
	}

	/**
	 * @see com.zalnoren.util.io.Externalizable#readObject(java.io.InputStream)
	 */
	public void readObject(InputStream is) throws IOException {
		DataInputStream dis = (is instanceof DataInputStream) ? (DataInputStream) is :
			new DataInputStream(is);		
		// Only the name and ratio travel in the stream. After reading, the manager must be set
		// again and the cache starts empty.
		profileName = dis.readUTF();
		ratio = dis.readFloat();
	}

	/**
	 * @see com.zalnoren.util.io.Externalizable#writeObject(java.io.OutputStream)
	 */
	public void writeObject(OutputStream os) throws IOException {
		DataOutputStream dos = (os instanceof DataOutputStream) ? (DataOutputStream) os :
			new DataOutputStream(os);		
		// profileName must not be null, since writeUTF throws NullPointerException for it.
		dos.writeUTF(profileName);
		dos.writeFloat(ratio);
	}

	/**
	 * @see Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
		MatcherResultInfo mri = (MatcherResultInfo) o;
		// Example: 0.5 against 0.25 gives a difference of 0.25, so the result is 1. If either
		// ratio is NaN, both tests fail and the result is 0.
		float f = (ratio - mri.getMatchRatio());
		if (f > 0) {
			return 1;
		} else if (f < 0) {
			return -1;
		}
		return 0;
	}

	/**
	 * Two MatcherResultInfos are equal when their profile names are equal.
	 * 
	 * @see Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		return (obj instanceof MatcherResultInfo) && ((MatcherResultInfo) obj).profileName.equals(profileName);
	}

	public int hashCode() {
		return (profileName == null) ? 0 : profileName.hashCode();
	}
	
	public String toString() {
		return "MatcherResultInfo: ProfileName = " + profileName + ", ratio = " + ratio;
	}

}
