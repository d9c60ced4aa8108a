package com.zalnoren.mprm.admin.impl.softrepository;

import com.zalnoren.mprm.admin.softrepository.ClientBundle;
import com.zalnoren.mprm.admin.softrepository.Component;
import com.zalnoren.mprm.admin.softrepository.CompositionEvent;

/**
 * The class implements interface {@link CompositionEvent}
 */
public class CompositionEventImpl extends ClientBundleEventImpl implements CompositionEvent{
	
     /**
	 * This is the bundle member of the composition which is changed, added or deleted.
	 */
	protected Component member;
	
	/**
	 * Content id of the member of the composition which is changed, added or deleted.
	 */
	protected String contentId;
	
	/**
     * Constructor with six parameters
     * @param bundle composition which is changed, added or deleted
     * @param bundleId composition bundle id
     * @param etype event type
     * @param member composition member observable object
     * @param contentId composition member content id
     * @param isLocal indicates whether the event source is local.
     */
	public CompositionEventImpl(final ClientBundle bundle, final String bundleId,final int etype,final Component member,final String contentId, final boolean isLocal) {
		// Bundle, id, type and source flag are stored as for a plain bundle event. Only the member
		// and its content id are added here.
		super(bundle, bundleId, etype, isLocal);
		this.member=member;
		this.contentId=contentId;
	}

	/**
	 * Returns this event member of the composition.
	 * @return this event member of the composition.
	 */
	public Component getMember() {
		return member;
	}
	
	/**
	 * Returns the content id of this event member of the composition.
	 * @return the content id of this event member.
	 */
	public String getMemberContentId() {
		return contentId;
	}
	
	/**
	 * Create string reprezentation of this object.
	 */
	public String toString(){
		final StringBuffer sb = new StringBuffer(128);
		sb.append("\n{EventType : ");
		// Codes 1 to 7 repeat the bundle event names. Codes 20 to 22 are member events and also
		// print the member content id. Any other code prints no type name.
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
		case 20:
			// The content id is printed, not the member object.
			sb.append("MEMBER_ADDED, Member : ").append(contentId);
			break;
		case 21:
			sb.append("MEMBER_DELETED, Member : ").append(contentId);
			break;
		case 22:
			sb.append("MEMBER_CHANGED, Member : ").append(contentId);
			break;
		}
		sb.append(", Bundle : ").append(bundle).
			append(", BundleId : ").append(bundleId).append("}\n");
		return sb.toString();
	}
}
