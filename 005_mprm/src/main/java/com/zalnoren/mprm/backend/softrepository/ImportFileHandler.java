package com.zalnoren.mprm.backend.softrepository;

/**
 * Represent a service that can be added to the software repository in order to
 * process only specific type of import resource(s) (i.e. file(s)).
 */
public interface ImportFileHandler {
    /**
     * Key of the service property naming the file extension this handler takes. It matches the aim
     * of handling only specific import file types.
     */
    public static final String FILE_EXTENSION = "file_extension";
    /**
     * Called by the import framework in order to identify the client bundles
     * contained in the provided file.
     * @param fileName the name of the import file
     * @param sessionContext instance of BundleIdentificationSessionContext type.
     * @return true if this file type is supported by the running framework
     */
    boolean identifyClientBundles(String fileName, BundleIdentificationSessionContext sessionContext);
    /**
     * Call for this method means that the task for identification of the provided
     * file name has been cancelled
     */
    void cancel(String fileName);
}
