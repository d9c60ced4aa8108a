package com.zalnoren.mprm.backend.softrepository;

/**
 * Represent a plugin invoked during the process of client bundle identification.
 * 
 *
 */
public interface BundleIdentificationPlugin {
    /** 
     * Property that hold the plug-in associated import mime type.
     */
    public static final String MIME_TYPE = "mime_type";
    /**
     * Invoked when repository service needs to identify new client bundle(s) from 
     * import file. 
     * Instance of the implementing class need to store identified bundle(s) into the
     * session context by using the identifyNewBundle methods of BundleIdentificationSessionContext.
     * Please note, that if no bundle was identified from the current import file, the 
     * implemting class need to adds error message that will be displayed to the administrative
     * client. 
     * @param bundleInfo the BundleInfo instance
     * @param sessionContext the context that provide API for adding import identification info
     */
    void addIdentificationInfo(BundleInfo bundleInfo, BundleIdentificationSessionContext sessionContext);
    
    /**
     * Invoked by the processor in case it intends to cancel the import task.
     * This method may be called from arbitrary thread even if one of the 
     * callback methods is in progress. Implementing the method, it has to 
     * ensure that the ongoing operation will be stopped and all resources 
     * allocated for handling the provided file will be released. 
     * @param bundleInfo the BundleInfo instance
     */
    void cancel(BundleInfo bundleInfo);
}
