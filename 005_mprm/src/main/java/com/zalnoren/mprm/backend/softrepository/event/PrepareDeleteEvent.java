package com.zalnoren.mprm.backend.softrepository.event;

import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Event used when deleting bundles.
 */
public class PrepareDeleteEvent implements Externalizable {
	/**
	 * Event type name
	 */
	public static final String EVENT_TYPE = "SR.Delete.ClientBundle";

	private String bundleId = null;

	private String contentId = null;

	private String type = null;

	private String version = null;

	/**
	 * Defaults to false. It is the only non-string field and goes on the wire last, as a single
	 * boolean.
	 */
	private boolean composition;

	/**
	 * Gets the bundleId of the bundle used for the preparing event
	 * 
	 * @return the bundleId of the bundle used for the preparing event
	 */
	public String getBundleId() {
		return this.bundleId;
	}

	/**
	 * Sets the bundleId of the bundle used for the PrepareDeleteEvent
	 * 
	 * @param id
	 *            the bundleId of the bundle used for the PrepareDeleteEvent
	 */
	public void setBundleId(String id) {
		this.bundleId = id;
	}

	/**
	 * Gets the content Id of the bundle used for the preparing event
	 * 
	 * @return the content Id of the bundle used for the preparing event
	 */
	public String getContentId() {
		return this.contentId;
	}

	/**
	 * Sets the contentId of the bundle used for the PrepareDeleteEvent
	 * 
	 * @param id
	 *            the contentId of the bundle used for the PrepareDeleteEvent
	 */
	public void setContentId(String id) {
		this.contentId = id;
	}

	/**
	 * Gets the type of the bundle used for the preparing event
	 * 
	 * @return the type of the bundle used for the preparing event
	 */
	public String getConcreteTypeName() {
		// Returns the value stored through setType.
		return this.type;
	}

	/**
	 * Sets the type of the bundle used for the PrepareDeleteEvent
	 * 
	 * @param type
	 *            the type of the bundle used for the PrepareDeleteEvent
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Gets the version of the bundle used for the preparing event
	 * 
	 * @return the version of the bundle used for the preparing event
	 */
	public String getVersion() {
		return this.version;
	}

	/**
	 * Sets the version of the bundle used for the PrepareDeleteEvent
	 * 
	 * @param version
	 *            the version of the bundle used for the PrepareDeleteEvent
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isComposition() {
		return composition;
	}

	public void setComposition(boolean composition) {
		this.composition = composition;
	}

	/**
	 * The wire order is bundleId, contentId, type, version, then the composition flag. A reader
	 * that expects only the four strings would leave the trailing boolean unread.
	 */
	public void writeObject(OutputStream out) throws Exception {
		DataOutputStream dout = (out instanceof DataOutputStream) ? (DataOutputStream) out
				: new DataOutputStream(out);

		StringStreamer.writeString(dout, this.bundleId);
		StringStreamer.writeString(dout, this.contentId);
		StringStreamer.writeString(dout, this.type);
		StringStreamer.writeString(dout, this.version);
		dout.writeBoolean(this.composition);
	}

	/**
	 * Must mirror writeObject exactly. The boolean is read after the four strings.
	 */
	public void readObject(InputStream in) throws Exception {
		DataInputStream din = (in instanceof DataInputStream) ? (DataInputStream) in
				: new DataInputStream(in);

		this.bundleId = StringStreamer.readString(din);
		this.contentId = StringStreamer.readString(din);
		this.type = StringStreamer.readString(din);
		this.version = StringStreamer.readString(din);
		this.composition = din.readBoolean();
	}
}
