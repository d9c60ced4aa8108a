package org.welnetra.services.cup.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Dictionary;

import com.zalnoren.util.io.ExternalizableDictionary;
import com.zalnoren.util.io.PDataStream;

/**
 * Stand-in for the maker's API (org.welnetra.services.cup.data): a control unit as the control unit
 * protocol carries it. Stream form: the mode byte (2 when state values are carried), type and id
 * (null-safe strings), a flag for parent information with, if set, the parent count and the
 * parents in the same form, then a flag for the state variables with, if set, their dictionary
 * as an ExternalizableDictionary.
 */
public class ControlUnitInfo {

	protected String type;

	protected String id;

	protected int mode;

	protected boolean hasParentsInfo;

	protected ControlUnitInfo[] parents;

	protected Dictionary state;

	public ControlUnitInfo() {
	}

	/**
	 * @param mode
	 *            2 when state values are carried
	 * @param parents
	 *            the parents, or null without parent information
	 * @param state
	 *            the state variables, or null
	 */
	public ControlUnitInfo(String type, String id, int mode, ControlUnitInfo[] parents, Dictionary state) {
		this.type = type;
		this.id = id;
		this.mode = mode;
		this.hasParentsInfo = parents != null;
		this.parents = parents;
		this.state = state;
	}

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public boolean hasParentsInfo() {
		return hasParentsInfo;
	}

	public ControlUnitInfo[] getParentsInfo() {
		return parents;
	}

	public Dictionary getStateVaraibles() {
		return state;
	}

	/**
	 * @return false if the stream ended before the unit, true once the unit is read
	 */
	public boolean read(DataInputStream in) throws IOException {
		int m = in.read();
		if (m == -1) {
			return false;
		}
		mode = m;
		type = PDataStream.readString(in);
		id = PDataStream.readString(in);
		hasParentsInfo = in.readBoolean();
		parents = null;
		if (hasParentsInfo) {
			parents = new ControlUnitInfo[in.readInt()];
			for (int i = 0; i < parents.length; i++) {
				parents[i] = new ControlUnitInfo();
				if (!parents[i].read(in)) {
					throw new EOFException();
				}
			}
		}
		state = null;
		if (in.readBoolean()) {
			ExternalizableDictionary dict = new ExternalizableDictionary();
			dict.readObject(in);
			state = dict;
		}
		return true;
	}

	/**
	 * Writes the unit in the form read reads.
	 */
	public void write(DataOutputStream out) throws IOException {
		out.write(mode);
		PDataStream.writeString(type, out);
		PDataStream.writeString(id, out);
		out.writeBoolean(hasParentsInfo);
		if (hasParentsInfo) {
			out.writeInt(parents.length);
			for (int i = 0; i < parents.length; i++) {
				parents[i].write(out);
			}
		}
		out.writeBoolean(state != null);
		if (state != null) {
			ExternalizableDictionary dict = new ExternalizableDictionary();
			dict.copyFrom(state);
			dict.writeObject(out);
		}
	}
}
