package com.zalnoren.mprm.admin.system;

import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Exception signalizing that there is a warning during the execution of a 
 * method that changes the configuration. The warning can be seen as a 
 * special case in the flow of the execution of particular operation.
 */
public class ConfigurationWarning extends Exception  implements Externalizable {

    /**
     * The unique identifier of the warning. 
     */
    protected String id;
    
    /**
     * The description. 
     */
    protected String description;
    
    /**
     * An array with options. After the exception is thrown one of the options
     * should be specified and changes to be executed again. The operation that 
     * generated the warning may then check for specified option and if matching
     * option found continue in that way. The option can be specified via call 
     * to Configurator.selectWarningOption(String, String).
     */
    protected String[] options;

    /**
     * The default selected choice. Contains the index of selected option in 
     * options array.
     */
    protected int defaultOption=-1;    

    /**
     * Empty constructor used for externalization only.
     */
    public ConfigurationWarning() {
        // Needed for externalization. The fields keep their defaults, with defaultOption -1, until
        // readObject fills them.
        super();
    }

    /**
     * Creates new ConfigurationWarning with specified message of the exception.
     * @param $message message of the warning.
     */
    public ConfigurationWarning(String $message) {
        super($message);
    }

    /**
     * Creates new ConfigurationWarning with specified message of the exception,
     * warning id, warning description, warning options and the default option.
     * @param $message message of the warning.
     * @param $id warning id.
     * @param $description warning description.
     * @param $options warning options, an operation that thrown the warning can
     * check for selected option.
     * @param $defaultOption default option.
     */
    public ConfigurationWarning(String $message, String $id, 
            String $description, String[]$options, int $defaultOption) {
        super($message);
        this.id = $id;
        this.description = $description;
        // The array is stored as given, not copied, so later changes by the caller show through
        // getOptions.
        this.options = $options;
        this.defaultOption = $defaultOption;
    }

    /**
     * @return warning id.
     */
    public String getId() {
        return this.id;
    }

    /**
     * @return warning description.
     */
    public String getDescription(){
        return this.description;
    }

    /**
     * @return warning options, an operation that thrown the warning can check
     * for selected option.
     */
    public String[] getOptions(){
        return this.options;
    }

    /**
     * @return default option.
     */
    public int getDefaultOption(){
        return this.defaultOption;
    }

    /* (non-Javadoc)
     * @see com.zalnoren.util.io.Externalizable#writeObject(java.io.OutputStream)
     */
    public void writeObject(OutputStream os) throws Exception {
        // A stream that is already a DataOutputStream is used directly instead of being wrapped
        // again.
        DataOutputStream out = (os instanceof DataOutputStream) ? 
                (DataOutputStream)os : new DataOutputStream(os);
        // The field order must match readObject exactly: id, description, options, then
        // defaultOption. The exception message and stack trace are not written, so a copy read
        // back has a null message.
        StringStreamer.writeString(out, this.id);
        StringStreamer.writeString(out, this.description);
        StringStreamer.writeStringArray(out, this.options);
        out.writeInt(defaultOption);
    }

    /* (non-Javadoc)
     * @see com.zalnoren.util.io.Externalizable#readObject(java.io.InputStream)
     */
    public void readObject(InputStream is) throws Exception {
        DataInputStream in = (is instanceof DataInputStream) ? 
        		(DataInputStream)is : new DataInputStream(is);
        this.id = StringStreamer.readString(in);
        this.description = StringStreamer.readString(in);
        this.options = StringStreamer.readStringArray(in);
        // defaultOption indexes into options; -1 means no default, which is also the value the
        // message-only constructors leave.
        this.defaultOption = in.readInt();
    }
}
