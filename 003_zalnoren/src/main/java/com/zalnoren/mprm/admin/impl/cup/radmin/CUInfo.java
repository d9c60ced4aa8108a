/*
 * ControlUnitInfo subclass used as both key and value in CUCache. Equality and hash use only type
 * and id, so a bare type-and-id instance finds the full cached record. State values are added in
 * place, with null stored as the "<<NULL>>" marker string.
 */
package com.zalnoren.mprm.admin.impl.cup.radmin;

import java.util.Hashtable;

import org.welnetra.services.cup.data.ControlUnitInfo;

/**
 * Cache object. It is class extension of the <code>ControlUnitInfo</code>
 */
public class CUInfo extends ControlUnitInfo {

    private int hashCode;


    public CUInfo( ControlUnitInfo info ) {

        // A null argument leaves every field at its default and hashCode at zero.
        if( info == null )
            return;

        this.type = info.getType();
        this.id = info.getId();
        hasParentsInfo = info.hasParentsInfo();
        this.parents = info.getParentsInfo();
        this.state = info.getStateVaraibles();

        // Hash is the sum of the type and id hashes, computed once at construction.
        hashCode = ( type == null ? 0 : type.hashCode() ) + ( id == null ? 0 : id.hashCode() );
    }

    public CUInfo( String cuType, String cuId ) {
        type = cuType;
        id = cuId;
        hashCode = ( type == null ? 0 : type.hashCode() ) + ( id == null ? 0 : id.hashCode() );
    }

    @Override
    public boolean equals( Object object )
    {
        try {
            CUInfo cu = ( CUInfo )object;
            return type.equals( cu.type ) && id.equals( cu.id );
        } catch( ClassCastException cce ) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    public void addStateVariableValue( String stateVarId, Object value ) {
        if( state == null )
            state = new Hashtable();

        // Hashtable rejects null values, so the marker string stands for null.
        value = ( value == null ) ? "<<NULL>>" : value;

        state.put( stateVarId, value );
        // Mode 2 is the mode AdminProxy requests when state variable values are wanted.
        mode = 2;
    }

    @Override
    public String toString() {
        return "[CUINFO]: " + "cuType->" + type + ", cuId->" + id + ", PARENTS->" +  hasParentsInfo() + ", MODE->" + mode + ", state->" + state;
    }
}
