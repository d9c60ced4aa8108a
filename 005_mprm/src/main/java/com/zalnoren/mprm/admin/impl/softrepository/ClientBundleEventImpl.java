package com.zalnoren.mprm.admin.impl.softrepository;

import com.zalnoren.mprm.admin.softrepository.ClientBundle;
import com.zalnoren.mprm.admin.softrepository.ClientBundleEvent;

/**
 * The class implements interface {@link ClientBundleEvent}
 */
public class ClientBundleEventImpl implements ClientBundleEvent {
	
	/**
	 * This is the bundleId of the changed bundle.
	 */
    protected String bundleId;
    
    /**
	 * This is the changed bundle.
	 */
    protected ClientBundle bundle;
    
    /**
     * The type of the event.
	 */
    protected int etype;
    /**
     * Indicates whether the event source is local.
     */
    protected boolean isLocal;

	/**
	 * Crates new instance of this object.
	 * @param bundle - bundle
	 * @param bundleId - bundle id
	 * @param etype - event type
	 * @param isLocal - indicates if the event source is local.
	 */
    public ClientBundleEventImpl(final ClientBundle bundle, final String bundleId,
    		final int etype, final boolean isLocal) {
    	this.bundle=bundle;
    	this.bundleId=bundleId;
    	this.etype=etype;
    	// isLocal separates events raised in this repository on the client side from events that
    	// arrived from a remote source.
    	this.isLocal = isLocal;
	}
    
   	/**
   		* Returns the event type. 
   		* @return event type.
   		*/
   	public int getEventType(){
   		return etype ;
   	}
   	
	/**
   	 * Returns the changed bundle id.
   	 * @return a bundleId
   	 */
	public String getBundleId() {
		return bundleId;
	}
	
	/**
	 * Returns the changed bundle.
	 * @return changed bundle.
	 */
	public ClientBundle getBundle() {
		return bundle;
	}
	
	/**
     * Checks weather the event is originated in this software repository on a client
     * side or it is a remote event.
     * 
     * @return <code>true</code> if the source is local, <code>false</code> otherwise.
     */
	public boolean isSourceLocal() {
		return isLocal;
	}

	/**
	 * Create string representation of this object.
	 */
	public String toString(){
		// 128 is only the initial capacity, and the buffer grows as needed.
		final StringBuffer sb = new StringBuffer(128);
		sb.append("\n{EventType : ");
		// Codes outside 1 to 7 append no type name, so the text after "EventType : " stays empty.
		switch(etype){
		case 1:
			sb.append("CLIENT_BUNDLE_PUBLISHED");
			break;
		case 2:
			sb.append("CLIENT_BUNDLE_IMPORTED");
			break;
		case 3:
			sb.append("CLIENT_BUNDLE_CHANGED");
			break;
		case 4:
			sb.append("CLIENT_BUNDLE_REMOVED");
			break;
		case 5:
			sb.append("CLIENT_BUNDLE_UNPUBLISHED");
			break;
		case 6:
			sb.append("CLIENT_BUNDLE_NOT_IMPORTED");
			break;
		case 7:
			sb.append("CLIENT_BUNDLE_TYPE_CHANGED");
			break;			
		}
		// A null bundle or bundle id is printed as "null". Otherwise the bundle's own toString is
		// used.
		sb.append(", Bundle : ").append(bundle).
			append(", BundleId : ").append(bundleId).append("}\n");
		return sb.toString();
	}
	
 	
}
