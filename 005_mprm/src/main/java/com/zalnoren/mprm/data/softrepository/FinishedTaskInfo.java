/*
 * Extends the repository task record with the results of a finished task: error, warning and info
 * message arrays plus an array of ImportFileInfo entries. writeObject appends these after the
 * superclass fields in the order errors, warnings, infos, files, which differs from the
 * declaration order, and readObject follows the same order. The files array uses a count, with -1
 * for null, and a presence flag for each slot. toString builds a multi-line report that walks each
 * file and its bundle results.
 */
package com.zalnoren.mprm.data.softrepository;

import com.zalnoren.mprm.util.externalizable.StringStreamer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(namespace = "softrepository.data.mprm.zalnoren.com")
@XmlType(namespace = "softrepository.data.mprm.zalnoren.com")
public class FinishedTaskInfo extends RepositoryTaskInfo {

    public static final String EVENT_TYPE = "SR.Task.Finish";

    public String[] infoMessages;
    
    public String[] errorResults;

    public String[] warningResults;

    public ImportFileInfo[] files;

    public void writeObject(OutputStream os) throws Exception {
        DataOutputStream out = (os instanceof DataOutputStream) ? (DataOutputStream)os : new DataOutputStream(os);
        // The superclass fields go first, to match readObject, which calls super.readObject before
        // reading anything else.
        super.writeObject(out);
        StringStreamer.writeStringArray(out, this.errorResults);
        StringStreamer.writeStringArray(out, this.warningResults);
        StringStreamer.writeStringArray(out, this.infoMessages);
        // files
        int size = (this.files == null) ? -1 : this.files.length;
        out.writeInt(size);
        for (int i = 0; i < size; i++) {
            if (this.files[i] == null) {
                out.writeBoolean(false);
            } else {
                out.writeBoolean(true);
                this.files[i].writeObject(out);
            }
        }
    }

    public void readObject(InputStream is) throws Exception {
        DataInputStream in = (is instanceof DataInputStream) ? (DataInputStream)is : new DataInputStream(is);
        super.readObject(in);
        this.errorResults = StringStreamer.readStringArray(in);
        this.warningResults = StringStreamer.readStringArray(in);
        this.infoMessages = StringStreamer.readStringArray(in);
        int size = in.readInt();
        if (size == -1) {
            this.files = null;
        } else {
            // A negative count other than -1 marks a corrupt stream and is rejected before any
            // element is read.
            if (size < 0) {
                throw new IOException("Invalid files count: " + size);
            }
            // Each element is preceded by a presence flag, and false restores a null slot so
            // positions match the writer's array; for example, [f, null] is written as 2, true,
            // f's fields, false.
            ArrayList<ImportFileInfo> list = new ArrayList<ImportFileInfo>();
            for (int i = 0; i < size; i++) {
                if (in.readBoolean()) {
                    ImportFileInfo file = new ImportFileInfo();
                    file.readObject(in);
                    list.add(file);
                } else {
                    list.add(null);
                }
            }
            this.files = list.toArray(new ImportFileInfo[list.size()]);
        }
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\nFinishedTaskInfo:");
        sb.append("\nErrors:").append(this.errorResults == null ? "null" : Arrays.asList(this.errorResults).toString());
        sb.append("\nWarnings:").append(this.warningResults == null ? "null" : Arrays.asList(this.warningResults).toString());
        sb.append("\nInfos:").append(this.infoMessages == null ? "null" : Arrays.asList(this.infoMessages).toString());
        // Prints -1 when files is null, the same marker the stream uses, and otherwise the count.
        sb.append("\nfiles:").append(this.files == null ? -1 : this.files.length);
        // The loop condition checks files for null on every pass, so a null array produces no file
        // lines.
        for (int k = 0; (this.files != null) && (k < this.files.length); k++) {
            if (this.files[k] == null) {
                sb.append("\nnull");
                continue;
            }
            // Each file line shows its URI, its id and its bundle count (-1 when bundles is null),
            // followed by one line for each bundle.
            sb.append("\n").append(this.files[k].fileURI).append(" id:'").append(this.files[k].fileId)
                    .append("' bundles:").append(this.files[k].bundles == null ? -1 : this.files[k].bundles.length);
            for (int i = 0; (this.files[k].bundles != null) && (i < this.files[k].bundles.length); i++) {
                if (this.files[k].bundles[i] == null) {
                    sb.append("\nnull");
                    continue;
                }
                sb.append("\n").append(this.files[k].bundles[i].bundleURI);
                // Prints only the bundle's contentId, or null when no bundle object is attached.
                sb.append(" bundle:").append(this.files[k].bundles[i].bundle == null ? "null" : this.files[k].bundles[i].bundle.contentId);
                sb.append(" operationResult:").append(this.files[k].bundles[i].operationResult);
                sb.append(" operationType:").append(this.files[k].bundles[i].operationType);
                sb.append(" errors:").append(this.files[k].bundles[i].errors == null ? "null" : Arrays.asList(this.files[k].bundles[i].errors).toString());
                sb.append(" warnings:").append(this.files[k].bundles[i].warnings == null ? "null" : Arrays.asList(this.files[k].bundles[i].warnings).toString());
                sb.append(" infos:").append(this.files[k].bundles[i].infos == null ? "null" : Arrays.asList(this.files[k].bundles[i].infos).toString());
            }
        }
        return sb.toString();
    }



}
