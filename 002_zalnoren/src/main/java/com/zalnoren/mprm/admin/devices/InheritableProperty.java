package com.zalnoren.mprm.admin.devices;

/**
 * A node property value together with the path of the node that declares it.
 */
public interface InheritableProperty {

    public String getPropertyName();

    public Object getPropertyValue();

    /**
     * @return true if the declaring node is an ancestor of the node asked
     */
    public boolean isInherited();

    public String getDeclaringNodePath();
}
