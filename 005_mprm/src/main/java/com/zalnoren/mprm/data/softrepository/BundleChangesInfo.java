/*
 * Carries per-field changes of a bundle, each paired with an int flag, and streams them as flag
 * followed by value in a fixed order. readObject reads the fields in exactly the order writeObject
 * writes them, so adding or moving a field means changing both methods together. Dictionaries go
 * through writeDictionary and readDictionary. These tag each key and value with a type code, so
 * the reader knows which class to create before reading it.
 */
package com.zalnoren.mprm.data.softrepository;

import com.zalnoren.mprm.data.DictionaryInfo;
import com.zalnoren.mprm.util.externalizable.ObjectStreamer;
import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Dictionary;
import java.util.Enumeration;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(namespace="softrepository.data.mprm.zalnoren.com")
@XmlType(namespace="softrepository.data.mprm.zalnoren.com")
public class BundleChangesInfo implements Externalizable {
    /**
     * Values meant for the *Flag fields; the streaming code writes and reads flags as plain ints
     * without checking them against these constants.
     */
    public static final int ALL_CHANGED = 1;
    public static final int CHANGED = -1;
    public static final int NOT_CHANGED = 0;
    // version
    public String version;
    public int versionFlag;
    
    // install command
    public String installCommand;
    public int installCommandFlag;
    
    //uninstall command
    public String uninstallCommand;
    public int uninstallCommandFlag;
    
    // state
    public int state;
    public int stateFlag;
    
    /**
     * Each Dictionary field pairs with the int flag after it, and both are written as one section.
     * The dictionary may be null, which writeDictionary encodes as size -1.
     */
    public Dictionary catalogProperties;
    public int catalogPropertiesFlag;
    
    public Dictionary requirements;
    public int requirementsFlag;
    
    public Dictionary incompatibleRequirements;
    public int incompatibleRequirementsFlag;
    
    public Dictionary capabilities;
    public int capabilitiesFlag;
    
    public Dictionary copyrights;
    public int copyrightsFlag;
    
    public Dictionary descriptions;
    public int descriptionsFlag;
    
    public Dictionary displayNames;
    public int displayNamesFlag;
    
    public Dictionary vendors;
    public int vendorsFlag;
    
    public Dictionary vendorsURL;
    public int vendorsURLFlag;
    
    public Dictionary vendorsDescription;
    public int vendorsDescriptionFlag;
    
    public Dictionary icons;
    public int iconsFlag;
    
    public Dictionary previews;
    public int previewsFlag;

    public void writeObject(OutputStream out) throws Exception {
        DataOutputStream dout = (out instanceof DataOutputStream) ? 
                (DataOutputStream) out
             : new DataOutputStream(out);
        
        // default version info
        dout.writeInt(this.versionFlag);
        StringStreamer.writeString(dout, this.version);
        
        // install command
        dout.writeInt(this.installCommandFlag);
        StringStreamer.writeString(dout, this.installCommand);
        
        // uninstall command
        dout.writeInt(this.uninstallCommandFlag);
        StringStreamer.writeString(dout, this.uninstallCommand);
        
        // bundle state
        dout.writeInt(this.stateFlag);
        // state is an int and is written directly, while the string sections go through
        // StringStreamer.
        dout.writeInt(this.state);
        
        // catalog properties
        dout.writeInt(this.catalogPropertiesFlag);
        writeDictionary(dout, this.catalogProperties);
        
        // requirements 
        dout.writeInt(this.requirementsFlag);
        writeDictionary(dout, this.requirements);
        
        // capabilities
        dout.writeInt(this.capabilitiesFlag);
        writeDictionary(dout, this.capabilities);
        
        // copyrights
        dout.writeInt(this.copyrightsFlag);
        writeDictionary(dout, this.copyrights);
        
        // descriptions
        dout.writeInt(this.descriptionsFlag);
        writeDictionary(dout, this.descriptions);
        
        // displayNames 
        dout.writeInt(this.displayNamesFlag);
        writeDictionary(dout, this.displayNames);
        
        // vendors
        dout.writeInt(this.vendorsFlag);
        writeDictionary(dout, this.vendors);
        
        // vendorsURL
        dout.writeInt(this.vendorsURLFlag);
        writeDictionary(dout, this.vendorsURL);
        
        // vendorsDescription
        dout.writeInt(this.vendorsDescriptionFlag);
        writeDictionary(dout, this.vendorsDescription);
        
        // icons
        dout.writeInt(this.iconsFlag);
        writeDictionary(dout, this.icons);
        
        // preview
        dout.writeInt(this.previewsFlag);
        writeDictionary(dout, this.previews);
        
        // incompatible requirements
        dout.writeInt(this.incompatibleRequirementsFlag);
        // incompatibleRequirements is declared next to requirements but streamed last, and
        // readObject reads it last too; moving it would shift every later section for any reader.
        writeDictionary(dout, this.incompatibleRequirements);
    }

