/*
 * Adds setters to the read-only concrete type. Each setter first sends the change to the
 * repository through radmin and only then updates cbtinfo, so a thrown SoftwareRepositoryException
 * leaves the local copy unchanged. Component types are stored as the repository returns them, not
 * as given. Deleting removes the type from the repository, then drops its name from sr.tcache.
 */
package com.zalnoren.mprm.admin.impl.softrepository;

import com.zalnoren.mprm.admin.softrepository.DefinedConcreteBundleType;
import com.zalnoren.mprm.admin.softrepository.SoftwareRepositoryException;
import com.zalnoren.mprm.data.DictionaryInfo;
import com.zalnoren.mprm.data.softrepository.ConcreteBundleTypeInfo;
import com.zalnoren.mprm.util.externalizable.ObjectStreamer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Dictionary;

/**
 * Defined concrete bundle type.
 *
 */
public class DefinedConcreteBundleTypeImpl extends ConcreteBundleTypeImpl implements DefinedConcreteBundleType{
	/**
	 * Create new DefinedConcreteBundleTypeImpl
	 * @param cbtinfo the <code>ConcreteBundleTypeInfo</code>
	 * @param sr the <code>SoftwareRepositoryImpl</code>
	 */
	public DefinedConcreteBundleTypeImpl(ConcreteBundleTypeInfo cbtinfo, SoftwareRepositoryImpl sr){
		super(cbtinfo, sr);
	}
	
	/* (non-Javadoc)
	 * @see com.zalnoren.mprm.admin.softrepository.DefinedConcreteBundleType#setMimeType(java.lang.String)
	 */
	public void setMimeType(String mimeType) throws SoftwareRepositoryException {
		// The remote call comes first; if it throws, cbtinfo keeps the old mime type.
		sr.radmin.setDCTMimeType( cbtinfo.typeName, mimeType );
		cbtinfo.mimeType = mimeType;
	}
	
	/* (non-Javadoc)
	 * @see com.zalnoren.mprm.admin.softrepository.DefinedConcreteBundleType#setDescription(java.lang.String)
	 */
	public void setDescription(String description) throws SoftwareRepositoryException {
		sr.radmin.setDCTDescription( cbtinfo.typeName, description );
		cbtinfo.description = description;
	}

	/* (non-Javadoc)
	 * @see com.zalnoren.mprm.admin.softrepository.DefinedConcreteBundleType#setFileExtensions(java.lang.String[])
	 */
	public void setFileExtensions(String[] extensions) throws SoftwareRepositoryException {
		sr.radmin.setDCTFileExtensions( cbtinfo.typeName, extensions );
		cbtinfo.extensions = extensions;
	}

	/* (non-Javadoc)
	 * @see com.zalnoren.mprm.admin.softrepository.DefinedConcreteBundleType#setProperties(java.util.Dictionary)
	 */
	public void setProperties(Dictionary props) throws SoftwareRepositoryException {
		// A null dictionary is sent to the repository as a null DictionaryInfo, while the local
		// copy keeps the caller's dictionary as given.
		DictionaryInfo di = null;
		if(props != null){
			di = new DictionaryInfo( props );
		}
		sr.radmin.setDCTProperties( cbtinfo.typeName, di );
		cbtinfo.properties = props;
	}

	/* (non-Javadoc)
	 * @see com.zalnoren.mprm.admin.softrepository.DefinedConcreteBundleType#setComponentConcreteTypes(java.lang.String[])
	 */
	public void setComponentConcreteTypes(String[] componentTypes) throws SoftwareRepositoryException {
		// Only composite types accept a component list, and this is checked before the repository
		// is contacted.
		if(!isComposite()){
			throw new SoftwareRepositoryException("Unsupported action. The concrete bundle type is not composite.");
		}
		// The array returned by the repository is kept, not the argument. initedCTypes is not set
		// here, so a later getComponentConcreteTypes may still fetch and overwrite it.
		cbtinfo.subComponentTypes = sr.radmin.setDCTComponentTypes( cbtinfo.typeName, componentTypes );
	}

	/* (non-Javadoc)
	 * @see com.zalnoren.mprm.admin.softrepository.DefinedConcreteBundleType#delete(boolean)
	 */
	public void delete( boolean deleteClientBundles ) throws SoftwareRepositoryException {
		sr.radmin.deleteDCT( cbtinfo.typeName, deleteClientBundles );
		// The cache entry is dropped only after the delete succeeds, so a failed delete leaves the
		// type reachable through the cache.
		sr.tcache.remove( cbtinfo.typeName );
	}

	/* (non-Javadoc)
	 * @see com.zalnoren.mprm.admin.softrepository.DefinedConcreteBundleType#setIcon(java.io.InputStream)
	 */
	public void setIcon(InputStream icon) throws SoftwareRepositoryException {
		// The stream is read into bytes once so the same data can be sent, wrapped in a new
		// stream, and also kept for getIcon.
		byte[] arr = ObjectStreamer.toByteArray( icon );
		// The false flag selects the main icon; setGroupingIcon passes true for the grouping icon.
		sr.radmin.setDCTIcon( cbtinfo.typeName, false, new ByteArrayInputStream(arr) );
		cbtinfo.icon = arr;
	}

	/* (non-Javadoc)
	 * @see com.zalnoren.mprm.admin.softrepository.DefinedConcreteBundleType#setGroupingIcon(java.io.InputStream)
	 */
	public void setGroupingIcon(InputStream icon) throws SoftwareRepositoryException {
		byte[] arr = ObjectStreamer.toByteArray( icon );
		sr.radmin.setDCTIcon( cbtinfo.typeName, true, new ByteArrayInputStream(arr) );
		cbtinfo.groupingIcon = arr;
	}

}
