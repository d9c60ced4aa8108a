package com.zalnoren.mprm.alert;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/** 
 * For Alert specification refer the Management Console Specification document.
 */
public class Alert {
	//---------------------------------------------------------------------------------
	//                                   FIELDS                 
	//---------------------------------------------------------------------------------
	/** 
	 * Alert source. 
	 */
	protected Dictionary source;
	
	/** 
	 * Alert level. 
	 */
	protected int level;
	
	/** 
	 * Alert target users. 
	 */
	protected String[] targetUsers;
	
	/** 
	 * Alert message. 
	 */
	protected String message;
	
	/**
	 * Alert time.
	 */
	protected long	time;
	
	/**
	 * Alert type.
	 */
	protected String type;
  
  /**
   * Alert code. It is used by Management system to identify the alert. The codes are 
   * used to create unique identifier that can be used to update updated alert. 
   * Instead of creating new alert with updated message that might confuse user it 
   * has to be created new alert with the same code as the code of the alert that 
   * is updated. The new alert overrides the old (of course the message of the old should be updated).
   */
  protected int code;

	/**
	 * Level of the alert for the low level error. In the 
	 * currently supported clients of the Management system, this level is indicated 
	 * with a green icon.
	 */
	public static final int		LOW_LEVEL_ERROR = 0x0;
	/**
	 * Level of the alert for the middle level error. In the 
	 * currently supported clients of the Management system, this level is indicated 
	 * with a yellow icon.
	 */
	public static final int		MIDDLE_LEVEL_ERROR = 0x1;
	/**
	 * Level of the alert for the critical level error. In the 
	 * currently supported clients of the Management system, this level is indicated 
	 * with a red icon.
	 */
	public static final int		CRITICAL_LEVEL_ERROR = 0x2;
  
  /**
   * Predefined code value that indicate that the alert code is unknown. It is 
   * set by the constructors that take no code.
   */
  public static final int CODE_UNKNOWN = 0;

	/**
	 * The bundle location of the alert source within the framework.
	 * The 'source' propertis is unmodifiable.
	 */
	public static final String		BUNDLE_LOCATION = "bundleLocation";
	/**
	 * The bundle ID of the alert source within the framework.
	 * The 'source' propertis is unmodifiable.
	 */
	public static final String		BUNDLE_ID = "bundleId";
	/**
	 * The bundle symbolic name of the alert source within the framework.
	 * The 'source' propertis is unmodifiable.
	 */
	public static final String		BUNDLE_NAME = "bundleName";

	/**
	 * The host id of the alert source within the framework.
	 * The 'source' properties is unmodifiable.
	 */
	public static final String		HOST_ID = "hostId";
	/**
	 * The host role(s) of the alert source within the framework.
	 * The 'source' properties is unmodifiable.
	 */
	public static final String		HOST_ROLE = "hostRole";
	/**
	 * The participant id of the alert source within the 
	 * framework.
	 * The 'source' properties is unmodifiable.
	 */
	public static final String		PARTICIPANT_ID = "participantId";

	//---------------------------------------------------------------------------------
	//                               C O N S T R U C T O R                 
	//---------------------------------------------------------------------------------
	/**
	 * Constructs an alert object with the given alert level and message.
	 * The source, type and the target users are initialized with the default values.
	 * 
	 * @param level indicates the level of the alert.
	 * @param message the human readable message associated with this alert
	 */
	public Alert(int level, String message) {
		// Delegates with no target users and no source, which ends in code CODE_UNKNOWN and an
		// empty type.
		this(level, null, message, null);
	}
  
  /**
   * Constructs an alert object with the given alert level, message, code and type.
   * The source and the target users are initialized with the default values.
   * 
   * @param level indicates the level of the alert.
   * @param message  human readable message associated with the alert
   * @param type the type of the alert
   * @param code the code of the alert
   */
  public Alert(int level, String message, int code, String type) {
    this(level, null, message, null, code, type);
  }
	
	/**
	 * Create an alert object with the given alert level, target users and message.
	 * The source and the type are initialized with the default values.
	 * 
	 * @param level the level of the alert.
	 * @param targetUsers the names of the users that should be notified with this alert.
	 * @param message the human readable message associated with this alert
	 */
	public Alert(int level, String[] targetUsers, String message) {
		this(level, targetUsers, message, null);
	}
	
	/**
	 * Create an alert object with the given alert level, target users, message and source.
	 * The type is initialized with the default values.
	 * 
	 * @param level the level of the alert.
	 * @param targetUsers the names of the users that should be notified with this alert.
	 * @param message the human readable message associated with this alert
	 * @param source other dynamic data depending on the message
	 */
	public Alert(int level, String[] targetUsers, String message, Dictionary source) {
		// 0 is CODE_UNKNOWN. The null type becomes "" through setType.
		this(level, targetUsers, message, source, 0, null);
	}
  
