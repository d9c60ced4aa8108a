package com.zalnoren.mprm.data.softrepository;

import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Event about a client bundle.
 * 
 * The ClientBundleEventInfo contains additional data in the form of 
 * ClientBundleInfo or <code>NewBundleInfo</code> or NewCompositionInfo and 
 * an array of ComponentInfo objects.
 */
public class ClientBundleEventInfo implements Externalizable {
    
    /**
     * Event type name 
     */
    public static final String EVENT_TYPE = "SR.ClientBundle";

    /**
     * Stays 0, outside the valid range 1 to 7, when the no-arg constructor is used. readObject
     * assigns the read value without the range check.
     */
    private int eventType;
    
    private ClientBundleInfo info = null;
    
    private String bundleId = null;
    
    /**
     * Can only be set to true here. readObject is the only path that sets it back to false.
     */
    private boolean lastBundle = false;
    
    private ComponentInfo[] components = null;
    
    /**
     * Empty constructor
     */
    public ClientBundleEventInfo() {
    }
    
    /**
     * ClientBundleEventInfo constructor
     * 
     * @param info bundle's data
     * 
     * @param bundleId bundle's identifier
     * 
     * @param eType event type of the new ClientBundleEventInfo, from 1 to 7.
     */
    public ClientBundleEventInfo(ClientBundleInfo info, String bundleId, int eType) {
        // valid event types are 1 to 7
        if (!(eType == 1 || eType == 2 || eType == 3 ||
                eType == 4 || eType == 7 || eType == 5 ||
                eType == 6)) {
            throw new IllegalArgumentException("Illegal event type : " + eType);
        }
        
        this.info = info;
        this.bundleId = bundleId;
        this.eventType = eType;
    }

    /**
     * Returns the current event type of the event.
     * 
     * @return the event type of the event, from 1 to 7.
     */
    public int getEventType() {
        return this.eventType;
    }

    /**
     * Sets the event type of the event.
     * 
     * @param eType the event type of the event, from 1 to 7.
     */
    public void setEventType(int eType) {
        // valid event types are 1 to 7
        if (!(eType == 1 || eType == 2 || eType == 3 ||
                eType == 4 || eType == 7 || eType == 5 ||
                eType == 6)) {
            throw new IllegalArgumentException("Illegal event type : " + eType);
        }
        
        this.eventType = eType;
    }

    /**
     * Returns the information of the client bundle
     * 
     * @return the information of the client bundle
     */
    public ClientBundleInfo getClientBundleInfo() {
        return this.info;
    }

    /**
     * Sets the information of the client bundle
     * 
     * @param info the information of the client bundle
     */
    public void setClientBundleInfo(ClientBundleInfo info) {
        this.info = info;
    }

    /**
     * Returns the bundleId of the client bundle to which the event is related
     * 
     * @return the bundleId of the client bundle to which the event is related
     */
    public String getBundleId() {
        return this.bundleId;
    }

    /**
     * Sets the bundleId of the client bundle to which the event is related
     * 
     * @param bundleId the bundleId of the client bundle
     */
    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }
    
    /**
     * Marks the event as the one for the last bundle.
     */
    public void setAsLastBundle() {
        this.lastBundle = true;
    }
    
    /**
     * Whether the event is for the last bundle
     * 
     * @return whether the event is for the last bundle
     */
    public boolean isLastBundle() {
        return this.lastBundle;
    }
    
    /**
     * Returns the component descriptors of the bundle.
     * 
     * @return an array of ComponentInfo objects
     */
    public ComponentInfo[] getComponents() {
        return this.components;
    }
    
    /**
     * Sets the component descriptors of the bundle.
     * 
     * @param cInfos an array of ComponentInfo objects
     */
    public void setComponents(ComponentInfo[] cInfos) {
        this.components = cInfos;
    }

    /**
     * Wire order: bundleId, eventType, lastBundle, an info presence flag with a type tag and the
     * info, then the components.
     */
    public void writeObject(OutputStream out) throws Exception {
        DataOutputStream dout = (out instanceof DataOutputStream) ? 
                (DataOutputStream) out
             : new DataOutputStream(out);
             
        StringStreamer.writeString(dout, this.bundleId);
        dout.writeInt(this.eventType);
        dout.writeBoolean(this.lastBundle);
        
        if (this.info != null) {
            dout.writeBoolean(true);
            // The tag tells readObject which class to instantiate: 1 for NewCompositionInfo, 2 for
            // NewBundleInfo, 3 otherwise. Renumbering the tags breaks streams written earlier.
            if (this.info instanceof NewCompositionInfo) {
                dout.writeInt(1);
            } else if (this.info instanceof NewBundleInfo) {
                dout.writeInt(2);
            } else {
                // Any other subclass of ClientBundleInfo is tagged 3 and reads back as a plain
                // ClientBundleInfo.
                dout.writeInt(3);
            }
            this.info.writeObject(dout);
        } else {
            dout.writeBoolean(false);
        }
        
        if (this.components == null) {
            // -1 marks a null array. An empty array writes 0 and reads back empty.
            dout.writeInt(-1);
        } else {
            dout.writeInt(this.components.length);
            for (int i = 0; i < this.components.length; ++i) {
                // Null elements are kept: a false marker is written, and readObject puts null back
                // at the same index.
                if (this.components[i] == null) {
                    dout.writeBoolean(false);
                } else {
                    dout.writeBoolean(true);
                    this.components[i].writeObject(dout);
                }
            }
        }
    }

    public void readObject(InputStream in) throws Exception {
        DataInputStream din = (in instanceof DataInputStream) ?
                (DataInputStream) in
             : new DataInputStream(in);
        
        this.bundleId = StringStreamer.readString(din);
        this.eventType = din.readInt();
        this.lastBundle = din.readBoolean();
        
        if (din.readBoolean()) {
            int type = din.readInt();
            
            if (type == 1) {
                this.info = new NewCompositionInfo();
            } else if (type == 2) {
                this.info = new NewBundleInfo();
            } else {
                // Any tag other than 1 or 2 yields a plain ClientBundleInfo.
                this.info = new ClientBundleInfo();
            }
            
            this.info.readObject(din);
        } else {
            this.info = null;
        }
        
        int size = din.readInt();        
        
        if (size == -1) {
            this.components = null;
        } else if (size < 0) {
            throw new IOException("Invalid components count : " + size);
        } else {
            List read = new ArrayList();
            for (int i = 0; i < size; ++i) {
                if (din.readBoolean()) {
                    ComponentInfo component = new ComponentInfo();
                    component.readObject(din);
                    read.add(component);
                } else {
                    read.add(null);
                }
            }
            // The result has exactly size elements, including any nulls at their original
            // positions.
            this.components = (ComponentInfo[]) read.toArray(new ComponentInfo[read.size()]);
        }
    }
}
