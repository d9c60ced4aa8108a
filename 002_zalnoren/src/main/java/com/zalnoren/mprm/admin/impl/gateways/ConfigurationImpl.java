/*
 * Presents a remote control unit of type mprm.osgi.configuration as an OSGi Configuration. Only
 * the id, the admin and the last dictionary given to update(Dictionary) are held locally; pid,
 * properties and factory pid are queried from the unit on every call. Writes go through the unit's
 * $set.properties action and deletion through $destroy. Remote failures are logged under
 * ControlImpl's category and rethrown as IOException carrying only the original message.
 */
package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.debug.Log;

import java.io.IOException;
import java.util.Dictionary;

import org.welnetra.services.cup.radmin.RemoteCUAdmin;
import org.osgi.service.cm.Configuration;

public class ConfigurationImpl implements Configuration {

    private String cuID;
    private RemoteCUAdmin cuAdmin;
    private Dictionary properties;

    public ConfigurationImpl(String cuID, RemoteCUAdmin cuAdmin) {
        this.cuID = cuID;
        this.cuAdmin = cuAdmin;
    }

    public String getPid() {
        return (String) cuAdmin.getControlUnit("mprm.osgi.configuration", cuID).queryStateVariable("pid");
    }

    public Dictionary getProperties() {
       return (Dictionary) cuAdmin.getControlUnit("mprm.osgi.configuration", cuID).queryStateVariable("properties");
    }

    public void update(Dictionary properties) throws IOException {
        // The given dictionary itself is kept and filled with service.pid and service.factoryPid,
        // so the caller's object is changed. For example, an empty Hashtable on a unit whose pid
        // is p and which has no factory parent becomes {service.pid=p}, size 1, and is then sent.
        this.properties = properties;
        String pid = getPid();
        String fpid = getFactoryPid();
        if(pid != null){
            properties.put("service.pid", pid);
        }
        if(fpid != null){
            properties.put("service.factoryPid", fpid);
        }
        update();
    }

    public void delete() throws IOException {
        try{
            cuAdmin.invokeAction("mprm.osgi.configuration", cuID, "$destroy", null);
        } catch(Exception exc) {
            Log.error(ControlImpl.DEBUG_CATEGORY, "Error while deleting configuration!", exc);
            throw new IOException(exc.getMessage());
        }
    }

    public String getFactoryPid() {
        // The factory pid comes from the first parent unit of type
        // mprm.osgi.configuration.factory; a unit with no such parent yields null.
        String[] parents = cuAdmin.getParentControlUnits("mprm.osgi.configuration", cuID, "mprm.osgi.configuration.factory");
        if(parents != null && parents.length != 0){
            return (String) cuAdmin.getControlUnit("mprm.osgi.configuration.factory", parents[0]).queryStateVariable("factory.pid");
        }else{
            return null;
        }
    }

    public void update() throws IOException {
        // Requires an earlier update(Dictionary) that left a non-empty dictionary; otherwise an
        // IOException is thrown and nothing is sent.
        if (properties != null && properties.size() != 0) {
            try {
                cuAdmin.invokeAction("mprm.osgi.configuration", cuID, "$set.properties", properties);
            } catch (Exception exc) {
                Log.error(ControlImpl.DEBUG_CATEGORY, "Error while updating configuration properties!", exc);
                throw new IOException(exc.getMessage());
            }
        } else {
            throw new IOException("Unable to update factory configuration. Details: configuration properties are no set !");
        }
    }

    public void setBundleLocation(String bundleLocation) {
        // Only logs an error; the location is not stored, and getBundleLocation below returns
        // null.
        Log.error(ControlImpl.DEBUG_CATEGORY, "Configuration.setBundleLocation() is not supported!");

    }

    public String getBundleLocation() {
        Log.error(ControlImpl.DEBUG_CATEGORY, "Configuration.getBundleLocation() is not supported!");
        return null;
    }
}
