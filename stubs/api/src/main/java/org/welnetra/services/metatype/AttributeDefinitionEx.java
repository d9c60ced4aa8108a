package org.welnetra.services.metatype;

import org.osgi.service.metatype.AttributeDefinition;

/**
 * Stand-in for the maker's API (org.welnetra.services.metatype): the extended attribute
 * definition. The product only tests for this type.
 */
public interface AttributeDefinitionEx extends AttributeDefinition {
}
