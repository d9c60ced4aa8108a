package com.zalnoren.mprm.backend.softrepository.event;

import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Carries the identifiers of a composition about to be created. All four values are optional
 * strings, and each may be null.
 */
public class PrepareCreateEvent implements Externalizable {
    /**
     * Event type name 
     */
    public static final String EVENT_TYPE = "SR.Create.Composition";
    
    private String globalId = null;
    
    private String contentId = null;
    
    private String type = null;
    
    private String version = null;
    
    /**
     * Gets the globalId of the composition used for the preparing event
     * 
     * @return the globalId of the composition used for the preparing event
     */
    public String getGlobalId() {
        return globalId;
    }
    
    /**
     * Gets the content Id of the composition used for the preparing event
     * 
     * @return the content Id of the composition used for the preparing event
     */
    public String getContentId() {
        return contentId;
    }
    
    /**
     * Gets the type of the composition used for the preparing event
     * 
     * @return the type of the composition used for the preparing event
     */
    public String getConcreteTypeName() {
        // Returns the value stored through setType.
        return type;
    }
    
    /**
     * Gets the version of the composition used for the preparing event
     * 
     * @return the version of the composition used for the preparing event
     */
    public String getVersion() {
        return version;
    }
    
    /**
     * Sets the globalId of the composition used for the preparing event
     * 
     * @param id the globalId of the composition used for the preparing event
     */
    public void setGlobalId(String id) {
        this.globalId = id;
    }
    
    /**
     * Sets the contentId of the composition used for the preparing event
     * 
     * @param id the contentId of the composition used for the preparing event
     */
    public void setContentId(String id) {
        this.contentId = id;
    }
    
    /**
     * Sets the type of the composition used for the preparing event
     * 
     * @param type the type of the composition used for the preparing event
     */
    public void setType(String type) {
        this.type = type;
    }
    
    /**
     * Sets the version of the composition used for the preparing event
     * 
     * @param version the version of the composition used for the preparing event
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * The wire order is globalId, contentId, type, version. readObject must read the fields in
     * this same order, so a new field has to be appended in both methods.
     */
    public void writeObject(OutputStream out) throws Exception {
        // An existing DataOutputStream is used as is, so no extra wrapper is created around it.
        DataOutputStream dout = (out instanceof DataOutputStream) ? 
                (DataOutputStream) out
             : new DataOutputStream(out);
             
        StringStreamer.writeString(dout, this.globalId);
        StringStreamer.writeString(dout, this.contentId);
        StringStreamer.writeString(dout, this.type);
        StringStreamer.writeString(dout, this.version);
    }

    /**
     * Overwrites all four fields from the stream. The stream must be positioned at the start of a
     * record written by writeObject.
     */
    public void readObject(InputStream in) throws Exception {
        DataInputStream din = (in instanceof DataInputStream) ?
                (DataInputStream) in
             : new DataInputStream(in);
        
        this.globalId = StringStreamer.readString(din);
        this.contentId = StringStreamer.readString(din);
        this.type = StringStreamer.readString(din);
        this.version = StringStreamer.readString(din);
    }
}
