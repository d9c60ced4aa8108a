package com.zalnoren.mprm.admin.softrepository.task;

import com.zalnoren.mprm.admin.softrepository.ClientBundle;

/**
 * Contains information about bundle processing
 * 
 *
 */
public interface BundleReport {
    
    /**
     * Constant indicates bundle import operation
     */
    int IMPORT = 1;
    
    /**
     * Constant indicates bundle update operation
     */
    int UPDATE = 2;
    
    /**
     * Constant indicates bundle exists and newly created
     */
    int EXIST = 3;
    
    /**
     * Constant indicates bundle success processing
     */
    int SUCCESS = 6;
    
    /**
     * Constant indicates bundle processing with warning(s)
     */
    int WARNING = 7;
    
    /**
     * Constant indicates bundle processing error
     */
    int ERROR = 8;

    /**
     * Returns operation type
     * @return the operation type
     */
    int getOperationType();

    /**
     * Returns operation result
     * @return the operation result
     */
    int getOperationResult();

    /**
     * returns file uri.
     * file uri is location of file, which contents the bundle to be imported
     * 
     * @return String the file uri
     */
    String getFileUri();

    /**
     * Returns the uri of the initial bundle
     * 
     * @return the initial uri
     */
    String getBundleURI();

    /**
     * Returns the original bundle/composition instance imported by the file.
     * 
     * @return ClientBundle the bundle
     */
    ClientBundle getBundle();

    /**
     * Returns information messages generated during import of current file
     * 
     * @return String[] the information messages
     */
    String[] getInfoMessages();

    /**
     * Returns the warning messages returned by import framework during import of current file
     * 
     * @return String[] the warning messages
     */
    String[] getWarnings();

    /**
     * returns the error messages generated during current file import
     * 
     * @return String[] the error messages
     */
    String[] getErrors();

}
