package javax.provisioning;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the JSR 124 (Client Provisioning) API type, which no registry serves:
 * the description of a bundle in a repository (identity, localized texts, catalog
 * properties, requirements and its files). Its members are the ones the implementors
 * in this project have in common.
 */
public interface BundleDescriptor {

    String getBundleID();

    BundleType getBundleType();

    String getContentID();

    String getVersion();

    long getUploadTime();

    long getParFileID();

    Set getLocales();

    String getDisplayName(Locale locale);

    String getDescription(Locale locale);

    String getCopyright(Locale locale);

    String getVendor(Locale locale);

    String getVendorURL(Locale locale);

    String getVendorDescription(Locale locale);

    List getIcons(Locale locale);

    List getPreviews(Locale locale);

    Set getCatalogPropertyNames();

    String getCatalogProperty(String name);

    Set getRequirementNames();

    List getRequirement(String name);

    Deliverable getDescriptorFile();

    Deliverable getContentFile();

    URL getResource(String resourceSpec) throws IOException;
}
