/*
 * Carries everything needed to upload a new bundle: URL, size, MIME types and file names, plus
 * twelve dictionaries of properties, requirements, capabilities, and per-locale texts and images.
 * writeObject writes the ClientBundleInfo fields first, then the two MIME types, the URL and the
 * size, then the twelve dictionaries through BundleChangesInfo.writeDictionary in a fixed
 * sequence. readObject reads them back in the identical sequence. The transient content and
 * descriptor streams and the two file-name fields are not written by these methods, so they do not
 * survive a binary round trip. For XML, each dictionary is mapped through SRDictionaryAdapter.
 */
package com.zalnoren.mprm.data.softrepository;

import com.zalnoren.mprm.data.softrepository.jaxb.SRDictionaryAdapter;
import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Dictionary;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
* Structure to keep information for uploading into repository.
*/
@XmlType(namespace="softrepository.data.mprm.zalnoren.com")
@XmlRootElement(namespace="softrepository.data.mprm.zalnoren.com")
@XmlSeeAlso({
    // Registering the subclass lets JAXB bind NewCompositionInfo instances wherever this type is
    // expected.
    NewCompositionInfo.class
})
public class NewBundleInfo extends ClientBundleInfo implements Externalizable {
    public String URL;

    public long size;

    public String contentMimeType;

    public String descriptorMimeType;

    // Every dictionary field is converted through SRDictionaryAdapter for XML binding.
    @XmlJavaTypeAdapter(SRDictionaryAdapter.class)
    public Dictionary<String, Object> catalogProperties;

    @XmlJavaTypeAdapter(SRDictionaryAdapter.class)
    public Dictionary<String, Object> requirements;

    @XmlJavaTypeAdapter(SRDictionaryAdapter.class)
    public Dictionary<String, Object> incompatibleRequirements;

    @XmlJavaTypeAdapter(SRDictionaryAdapter.class)
    public Dictionary<String, Object> capabilities;

    // These dictionaries are keyed by LocaleInfo, whose equals and hashCode compare language,
    // country and variant, so two keys built from the same locale string reach the same entry.
    @XmlJavaTypeAdapter(SRDictionaryAdapter.class)
    public Dictionary<LocaleInfo, String> copyrights;

    @XmlJavaTypeAdapter(SRDictionaryAdapter.class)
    public Dictionary<LocaleInfo, String> descriptions;

    @XmlJavaTypeAdapter(SRDictionaryAdapter.class)
    public Dictionary<LocaleInfo, String> displayNames;

    @XmlJavaTypeAdapter(SRDictionaryAdapter.class)
    public Dictionary<LocaleInfo, String> vendors;

    @XmlJavaTypeAdapter(SRDictionaryAdapter.class)
    public Dictionary<LocaleInfo, String> vendorsURL;

    @XmlJavaTypeAdapter(SRDictionaryAdapter.class)
    public Dictionary<LocaleInfo, String> vendorsDescription;

    // Image data is stored as raw bytes per locale and streamed with the same dictionary helper as
    // the text maps.
    @XmlJavaTypeAdapter(SRDictionaryAdapter.class)
    public Dictionary<LocaleInfo, byte[]> icons;

    @XmlJavaTypeAdapter(SRDictionaryAdapter.class)
    public Dictionary<LocaleInfo, byte[]> previews;

    // Marked transient, so neither JAXB nor this class's writeObject carries the content stream.
    public transient InputStream fileContent;

    public transient InputStream fileDescriptor;

    // Neither file name is written by writeObject, so both are null after readObject.
    public String contentFileName;

    public String descriptorFileName;

    public NewBundleInfo() {
        super();
        // The constructor sets internal, an inherited field, to true for every new upload record.
        internal = true;
    }

    public void writeObject(OutputStream out) throws Exception {
        DataOutputStream dout = out instanceof DataOutputStream
                                ? (DataOutputStream) out
                                : new DataOutputStream(out);
        // The superclass fields come first; readObject must call super.readObject at the same
        // point, or every later field shifts.
        super.writeObject(dout);
        StringStreamer.writeString(dout, contentMimeType);
        StringStreamer.writeString(dout, descriptorMimeType);
        StringStreamer.writeString(dout, URL);
        dout.writeLong(size);
        // The dictionaries are positional in the stream: swapping two of these lines without
        // swapping the matching reads would load one map's data into another.
        BundleChangesInfo.writeDictionary(dout, catalogProperties);
        BundleChangesInfo.writeDictionary(dout, requirements);
        BundleChangesInfo.writeDictionary(dout, incompatibleRequirements);
        BundleChangesInfo.writeDictionary(dout, capabilities);
        BundleChangesInfo.writeDictionary(dout, copyrights);
        BundleChangesInfo.writeDictionary(dout, descriptions);
        BundleChangesInfo.writeDictionary(dout, displayNames);
        BundleChangesInfo.writeDictionary(dout, vendors);
        BundleChangesInfo.writeDictionary(dout, vendorsURL);
        BundleChangesInfo.writeDictionary(dout, vendorsDescription);
        BundleChangesInfo.writeDictionary(dout, icons);
        BundleChangesInfo.writeDictionary(dout, previews);
    }

    public void readObject(InputStream in) throws Exception {
        DataInputStream din = in instanceof DataInputStream
                              ? (DataInputStream) in
                              : new DataInputStream(in);
        super.readObject(din);
        contentMimeType = StringStreamer.readString(din);
        descriptorMimeType = StringStreamer.readString(din);
        URL = StringStreamer.readString(din);
        size = din.readLong();
        // The result is assigned to typed fields without any check, so the key and value types
        // depend entirely on what the writer stored.
        catalogProperties = BundleChangesInfo.readDictionary(din);
        requirements = BundleChangesInfo.readDictionary(din);
        incompatibleRequirements = BundleChangesInfo.readDictionary(din);
        capabilities = BundleChangesInfo.readDictionary(din);
        copyrights = BundleChangesInfo.readDictionary(din);
        descriptions = BundleChangesInfo.readDictionary(din);
        displayNames = BundleChangesInfo.readDictionary(din);
        vendors = BundleChangesInfo.readDictionary(din);
        vendorsURL = BundleChangesInfo.readDictionary(din);
        vendorsDescription = BundleChangesInfo.readDictionary(din);
        icons = BundleChangesInfo.readDictionary(din);
        previews = BundleChangesInfo.readDictionary(din);
    }
}