  /**
   * Create an alert object with the given alert level, target users,
   * message, source, code and type..
   * 
   * @param level the level of the alert.
   * @param targetUsers the names of the users that should be notified with this alert.
   * @param message the human readable message associated with this alert
   * @param source other dynamic data depending on the message
   * @param code the code of the alert
   * @param type the type of the alert
   */
  public Alert(int level, String[] targetUsers, String message, Dictionary source, int code, String type) {
    // The setters replace null message, type and users with empty values, so getters and equals
    // never see null there. Time is stamped at construction.
    this.level = level;	
    setTargetUsers(targetUsers);
    setMessage(message);
    this.source = source;
    this.code = code;
    setType(type);
    setTime();
  }


	//---------------------------------------------------------------------------------
	//                             G E T  &  S E T                  
	//---------------------------------------------------------------------------------
	/**
	 * Sets the level of the alert.
	 * 
	 * @param level the level of the alert : LOW_LEVEL_ERROR, MIDDLE_LEVEL_ERROR 
	 * or CRITICAL_LEVEL_ERROR. 
	 */
	public void setLevel(int level) {
		this.level = level;
	}
	
	/**
	 * Sets other dynamic additional data depending on the message.
	 * 
	 * @param sourceProps the map which contains this context specific data. Can be null.
	 */
	public void setSource(Dictionary sourceProps) {
		source = sourceProps;
	}
	
	/**
	 * Sets the human readable message associated with this alert.
	 * 
	 * @param message the human readable message that should be associated with this alert
	 */
	public void setMessage(String message) {
		// Keeps the "never null" promise of getMessage. equals relies on it.
		if (message == null) {
			message = "";
		}
		this.message = message;
	}
  
  /**
   * Sets the type of the alert.
   * 
   * @param type with which the alert will be categorized
   */
  public void setType(String type) {
    if (type == null) {
      type = "";
    }
    this.type = type;
  }
  
  /**
   * Set the alrm code. It is used by Management system to detect which alerts have 
   * to be updated. 
   * 
   * @param code the alert code
   * @see #Alert(int, String, int, String)
   * @see #Alert(int, String[], String, Dictionary, int, String)
   */
  public void setCode(int code) {
    this.code = code;
  }
	
	/**
	 * Sets the target users which should be notified for the alert. Those users should have 
	 * requested permission for receiving this type of alerts.
	 * If no target users are given, an empty array is used.
	 * 
	 * @param users the names of the users that should be notified for this alert.
	 */
	public void setTargetUsers(String[] users) {
		// Without this, usersEquals would fail on a null array. The given array is stored as is,
		// so later changes by the caller show in this alert.
		if (users == null) {
			users = new String[0];
		}
		this.targetUsers = users;
	}
	
	/**
	 * Sets the time for the alert.
	 */
	public void setTime() {
		time = System.currentTimeMillis();
	}
	
	/**
	 * Sets the time of the alert.
	 * 
	 * @param time the time of the alert that has to be set
	 */
	public void setTime(long time) {
		this.time = time;
	}
	
	/**
	 * Gets other dynamic additional data depending on the message.
	 *
	 * @return the Dictionary which contains alert source description. 
	 */
	public Dictionary getSource() {
  		// Callers get a copy, so changes to the returned Dictionary do not alter this alert.
  		return cloneSource();
	}
	
	private Dictionary cloneSource() {
		if (source == null) {
			return null;
		}
		
		// Hashtable.clone is shallow, so array values stay shared with this alert in this branch.
		// Other Dictionary types get a new Hashtable in which String[] values are copied.
		if (source instanceof Hashtable) {
			return (Dictionary)((Hashtable)source).clone();
		} else {
			Hashtable map = new Hashtable();
			Enumeration e = source.keys();
			
			while (e.hasMoreElements()) {
				Object key = e.nextElement();
				Object elem = source.get(key);
				
				if (elem instanceof String[]) {
					map.put(key, ((String[])elem).clone());
				} else {
					map.put(key, elem);
				}
				
			}
			
			return map;
		}
	}
	
	/**
	 * Returns the level of the alert.
	 *
	 * @return the level that has been set for that alert.
	 */
	public int getLevel() {
		return this.level;
	}
  
  /**
   * Returns the code of the alert that can be used by Management system to detect 
   * which alerts have to be updated. 
   * 
   * @return the alert code
   * @see #Alert(int, String, int, String)
   * @see #Alert(int, String[], String, Dictionary, int, String)
   */
  public int getCode() {
    return this.code;
  }

	/**
	 * Gets the target users which should be notified for the alert.
	 *
	 * @return the target users which should be notified for the alert. The returned value is not null.
	 */
	public String[] getTargetUsers() {
		return this.targetUsers;
	}

	/**
	 * Returns human readable message for the alert.
	 *
	 * @return the human readable message for the alert. The returned value is not null
	 */
	public String getMessage() {
		return this.message;
	}

