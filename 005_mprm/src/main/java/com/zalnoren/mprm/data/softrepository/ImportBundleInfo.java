/*
 * Reports the outcome of one bundle import: numeric operation type and result, three message
 * arrays, the bundle URI, and optional bundle and identification details. writeObject emits the
 * two ints, then errors, warnings and infos, then the URI, then each nested object behind a
 * boolean presence flag. readObject mirrors that order exactly. The stream order differs from the
 * field declaration order, so the methods, not the field list, define the format.
 */
package com.zalnoren.mprm.data.softrepository;

import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(namespace="softrepository.data.mprm.zalnoren.com")
@XmlType(namespace="softrepository.data.mprm.zalnoren.com")
public class ImportBundleInfo implements Externalizable {
    public String bundleURI;

    public ClientBundleInfo bundle;

    public IdentifiedInfo identifiedInfo;

    public int operationType;

    public int operationResult;

    public String[] infos;

    public String[] warnings;

    public String[] errors;

    public ImportBundleInfo() {
    }

    /**
     * Only the URI is set; the message arrays are left null, which the string-array streamer
     * writes as its own null form.
     */
    public ImportBundleInfo(String bundleURI) {
        this.bundleURI = bundleURI;
        this.infos = null;
        this.warnings = null;
        this.errors = null;
    }

    public void readObject(InputStream in) throws Exception {
        DataInputStream din = in instanceof DataInputStream
                              ? (DataInputStream) in
                              : new DataInputStream(in);
        operationType = din.readInt();
        operationResult = din.readInt();
        // The read order is errors, warnings, infos, the reverse of the declaration order, and
        // must stay in step with writeObject.
        errors = StringStreamer.readStringArray(din);
        warnings = StringStreamer.readStringArray(din);
        infos = StringStreamer.readStringArray(din);
        bundleURI = StringStreamer.readString(din);
        // A true flag means a serialized ClientBundleInfo follows; false means nothing follows and
        // the field is reset to null.
        if (din.readBoolean()) {
            bundle = new ClientBundleInfo();
            bundle.readObject(din);
        } else {
            bundle = null;
        }
        // The same presence-flag scheme is used for the optional IdentifiedInfo.
        if (din.readBoolean()) {
            identifiedInfo = new IdentifiedInfo();
            identifiedInfo.readObject(din);
        } else {
            identifiedInfo = null;
        }
    }

    public void writeObject(OutputStream out) throws Exception {
        DataOutputStream dout = out instanceof DataOutputStream
                                ? (DataOutputStream) out
                                : new DataOutputStream(out);
        dout.writeInt(operationType);
        dout.writeInt(operationResult);
        StringStreamer.writeStringArray(dout, errors);
        StringStreamer.writeStringArray(dout, warnings);
        StringStreamer.writeStringArray(dout, infos);
        StringStreamer.writeString(dout, bundleURI);
        // Writing false when the field is null keeps the reader from trying to parse a nested
        // object that is not there.
        if (bundle == null) {
            dout.writeBoolean(false);
        } else {
            dout.writeBoolean(true);
            bundle.writeObject(dout);
        }
        if (identifiedInfo == null) {
            dout.writeBoolean(false);
        } else {
            dout.writeBoolean(true);
            identifiedInfo.writeObject(dout);
        }
    }
}
