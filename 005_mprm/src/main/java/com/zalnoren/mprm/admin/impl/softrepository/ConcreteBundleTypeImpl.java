/*
 * Wraps a ConcreteBundleTypeInfo record and answers most queries straight from its fields. Version
 * checks and the lookup of component types are passed to the software repository's radmin object.
 * For composite types, the component list is fetched on the first call, guarded by initedCTypes,
 * and stored back into cbtinfo with null entries removed. Icons are returned as new streams over
 * the stored byte arrays, so each caller reads from the start.
 */
package com.zalnoren.mprm.admin.impl.softrepository;

import com.zalnoren.mprm.admin.softrepository.ConcreteBundleType;
import com.zalnoren.mprm.admin.softrepository.SoftwareRepositoryException;
import com.zalnoren.mprm.data.softrepository.ConcreteBundleTypeInfo;
import com.zalnoren.mprm.debug.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Dictionary;

import javax.provisioning.BundleType;

/**
 * Represents concrete bundle type.
 *
 */
public class ConcreteBundleTypeImpl implements ConcreteBundleType {
	
	/**
	 * the bundle type information.
	 */
	protected ConcreteBundleTypeInfo	cbtinfo;

	/**
	 * the software repository. 
	 */
	protected SoftwareRepositoryImpl	sr;
	
	/**
	 * marker if component types are initialized
	 */
	protected boolean	initedCTypes = false;
	
	/**
	 * Create new ConcreteBundleTypeImpl
	 * @param cbtinfo the bundle type information.
	 * @param sr the SoftwareRepositoryImpl
	 */
	public ConcreteBundleTypeImpl(ConcreteBundleTypeInfo cbtinfo, SoftwareRepositoryImpl sr)
	{
		this.cbtinfo = cbtinfo;
		this.sr = sr;
		this.initedCTypes = false;
	}

	/* (non-Javadoc)
	 * @see com.zalnoren.mprm.admin.softrepository.ConcreteBundleType#getGeneralBundleType()
	 */
	public BundleType getGeneralBundleType() {
		// Unknown general type names give null here and are mapped to UNCLASSIFIED, so this method
		// never returns null.
		BundleType type = BundleType.getBundleType( cbtinfo.generalTypeName );
		if(type == null){
			return BundleType.UNCLASSIFIED;
		}
		return type;
	}

	/* (non-Javadoc)
	 * @see com.zalnoren.mprm.admin.softrepository.ConcreteBundleType#getConcreteTypeName()
	 */
	public String getConcreteTypeName() {
		return cbtinfo.typeName;
	}
	
	/* (non-Javadoc)
	 * @see com.zalnoren.mprm.admin.softrepository.ConcreteBundleType#getMimeType()
	 */
	public String getMimeType() {
		return cbtinfo.mimeType;
	}

	/* (non-Javadoc)
	 * @see com.zalnoren.mprm.admin.softrepository.ConcreteBundleType#getDescription()
	 */
	public String getDescription() {
		return cbtinfo.description;
	}

	/* (non-Javadoc)
	 * @see com.zalnoren.mprm.admin.softrepository.ConcreteBundleType#isComposite()
	 */
	public boolean isComposite() {
		return cbtinfo.isComposition;
	}
	
	/* (non-Javadoc)
	 * @see com.zalnoren.mprm.admin.softrepository.ConcreteBundleType#getProperties()
	 */
	public Dictionary getProperties() {
		return cbtinfo.properties;
	}

	public String[] getComponentConcreteTypes() {
		if(cbtinfo.isComposition){
			// The flag is set only after a successful fetch; if radmin throws, the error is
			// logged, the next call retries, and the loop below works on whatever array cbtinfo
			// already held.
			if (!initedCTypes){
				try {
					cbtinfo.subComponentTypes = sr.radmin.getComponentTypes(cbtinfo.typeName);
					initedCTypes = true;
				} catch (Exception ex) {
					Log.error("SOFTWARE.REPOSITORY.ADMIN", "Error in retrieving component concrete types", ex);
				}
			}
			//remove null members
			String[] ti = cbtinfo.subComponentTypes;
			// Each null found shrinks the array by one: {"a",null,"b"} at i=1 becomes {"a","b"},
			// and i-- rechecks index 1, which now holds "b". The ti != null test covers a list
			// that was never fetched.
			for (int i=0; ti != null && i<ti.length; i++){
				if (ti[i] == null){
					String[] ti2 = new String[ti.length-1];
					System.arraycopy(ti, 0, ti2, 0, i);
					// When the null is the last element there is no tail to copy.
					if (i != ti.length-1)
						System.arraycopy(ti, i+1, ti2, i, ti.length-i-1);
					ti = ti2;
					i--;
				}
			}
			// The result is written back only if a copy was made, so later calls find no nulls to
			// remove.
			if (ti != cbtinfo.subComponentTypes) cbtinfo.subComponentTypes = ti;
			return cbtinfo.subComponentTypes;
		}else{
			// Non-composite types get a fresh empty array, never null, and never contact the
			// repository.
			return new String[0];
		}
	}

	/* (non-Javadoc)
	 * @see com.zalnoren.mprm.admin.softrepository.ConcreteBundleType#getIcon()
	 */
	public InputStream getIcon() {
		// A new stream is made on each call; null means no icon is stored.
		return cbtinfo.icon != null ? new ByteArrayInputStream( cbtinfo.icon ) : null; 
	}

	/* (non-Javadoc)
	 * @see com.zalnoren.mprm.admin.softrepository.ConcreteBundleType#getGroupingIcon()
	 */
	public InputStream getGroupingIcon() {
		return cbtinfo.groupingIcon != null ? new ByteArrayInputStream( cbtinfo.groupingIcon ) : null; 
	}
	
	public String getRootCUType() {
		return CUTypes.getConcreteTypeRootCUType( cbtinfo.typeName );
	}

	public String getRootCUTypeForContent() {
		return CUTypes.getConcreteTypeRootCUTypeForContent( cbtinfo.typeName );
	}

	public boolean hasClientBundles(){
		return cbtinfo.hasBundles;
	}
	
	public int compareVersions(String version1, String version2) throws SoftwareRepositoryException{
		// The type name is passed along with both versions, so the comparison follows this
		// concrete type's version rules as held by the repository.
		return sr.radmin.compareVersions( cbtinfo.typeName, version1, version2 );
	}
	
	public boolean isVersionCorrect(String version) throws SoftwareRepositoryException{
		return sr.radmin.isVersionCorrect( cbtinfo.typeName, version );
	}
}
