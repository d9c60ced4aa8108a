package com.zalnoren.mprm.admin.impl.softrepository;

import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.data.softrepository.ClientBundleInfo;

/**
 * Class BundleEnumerator implements interface Enumerator
 * This class implements the enumeration of bundles of a software repository. 
 * Instances of {@link com.zalnoren.mprm.admin.softrepository.ClientBundle} interface
 * may be retrieved from this enumerator.
 */
public class BundleEnumerator implements Enumerator {
    
    /** Enumerator for bundle infos */
    private final Enumerator infos;
    /** Refrece to current sw repository implementation */
    private final SoftwareRepositoryImpl sr;

    /**
     * Create bundle enumerator instance.
     * 
     * @param infos enumerator of bundle infos
     * @param sr current sw repository
     */
    BundleEnumerator(Enumerator infos, SoftwareRepositoryImpl sr){
       this.infos = infos;
       this.sr = sr; 
    }

    /**
     * Get next bundle
     * 
     * @return next bundle
     * @throws Exception when there is problem with remote connection
     */
    public Object nextElement() throws Exception {
        // Each info is turned into a bundle through the repository as it is read. The cast means
        // the underlying enumerator must yield only ClientBundleInfo objects; anything else fails
        // with a ClassCastException.
        return sr.getBundleFromInfo((ClientBundleInfo) infos.nextElement());
    }

    /**
     * Checks if there are bundles left in enumerator
     * 
     * @return true if there is one more bundle in this enumerator, 
     * false otherwise
     * @throws Exception when there is problem with remote connection
     */
    public boolean hasMoreElements() throws Exception {
        return infos.hasMoreElements();
    }

    /**
     * Closes this enumerator and the underlying enumerator of bundle infos.
     */
    public void close() {
       // Closing only delegates to the info enumerator, because this class holds nothing else that
       // needs closing.
       infos.close();
    }
}
