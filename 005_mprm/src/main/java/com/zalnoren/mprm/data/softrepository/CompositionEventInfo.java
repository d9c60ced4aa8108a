/*
 * Carries one composition component event: an event code, a content id, an optional ComponentInfo
 * and an optional ClientBundleInfo. The constructor and setEventType accept only codes 20, 21 or
 * 22, but readObject stores whatever int it reads. writeObject tags the bundle with a subtype
 * code, so that readObject can create a NewCompositionInfo, a NewBundleInfo or a plain
 * ClientBundleInfo before handing the rest of the stream to that object's readObject.
 */
package com.zalnoren.mprm.data.softrepository;

import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CompositionEventInfo implements Externalizable {

    public static final String EVENT_TYPE = "SR.Composiiton.Component";

    /**
     * Numeric event code; only 20, 21 and 22 pass the checks in the constructor and in
     * setEventType.
     */
    private int eventType;

    private String contentId;

    private ComponentInfo component;

    private ClientBundleInfo composition;

    /**
     * Leaves eventType at 0, a value the setter would reject, until readObject fills it from the
     * stream.
     */
    public CompositionEventInfo() {
    }

    public CompositionEventInfo(ClientBundleInfo composition, ComponentInfo component,
            String contentId, int eType) {
        // The code is validated before any field is assigned, so an invalid code throws before the
        // object is set up.
        switch (eType) {
            case 20:
            case 21:
            case 22:
                break;
            default:
                throw new IllegalArgumentException("Illegal event type: " + eType);
        }
        this.composition = composition;
        this.component = component;
        this.contentId = contentId;
        this.eventType = eType;
    }

    /**
     * @return the component
     */
    public ComponentInfo getComponent() {
        return this.component;
    }

    /**
     * @param component the component to set
     */
    public void setComponent(ComponentInfo component) {
        this.component = component;
    }

    /**
     * @return the contentId
     */
    public String getContentId() {
        return this.contentId;
    }

    /**
     * @param contentId the contentId to set
     */
    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    /**
     * @return the composition
     */
    public ClientBundleInfo getComposition() {
        return this.composition;
    }

    /**
     * @param composition the composition to set
     */
    public void setComposition(ClientBundleInfo composition) {
        this.composition = composition;
    }

    public int getEventType() {
        return this.eventType;
    }

    public void setEventType(int eType) {
        switch (eType) {
            case 20:
            case 21:
            case 22:
                break;
            default:
                throw new IllegalArgumentException("Illegal event type: " + eType);
        }
        this.eventType = eType;
    }

    @Override
    public void writeObject(OutputStream os) throws Exception {
        DataOutputStream out = (os instanceof DataOutputStream) ? (DataOutputStream)os : new DataOutputStream(os);
        if (this.composition != null) {
            // client bundle info
            out.writeBoolean(true);
            // The first matching instanceof test decides the tag, and any other ClientBundleInfo
            // gets 3.
            if (this.composition instanceof NewCompositionInfo) {
                out.writeInt(1);
            } else if (this.composition instanceof NewBundleInfo) {
                out.writeInt(2);
            } else {
                out.writeInt(3);
            }
            this.composition.writeObject(out);
        } else {
            out.writeBoolean(false);
        }
        if (this.component != null) {
            // component info
            out.writeBoolean(true);
            this.component.writeObject(out);
        } else {
            out.writeBoolean(false);
        }
        // content id
        StringStreamer.writeString(out, this.contentId);
        // event type
        out.writeInt(this.eventType);
    }

    @Override
    public void readObject(InputStream is) throws Exception {
        DataInputStream in = (is instanceof DataInputStream) ? (DataInputStream)is : new DataInputStream(is);
        if (in.readBoolean()) {
            // client bundle info
            int type = in.readInt();
            if (type == 1) {
                this.composition = new NewCompositionInfo();
            } else if (type == 2) {
                this.composition = new NewBundleInfo();
            } else {
                // Any tag other than 1 or 2, not only 3, falls back to a plain ClientBundleInfo.
                this.composition = new ClientBundleInfo();
            }

            this.composition.readObject(in);
        } else {
            this.composition = null;
        }
        if (in.readBoolean()) {
            // component info
            this.component = new ComponentInfo();
            this.component.readObject(in);
        } else {
            this.component = null;
        }
        // content id
        this.contentId = StringStreamer.readString(in);
        // event type
        this.eventType = in.readInt();
    }

}
