package com.zalnoren.mprm.admin.softrepository;

/**
 * An interface for a file type which can be imported to the
 * MPRM Software repository.
 */
public interface ImportFileType {

    /**
     * Returns string describing the file type. It can be file type specific, for example: Excel files, or OSGi bundles.
     *
     * @return description of the file type.
     */
    public String getDescription();

    /**
     * Returns an array of strings with the extensions for the file types which the instance represents.
     *
     * @return an array of strings with the extensions (for example : {".jar", ".par", ".png" }).
     */
    public String[] getExtensions();
}
