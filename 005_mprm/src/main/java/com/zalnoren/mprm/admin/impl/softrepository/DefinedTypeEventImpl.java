package com.zalnoren.mprm.admin.impl.softrepository;

import com.zalnoren.mprm.admin.softrepository.DefinedConcreteBundleType;
import com.zalnoren.mprm.admin.softrepository.DefinedTypeEvent;

/**
 * Container for concrete bundle types change information.
 * It keeps the change type as well as the concrete type name and data.
 *
 */
public class DefinedTypeEventImpl implements DefinedTypeEvent {
	
	/**
	 * the concrete bundle type information
	 */
	protected DefinedConcreteBundleType dtype;
	
	/**
	 * the name of the concrete bundle type.
	 */
	protected String name;
	
	/**
	 * the change type.
	 */
	protected int etype;
	
	/**
	 * Create new DefinedTypeEventImpl.
	 * @param dtype the concrete bundle type.
	 * @param name the name of the concrete bundle type.
	 * @param definedTypeEvent the type of the event.
	 */
	public DefinedTypeEventImpl(DefinedConcreteBundleType dtype, String name, int definedTypeEvent) {
		this.dtype = dtype;
		this.name = name;
		this.etype = definedTypeEvent;
	}
	
	/* (non-Javadoc)
	 * @see com.zalnoren.mprm.admin.softrepository.DefinedTypeEvent#getEventType()
	 */
	public int getEventType() {
		return etype;
	}
	
	/* (non-Javadoc)
	 * @see com.zalnoren.mprm.admin.softrepository.DefinedTypeEvent#getConcreteTypeName()
	 */
	public String getConcreteTypeName() {
		return name;
	}
	
	/* (non-Javadoc)
	 * @see com.zalnoren.mprm.admin.softrepository.DefinedTypeEvent#getConcreteBundleType()
	 */
	public DefinedConcreteBundleType getConcreteBundleType() {
		return dtype;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString(){
		// Codes 1 to 3 are named ADDED, CHANGED and REMOVED. Any other code gets no name and no
		// closing brace, so the text ends after "EventType : ".
		StringBuffer sb = new StringBuffer(128);
		sb.append("\n{ TypeName : ").append(name);
		sb.append(", EventType : ");
		switch(etype){
			case 1 :  sb.append("DEFINED_TYPE_ADDED}\n");   break;
			case 2 :  sb.append("DEFINED_TYPE_CHANGED}\n"); break;
			case 3 :  sb.append("DEFINED_TYPE_REMOVED}\n"); break;
		}
		
		return sb.toString();
	}
}
