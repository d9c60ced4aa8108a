package org.welnetra.services.cup.radmin;

import java.util.Dictionary;

import org.osgi.service.metatype.MetaTypeProvider;
import org.welnetra.services.cu.ControlUnit;
import org.welnetra.services.cu.ControlUnitListener;
import org.welnetra.services.cu.HierarchyListener;
import org.welnetra.services.cu.StateVariableListener;

/**
 * Stand-in for the maker's API (org.welnetra.services.cup.radmin): administration of the control
 * units of a remote host: their types and metatypes, the units and their parent/child relations,
 * actions, and listeners for their changes.
 */
public interface RemoteCUAdmin {

	public String[] getControlUnitTypes();

	public String getControlUnitTypeVersion(String cuType);

	public MetaTypeProvider getMetadata(String cuType) throws Exception;

	public ControlUnit getControlUnit(String cuType, String cuId);

	public String[] findControlUnits(String cuType, String finderId, Object arguments) throws Exception;

	public String createControlUnit(String cuType, String constructorId, Object arguments) throws Exception;

	public void destroyControlUnit(String cuType, String cuId) throws Exception;

	public Object invokeAction(String cuType, String cuId, String actionId, Object arguments) throws Exception;

	public Object queryStateVariable(String cuType, String cuId, String varId);

	public String[] getParentControlUnitTypes(String subCUType);

	public String[] getSubControlUnitTypes(String parentCUType);

	public String[] getParentControlUnits(String subCUType, String subCUId, String parentCUType);

	public String[] getSubControlUnits(String parentCUType, String parentCUId, String subCUType);

	public void defineCache(int cacheSize, String cuTypesFilter, Dictionary svListenerProps) throws Exception;

	public void registerControlUnitListener(ControlUnitListener listener, Dictionary listenerProps) throws Exception;

	public void unregisterControlUnitListener(ControlUnitListener listener) throws Exception;

	public void registerStateVariableListener(StateVariableListener listener, Dictionary listenerProps) throws Exception;

	public void unregisterStateVariableListener(StateVariableListener listener) throws Exception;

	public void registerHierarchyListener(HierarchyListener listener, Dictionary listenerProps) throws Exception;

	public void unregisterHierarchyListener(HierarchyListener listener) throws Exception;

	public void close();
}
