/*
 * Names a database together with a system id and version. It streams the three strings in the
 * order databaseName, systemId, version, which readObject mirrors. The no-arg constructor leaves
 * all three null for readObject to fill.
 */
package com.zalnoren.mprm.data.system;

import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DBCatalogueInfo
	implements Externalizable
{

	public String databaseName;

	public String systemId;

	public String version;

	public DBCatalogueInfo()
	{
	}

	public DBCatalogueInfo(String databaseName,
						   String systemId,
						   String version)
	{
		this.databaseName = databaseName;
		this.systemId = systemId;
		this.version = version;
	}

	public void readObject(InputStream iStream) throws Exception
	{
		DataInputStream in = (iStream instanceof DataInputStream ? (DataInputStream) iStream
			: new DataInputStream(iStream));

		databaseName = StringStreamer.readString(in);
		systemId = StringStreamer.readString(in);
		version = StringStreamer.readString(in);
	}

	public void writeObject(OutputStream oStream) throws Exception
	{
		DataOutputStream out = (oStream instanceof DataOutputStream ? (DataOutputStream) oStream
			: new DataOutputStream(oStream));

		StringStreamer.writeString(out, databaseName);
		StringStreamer.writeString(out, systemId);
		StringStreamer.writeString(out, version);
	}

	/**
	 * Lists systemId and version before the database name, unlike the stream order.
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer(100);
		buffer.append("DBCatalogueInfo {systemId=").append(systemId);
		buffer.append(", version=").append(version);
		buffer.append(", db=").append(databaseName);
		buffer.append('}');
		return new String(buffer);
	}
}
