package javax.provisioning;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Provides access to the contents of a deliverable object. 
 * The contents are read from the URL returned by <code>getURL</code>,
 * which is called internally from the 
 * <code>getInputStream</code> and 
 * <code>writeContents</code> method. 
 *
 */

public class Deliverable {
    private URL url;
    private String mimeType;
    /**
     * The copy buffer used by writeContents is 8192 bytes.
     */
    private static final int BUF_SIZE = 8*1024;
    
    public Deliverable(URL url, String mimeType) {
        // A URL is required. The MIME type may be null, and toString() then shows "unknown".
        if (null == url) throw new NullPointerException();
        this.url = url;
        this.mimeType = mimeType;
    }
    
    /**
     * Return the URL of the contents for this deliverable. 
     * @return the URL of the deliverable contents
     */
    public URL getURL() {
        return url;
    }
    
    /**
     * Return the MIME type of this deliverable, or null if none was given.
     * @return the MIME type for this deliverable
     */
    public String getMimeType() {
        return mimeType;
    }
    
    /**
     * Return an input stream on the contents of the deliverable. 
     * All callers of this method should call <code>is.close()</code> when 
     * finished 
     * @return the inputstream for the contents of this Deliverable
     * @exception IOException is thrown in case of error accessing the URL
     */
    public InputStream getInputStream() throws IOException {
       return getURL().openStream(); 
    }

    /**
     * Write the contents of the deliverable to the specified OutputStream
     * and close it. 
     * @param os the OutputStream to write to.
     * @exception IOException is thrown in case of error accessing the URL
     */
    public void writeContents(OutputStream os) throws IOException {
        // Data is copied until read() returns -1. The output stream is closed as well, so the
        // caller cannot write to it afterwards.
        InputStream is = getInputStream();
        try {
            byte buf[] = new byte[BUF_SIZE];
            int i;
            
            while( (i = is.read(buf)) != -1)
                os.write(buf, 0, i);
        } finally {
            is.close();
        }
        os.close(); 
    }
    
    public String toString() {
        String mt = mimeType != null ? mimeType : "unknown";
        return url.toString() + "[mime type: " + mt + "]";
    }
}
