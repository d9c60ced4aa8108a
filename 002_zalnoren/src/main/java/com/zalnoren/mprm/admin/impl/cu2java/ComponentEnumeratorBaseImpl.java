/*
 * Walks an array of unit ids in order, fetching each unit of one type through getCUInstance and
 * handing it to the subclass's createComponentInstance; close has nothing to release.
 */
package com.zalnoren.mprm.admin.impl.cu2java;

import com.zalnoren.mprm.data.Enumerator;

import java.util.NoSuchElementException;

import org.welnetra.services.cu.ControlUnit;

/**
 * Enumerates the Java objects of a device's units, given by their ids.
 */
public abstract class ComponentEnumeratorBaseImpl implements Enumerator {

    protected DeviceCUBaseImpl deviceCU;
    private String cuType;
    private String[] cuIds;
    private int index;

    protected ComponentEnumeratorBaseImpl(DeviceCUBaseImpl deviceCU, String cuType, String[] cuIds) {
        this.deviceCU = deviceCU;
        this.cuType = cuType;
        // A null array becomes empty, so hasMoreElements is false at once.
        this.cuIds = cuIds == null ? new String[0] : cuIds;
    }

    protected abstract Object createComponentInstance(ControlUnit cu);

    public boolean hasMoreElements() {
        return index < cuIds.length;
    }

    public Object nextElement() throws Exception {
        if (!hasMoreElements()) {
            throw new NoSuchElementException();
        }
        // index++ runs before the lookup, so an id whose lookup throws is skipped on the next
        // call.
        return createComponentInstance(deviceCU.getCUInstance(cuType, cuIds[index++]));
    }

    public void close() {
    }
}
