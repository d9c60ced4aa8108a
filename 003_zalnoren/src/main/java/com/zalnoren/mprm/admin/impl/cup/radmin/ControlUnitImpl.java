/*
 * Handle for one control unit given by type and id. It forwards actions and state variable queries
 * to RemoteCUAdminImpl.
 */
package com.zalnoren.mprm.admin.impl.cup.radmin;

import org.welnetra.services.cu.ControlUnit;

/**
 * Implementation of the ControlUnit interface.
 * 
 */
public class ControlUnitImpl implements ControlUnit
{
    private RemoteCUAdminImpl   cuAdmin;

    private String              cuType;

    private String              cuId;
    
    public ControlUnitImpl( RemoteCUAdminImpl cuAdmin,  String cuType,  String cuId ) {
        this.cuAdmin = cuAdmin;
        this.cuType  =  cuType;
        this.cuId    = cuId;
    }

    public String getId() {
        return cuId;
    }

    public String getType() {
        return cuType;
    }

    public Object invokeAction( String actionId, Object arguments ) throws Exception {
        return cuAdmin.invokeAction( cuType, cuId, actionId, arguments );
    }
    
    public  Object queryStateVariable( String varId ) {
        Object value = cuAdmin.queryStateVariable( cuType, cuId, varId );
        // The "<<NULL>>" marker is mapped back to null, matching CUCache.getSV.
        return ( "<<NULL>>".equals( value ) )? null : value;
    }
}
