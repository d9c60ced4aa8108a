package com.zalnoren.mprm.data.alert;

import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *	AlertSet bean.
 *  Represents an AlertSet.
 * 
 */
public class AlertSetInfo implements Externalizable {
	/** AlertSet name (represents the username for Server-to-client alerts). */
	public String username;
	
	/** LDAP filter for Server-to-admin alerts (empty - all users). */
	public String ldapFilter;

	/** Message of the received alerts. */
	public String message;

	/** Level of the received alerts. */
	public int level;

	/** Number of received alerts. */
	public int count;

	/** Millis to compare. */
	public long time;
	
	/**
	 * Leaves every field at its default until readObject fills it.
	 */
	public AlertSetInfo () {
	}
	
	/** 
	 * The only public constructor with meaningful
	 * parameters for this bean. Can be used for matching purposes only. Level, time and 
	 * count have no meaning here - they should be initialized from the server side only.
	 * 
	 * @param message the AlertSet message.
	 * @param username the AlertSet name.
	 * @param ldapFilter the LDAP filter for Server-to-admin alerts.
	 */
	public AlertSetInfo (String message, String username, String ldapFilter) {
		this.message = message;
		this.username = username;
		this.ldapFilter = ldapFilter;
	}

	/**
	 * Two AlertSetInfo's are considered equal if their messages are equal.
	 * The level, time and count are not accounted in equality. 
	 */
	public boolean equals( Object obj ) {
		// Only the message decides equality; username and ldapFilter are ignored too, so sets for
		// different users with the same message are equal.
		if ( obj instanceof AlertSetInfo ) {
			AlertSetInfo info = ((AlertSetInfo)obj);
			return message == null ? 
				info.message == null : message.equals( info.message );
		}
		return false;
	}

	/**
	 * Hash code consistent with equals: based on the message only.
	 */
	public int hashCode() {
		return message == null ? 0 : message.hashCode();
	}

  public void readObject( final InputStream is ) throws Exception {
    // A plain stream is wrapped once; the recursive call then takes the else branch.
    if ( !( is instanceof DataInputStream ) ) {
      this.readObject( new DataInputStream( is ) );
    }
    else {
      DataInputStream in = (DataInputStream) is;

      // Must read in the order writeObject writes: username, ldapFilter, message, level, time,
      // count.
      this.username = StringStreamer.readString( in );
      this.ldapFilter = StringStreamer.readString( in );
      this.message = StringStreamer.readString( in );
      this.level = in.readInt();
      this.time = in.readLong();
      this.count = in.readInt();
    }
  }

  public void writeObject( final OutputStream os ) throws Exception {
    if ( !( os instanceof DataOutputStream ) ) {
      this.writeObject( new DataOutputStream( os ) );
    }
    else {
      DataOutputStream out = (DataOutputStream) os;

      // Writing order is the wire format; any change here needs the same change in readObject.
      StringStreamer.writeString( out, this.username );
      StringStreamer.writeString( out, this.ldapFilter );
      StringStreamer.writeString( out, this.message );
      out.writeInt( this.level );
      out.writeLong( this.time );
      out.writeInt( this.count );
    }
  }

	public String toString(){
		// Username, filter and count are left out of the text.
		return "AlertSetInfo[message: " + message + "; level: " + level + "; time: " + time + "]";
	}
}