	/**
	 * Returns the type of the alert.
	 *
	 * @return the type of the alert. The returned value is not null
	 */
	public String getType() {
		return this.type;
	}
	
	/**
	 * Returns the time of the alert.
	 *
	 * @return the time of the alert.
	 */
	public long getTime() {
		return this.time;
	}
	
	
	/**
	 * Compares this alert to the given object for equality.
	 *
	 * @param obj the given object for equality.
	 * @return true if this alert is the same as the 
	 * obj argument, false otherwise.
	 */
	public boolean equals(Object obj) {
		// Time and every source entry except PARTICIPANT_ID are ignored. Two alerts raised at
		// different times with the same level, users, participant, message, code and type are
		// equal.
		if(obj instanceof Alert) {
			Alert alert = (Alert) obj;
			
			return (this.level == alert.level &&
					this.usersEquals(alert.targetUsers) && alert.usersEquals(this.targetUsers) &&
					this.participantsEqual(alert.source == null ? null : alert.source.get(PARTICIPANT_ID)) &&
					(this.message != null? this.message.equals(alert.message) : alert.message == null) &&
          (alert.code == this.code) &&
					(this.type != null? this.type.equals(alert.type) : alert.type == null)
				);
		}
		
		return false;
	}
	
	/**
	 * Returns a hash code consistent with equals.
	 *
	 * @return the hash code of this alert.
	 */
	public int hashCode() {
		Object participantId = source == null ? null : source.get(PARTICIPANT_ID);
		int h = level;
		h = 31 * h + targetUsers.length;
		h = 31 * h + (participantId == null ? 0 : participantId.hashCode());
		h = 31 * h + (message == null ? 0 : message.hashCode());
		h = 31 * h + code;
		h = 31 * h + (type == null ? 0 : type.hashCode());
		return h;
	}
	
	/**
	 * Compares two String arrays elements for equality.
	 * 
	 * @param users the given object for equality.
	 * @return true if this alert is the same as the 
	 * obj argument, false otherwise.
	 */
	private boolean usersEquals(String[] users) {
		// Order of users does not matter, but the lengths must match. For example, {a, b} equals
		// {b, a}.
		if(targetUsers.length != users.length) {
			return false;
		}
		
		for(int i=0; i < targetUsers.length; i++) {
			boolean occuredCurrentTargetuser = false;
			for(int j=0; j < users.length; j++) {
				if(targetUsers[i].equals(users[j])) {
					occuredCurrentTargetuser = true;
					break;
				}
			}
			
			if(!occuredCurrentTargetuser) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Compares two participants ids for equality.
	 * 
	 * @param participantId the given participant id for equality.
	 * @return true if the given participant id is equals to the 
	 * participant id regarding the alert source.
	 */
	private boolean participantsEqual(Object participantId) {
		// A missing source counts as having no participant id, so it matches only another alert
		// without one.
		if(this.source == null) {
			return participantId == null;
		}
		
		return (participantId == null? this.source.get(PARTICIPANT_ID) == null : participantId.equals(this.source.get(PARTICIPANT_ID)));
	}
	
	
	/**
	 * Each field is on its own CRLF-terminated line, ending with a separator line.
	 */
	public String toString() {
		return new StringBuffer()
			.append("\r\ntime -> ").append(this.time)
			.append("\r\nmessage -> ").append(this.message)
			.append("\r\nusers -> ").append(this.arrToString(this.targetUsers))
			.append("\r\nsource -> ").append(this.dictToString(this.source))
			.append("\r\nlevel -> ").append(this.level)
			.append("\r\ncode -> ").append(this.code)
			.append("\r\ntype -> ").append(this.type)
			.append("\r\n============================================")
			.toString();
	}

	
	private String dictToString(Dictionary dict) {
		if(dict == null) {
			return null;
		}
		
		String res = "{";
		
		for(Enumeration e = dict.keys(); e.hasMoreElements();) {
			// Keys are cast to String, so only String keys can be printed.
			String key = (String)e.nextElement();
			res = res + key + "=";
			Object el = dict.get(key);
			
			// A host role value can be a single String or a String[], so it is formatted as a list
			// either way.
			if(HOST_ROLE.equals(key)) {
				res = res + this.arrToString(el);
			} else {
				res = res + el.toString();				
			}
			
			// Every entry, the last one included, is followed by ", ".
			res = res + ", ";
		}
		res = res + "}";
		
		return res;
		
	}

	
	private String arrToString(Object array) {
		if(array == null) {
			return null;
		}
		
		String[] arr = {};
		// A plain String is shown as a one-element list. Any other type falls back to its own
		// toString.
		if(array instanceof String[]) {
			arr = (String[])array;
		} else if (array instanceof String) {
			arr = new String[]{(String)array};
		} else {
			return array.toString();
		}
		
		String res = "{";
		for(int i=0; i < arr.length; i++) {
			res = res + arr[i] + ", ";
		}
		res = res + "}";
		
		return res;
	}
}
