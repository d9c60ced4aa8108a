package com.zalnoren.mbs.framework.resman;

import com.zalnoren.util.io.ExternalizableDictionary;

import java.util.Dictionary;

/**
 * Stand-in for the maker's API (com.zalnoren.mbs.framework.resman): the resource manager service
 * of the gateway framework. Its policy maps keys such as mbs.resman.&lt;globalId&gt;.group to
 * resource groups.
 */
public interface ResourceManager {

	public Dictionary getPolicy();

	public void setPolicy(ExternalizableDictionary policy);
}
