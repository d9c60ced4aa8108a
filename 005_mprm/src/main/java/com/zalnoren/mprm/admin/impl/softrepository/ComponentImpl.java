package com.zalnoren.mprm.admin.impl.softrepository;

import com.zalnoren.mprm.admin.softrepository.ClientBundle;
import com.zalnoren.mprm.admin.softrepository.Component;
import com.zalnoren.mprm.admin.softrepository.Composition;
import com.zalnoren.mprm.admin.softrepository.SoftwareRepositoryException;
import com.zalnoren.mprm.data.softrepository.ComponentInfo;

import java.util.Locale;

/**
 * This class implements interface {@link com.zalnoren.mprm.admin.softrepository.Component}
 * Instances of this interface represent composition components.
 */
public class ComponentImpl implements Component {

  protected CompositionImpl composition;
  protected ComponentInfo cInfo;
  protected String cn=null;
  /**
   * inited marks that cn holds the last computed name, so the fallback bundle lookup runs at most
   * once.
   */
  protected boolean inited=false;

	/** 
	 * Constructor
	 */ 
  public ComponentImpl(CompositionImpl composition,ComponentInfo cInfo){
    this.composition=composition;
    this.cInfo=cInfo;
  }

  /**
  * Returns the content identification property of this component CU
  * value.
  * @return the component content id
  */
  public String getContentId(){
    return cInfo.contentId;
  }

  /**
  * Returns the version property of this component CU value.<BR>
  * Examples 1.0.3, [3.0,4.5)
  * @return the component version.
  */
  public String getVersion(){
    return cInfo.version;
  }

  /**
  * Sets the version of this component.
  * @param version - the component version to set.
  * @throws SoftwareRepositoryException - if something goes wrong.
  */
  public void setVersion(String version) throws SoftwareRepositoryException{
     ComponentInfo newInfo=composition.setVersion(this,version);
    // In transaction mode the composition returns null and only changes its pending copy, so the
    // info held here keeps the old value.
    if(newInfo!=null){this.cInfo=newInfo;}
  }

  /**
  * Returns the bundle id property of this component CU value.<BR>
  * May return <code>null</code> if not defined explicitly.
  * @return the component bundle id.
  */
  public String getBundleId(){
    return cInfo.bundleId;
  }

  /**
  * Sets the bundle id of this component.
  * @param bundleId - the component bundle id to set, can be null.
  * @throws SoftwareRepositoryException - if something goes wrong.
  */
  public void setBundleId(String bundleId) throws SoftwareRepositoryException{
     ComponentInfo newInfo=composition.setBundleId(this,bundleId);
    if(newInfo!=null){this.cInfo=newInfo;}
  }

  /**
  * @return pretty name for component. First, the display name of the component
  * is returned. If it is absent, the display name of the first client bundle
  * of the composition with this content id is used.
  */
  public String getDisplayName(){
  	String result=cInfo.displayName;
  	// An empty display name counts as missing, the same as null.
  	if((result==null)||("".equals(result))){
  		// The cached result may be null if the earlier lookup found no bundle or failed.
  		if(inited){return cn;}
  		// Any failure in the lookup is ignored, and the original null or empty name is returned
  		// and cached.
  		try{
  	  		ClientBundle[] bundles=composition.getClientBundles(null,cInfo.contentId);
  	  		if(bundles.length>0){
  				result=bundles[0].getDisplayName(Locale.getDefault());
  	  		}  		
  		}catch(Exception ex){
  			//do nothing
  		}
  	}
    // The result is cached whichever path produced it.
    cn=result;
    inited=true;
  	return result;
  }

  /**
  * Sets the display name of this component through its composition.
  *
  * @param displayName - the display name to set.
  * @throws SoftwareRepositoryException              - if something goes wrong.
  */
  public void setDisplayName(String displayName) throws SoftwareRepositoryException{
    composition.setDisplayName(this,displayName);
  }


  /**
  * Returns the number of editions this component value belongs to.
  * @return the component edition count.
  */
  public int getEditionCount(){
    return cInfo.editionsCount;
  }

  /**
  * Returns the composition to wich this component belongs.
  * @return the composition.
  */
  public Composition getComposition(){
    return composition;
  }

}
