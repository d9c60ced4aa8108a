/*
 * STAND-IN: part of the stand-in management server (see StandInServer). A control unit of the server's control
 * unit agent, kept in memory: no gateway stands behind it, so it holds the state its constructor and actions
 * give it.
 */
package com.zalnoren.mprm.stubs.server;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.welnetra.services.cu.ControlUnit;

/**
 * A control unit: its type and id, its state variables, its parents and, for a device, the units of its
 * components. Changes of its state and parents are reported to the listeners of the units it belongs to.
 */
public class MemoryControlUnit implements ControlUnit {
	/** Stands for a state variable that is declared and has no value. */
	static final String NULL = "<<NULL>>";

	private final ControlUnits owner;
	private final String type;
	private final String id;
	/** The state variables by name, NULL for those without a value. */
	private final Hashtable state = new Hashtable();
	private final Vector parents = new Vector();
	private ControlUnits components;

	MemoryControlUnit(ControlUnits owner, String type, String id) {
		this.owner = owner;
		this.type = type;
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	/**
	 * @return the units this unit belongs to
	 */
	public ControlUnits getOwner() {
		return owner;
	}

	/**
	 * @return the value, null if the variable has none or is not declared
	 */
	public Object queryStateVariable(String varId) {
		Object value = state.get(varId);
		return value == NULL ? null : value;
	}

	public Object invokeAction(String actionId, Object arguments) throws Exception {
		return owner.invoke(type, id, actionId, arguments);
	}

	/**
	 * Declares the variable if it is new, and reports the change to the listeners once the unit is added.
	 */
	public void setStateVariable(String varId, Object value) {
		state.put(varId, value == null ? NULL : value);
		owner.stateVariableChanged(this, varId, value);
	}

	/**
	 * @param names the variables to take, null for all
	 * @return the declared ones of the variables, with NULL for those without a value
	 */
	Dictionary getState(String[] names) {
		if (names == null) {
			return (Dictionary) state.clone();
		}
		Hashtable result = new Hashtable();
		for (int i = 0; i < names.length; i++) {
			Object value = state.get(names[i]);
			if (value != null) {
				result.put(names[i], value);
			}
		}
		return result;
	}

	/**
	 * @return the names of the state variables
	 */
	public String[] getStateVariableNames() {
		String[] names = new String[state.size()];
		int i = 0;
		for (Enumeration e = state.keys(); e.hasMoreElements();) {
			names[i++] = (String) e.nextElement();
		}
		return names;
	}

	public MemoryControlUnit[] getParents() {
		synchronized (parents) {
			return (MemoryControlUnit[]) parents.toArray(new MemoryControlUnit[parents.size()]);
		}
	}

	public boolean hasParent(MemoryControlUnit parent) {
		return parents.contains(parent);
	}

	public void addParent(MemoryControlUnit parent) {
		if (!parents.contains(parent)) {
			parents.addElement(parent);
			owner.hierarchyChanged(1, this, parent);
		}
	}

	public void removeParent(MemoryControlUnit parent) {
		if (parents.removeElement(parent)) {
			owner.hierarchyChanged(2, this, parent);
		}
	}

	/**
	 * @return the units of the components of this device, created on first use
	 */
	public synchronized ControlUnits getComponents() {
		if (components == null) {
			components = new ControlUnits(this);
		}
		return components;
	}

	/**
	 * @return the units of the components, or null if the unit has none
	 */
	synchronized ControlUnits components() {
		return components;
	}

	public String toString() {
		return type + ':' + id;
	}
}
