package com.zalnoren.mprm.admin.bundles;

/**
 * A bundle of the inventory, installed on gateways from <code>mprm://contentId=</code> plus its
 * inventory location.
 */
public interface Bundle extends BundleDefinition {
}
