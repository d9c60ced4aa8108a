package com.zalnoren.mprm.data.platform;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The meaning and count of args depend on type. readObject and writeObject must use the same byte
 * layout for each type, so a change to one needs the same change in the other.
 */
public class ProfileEventObject implements Externalizable {

    /**
     * Constant used to describe set profile matcher action.
     */
    public static final int MATCHER_SET = 1;
    /**
     * Constant used to describe unset profile matcher action.
     */
    public static final int MATCHER_REMOVED = 2;
    /**
     * Constant used to describe add profiles alias action.
     */
    public static final int ALIAS_ADDED = 3;
    /**
     * Constant used to describe remove profiles alias action.
     */
    public static final int ALIAS_REMOVED = 4;
    /**
     * Constant used to describe remove all relations.
     */
    public static final int RELATIONS_REMOVED = 5;
    /**
     * Constant used to describe remove all relations for property.
     */
    public static final int PROPERTY_RELATIONS_REMOVED = 6;
    /**
     * Constant used to describe add relation for property action.
     */
    public static final int PROPERTY_RELATION_ADDED = 7;
    /**
     * Constant used to describe remove relation for property action.
     */
    public static final int PROPERTY_RELATION_REMOVED = 8;

    /**
     * Constant used to describe add transform rule action.
     */
    public static final int TRANSFORM_RULE_ADDED = 9;
    /**
     * Constant used to describe remove transform rule action.
     */
    public static final int TRANSFORM_RULE_REMOVED = 10;

    /**
     * Constant used to describe reset platform dynamic identified capabilities
     * action.
     */
    public static final int DYNAMIC_IDENTIFED_CAPABILITIES_RESET = 11;

    /**
     * Constant used to describe set entity capability action.
     */
    public static final int ENTITY_CAPABILITIES_SET = 12;
    /**
     * Constant used to describe modify entity capability action.
     */
    public static final int ENTITY_CAPABILITIES_MODIFIED = 13;
    /**
     * Constant used to describe remove entity capability action.
     */
    public static final int ENTITY_CAPABILITIES_REMOVED = 14;

    /** type of the event used */
    public int type;
    /** arguments of the call */
    public Object[] args;

    /**
     * No argument constructor
     */
    public ProfileEventObject() {
    }

    /**
     * Constructor.
     *
     * @param type the type of this event
     * @param args the arguments for this event
     */
    public ProfileEventObject(int type, Object[] args) {
        this.type = type;
        this.args = args;
    }

    /**
     * Reads the event type followed by the arguments that belong to it.
     *
     * @param is the stream to read from
     *
     * @throws Exception if the stream fails or the event type is unknown
     */
    public void readObject(InputStream is) throws Exception {
        // DataInputStream adds no buffer of its own. Reading strings from is and numbers from dis
        // therefore takes bytes in stream order.
        DataInputStream dis = (is instanceof DataInputStream)
                ? (DataInputStream) is : new DataInputStream(is);
        // The type comes first because it selects how many arguments follow and how to read each
        // one.
        this.type = dis.readInt();
        switch (this.type) {
            // A string, then a PropertyMatcher in its own layout of property, name and attribute
            // map.
            case ProfileEventObject.MATCHER_SET:
                this.args = new Object[2];
                this.args[0] = StringStreamer.readString(is);
                PropertyMatcher mi = new PropertyMatcher();
                mi.readObject(is);
                this.args[1] = mi;
                break;

            case ProfileEventObject.MATCHER_REMOVED:
            case ProfileEventObject.PROPERTY_RELATIONS_REMOVED:
                this.args = new Object[1];
                this.args[0] = StringStreamer.readString(is);
                break;

            case ProfileEventObject.ENTITY_CAPABILITIES_SET:
            case ProfileEventObject.ENTITY_CAPABILITIES_MODIFIED:
            case ProfileEventObject.TRANSFORM_RULE_ADDED:
            case ProfileEventObject.TRANSFORM_RULE_REMOVED:
            // These five types all carry exactly three strings.
            case ProfileEventObject.PROPERTY_RELATION_REMOVED:
                this.args = new Object[3];
                this.args[0] = StringStreamer.readString(is);
                this.args[1] = StringStreamer.readString(is);
                this.args[2] = StringStreamer.readString(is);
                break;

            case ProfileEventObject.ALIAS_ADDED:
            case ProfileEventObject.ALIAS_REMOVED:
            case ProfileEventObject.ENTITY_CAPABILITIES_REMOVED:
                this.args = new Object[2];
                this.args[0] = StringStreamer.readString(is);
                this.args[1] = StringStreamer.readString(is);
                break;

            // Three strings, then a 4-byte float that is boxed as a Float. writeObject casts
            // args[3] back to Float.
            case ProfileEventObject.PROPERTY_RELATION_ADDED:
                this.args = new Object[4];
                this.args[0] = StringStreamer.readString(is);
                this.args[1] = StringStreamer.readString(is);
                this.args[2] = StringStreamer.readString(is);
                this.args[3] = new Float(dis.readFloat());
                break;

            // Nothing follows the type, and args is not assigned here. A reused object keeps the
            // array it had before.
            case ProfileEventObject.RELATIONS_REMOVED:
            case ProfileEventObject.DYNAMIC_IDENTIFED_CAPABILITIES_RESET:
                break;

            // this.type already holds the unknown value when this throws.
            default:
                throw new ManagementException(
                        "No such type platform event: " + type);
        }
    }

