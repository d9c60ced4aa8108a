package com.zalnoren.mprm.data.alert;

import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The {@link com.zalnoren.mprm.alert.AlertEvent} JavaBean.
 * 
 */
public class AlertEventInfo implements Externalizable {

	/** The type of the alert event. */
	public int type;
	
	/** The alert.*/
	public AlertInfo aInfo;

	/**
	 * The default constructor. Creates an empty AlertInfo so that
	 * deserialization doesn't run into a <code>NullPointerException</code>.
	 */
	public AlertEventInfo() {
		aInfo = new AlertInfo();
	}

	/**
	 * Constructs an AlertEventInfo with the given type and alert.
	 * 
	 * @param type
	 * @param aInfo
	 */
	public AlertEventInfo(int type, AlertInfo aInfo) {
		this.type = type;
		this.aInfo = aInfo;
	}

  public void writeObject( final OutputStream os ) throws Exception {
    // A plain stream is wrapped once; the recursive call then takes the else branch.
    if ( !( os instanceof DataOutputStream ) ) {
      this.writeObject( new DataOutputStream( os ) );
    }
    else {
      DataOutputStream out = (DataOutputStream) os;

      // Wire order is the alert first, then the type; readObject must read in the same order.
      aInfo.writeObject( out );
      out.writeInt( type );
    }
  }

  public void readObject( final InputStream is ) throws Exception {
    if ( !( is instanceof DataInputStream ) ) {
      this.readObject( new DataInputStream( is ) );
    }
    else {
      DataInputStream in = (DataInputStream) is;
      
      // Reads into the existing aInfo, so an instance built with a null alert fails here with
      // NullPointerException.
      this.aInfo.readObject( in );
      this.type = in.readInt();
    }
  }

	public String toString() {
		return "\r\nAlertEventInfo: type -> " + type + aInfo.toString();
	}
}
