/*
 * STAND-IN: part of the stand-in management server (see StandInServer). The control units that one control unit
 * agent serves, kept in memory: the server's devices, or the components of one device.
 */
package com.zalnoren.mprm.stubs.server;

import com.zalnoren.mprm.util.filters.LDAP;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.welnetra.services.cu.ControlUnitListener;
import org.welnetra.services.cu.HierarchyListener;
import org.welnetra.services.cu.StateVariableListener;

/**
 * A set of control units by type and id. Units are made by the constructors and changed by the actions of
 * their type (OSGiDeviceTypes); the listeners added here are told when units are added (event 1) or removed
 * (2), when state variables change, and when units get (1) or lose (2) a parent.
 */
public class ControlUnits {
	/** The finder of units whose state variables match an LDAP filter. */
	public static final String FIND_BY_LDAP_FILTER = "$find.by.ldap.filter";

	private final MemoryControlUnit device;
	/** Units by type, then by id. */
	private final Hashtable units = new Hashtable();
	private final Vector listeners = new Vector();

	/**
	 * @param device the device whose components these are, null for the server's own units
	 */
	public ControlUnits(MemoryControlUnit device) {
		this.device = device;
	}

	/**
	 * @return the device whose components these are, null for the server's own units
	 */
	public MemoryControlUnit getDevice() {
		return device;
	}

	/**
	 * @param listener a ControlUnitListener, StateVariableListener and/or HierarchyListener
	 */
	public void addListener(Object listener) {
		listeners.addElement(listener);
	}

	public void removeListener(Object listener) {
		listeners.removeElement(listener);
	}

	/**
	 * @return the unit, or null if there is none
	 */
	public MemoryControlUnit get(String type, String id) {
		Hashtable ofType = (Hashtable) units.get(type);
		return ofType == null || id == null ? null : (MemoryControlUnit) ofType.get(id);
	}

	/**
	 * @return the unit
	 * @throws IllegalArgumentException if there is no such unit
	 */
	public MemoryControlUnit getExisting(String type, String id) {
		MemoryControlUnit unit = get(type, id);
		if (unit == null) {
			throw new IllegalArgumentException("No control unit " + type + ':' + id);
		}
		return unit;
	}

	/**
	 * @param type the type, null for all
	 */
	public synchronized MemoryControlUnit[] getUnits(String type) {
		Vector result = new Vector();
		for (Enumeration types = units.keys(); types.hasMoreElements();) {
			String t = (String) types.nextElement();
			if (type == null || type.equals(t)) {
				result.addAll(((Hashtable) units.get(t)).values());
			}
		}
		return (MemoryControlUnit[]) result.toArray(new MemoryControlUnit[result.size()]);
	}

	/**
	 * @return the units of the type that have the parent, also among the parent's components
	 */
	public MemoryControlUnit[] getSubUnits(String parentType, String parentId, String subType) {
		MemoryControlUnit parent = get(parentType, parentId);
		Vector result = new Vector();
		if (parent != null) {
			addSubUnits(result, getUnits(subType), parent);
			if (parent.components() != null) {
				addSubUnits(result, parent.components().getUnits(subType), parent);
			}
		}
		return (MemoryControlUnit[]) result.toArray(new MemoryControlUnit[result.size()]);
	}

	private static void addSubUnits(Vector result, MemoryControlUnit[] candidates, MemoryControlUnit parent) {
		for (int i = 0; i < candidates.length; i++) {
			if (candidates[i].hasParent(parent)) {
				result.addElement(candidates[i]);
			}
		}
	}

	/**
	 * Makes a unit that is not added yet, so that its state and parents can be set first.
	 */
	public MemoryControlUnit newUnit(String type, String id) {
		return new MemoryControlUnit(this, type, id);
	}

