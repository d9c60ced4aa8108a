package com.zalnoren.mprm.data.alert;

import com.zalnoren.mprm.alert.Alert;
import com.zalnoren.mprm.util.externalizable.DictionaryStreamer;
import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Dictionary;
import java.util.Enumeration;

/**
 * The {@link com.zalnoren.mprm.alert.Alert} JavaBean.
 * 
 */
public class AlertInfo implements Externalizable {

	/** The time when the alert was sent. */
	public long time;

	/** The alert message. */
	public String message;

	/** The array of the target users. */
	public String[] users;

	/** The alert description. */
	public Dictionary source;

	/** The level of the alert. */
	public int level;
  
  /** The advanced code of the alert. */
  public int code;
  
  /** The type of the alert. */
  public String type;

	/**
	 * The default AlertInfoBean constructor.
	 */
	public AlertInfo() {}

	/**
	 * Construct AlertInfo object.
	 * 
	 * @param time alert's sent time.
	 * @param message the alert message.
	 * @param users alert's target users.
	 * @param source the alert's description.
	 * @param level the level of the alert.
	 */
	public AlertInfo( long time, String message, String[] users, Dictionary source, 
      int level ) {
		// Defaults code to 0 and type to the empty string, the same values readObject uses when a
		// stream lacks them.
		this(time, message, users, source, level, 0, "");
	}

  /**
   * Construct AlertInfo object.
   * 
   * @param time alert's sent time.
   * @param message the alert message.
   * @param users alert's target users.
   * @param source the alert's description.
   * @param level the level of the alert.
   * @param code the advanced code of the alert.
   * @param type the type of the alert 
   */
  public AlertInfo(long time, String message, String[] users, Dictionary source,
      int level, int code, String type) {
    this.time = time;
    this.message = message;
    this.users = users;
    this.source = source;
    this.level = level;
    this.code = code;
    this.type = type;
  }
  
  /**
   * A plain stream is wrapped once; the recursive call then takes the else branch.
   */
  public void writeObject( final OutputStream os ) throws Exception {
    if ( !( os instanceof DataOutputStream ) ) {
      this.writeObject( new DataOutputStream( os ) );
    }
    else {
      DataOutputStream out = (DataOutputStream) os;

      // This field order is the wire format and must match readObject; code and type come last so
      // streams without them still parse up to level.
      out.writeLong( this.time );
      StringStreamer.writeString( out, this.message );
      StringStreamer.writeStringArray( out, this.users );
      DictionaryStreamer.writeDictionary( out, this.source );
      out.writeInt( this.level );
      out.writeInt(this.code);
      StringStreamer.writeString(out, this.type);
    }
  }

  public void readObject( final InputStream is ) throws Exception {
    if ( !( is instanceof DataInputStream ) ) {
      this.readObject( new DataInputStream( is ) );
    }
    else {
      DataInputStream in = (DataInputStream) is;

      this.time = in.readLong();
      this.message = StringStreamer.readString( in );
      this.users = StringStreamer.readStringArray( in );
      // The dictionary class is loaded on first use and cached in the static field; if it is
      // absent, NoClassDefFoundError is thrown.
      this.source = DictionaryStreamer.readDictionary( in,
          externalizableDictionaryClass == null ? 
              ( externalizableDictionaryClass = loadClass( "com.zalnoren.util.io.ExternalizableDictionary" ) ) 
              : externalizableDictionaryClass );
      this.level = in.readInt();

      // Streams without code and type fall back to the defaults.
      try {
        // Any Throwable, including EOFException at stream end, resets both fields, so a code read
        // before a failing type read is discarded.
        this.code = in.readInt();
        this.type = StringStreamer.readString(in);
      } catch (Throwable t) {
        this.code = 0;
        this.type = "";
      }
    }
  }
  
	/**
	 * Convert the specified bean into Alert instance and return it.
	 * 
	 * @return Alert instance.
	 * @see com.zalnoren.mprm.alert.Alert
	 */
	public static Alert infoToAlert(AlertInfo aInfo) {
		Alert result = new Alert(aInfo.level, aInfo.users, aInfo.message, 
		    aInfo.source, aInfo.code, aInfo.type);
		// The time is not among the constructor arguments used here, so it has to be applied
		// afterwards or the alert loses its sent time.
		result.setTime(aInfo.time);
		return result;
	}
	
