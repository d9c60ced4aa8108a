package javax.provisioning;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;

/**
 * Defines methods for locating bundles within a repository. 
 *
 */
public interface BundleRepository {

    /**
     * Returns the bundle matching the identifier supplied. 
     * The format of the identifier string should match exactly the format 
     * returned by <code>BundleDescriptor.getBundleID()</code>. 
     * If no bundle matching the identifier is found, null is returned.
     * @param bundleID identifier
     * @return the bundle descriptor
     */
    BundleDescriptor getBundleByID(String bundleID);
    
    /**
     * Returns a collection of BundleDescriptors for bundles that match 
     * the device capabilities and with at least one capability having 
     * each of <b>bundleTypes</b>. If there are no qualifying bundles found in
     * the repository, <b>null</b> is returned.
     * @param deviceCaps a <code>Capabilities</code> object describing the device
     * @param bundleTypes a list of <code>String</code> objects corresponding
     * to the names of bundle types being requested
     * @return a collection of bundle descriptors for qualifying bundles
     * @exception ProvisioningException thrown if no requirements match list
     * was found for the specified bundle type
     */
    Collection getBundlesFor(Capabilities deviceCaps, List bundleTypes) throws
        ProvisioningException;

    /**
     * Returns a collection of BundleDescriptors for bundles that qualify 
     * for the deviceCaps and <b>bundleTypes</b> passed in.
     * <ul>
     * <li>If <b>matching</b> is true, only bundles that qualify exactly will be 
     * included. </li>
     * <li>If <b>strict</b> is true, only bundles that 
     * qualify for all of the bundle types will be included 
     * (for example, a bundle that qualifies for only some 
     * of the bundleTypes will not be included. 
     * If <b>strict</b> is false, bundles that qualify for any 
     * of the bundleTypes are included. 
     * If there are no qualifying bundles found in the repository, <b>null</b> 
     * is returned.</li>
     * </ul>
     * @param deviceCaps a <code>Capabilities</code> object describing the device
     * @param bundleTypes a list of <code>String</code> objects corresponding
     * to the names of bundle types being requested
     * @param matching the matching flag
     * @param strict the strict flag
     * @return a collection of bundle descriptors for qualifying bundles
     * @exception ProvisioningException thrown if no requirements match list
     * was found for the specified bundle type
     */

    Collection getBundlesFor(Capabilities deviceCaps, 
                             List bundleTypes,
                             boolean matching,
                             boolean strict) throws
        ProvisioningException;

    /**
     * Loops through a list required values and a list of provided values
     * and returns a match score indicating how well the provided values
     * match the required values. The precise meaning of the individual values
     * for a specific match type, prefixed by the <code>matchType</code> param 
     * is determined only by agreement between the clients of 
     * this method. 
     * You may for example wish to return 0.0 to indicate a complete mismatch,
     * 1.0 to indicate a full match and a value between 0.0 and 1.0 to indicate
     * a partial match.
     * 
     * @param matchType a textual description of the type of matching to be used
     * @param reqs a list of values that must be matched
     * @param provided a list of capabilities for a device
     * @return a value between 0.0 and 1.0 indicating the level of match
     */
    float matchAttribute(String matchType, 
                         List reqs,
                         List provided);                             

    /**
     * Adds a PAR file to the repository. An active repository will typically
     * index all of the contents of the PAR in such a way as to make it 
     * possible to return the bundleIDs contained within a future call to 
     * <code>getBundlesFor</code>. A passive repository may be configured to
     * simply store the PAR as a blob of bytes.
     * @param parStream the <code>InputStream</code> 
     * containing the new PAR file.
     * @return a unique identifier for the PAR in the repository
     * @throws IOException 
     */
    long addParFile(InputStream parStream) throws IOException;   

    /**
     * Removes a PAR file from the repository. Provided that no 
     * fulfillment tasks are active, all of the bundles from the 
     * specified PAR should no longer be returned in a future call to 
     * <code>getBundlesFor</code>. A passive repository may be configured to
     * be read only, in which case this operation may not be supported.
     * @param uid the unique identifier for the PAR (as returned by 
     *        a previous call to <code>addParFile</code>.
     * @throws <code>IOException</code> if the uid is not found or the PAR is
     *        not a .par file
     */
    void removeParFile(long uid) throws IOException;  

    /**
     * Removes all PAR files and other bundle data from the
     * repository.
     * @throws IOException
     */
    void emptyRepository() throws IOException;
}