	/**
	 * @throws IllegalArgumentException if a unit of the type has the id already
	 */
	public void add(MemoryControlUnit unit) {
		synchronized (this) {
			Hashtable ofType = (Hashtable) units.get(unit.getType());
			if (ofType == null) {
				units.put(unit.getType(), ofType = new Hashtable());
			}
			if (ofType.containsKey(unit.getId())) {
				throw new IllegalArgumentException("Control unit " + unit + " exists already");
			}
			ofType.put(unit.getId(), unit);
		}
		controlUnitEvent(1, unit);
		MemoryControlUnit[] parents = unit.getParents();
		for (int i = 0; i < parents.length; i++) {
			hierarchyChanged(1, unit, parents[i]);
		}
	}

	/**
	 * Removes the unit and, first, the units that have it as a parent.
	 */
	public void remove(MemoryControlUnit unit) {
		MemoryControlUnit[] all = getUnits(null);
		for (int i = 0; i < all.length; i++) {
			if (all[i].hasParent(unit)) {
				remove(all[i]);
			}
		}
		synchronized (this) {
			Hashtable ofType = (Hashtable) units.get(unit.getType());
			if (ofType == null || ofType.remove(unit.getId()) == null) {
				return;
			}
		}
		controlUnitEvent(2, unit);
	}

	/**
	 * @return the id of the new unit
	 */
	public String create(String type, String constructorId, Object arguments) throws Exception {
		return OSGiDeviceTypes.create(this, type, constructorId, arguments);
	}

	public Object invoke(String type, String id, String actionId, Object arguments) throws Exception {
		return OSGiDeviceTypes.invoke(getExisting(type, id), actionId, arguments);
	}

	/**
	 * Runs the unit's $destroy action.
	 */
	public void destroy(String type, String id) throws Exception {
		invoke(type, id, "$destroy", null);
	}

	/**
	 * @param finderId FIND_BY_LDAP_FILTER, whose argument is the filter over the state variables
	 */
	public MemoryControlUnit[] find(String type, String finderId, Object arguments) throws Exception {
		if (!FIND_BY_LDAP_FILTER.equals(finderId)) {
			throw new IllegalArgumentException("Unknown finder " + finderId + " of " + type);
		}
		MemoryControlUnit[] candidates = getUnits(type);
		Vector result = new Vector();
		for (int i = 0; i < candidates.length; i++) {
			Hashtable state = (Hashtable) candidates[i].getState(null);
			if (arguments == null || LDAP.createFilter((String) arguments).match(state)) {
				result.addElement(candidates[i]);
			}
		}
		return (MemoryControlUnit[]) result.toArray(new MemoryControlUnit[result.size()]);
	}

	private boolean contains(MemoryControlUnit unit) {
		return get(unit.getType(), unit.getId()) == unit;
	}

	private Object[] listeners() {
		return listeners.toArray();
	}

	private void controlUnitEvent(int eventType, MemoryControlUnit unit) {
		Object[] all = listeners();
		for (int i = 0; i < all.length; i++) {
			if (all[i] instanceof ControlUnitListener) {
				((ControlUnitListener) all[i]).controlUnitEvent(eventType, unit.getType(), unit.getId());
			}
		}
	}

	void stateVariableChanged(MemoryControlUnit unit, String varId, Object value) {
		Object[] all = contains(unit) ? listeners() : new Object[0];
		for (int i = 0; i < all.length; i++) {
			if (all[i] instanceof StateVariableListener) {
				((StateVariableListener) all[i]).stateVariableChanged(unit.getType(), unit.getId(), varId, value);
			}
		}
	}

	void hierarchyChanged(int eventType, MemoryControlUnit unit, MemoryControlUnit parent) {
		Object[] all = contains(unit) ? listeners() : new Object[0];
		for (int i = 0; i < all.length; i++) {
			if (all[i] instanceof HierarchyListener) {
				((HierarchyListener) all[i]).hierarchyChanged(eventType, unit.getType(), unit.getId(), parent.getType(),
						parent.getId());
			}
		}
	}
}
