package com.zalnoren.mprm.admin.softrepository;

/**
 * Contains the constants that are used for identification and storing metadata 
 * properties.
 */
public class BundleGroupConstants {
	
	public static final String BUNDLE_GROUP_TYPE_NAME = "Bundle Group";
	
	// 
	// Startup order
	//
	
	public static final String STARTUP_ORDER_TYPE = "mprm.sr.bundlegroup.startup.order";
	
	/**
	 * STARTUP_ORDER_ACTION_SET_ORDER is built from this name, so renaming it also changes that
	 * action id.
	 */
	public static final String STARTUP_ORDER_VAR_ORDER = "order";
	
	/**
	 * Action ids are "$set." followed by the variable name, which gives "$set.order" here.
	 */
	public static final String STARTUP_ORDER_ACTION_SET_ORDER = 
			"$set." + STARTUP_ORDER_VAR_ORDER;

	// 
	// Lazy start
	//
	
	public static final String LAZY_START_TYPE = "mprm.sr.bundlegroup.lazy.start";
	
	public static final String LAZY_START_VAR = "lazy.start";
	
	/**
	 * This resolves to "$set.lazy.start".
	 */
	public static final String LAZY_START_SET_LAZY = 
			"$set." + LAZY_START_VAR;
	
	//
	// Optional component.
	//
	
	public static final String OPTIONAL_COMPONENT_TYPE = 
			"mprm.sr.bundlegroup.optional.component";
	
	/**
	 * OPTIONAL_COMPONENT_SET_ACTION below resolves to "$set.optional.component". Changing this
	 * name changes that id too.
	 */
	public static final String OPTIONAL_COMPONENT_VAR = "optional.component";
    
  /**
   * An action id which sets value to the variable OPTIONAL_COMPONENT_VAR.
   */
	public static final String OPTIONAL_COMPONENT_SET_ACTION = 
			"$set." + OPTIONAL_COMPONENT_VAR;
}
