/*
 * Adapts a devices-package InheritableProperty to the gateways-package interface by delegating
 * every getter, hashCode and toString to the wrapped source.
 */
package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.admin.gateways.InheritableProperty;

public class InheritablePropertyImpl implements InheritableProperty {
    private com.zalnoren.mprm.admin.devices.InheritableProperty source;

    public InheritablePropertyImpl(com.zalnoren.mprm.admin.devices.InheritableProperty source) {
        this.source = source;
    }

    public String getDeclaringNodePath() {
        return source.getDeclaringNodePath();
    }

    public String getPropertyName() {
        return source.getPropertyName();
    }

    /**
     * The cast throws ClassCastException when the source holds a non-String value.
     */
    public String getPropertyValue() {
        return (String)source.getPropertyValue();
    }

    public boolean isInherited() {
        return source.isInherited();
    }

    @Override
    public int hashCode() {
        return source.hashCode();
    }

    @Override
    public String toString() {
        return source.toString();
    }
}
