package com.zalnoren.mprm.admin.platform;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

import java.util.Map;

/**
 * The structure of the platform profile supports hierarchical
  design of the capabilities: a set of properties and the associated
  values defines the building block for the profile structures and
  the simplest profile is a composition of a single building block.
 * The objects implementing this interface are not transferable.
 */
public interface Profile {
	/**
	 * Returns the name of the profile.
	 * @return the name of the profile
	 */
	public String getName();
	
	/**
	 * Returns the list of the profile names that are more general.
	 * Domination is defined in term of capabilities included in the
	 * each profile. The returned value could be of the form, which is
	 * defined within the declaration of the interface <code>Enumerator</code>. 
	 * @return list of the names of the matching profiles
	 * @throws ManagementException
	 * @see Enumerator
	 */
	public Enumerator listMatchingProfiles() throws ManagementException;
	
	/**
	 * Sets new capabilities descriptions for the profile. 
	 * The input collection for this method SHALL contain
	 * two-element string arrays. The first element of the array identifies the
	 * name of the property. The second element corresponds to the
	 * value of this property. If it is null for a specified property,
	 * then the old capability is removed, otherwise it is overridden
	 * with the specified one.
	 * @param capabilities the new capabilities of the profile
	 * @throws ManagementException
	 */
	public void setCapabilities(final java.util.Map capabilities) throws ManagementException;
	
	/**
	 * Returns capabilities descriptions for the given profile.
	 * The method returns collection of two-element string arrays. 
	 * The first element identifies the name of the property and the second
	 * identifies the value of the property.
	 * @return capabilities descriptions
	 */
	public java.util.Map getCapabilities(); 
}
