package org.welnetra.services.metatype;

import org.osgi.service.metatype.ObjectClassDefinition;

/**
 * Stand-in for the maker's API (org.welnetra.services.metatype): an object class definition that
 * may nest other definitions, carries modifiers (named string values) and may name a PID. Its
 * attribute definitions can also be asked for with filter 3 (input) and 4 (output).
 */
public interface ObjectClassDefinitionEx extends ObjectClassDefinition {

	public ObjectClassDefinition getObjectClassDefinition(String id);

	public ObjectClassDefinition[] getObjectClassDefinitions();

	public String[] getModifierKeys();

	public String getModifier(String key);

	public String getPID();
}