    public void readObject(InputStream in) throws Exception {
        DataInputStream din = (in instanceof DataInputStream) ?
                (DataInputStream) in
             : new DataInputStream(in);

        // Same order as writeObject: three string sections, the state, then twelve dictionary
        // sections ending with incompatibleRequirements.
        this.versionFlag = din.readInt();
        this.version = StringStreamer.readString(din);
        
        // install command
        this.installCommandFlag = din.readInt();
        this.installCommand = StringStreamer.readString(din);
        
        // uninstall command
        this.uninstallCommandFlag = din.readInt();
        this.uninstallCommand = StringStreamer.readString(din);
        
        // bundle state
        this.stateFlag = din.readInt();
        this.state = din.readInt();
        
        this.catalogPropertiesFlag = din.readInt();
        this.catalogProperties = readDictionary(din);
        
        this.requirementsFlag = din.readInt();
        this.requirements = readDictionary(din);
        
        this.capabilitiesFlag = din.readInt();
        this.capabilities = readDictionary(din);
        
        this.copyrightsFlag = din.readInt();
        this.copyrights = readDictionary(din);
        
        this.descriptionsFlag = din.readInt();
        this.descriptions = readDictionary(din);
        
        this.displayNamesFlag = din.readInt();
        this.displayNames = readDictionary(din);
        
        this.vendorsFlag = din.readInt();
        this.vendors = readDictionary(din);
        
        this.vendorsURLFlag = din.readInt();
        this.vendorsURL = readDictionary(din);
        
        this.vendorsDescriptionFlag = din.readInt();
        this.vendorsDescription = readDictionary(din);
        
        this.iconsFlag = din.readInt();
        this.icons = readDictionary(din);
        
        this.previewsFlag = din.readInt();
        this.previews = readDictionary(din);

        this.incompatibleRequirementsFlag = din.readInt();
        this.incompatibleRequirements = readDictionary(din);
    }
    
    public static void writeDictionary(DataOutputStream dataOut,
            Dictionary props) throws Exception {  
        if (props == null) {
            dataOut.writeInt(-1);
            return;
        }
        // After the size, each entry is laid out as a key tag int, a value tag int, the key, then
        // the value.
        dataOut.writeInt(props.size());

        // key: 1 == LocaleInfo; 20 == String
        // value: 1 == StringPropertyInfo; 
        // 2 == StringArrayPropertyInfo;
        // 3 == BinaryPropertyInfo;
        // 4 == RequirementInfo; 
        // 20 == Other;
        
        int tk = 0;
        // tk and tv hold the type codes listed above; anything that is not one of the known
        // classes falls back to 20.
        int tv = 0;
        Object key, value;
        for (Enumeration keys = props.keys(); keys.hasMoreElements();) {
            key = keys.nextElement();
            value = props.get(key);
            
            if (key instanceof LocaleInfo) {
                tk = 1;
            } else {
                tk = 20;
            }
            
            if (value instanceof StringPropertyInfo) {
                tv = 1;
            } else if (value instanceof StringArrayPropertyInfo) {
                tv = 2;
            } else if (value instanceof BinaryPropertyInfo) {
                tv = 3;
            } else if (value instanceof RequirementInfo) {
                tv = 4;
            } else {
                tv = 20;
            }

            dataOut.writeInt(tk);
            dataOut.writeInt(tv);
            
            // Keys with tag 20 are cast to String and written with writeUTF, so a key that is
            // neither LocaleInfo nor String raises ClassCastException here.
            if (tk < 20) {
                ((Externalizable) key).writeObject(dataOut);
            } else {
                dataOut.writeUTF((String) key);
            }
            
            if (tv < 20) {
                ((Externalizable) value).writeObject(dataOut);
            } else {
                // Values with tag 20 are handed to ObjectStreamer, and readDictionary reads them
                // back with ObjectStreamer.readValue.
                ObjectStreamer.writeValue(dataOut, value);
            }
        }
    }
    
    public static Dictionary readDictionary(DataInputStream dataIn) 
                throws Exception {
        // -1 restores a null dictionary, while 0 yields an empty DictionaryInfo, so an empty map
        // round-trips as non-null.
        int size = dataIn.readInt();
        if (size == -1) {
            return null;
        }
        
        if (size == 0) {
            return new DictionaryInfo();
        }
        
        Dictionary result = new DictionaryInfo();
        
        int tk, tv;
        Object key, value;
        for (int i = 0; i < size; ++i) {
            tk = dataIn.readInt();
            tv = dataIn.readInt();
            
            // Any key tag other than 1 is read as a UTF string, mirroring the two cases
            // writeDictionary produces.
            if (tk == 1) {
                LocaleInfo li = new LocaleInfo();
                li.readObject(dataIn);
                key = li;  
            } else {
                key = dataIn.readUTF();
            }
            
            // For the known value tags an empty instance is created first and filled below from
            // the stream; for tag 20, ObjectStreamer reads the whole value in one step.
            if (tv == 1) {
                value = new StringPropertyInfo();
            } else if (tv == 2) {
                value = new StringArrayPropertyInfo();
            } else if (tv == 3) {
                value = new BinaryPropertyInfo();
            } else if (tv == 4) {
                value = new RequirementInfo();
            } else {
                value = ObjectStreamer.readValue(dataIn);
            }
            
            // tv < 20 covers the four known tags, whose objects read their own fields from the
            // stream right after the key.
            if (tv < 20) {
                ((Externalizable) value).readObject(dataIn);
            }
            
            // Entries whose key or value comes back null are consumed from the stream but left
            // out, so the result can hold fewer than size entries.
            if (key != null && value != null) {
                result.put(key, value);
            }
        }
        
        return result;
    }
}
