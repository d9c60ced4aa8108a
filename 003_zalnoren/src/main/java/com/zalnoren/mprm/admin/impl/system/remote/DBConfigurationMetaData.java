/*
 * Forwards each database-configuration query or driver operation to a remote object as a named RPC
 * call through RPCProxy._invoke. That method logs the call, rethrows an RPC failure as its
 * underlying exception or as a CommunicationException, and returns the raw result. Each method
 * here packs its parameters into an Object array matched position by position with a Class array
 * from Arguments, then casts the result to its declared return type. No state is kept beyond the
 * inherited reference.
 */
package com.zalnoren.mprm.admin.impl.system.remote;

import com.zalnoren.mprm.backend.radmin.system.DatabaseConfigurationMetaData;
import com.zalnoren.mprm.backend.rpc.RemoteReference;
import com.zalnoren.mprm.data.system.DBConfigInfo;
import com.zalnoren.mprm.data.system.DBServerInfo;
import com.zalnoren.mprm.data.system.ExtendedDBMTP;

import java.io.InputStream;

/**
 * A proxy representing the remote {@link DatabaseConfigurationMetaData}
 * object. 
 */
public class DBConfigurationMetaData extends RPCProxy implements DatabaseConfigurationMetaData  {

    /**
     * Constructs new proxy by a <code>RemoteReference</code> which identifies
     * the specific <code>DatabaseConfigurationMetaData</code>.
     * 
     * @param ref the <code>RemoteReference</code> for the specific 
     * DatabaseConfigurationMetaData.
     */
    public DBConfigurationMetaData(RemoteReference ref){
        super(ref);
    }

    public DBServerInfo[] getDBServers() throws Exception {
        // A no-argument call uses the one-parameter _invoke, which sends empty type and argument
        // arrays. A result of any type other than DBServerInfo[] fails here with
        // ClassCastException.
        return (DBServerInfo[])_invoke("getDBServers");
    }

    public String[] getConfigurableDatabases() throws Exception {
        return (String[])_invoke("getConfigurableDatabases");
    }            

    public ExtendedDBMTP[] getDBConfigMetaData(String databaseName) throws Exception {
        Object[] args = {databaseName};   
        return (ExtendedDBMTP[])_invoke("getDBConfigMetaData", 
                STR_TYPE, args);
    }

    public String[] getPidsOfDBFactoryConfiguration(String pid, 
            String factoryPid) throws Exception {
        Object[] args = {pid, factoryPid};
        // The first argument pairs with the first STRING entry of STR2_TYPE and the second with
        // the second, so the order must follow the remote signature.
        return (String[])_invoke("getPidsOfDBFactoryConfiguration", STR2_TYPE, args);
    }

    public DBConfigInfo getDBServiceConfiguration(String backendModuleID, String pid)
    throws Exception {
        Object[] args = {backendModuleID, pid};
        return (DBConfigInfo)_invoke("getDBServiceConfiguration", STR2_TYPE, args);
    }

    public DBConfigInfo[] getDBServiceFactoryConfigurations (String pid, String factoryPid)
    throws Exception {
        Object[] args = {pid, factoryPid};
        return (DBConfigInfo[])_invoke("getDBServiceFactoryConfigurations", 
                STR2_TYPE, args);
    }   

    public String[] getDriverIds() throws Exception {
        return (String[])_invoke("getDriverIds");
    }

    public InputStream getDriver(String driverId) throws Exception {
        Object[] args = {driverId}; 
        return (InputStream)_invoke("getDriver", STR_TYPE, args);
    }            

    public void uploadDriver(String driverName, InputStream driver) throws Exception {
        // Mixed parameter types need their own Class array, since STR_TYPE and STR2_TYPE cover
        // only all-String signatures.
        Class[] types = {STRING, INPUT_STREAM};
        Object[] args = {driverName, driver};
        _invoke("uploadDriver", types, args);
    }

    public void removeDriver(String driverId) throws Exception {
        Object[] args = {driverId}; 
        _invoke("removeDriver", STR_TYPE, args);
    }        
}