    /**
     * Writes the event type followed by the arguments that belong to it.
     *
     * @param os the stream to write to
     *
     * @throws Exception if the stream fails or the event type is unknown
     */
    public void writeObject(OutputStream os) throws Exception {
        // DataOutputStream does not buffer, so bytes written through os and dos reach the stream
        // in call order.
        DataOutputStream dos = (os instanceof DataOutputStream)
                ? (DataOutputStream) os : new DataOutputStream(os);
        dos.writeInt(this.type);
        switch (this.type) {
            // args must be at least as long as the layout needs and hold the expected types.
            // Otherwise this throws ClassCastException or ArrayIndexOutOfBoundsException after the
            // type has been written.
            case ProfileEventObject.MATCHER_SET:
                StringStreamer.writeString(os, (String) this.args[0]);
                ((PropertyMatcher) this.args[1]).writeObject(os);
                break;

            case ProfileEventObject.MATCHER_REMOVED:
            case ProfileEventObject.PROPERTY_RELATIONS_REMOVED:
                StringStreamer.writeString(os, (String) this.args[0]);
                break;

            case ProfileEventObject.ENTITY_CAPABILITIES_SET:
            case ProfileEventObject.ENTITY_CAPABILITIES_MODIFIED:
            case ProfileEventObject.TRANSFORM_RULE_ADDED:
            case ProfileEventObject.TRANSFORM_RULE_REMOVED:
            case ProfileEventObject.PROPERTY_RELATION_REMOVED:
                StringStreamer.writeString(os, (String) this.args[0]);
                StringStreamer.writeString(os, (String) this.args[1]);
                StringStreamer.writeString(os, (String) this.args[2]);
                break;

            case ProfileEventObject.ALIAS_ADDED:
            case ProfileEventObject.ALIAS_REMOVED:
            case ProfileEventObject.ENTITY_CAPABILITIES_REMOVED:
                StringStreamer.writeString(os, (String) this.args[0]);
                StringStreamer.writeString(os, (String) this.args[1]);
                break;

            case ProfileEventObject.RELATIONS_REMOVED:
            case ProfileEventObject.DYNAMIC_IDENTIFED_CAPABILITIES_RESET:
                break;

            case ProfileEventObject.PROPERTY_RELATION_ADDED:
                StringStreamer.writeString(os, (String) this.args[0]);
                StringStreamer.writeString(os, (String) this.args[1]);
                StringStreamer.writeString(os, (String) this.args[2]);
                dos.writeFloat(((Float) this.args[3]).floatValue());
                break;

            // The type int is already on the stream when this throws, so the stream is left with a
            // partial record.
            default:
                throw new ManagementException(
                        "No such type platform event: " + type);
        }
    }
}