	/**
	 * Convert the specified alert into AlertInfo instance and return it.
	 * 
	 * @return AlertInfoBean instance.
	 * @see com.zalnoren.mprm.alert.Alert
	 */
	public static AlertInfo alertToInfo( final Alert alert ) {
		AlertInfo result = new AlertInfo();
		result.time = alert.getTime();
		result.message = alert.getMessage();
		result.users = alert.getTargetUsers();
		result.level = alert.getLevel();
		result.source = alert.getSource();
		result.code = alert.getCode();
		result.type = alert.getType();
		return result;
	}
	
	/**
	 * Only Alerts that have the same participantId, level, target users, message,
	 * type and code will be considered equal.
	 */
	public boolean equals( Object obj ) {
		// Time and all source entries except participantId are ignored. Both objects need non-null
		// users and source, otherwise NullPointerException is thrown.
		if ( obj instanceof AlertInfo ) {
			AlertInfo info = ((AlertInfo)obj);
			
			return level == info.level && usersEquals( info.users ) && 
			participantsEqual( info.source.get( "participantId" ) ) && 
			( message == null ? info.message == null : message.equals( info.message ) ) && 
			( type == null ? info.type == null : type.equals( info.type ) )
			&& code == info.code;
		}
		
		return false;
	}
	
	//compare users regardless of their order
	private boolean usersEquals( String[] comparableUsers ) {
		// Lengths must match and every entry here must appear in the other array; order does not
		// matter.
		if ( users.length != comparableUsers.length ) {
			return false;
		}
			
		for ( int i = 0; i < users.length; i++ ) {
			boolean contains = false;
			for ( int j = 0; j < comparableUsers.length; j++ ) {
				if ( users[i].equals( comparableUsers[j] ) ) {
					contains = true;
					break;
				}
			}
				
			if ( !contains ) {
				return false;
			}
		}
			
		return true;
	}
	
	private boolean participantsEqual( Object thatParticipantId ) {
		Object thisPartId = source.get( "participantId" );
		// Two missing participant IDs count as equal.
		if ( thatParticipantId == null ) {
			return thisPartId == null;
		}
		else {
			return thatParticipantId.equals( thisPartId );
		}
	}
	
	public String toString() {
		return 	"\r\ntime -> " + time + 
				"\r\nmessage -> " + message +
				"\r\nusers -> " + arrToString(users) +
				"\r\nsource -> " + dictToString (source) +
				"\r\nlevel -> " + level +
        "\r\ncode -> " + code +
        "\r\ntype -> " + type +
				"\r\n============================================";
	}
	
	private String arrToString (String[] arr) {
		String res = "{";
		// A null array prints as {}; each element is followed by ", ", e.g. {a, b, }.
		int length = arr == null ? 0 : arr.length;
		for (int i = 0; i < length; i++) {
			res += arr[i] + ", ";
		}
		res += "}";
		return res;
	}
	
	private String dictToString (Dictionary dict) {
		// A null dictionary appears as "null" in toString.
		if (dict == null) return null;
		String res = "{";
		for (Enumeration e = dict.keys(); e.hasMoreElements();) {
			// Keys are cast to String, so any other key type raises ClassCastException.
			String key = (String)e.nextElement();
			res += key + "=";
			Object el = dict.get(key);
			// String arrays are expanded because their own toString shows only the type and hash.
			if (el instanceof String[]) {
				res += arrToString((String[])el);
			}
			else {
				res += el.toString();
			}
			res += ", ";
		}
		res += "}";
		return res;
	}
	
	/**
	 * Loads the class with the given name.
   * 
	 * @param className the class to load.
	 * @return the loaded class.
	 */
	static Class loadClass( String className ) {
	  try {
	    return Class.forName( className );
	  } 
    catch ( ClassNotFoundException e ) {
      // The checked exception becomes an Error so the call can sit inside the conditional
      // expression in readObject.
      throw new NoClassDefFoundError( e.getMessage() );
    }
	}
	
	// Cached ExternalizableDictionary class used when reading the source dictionary.
	static Class externalizableDictionaryClass;
}
