package com.zalnoren.mprm.admin.impl.softrepository;

import com.zalnoren.mprm.admin.softrepository.ClientBundle;
import com.zalnoren.mprm.admin.softrepository.SoftwareRepositoryException;
import com.zalnoren.mprm.admin.softrepository.resolve.Bundle;
import com.zalnoren.mprm.admin.softrepository.resolve.Requirement;

import java.util.Vector;

/**
 * This class represent the SW Repository bundle.
 */
public class BundleImpl implements Bundle{
    /** This bundle's index in ResolutionResultImpl's  ClientBundleInfo[] array */
    int index=-1; 
    /** This bundle's ResolutionResultImpl */
    ResolutionResultImpl rrimpl=null; 
    /** This bundle's requirements */
    Requirement [] br=null; 
    /** This bundle's failureResons() */
    Object [] fr=null; 

    /**
     * Constructor with two parameters.
     * @param index index
     * @param rrimpl ResolutionResultImpl
     */
    public BundleImpl (int index,ResolutionResultImpl rrimpl){
	this.index=index;
	this.rrimpl=rrimpl;
    }
    
    /**
     * Returns the set of requirements that are caused by inclusion of this 
     * bundle into the resolution result.
     *
     * @return the requirements of the bundle.
     */
    public Requirement[] getBundleRequirements() {
	// Requirements are built once and cached in br, so every later call returns the same array.
	if (br==null){
	    // For each bundle index, rrinfo.br holds a Vector of Integer indices into rrimpl.r. For
	    // example, [0, 2] selects r[0] and r[2].
	    Vector requirements = (Vector)(rrimpl.rrinfo.br.get(index));
	    // Keep this call before the loop, which reads rrimpl.r by the stored indices.
	    rrimpl.getRequirements();
	    br = new Requirement[requirements.size()];
	    for (int i = 0; i < br.length; i++) {
		br[i]=rrimpl.r[((Integer)requirements.elementAt(i)).intValue()];
	    }
        }
	return br;
    }

    /**
     * Gets this bundle's status code of the failure.
     * 
     * @return this bundle's status code 
     */
    public int getFailureCode() {
	return rrimpl.rrinfo.failureCodes[index];
    }

    /**
     * Returns a list with information for the failures for this bundle:
     * missing required capabilities and/or capabilities that conflict with 
     * currently resolved resources.
     * 
     * @return this bundle failureResones 
     */
    public Object[] getFailureReasons() {
	if (fr == null){
	    // Failure reasons are keyed by the Integer bundle index. A missing entry gives an empty
	    // array.
	    Vector freasons = (Vector)rrimpl.rrinfo.fr.get(new Integer(index));
	    // Keep this call before the loop, which reads rrimpl.b by the stored indices.
	    rrimpl.getBundles();
	    fr = new Object[(freasons==null ? 0:freasons.size())];
	    for (int i = 0; i < fr.length; i++) {
		Object [] frvalue = (Object[]) freasons.elementAt(i);
		// A three-element entry is name, value, and an optional index into rrimpl.b for the
		// providing bundle. A one-element entry is just such an index. Entries of any other length
		// leave their slot null.
		if (frvalue.length == 3){
		    fr[i] = new CapabilityImpl((String)(frvalue[0]), (String)(frvalue[1]),
			(frvalue[2]==null?null:rrimpl.b[((Integer)(frvalue[2])).intValue()]));
		} else if (frvalue.length == 1){
		    fr[i] = rrimpl.b[((Integer)(frvalue[0])).intValue()];
		}
	    }
	}
    	return fr; 
    }

    /**
     * Gets the bundle, corresponding to this bundle 
     * in the resolution result.
     *
     * @return the client bundle object 
     * @throws SoftwareRepositoryException if there is no access to the bundle. 
     */
    public ClientBundle getClientBundle() throws SoftwareRepositoryException {
	// A null info at this index marks a bundle the user may not access.
	if (rrimpl.rrinfo.bundles[index] == null){
	    throw new SoftwareRepositoryException("User access denied to this bundle.");
	}
	return rrimpl.sr.getBundleFromInfo(rrimpl.rrinfo.bundles[index]); 
    }

    /**
     * Gets the IDs of the corresponding bundle in the resolution result.
     *
     * @return the ID  
     * @throws SoftwareRepositoryException if there is no access to the bundle. 
     */
    public String getClientBundleID()throws SoftwareRepositoryException{
	if (rrimpl.rrinfo.bundles[index] == null){
	    throw new SoftwareRepositoryException("User access denied to this bundle.");
	}
	return rrimpl.rrinfo.bundles[index].bundleId; 
    }
}
