package org.welnetra.services.metatype;

import org.osgi.service.metatype.MetaTypeProvider;

/**
 * Stand-in for the maker's API (org.welnetra.services.metatype): a metatype provider that can be
 * written to a stream. The product calls no member of it beyond those of MetaTypeProvider.
 */
public interface MetaTypeProviderExtern extends MetaTypeProvider {
}
