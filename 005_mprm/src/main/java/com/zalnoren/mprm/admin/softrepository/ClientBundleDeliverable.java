package com.zalnoren.mprm.admin.softrepository;

import java.net.URL;

import javax.provisioning.Deliverable;

/**
 * Specifies a deliverable with a size.
 */
public class ClientBundleDeliverable extends Deliverable {

	/**
	 * Stays 0 when the two-argument constructor is used, which cannot be told apart from an empty
	 * content.
	 */
	private int size;
	
	/**
	 * Stays null unless the four-argument constructor is used.
	 */
	private String fileName;
	
	/**
	   * Returns the file name of this client bundle content if such exists.
	   * @return the file name  of the stored client bundle content or null.
	   * @see ClientBundle#getContentFile(String, javax.provisioning.Capabilities)
	   * @see ClientBundle#hasContentFile()
	   * @see ClientBundle#addResource(String, java.io.InputStream)
	   */
	public String getFileName() {
		return fileName;
	}
	
	/**
	 * Creates an instance from the corresponding deliverable.
	 * @param url the resource location.
	 * @param contentType the content type (MIME-type) of the specified location, 
	 * or null if the MIME type cannot be determined.
	 */
	public ClientBundleDeliverable(URL url, String contentType) {
		// Leaves size at 0 and fileName null.
		super(url, contentType);
	}
	
	/**
	 * Creates a deliverable from the specified URL.
	 * @param url the resource location.
	 * @param contentType the content type (MIME-type) of the specified location, 
	 * or null if the MIME type cannot be determined.
	 * @param size the size of the content in bytes.
	 */
	public ClientBundleDeliverable(URL url, String contentType, int size) {
		super(url, contentType);
		this.size = size;
	}
	
	/**
	 * Creates a deliverable from the specified URL.
	 * @param url the resource location.
	 * @param contentType the content type (MIME-type) of the specified location, 
	 * or null if the MIME type cannot be determined.
	 * @param filename the client bundle plain resource name.
	 * @param size the size of the content in bytes.
	 */
	public ClientBundleDeliverable(URL url, String contentType, String filename, int size) {
		super(url, contentType);
		fileName = filename;
		this.size = size;
	}

	/**
	 * Returns the size of this deliverable.
	 * @return the size of this deliverable.
	 */
	public int getSize() {
		return size;
	}

  /**
   * Returns a string with all fields of this object.
   * @return string with all fields of this object.
   */
  public String toString() 
  {
    StringBuffer sb = new StringBuffer(256);
    // The file name follows the mime type with no label or separator, for example ", mime type :
    // <unknown><noname>, size : 0]".
    sb.append("[url : ").append(getURL())
      .append(", mime type : ").append(
          (getMimeType() == null) ? "<unknown>" : getMimeType())
      .append((fileName == null)? "<noname>" : fileName)
      .append(", size : ").append(size)
      .append(']');

    return sb.toString();    
  }
  
}
