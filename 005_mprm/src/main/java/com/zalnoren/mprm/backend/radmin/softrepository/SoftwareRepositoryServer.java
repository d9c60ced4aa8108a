/*
 * Declares the remote contract of a software repository that stores bundles with localized texts,
 * catalog properties, requirements, capabilities, files and resources, manages concrete bundle
 * types, and answers lookups matched against client capabilities. Each published operation is
 * bound twice: JAX-WS annotations expose it as a SOAP operation of the SoftwareRepositoryServer
 * service, while JAX-RS annotations give it an HTTP verb and a relative path, with arguments taken
 * from the query string, form fields, path segments or the request body. Members marked
 * @WebMethod(exclude = true) carry no JAX-RS annotation, so they are reachable only by Java
 * callers holding an implementation. Overloaded Java names get distinct SOAP operation names
 * through operationName, and types JAXB cannot map directly pass through XmlJavaTypeAdapter
 * classes. Every method except getVersionComparator reports failure as
 * SoftwareRepositoryException.
 */
package com.zalnoren.mprm.backend.radmin.softrepository;

import com.zalnoren.mprm.admin.softrepository.SoftwareRepositoryException;
import com.zalnoren.mprm.data.DictionaryInfo;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.data.softrepository.BundleChangesInfo;
import com.zalnoren.mprm.data.softrepository.ClientBundleInfo;
import com.zalnoren.mprm.data.softrepository.ComponentInfo;
import com.zalnoren.mprm.data.softrepository.ConcreteBundleTypeInfo;
import com.zalnoren.mprm.data.softrepository.DeliverableInfo;
import com.zalnoren.mprm.data.softrepository.ExtDictionaryInfo;
import com.zalnoren.mprm.data.softrepository.IdentifiedInfo;
import com.zalnoren.mprm.data.softrepository.ImportFileTypeInfo;
import com.zalnoren.mprm.data.softrepository.LocaleDictionaryInfo;
import com.zalnoren.mprm.data.softrepository.LocaleInfo;
import com.zalnoren.mprm.data.softrepository.NewBundleInfo;
import com.zalnoren.mprm.data.softrepository.NewCompositionInfo;
import com.zalnoren.mprm.data.softrepository.NewConcreteTypeInfo;
import com.zalnoren.mprm.data.softrepository.RepositoryTaskInfo;
import com.zalnoren.mprm.data.softrepository.RequirementInfo;
import com.zalnoren.mprm.data.softrepository.ResolutionResultInfo;
import com.zalnoren.mprm.data.softrepository.jaxb.CBundleEnumeratorAdapter;
import com.zalnoren.mprm.data.softrepository.jaxb.DictionaryInfoAdapter;
import com.zalnoren.mprm.data.softrepository.jaxb.ExtDictionaryInfoAdapter;
import com.zalnoren.mprm.data.softrepository.jaxb.LocaleDictionaryAdapter;
import com.zalnoren.mprm.data.softrepository.jaxb.StringEnumeratorAdapter;
import com.zalnoren.mprm.util.jaxb.DictionaryAdapter;
import com.zalnoren.mprm.util.jaxb.InputStreamAdapter;
import com.zalnoren.mprm.util.jaxb.StringArrayInfo;
import com.zalnoren.mprm.util.jaxb.capabilities.CapabilitiesAdapter;
import com.zalnoren.util.io.Remote;

import java.io.InputStream;
import java.util.Comparator;
import java.util.Dictionary;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.provisioning.Capabilities;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Web Service interface for SoftwareRepositoryServer service.
 */
@WebService(serviceName = "SoftwareRepositoryServer", portName = "SoftwareRepositoryServerPort")
public interface SoftwareRepositoryServer extends Remote {

	/**
	 * 
	 * @param bundleId
	 * @param locale
	 * @return Returns the description of the requested bundle.
	 * @throws SoftwareRepositoryException
	 */
	@GET
	@Path("/getDescription")
	public String getDescription(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale)
			throws SoftwareRepositoryException;

	/**
	 * 
	 * @param bundleId
	 *            the bundle ID
	 * @param locale
	 *            the locale
	 * @return Returns the
	 *         <code>displayName</code> property of requested bundle.
	 * @throws SoftwareRepositoryException
	 */
	@GET
	@Path("/getDisplayName")
	public String getDisplayName(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale)
			throws SoftwareRepositoryException;

	/**
	 * Leaving out public changes nothing, since interface methods are implicitly public. Both
	 * arguments come from the query string, so JAX-RS can bind LocaleInfo only if it can be built
	 * from one string, through a String constructor, a static valueOf or fromString, or a
	 * registered converter; an omitted query parameter arrives as null.
	 */
	@GET
	@Path("/getCopyright")
	String getCopyright(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale)
			throws SoftwareRepositoryException;

	/**
	 * Same lookup key as the other localized getters, bundle ID plus locale from the query string,
	 * but the result is an array of DeliverableInfo rather than a single string.
	 */
	@GET
	@Path("/getIcons")
	public DeliverableInfo[] getIcons(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale)
			throws SoftwareRepositoryException;

	/**
	 * The Capabilities argument has no JAX-RS annotation, so it is the request entity, which is
	 * why this read is a POST; on the SOAP side CapabilitiesAdapter converts
	 * javax.provisioning.Capabilities into a form JAXB can marshal. bundleId and mimeType still
	 * come from the query string.
	 */
	@POST
	@Path("/getDescriptorFile")
	public DeliverableInfo getDescriptorFile(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "mimeType") @QueryParam("mimeType") String mimeType,
			@WebParam(name = "capabilities") @XmlJavaTypeAdapter(CapabilitiesAdapter.class) Capabilities capabilities)
			throws SoftwareRepositoryException;

	/**
	 * Bound exactly like getDescriptorFile, with bundleId and mimeType in the query string and
	 * Capabilities as the body; only the path and the operation name differ.
	 */
	@POST
	@Path("/getContentFile")
	public DeliverableInfo getContentFile(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "mimeType") @QueryParam("mimeType") String mimeType,
			@WebParam(name = "capabilities") @XmlJavaTypeAdapter(CapabilitiesAdapter.class) Capabilities capabilities)
			throws SoftwareRepositoryException;

	/**
	 * @param resourceName
	 * @param parFileId
	 * @return
	 * @throws SoftwareRepositoryException
	 */
	@GET
	@Path("/getResourceURL")
	public String getResourceURL(
			@WebParam(name = "resourceName") @QueryParam("resourceName") String resourceName,
			@WebParam(name = "parFileId") @QueryParam("parFileId") long parFileId)
			throws SoftwareRepositoryException;

	/**
	 * @param bundleId
	 * @param locale
	 * @return
	 * @throws SoftwareRepositoryException
	 */
	@GET
	@Path("/getVendor")
	public String getVendor(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale)
			throws SoftwareRepositoryException;

	/**
	 * @param bundleId
	 * @param locale
	 * @return
	 * @throws SoftwareRepositoryException
	 */
	@GET
	@Path("/getVendorURL")
	public String getVendorURL(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale)
			throws SoftwareRepositoryException;

	/**
	 * @param bundleId
	 * @param locale
	 * @return
	 * @throws SoftwareRepositoryException
	 */
	@GET
	@Path("/getVendorDescription")
	public String getVendorDescription(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale)
			throws SoftwareRepositoryException;

	/**
	 * The method-level XmlJavaTypeAdapter applies DictionaryInfoAdapter to the returned
	 * DictionaryInfo, so JAXB marshals the result through the adapter rather than the interface
	 * type directly.
	 */
	@GET
	@Path("/getCatalogProperties")
	@XmlJavaTypeAdapter(DictionaryInfoAdapter.class)
	public DictionaryInfo getCatalogProperties(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId)
			throws SoftwareRepositoryException;

	/**
	 * Same shape as getCatalogProperties: a single bundleId query parameter and a DictionaryInfo
	 * result passed through DictionaryInfoAdapter.
	 */
	@GET
	@Path("/getRequirements")
	@XmlJavaTypeAdapter(DictionaryInfoAdapter.class)
	public DictionaryInfo getRequirements(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId)
			throws SoftwareRepositoryException;

	/**
	 * Bound like getIcons, with bundleId and locale from the query string, and returns an array of
	 * DeliverableInfo.
	 */
	@GET
	@Path("/getPreviews")
	public DeliverableInfo[] getPreviews(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale)
			throws SoftwareRepositoryException;

	/**
	 * bundleId is a path segment, so a request to /getLocales/abc binds "abc"; the template
	 * variable uses the default single-segment pattern, so an ID containing a slash would not
	 * match this path.
	 */
	@GET
	@Path("/getLocales/{bundleId}")
	public LocaleInfo[] getLocales(
			@WebParam(name = "bundleId") @PathParam("bundleId") String bundleId)
			throws SoftwareRepositoryException;

	/**
	 * Path-segment binding as in getLocales, combined with the DictionaryInfoAdapter return
	 * mapping used by getCatalogProperties.
	 */
	@GET
	@Path("/getCapabilities/{bundleId}")
	@XmlJavaTypeAdapter(DictionaryInfoAdapter.class)
	public DictionaryInfo getCapabilities(
			@WebParam(name = "bundleId") @PathParam("bundleId") String bundleId)
			throws SoftwareRepositoryException;

	/**
	 * Both values are form fields, so over HTTP the body must be URL-encoded form data; SOAP
	 * callers pass them as the bundleId and contentID parts.
	 */
	@POST
	@Path("/setContentID")
	public void setContentID(
			@FormParam("bundleId") @WebParam(name = "bundleId") String bundleId,
			@FormParam("contentID") @WebParam(name = "contentID") String contentID)
			throws SoftwareRepositoryException;

	/**
	 * Sets the catalog properties, related to a bundle
	 * 
	 * @param bundleId
	 *            The bundle ID
	 * @param catalog
	 *            The catalog properties
	 * @throws SoftwareRepositoryException
	 */
	@WebMethod(operationName = "setAllCatalogProperties")
	@PUT
	@Path("/setAllCatalogProperties")
	void setCatalogProperties(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "catalog") @XmlJavaTypeAdapter(DictionaryInfoAdapter.class) DictionaryInfo catalog)
			throws SoftwareRepositoryException;

	/**
	 * Sets a value for a catalog property, related to a bundle.
	 * 
	 * @param bundleId
	 *            The bundle ID
	 * @param name
	 *            The property keyName
	 * @param value
	 *            The property value
	 * @throws SoftwareRepositoryException
	 */
	@PUT
	@Path("/setCatalogProperty")
	void setCatalogProperty(
			@FormParam("bundleId") @WebParam(name = "bundleId") String bundleId,
			@FormParam("name") @WebParam(name = "name") String name,
			@FormParam("value") @WebParam(name = "value") String value)
			throws SoftwareRepositoryException;

	/**
	 * Sets multiple value for a catalog property, related to a bundle.
	 * 
	 * @param bundleId
	 *            The bundle ID
	 * @param name
	 *            The property keyName
	 * @param values
	 *            The property values
	 * @throws SoftwareRepositoryException
	 */
	@WebMethod(operationName = "setCatalogProperties")
	@PUT
	@Path("/setCatalogProperties")
	void setCatalogProperties(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "name") @QueryParam("name") String name,
			@WebParam(name = "value") String[] values)
			throws SoftwareRepositoryException;

	/**
	 * Removes a property, related to a bundle.
	 * 
	 * @param bundleId
	 *            The bundle ID
	 * @param name
	 *            The property name
	 * @throws SoftwareRepositoryException
	 */
	@DELETE
	@Path("/removeCatalogProperty")
	void removeCatalogProperty(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "name") @QueryParam("name") String name)
			throws SoftwareRepositoryException;

	/**
	 * Bulk form of setCopyright: the localized values travel together as one LocaleDictionaryInfo
	 * in the body, converted for SOAP by LocaleDictionaryAdapter, while bundleId stays in the
	 * query string.
	 */
	@PUT
	@Path("/setCopyrights")
	void setCopyrights(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "copyrights") @XmlJavaTypeAdapter(LocaleDictionaryAdapter.class) LocaleDictionaryInfo copyrights)
			throws SoftwareRepositoryException;

	@PUT
	@Path("/setCopyright")
	void setCopyright(
			@FormParam("bundleId") @WebParam(name = "bundleId") String bundleId,
			@FormParam("locale") @WebParam(name = "locale") LocaleInfo locale,
			@FormParam("value") @WebParam(name = "value") String copyright)
			throws SoftwareRepositoryException;

	@DELETE
	@Path("/removeCopyright")
	void removeCopyright(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale)
			throws SoftwareRepositoryException;

	/**
	 * Bulk counterpart of setDescription, bound like setCopyrights: bundleId in the query, a
	 * LocaleDictionaryInfo body adapted by LocaleDictionaryAdapter.
	 */
	@PUT
	@Path("/setDescriptions")
	void setDescriptions(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "descriptions") @XmlJavaTypeAdapter(LocaleDictionaryAdapter.class) LocaleDictionaryInfo descriptions)
			throws SoftwareRepositoryException;

	/**
	 * All three values are form fields; the description text arrives in the description field of
	 * the URL-encoded body.
	 */
	@PUT
	@Path("/setDescription")
	void setDescription(
			@FormParam("bundleId") @WebParam(name = "bundleId") String bundleId,
			@FormParam("locale") @WebParam(name = "locale") LocaleInfo locale,
			@FormParam("description") @WebParam(name = "description") String description)
			throws SoftwareRepositoryException;

	/**
	 * Same DELETE binding as removeCopyright, keyed by bundleId and locale in the query string.
	 */
	@DELETE
	@Path("/removeDescription")
	void removeDescription(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale)
			throws SoftwareRepositoryException;

	/**
	 * Bulk counterpart of setDisplayName; the SOAP part is named values and the body is adapted by
	 * LocaleDictionaryAdapter.
	 */
	@PUT
	@Path("/setDisplayNames")
	void setDisplayNames(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "values") @XmlJavaTypeAdapter(LocaleDictionaryAdapter.class) LocaleDictionaryInfo values)
			throws SoftwareRepositoryException;

	/**
	 * Form-field binding as in setDescription, with the text taken from the displayName field.
	 */
	@PUT
	@Path("/setDisplayName")
	void setDisplayName(
			@FormParam("bundleId") @WebParam(name = "bundleId") String bundleId,
			@FormParam("locale") @WebParam(name = "locale") LocaleInfo locale,
			@FormParam("displayName") @WebParam(name = "displayName") String displayName)
			throws SoftwareRepositoryException;

	/**
	 * DELETE keyed by bundleId and locale in the query string, like the other single-locale
	 * removals.
	 */
	@DELETE
	@Path("/removeDisplayName")
	void removeDisplayName(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale)
			throws SoftwareRepositoryException;

	/**
	 * The unannotated byte[] is the request entity, read as raw bytes by JAX-RS; on the SOAP side
	 * JAXB carries a byte array as base64 data. bundleId and locale come from the query string.
	 */
	@POST
	@Path("/setIcon")
	void setIcon(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale,
			@WebParam(name = "icon") byte[] icon)
			throws SoftwareRepositoryException;

	/**
	 * Unlike removeCopyright, this removal is a POST and its locale has no QueryParam, so the
	 * locale is read from the request body while bundleId stays in the query string.
	 */
	@POST
	@Path("/removeIcon")
	void removeIcon(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "locale") LocaleInfo locale)
			throws SoftwareRepositoryException;

	/**
	 * Bound like setIcon: bundleId and locale in the query string, image bytes as the body.
	 */
	@POST
	@Path("/setPreview")
	void setPreview(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale,
			@WebParam(name = "preview") byte[] preview)
			throws SoftwareRepositoryException;

	/**
	 * Bound like removeIcon: POST, bundleId in the query string, locale as the request body.
	 */
	@POST
	@Path("/removePreview")
	void removePreview(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "locale") LocaleInfo locale)
			throws SoftwareRepositoryException;

	/**
	 * Replaces requirements in bulk from a DictionaryInfo body, adapted for SOAP by
	 * DictionaryInfoAdapter; bundleId is a query parameter.
	 */
	@POST
	@Path("/setRequirements")
	void setRequirements(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "req") @XmlJavaTypeAdapter(DictionaryInfoAdapter.class) DictionaryInfo req)
			throws SoftwareRepositoryException;

	/**
	 * One requirement name can hold several values: reqName comes from the query string and the
	 * String[] of values is the request body.
	 */
	@POST
	@Path("/setRequirement")
	void setRequirement(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "reqName") @QueryParam("reqName") String reqName,
			@WebParam(name = "reqValue") String[] reqValue)
			throws SoftwareRepositoryException;

	/**
	 * DELETE keyed by bundleId and the requirement name, both in the query string.
	 */
	@DELETE
	@Path("/removeRequirement")
	void removeRequirement(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "name") @QueryParam("name") String name)
			throws SoftwareRepositoryException;

	/**
	 * The SOAP part is named reqValue but carries a whole RequirementInfo, which over HTTP is the
	 * request body.
	 */
	@POST
	@Path("/setExtRequirement")
	void setExtRequirement(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "reqValue") RequirementInfo requirement)
			throws SoftwareRepositoryException;

	/**
	 * Bulk form of setExtRequirement, with an ExtDictionaryInfo body converted by
	 * ExtDictionaryInfoAdapter.
	 */
	@POST
	@Path("/setExtRequirements")
	void setExtRequirements(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "requirements") @XmlJavaTypeAdapter(ExtDictionaryInfoAdapter.class) ExtDictionaryInfo requirements)
			throws SoftwareRepositoryException;

	/**
	 * Reads back what the ext-requirement setters write in the same ExtDictionaryInfo shape, using
	 * the same adapter on the result; bundleId is a path segment here, not a query parameter.
	 */
	@GET
	@Path("/getExtRequirements/{bundleId}")
	@XmlJavaTypeAdapter(ExtDictionaryInfoAdapter.class)
	public ExtDictionaryInfo getExtRequirements(
			@WebParam(name = "bundleId") @PathParam("bundleId") String bundleId)
			throws SoftwareRepositoryException;

	/**
	 * Path-segment bundleId like getCapabilities, and the DictionaryInfo result goes through
	 * DictionaryInfoAdapter.
	 */
	@GET
	@Path("/getIncompatibleRequirements/{bundleId}")
	@XmlJavaTypeAdapter(DictionaryInfoAdapter.class)
	public DictionaryInfo getIncompatibleRequirements(
			@WebParam(name = "bundleId") @PathParam("bundleId") String bundleId)
			throws SoftwareRepositoryException;

	/**
	 * Bulk setter whose DictionaryInfo body is adapted by DictionaryInfoAdapter; bundleId comes
	 * from the query string.
	 */
	@POST
	@Path("/setIncompatibleRequirements")
	void setIncompatibleRequirements(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "requirements") @XmlJavaTypeAdapter(DictionaryInfoAdapter.class) DictionaryInfo requirements)
			throws SoftwareRepositoryException;

	/**
	 * Single-name setter: rName from the query string, the String[] of values from the body,
	 * mirroring setRequirement.
	 */
	@POST
	@Path("/setIncompatibleRequirement")
	void setIncompatibleRequirement(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "rName") @QueryParam("rName") String rName,
			@WebParam(name = "rValue") String[] rValue)
			throws SoftwareRepositoryException;

	/**
	 * DELETE keyed by bundleId and name in the query string, like removeRequirement.
	 */
	@DELETE
	@Path("/removeIncompatibleRequirement")
	void removeIncompatibleRequirement(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "name") @QueryParam("name") String name)
			throws SoftwareRepositoryException;

	/**
	 * Bulk capability setter with a DictionaryInfo body; the matching getter at /getCapabilities
	 * takes bundleId as a path segment instead.
	 */
	@POST
	@Path("/setCapabilities")
	void setCapabilities(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "capabilities") @XmlJavaTypeAdapter(DictionaryInfoAdapter.class) DictionaryInfo capabilities)
			throws SoftwareRepositoryException;

	/**
	 * capName comes from the query string and the String[] capValue is the body, so one capability
	 * name can carry several values.
	 */
	@POST
	@Path("/setCapability")
	void setCapability(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "capName") @QueryParam("capName") String capName,
			@WebParam(name = "capValue") String[] capValue)
			throws SoftwareRepositoryException;

	/**
	 * DELETE with bundleId and name as query parameters.
	 */
	@DELETE
	@Path("/removeCapability")
	void removeCapability(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "name") @QueryParam("name") String name)
			throws SoftwareRepositoryException;

	/**
	 * Unlike setCopyrights, setDescriptions and setDisplayNames, which are PUT, the bulk vendor
	 * setters are declared POST, so HTTP clients must use the verb given here; the body is a
	 * LocaleDictionaryInfo.
	 */
	@POST
	@Path("/setVendors")
	void setVendors(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "vendors") @XmlJavaTypeAdapter(LocaleDictionaryAdapter.class) LocaleDictionaryInfo vendors)
			throws SoftwareRepositoryException;

	/**
	 * Single-locale vendor setter bound from form fields, with the text in the vendor field.
	 */
	@PUT
	@Path("/setVendor")
	void setVendor(
			@FormParam("bundleId") @WebParam(name = "bundleId") String bundleId,
			@FormParam("locale") @WebParam(name = "locale") LocaleInfo locale,
			@FormParam("vendor") @WebParam(name = "vendor") String vendor)
			throws SoftwareRepositoryException;

	/**
	 * DELETE keyed by bundleId and locale in the query string.
	 */
	@DELETE
	@Path("/removeVendor")
	void removeVendor(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale)
			throws SoftwareRepositoryException;

	/**
	 * POST bulk setter; the SOAP part is named vnddesc and is adapted by LocaleDictionaryAdapter.
	 */
	@POST
	@Path("/setVendorDescriptions")
	void setVendorDescriptions(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "vnddesc") @XmlJavaTypeAdapter(LocaleDictionaryAdapter.class) LocaleDictionaryInfo vnddesc)
			throws SoftwareRepositoryException;

	/**
	 * Form-field binding, with the text taken from the description field as in setDescription.
	 */
	@PUT
	@Path("/setVendorDescription")
	void setVendorDescription(
			@FormParam("bundleId") @WebParam(name = "bundleId") String bundleId,
			@FormParam("locale") @WebParam(name = "locale") LocaleInfo locale,
			@FormParam("description") @WebParam(name = "description") String description)
			throws SoftwareRepositoryException;

	/**
	 * DELETE keyed by bundleId and locale, like removeVendor.
	 */
	@DELETE
	@Path("/removeVendorDescription")
	void removeVendorDescription(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale)
			throws SoftwareRepositoryException;

	/**
	 * POST bulk setter with a LocaleDictionaryInfo body named vndurl.
	 */
	@POST
	@Path("/setVendorURLs")
	void setVendorURLs(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "vndurl") @XmlJavaTypeAdapter(LocaleDictionaryAdapter.class) LocaleDictionaryInfo vndurl)
			throws SoftwareRepositoryException;

	/**
	 * The form field and SOAP part are both named vndurl, matching the argument.
	 */
	@PUT
	@Path("/setVendorURL")
	void setVendorURL(
			@FormParam("bundleId") @WebParam(name = "bundleId") String bundleId,
			@FormParam("locale") @WebParam(name = "locale") LocaleInfo locale,
			@FormParam("vndurl") @WebParam(name = "vndurl") String vndurl)
			throws SoftwareRepositoryException;

	/**
	 * DELETE with bundleId and locale from the query string.
	 */
	@DELETE
	@Path("/removeVendorURL")
	void removeVendorURL(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale)
			throws SoftwareRepositoryException;

	/**
	 * Commits the changes in a bundle.
	 * 
	 * @param bundleId
	 *            the bundle ID
	 * @param changesInfo
	 *            The changes
	 * @return The bundle info
	 * @throws SoftwareRepositoryException
	 */
	@WebMethod(exclude = true)
	ClientBundleInfo commitChanges(String bundleId, BundleChangesInfo changesInfo)
			throws SoftwareRepositoryException;

	/**
	 * A component is addressed by two keys, compositionId and contentId, both form fields; the
	 * updated ComponentInfo is returned to the caller.
	 */
	@POST
	@Path("/setComponentVersion")
	public ComponentInfo setComponentVersion(
			@FormParam("compositionId") @WebParam(name = "compositionId") String compositionId,
			@FormParam("contentId") @WebParam(name = "contentId") String contentId,
			@FormParam("version") @WebParam(name = "version") String version)
			throws SoftwareRepositoryException;

	/**
	 * Same two-key addressing as setComponentVersion; the new bundle ID arrives in the
	 * componentBundleId form field.
	 */
	@POST
	@Path("/setComponentBundleId")
	public ComponentInfo setComponentBundleId(
			@FormParam("compositionId") @WebParam(name = "compositionId") String compositionId,
			@FormParam("contentId") @WebParam(name = "contentId") String contentId,
			@FormParam("componentBundleId") @WebParam(name = "componentBundleId") String componentBundleId)
			throws SoftwareRepositoryException;

	/**
	 * Same two-key addressing; the new name comes from the displayName form field and a
	 * ComponentInfo is returned.
	 */
	@POST
	@Path("/setComponentDisplayName")
	public ComponentInfo setComponentDisplayName(
			@FormParam("compositionId") @WebParam(name = "compositionId") String compositionId,
			@FormParam("contentId") @WebParam(name = "contentId") String contentId,
			@FormParam("displayName") @WebParam(name = "displayName") String displayName)
			throws SoftwareRepositoryException;

	/**
	 * Lists components of one composition, keyed by compositionId in the query string.
	 */
	@GET
	@Path("/getComponents")
	public ComponentInfo[] getComponents(
			@WebParam(name = "compositionId") @QueryParam("compositionId") String compositionId)
			throws SoftwareRepositoryException;

	/**
	 * All four arguments are query parameters; any that is omitted is passed as null.
	 */
	@GET
	@Path("/getCompositionBundles")
	public ClientBundleInfo[] getCompositionBundles(
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale,
			@WebParam(name = "compositionId") @QueryParam("compositionId") String compositionId,
			@WebParam(name = "concreteType") @QueryParam("concreteType") String concreteType,
			@WebParam(name = "contentId") @QueryParam("contentId") String contentId)
			throws SoftwareRepositoryException;

	/**
	 * Capabilities is the request body, so this is a POST although it only reads; locale and
	 * compositionId come from the query string.
	 */
	@POST
	@Path("/getCompositionBundlesFor")
	public ClientBundleInfo[] getCompositionBundlesFor(
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale,
			@WebParam(name = "compositionId") @QueryParam("compositionId") String compositionId,
			@WebParam(name = "capabilities") @XmlJavaTypeAdapter(CapabilitiesAdapter.class) Capabilities capabilities)
			throws SoftwareRepositoryException;

	/**
	 * Bound exactly like getCompositionBundlesFor; only the path and the operation name differ.
	 */
	@POST
	@Path("/getPlatformBundlesFor")
	public ClientBundleInfo[] getPlatformBundlesFor(
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale,
			@WebParam(name = "compositionId") @QueryParam("compositionId") String compositionId,
			@WebParam(name = "capabilities") @XmlJavaTypeAdapter(CapabilitiesAdapter.class) Capabilities capabilities)
			throws SoftwareRepositoryException;

	/**
	 * The composition and content keys are form fields, and the added component is returned as
	 * ComponentInfo.
	 */
	@POST
	@Path("/addCompositionComponent")
	public ComponentInfo addCompositionComponent(
			@FormParam("compositionId") @WebParam(name = "compositionId") String compositionId,
			@FormParam("contentId") @WebParam(name = "contentId") String contentId)
			throws SoftwareRepositoryException;

	/**
	 * Same form binding as addCompositionComponent, but the result is a boolean rather than the
	 * component.
	 */
	@POST
	@Path("/removeCompositionComponent")
	public boolean removeCompositionComponent(
			@FormParam("compositionId") @WebParam(name = "compositionId") String compositionId,
			@FormParam("contentId") @WebParam(name = "contentId") String contentId)
			throws SoftwareRepositoryException;

	/**
	 * locale and compositionId come from the query string and the result is an array of
	 * ClientBundleInfo.
	 */
	@GET
	@Path("/getOwnBundles")
	public ClientBundleInfo[] getOwnBundles(
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale,
			@WebParam(name = "compositionId") @QueryParam("compositionId") String compositionId)
			throws SoftwareRepositoryException;

	/**
	 * The uploaded file is the request body, read as a stream by JAX-RS and passed through
	 * InputStreamAdapter on the SOAP side; locale comes from the query string and the result is a
	 * long.
	 */
	@POST
	@Path("/importParFile")
	long importParFile(
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale,
			@WebParam(name = "inputStream") @XmlJavaTypeAdapter(InputStreamAdapter.class) InputStream inputStream)
			throws SoftwareRepositoryException;

	/**
	 * DELETE with no arguments at all, so over HTTP a bare request to /emptyRepository is the
	 * entire call.
	 */
	@DELETE
	@Path("/emptyRepository")
	void emptyRepository() throws SoftwareRepositoryException;

	/**
	 * Retrieves bundle by its ID.
	 * 
	 * @param locale
	 *            the locale
	 * @param bundleId
	 *            The bundle ID
	 * @return The requested bundle
	 * @throws SoftwareRepositoryException
	 */
	@GET
	@Path("/getBundleByID")
	public ClientBundleInfo getBundleByID(
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale,
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId)
			throws SoftwareRepositoryException;

	/**
	 * Retrieves the bundle of the specified concrete type, global ID and version.
	 * 
	 * @param locale
	 *            the locale, used to find the result locale dependent values
	 * @param concreteType
	 *            the concrete type name
	 * @param globalId
	 *            the bundle ID
	 * @param version
	 *            the bundle version
	 * @throws SoftwareRepositoryException
	 */
	@GET
	@Path("/getBundle")
	public ClientBundleInfo getBundle(
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale,
			@WebParam(name = "concreteType") @QueryParam("concreteType") String concreteType,
			@WebParam(name = "globalId") @QueryParam("globalId") String globalId,
			@WebParam(name = "version") @QueryParam("version") String version)
			throws SoftwareRepositoryException;

	/**
	 * Gets bundles from repository that fits the requirements passed in capabilities.
	 * 
	 * @param locale
	 *            the locale
	 * @param capabilities
	 *            the capabilities
	 * @param filter
	 *            the filter
	 * @return array of bundles
	 * @throws SoftwareRepositoryException
	 *             if any error occurs
	 */
	@WebMethod(exclude = true)
	public ClientBundleInfo[] getBundlesFor(LocaleInfo locale,
			Capabilities capabilities, Object[] filter)
			throws SoftwareRepositoryException;

	/**
	 * Adds two flags to the three-argument form above; like it, it is excluded from SOAP and has
	 * no path, so only Java callers reach it.
	 */
	@WebMethod(exclude = true)
	public ClientBundleInfo[] getBundlesFor(LocaleInfo locale,
			Capabilities capabilities, Object[] filter, boolean allVersions,
			boolean allVariants) throws SoftwareRepositoryException;

	/**
	 * The only getBundlesFor overload published, so its SOAP operation keeps the Java name without
	 * operationName. It takes no filter; capabilities travel in the body under the part name caps,
	 * and both flags are query parameters that become false when omitted.
	 */
	@POST
	@Path("/getBundlesFor")
	public ClientBundleInfo[] getBundlesFor(
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale,
			@WebParam(name = "caps") @XmlJavaTypeAdapter(CapabilitiesAdapter.class) Capabilities capabilities,
			@WebParam(name = "allVersions") @QueryParam("allVersions") boolean allVersions,
			@WebParam(name = "allVariants") @QueryParam("allVariants") boolean allVariants)
			throws SoftwareRepositoryException;

	/**
	 * Returns the match level for certain property and client requirements.
	 * 
	 * @param propName
	 *            The property name
	 * @param cRequirementValue
	 *            The client requirements for the property
	 * @param cValue
	 *            The client values of the specified property
	 * @return The matching level, as float
	 */
	@WebMethod(exclude = true)
	float matchAttribute(String propName, String[] cRequirementValue,
			String[] cValue) throws SoftwareRepositoryException;

	/**
	 * Published counterpart of the excluded String[] overload above: the arrays arrive as
	 * StringArrayInfo form fields, which JAX-RS must be able to build from strings, and the result
	 * is a float.
	 */
	@POST
	@Path("/matchAttribute")
	float matchAttribute(
			@WebParam(name = "attributeName") @FormParam("attributeName") String attributeName,
			@WebParam(name = "requirementValues") @FormParam("requirementValues") StringArrayInfo requirementValues,
			@WebParam(name = "capabilityValues") @FormParam("capabilityValues") StringArrayInfo capabilityValues)
			throws SoftwareRepositoryException;

	/**
	 * A DELETE that still reads parFileID from a form field; if the field is absent the primitive
	 * long is bound as 0.
	 */
	@DELETE
	@Path("/removeParFile")
	void removeParFile(
			@WebParam(name = "parFileID") @FormParam("parFileID") long parFileID)
			throws SoftwareRepositoryException;

	/**
	 * The SOAP part is named composition but carries a NewBundleInfo, which over HTTP is the
	 * request body; locale comes from the query string.
	 */
	@POST
	@Path("/createClientBundle")
	ClientBundleInfo createClientBundle(
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale,
			@WebParam(name = "composition") NewBundleInfo newBundleInfo)
			throws SoftwareRepositoryException;

	/**
	 * Concrete-type setters identify the type by name; here both name and MIME type are form
	 * fields of a PUT.
	 */
	@PUT
	@Path("/setDCTMimeType")
	public void setDCTMimeType(
			@WebParam(name = "concreteTypeName") @FormParam("concreteTypeName") String concreteTypeName,
			@WebParam(name = "mimeType") @FormParam("mimeType") String mimeType)
			throws SoftwareRepositoryException;

	/**
	 * Same form binding as setDCTMimeType, with the text in the description field.
	 */
	@PUT
	@Path("/setDCTDescription")
	public void setDCTDescription(
			@WebParam(name = "concreteTypeName") @FormParam("concreteTypeName") String concreteTypeName,
			@WebParam(name = "description") @FormParam("description") String description)
			throws SoftwareRepositoryException;

	/**
	 * concreteTypeName is a query parameter and the String[] of extensions is the request body.
	 */
	@POST
	@Path("/setDCTFileExtensions")
	public void setDCTFileExtensions(
			@WebParam(name = "concreteTypeName") @QueryParam("concreteTypeName") String concreteTypeName,
			@WebParam(name = "extensions") String[] extensions)
			throws SoftwareRepositoryException;

	/**
	 * The SOAP part is named props; the DictionaryInfo body is adapted by DictionaryInfoAdapter.
	 */
	@POST
	@Path("/setDCTProperties")
	public void setDCTProperties(
			@WebParam(name = "concreteTypeName") @QueryParam("concreteTypeName") String concreteTypeName,
			@WebParam(name = "props") @XmlJavaTypeAdapter(DictionaryInfoAdapter.class) DictionaryInfo properties)
			throws SoftwareRepositoryException;

	/**
	 * Takes the component types as a String[] body and, unlike the other DCT setters, returns a
	 * String[].
	 */
	@POST
	@Path("/setDCTComponentTypes")
	public String[] setDCTComponentTypes(
			@WebParam(name = "concreteTypeName") @QueryParam("concreteTypeName") String concreteTypeName,
			@WebParam(name = "componentTypes") String[] componentTypes)
			throws SoftwareRepositoryException;

	/**
	 * isGrouping is a primitive query parameter, so omitting it binds false; the icon itself is
	 * the streamed body, adapted by InputStreamAdapter for SOAP.
	 */
	@POST
	@Path("/setDCTIcon")
	public void setDCTIcon(
			@WebParam(name = "concreteTypeName") @QueryParam("concreteTypeName") String concreteTypeName,
			@WebParam(name = "isGrouping") @QueryParam("isGrouping") boolean isGrouping,
			@WebParam(name = "icon") @XmlJavaTypeAdapter(InputStreamAdapter.class) InputStream icon)
			throws SoftwareRepositoryException;

	/**
	 * deleteClientBundles is a primitive query flag, so a request without it binds false.
	 */
	@DELETE
	@Path("/deleteDCT")
	public void deleteDCT(
			@WebParam(name = "concreteTypeName") @QueryParam("concreteTypeName") String concreteTypeName,
			@WebParam(name = "deleteClientBundles") @QueryParam("deleteClientBundles") boolean deleteClientBundles)
			throws SoftwareRepositoryException;

	/**
	 * Looks up concrete types by the general type name given in the query string.
	 */
	@GET
	@Path("/getConcreteTypesForGeneralType")
	public ConcreteBundleTypeInfo[] getConcreteTypesForGeneralType(
			@WebParam(name = "generalTypeName") @QueryParam("generalTypeName") String generalTypeName)
			throws SoftwareRepositoryException;

	/**
	 * No arguments; returns an array of ConcreteBundleTypeInfo.
	 */
	@GET
	@Path("/getAllConcreteTypes")
	public ConcreteBundleTypeInfo[] getAllConcreteTypes()
			throws SoftwareRepositoryException;

	/**
	 * Single-type lookup by name from the query string, returning one ConcreteBundleTypeInfo
	 * rather than an array.
	 */
	@GET
	@Path("/getConcreteType")
	public ConcreteBundleTypeInfo getConcreteType(
			@WebParam(name = "concreteTypeName") @QueryParam("concreteTypeName") String concreteTypeName)
			throws SoftwareRepositoryException;

	/**
	 * Keyed by concreteTypeName, returning the import file types as an array.
	 */
	@GET
	@Path("/getImportFileTypes")
	public ImportFileTypeInfo[] getImportFileTypes(
			@WebParam(name = "concreteTypeName") @QueryParam("concreteTypeName") String concreteTypeName)
			throws SoftwareRepositoryException;

	/**
	 * Java-only: the bundle properties and the metadata stream are passed in-process together with
	 * a task ID, and the result is a long.
	 */
	@WebMethod(exclude = true)
	long openBundleFile(long taskId, LocaleInfo locale,
			DictionaryInfo bundleProps, InputStream meta)
			throws SoftwareRepositoryException;

	/**
	 * Java-only variant that adds the bundleId of an existing bundle ahead of the locale.
	 */
	@WebMethod(exclude = true)
	long openFileForUpdate(long taskId, String bundleId, LocaleInfo locale,
			DictionaryInfo newBundleProps, InputStream meta)
			throws SoftwareRepositoryException;

	/**
	 * Overload of openBundleFile that inserts skipInteraction before the stream; the argument
	 * order differs from the four-argument form.
	 */
	@WebMethod(exclude = true)
	long openBundleFile(long taskId, LocaleInfo locale,
			DictionaryInfo bundleProps, boolean skipInteraction,
			InputStream meta) throws SoftwareRepositoryException;

	/**
	 * Overload of openFileForUpdate with the same skipInteraction flag placed before the stream.
	 */
	@WebMethod(exclude = true)
	long openFileForUpdate(long taskId, String bundleId, LocaleInfo locale,
			DictionaryInfo newBundleProps, boolean skipInteraction,
			InputStream meta) throws SoftwareRepositoryException;

	/**
	 * The filter comes before the task ID here, the reverse of the task-first order used by
	 * interactionResponse.
	 */
	@WebMethod(exclude = true)
	IdentifiedInfo[] getIdentifiedInfo(long filter, long taskId)
			throws SoftwareRepositoryException;

	/**
	 * Java-only; the task ID, a long op code and a string response are passed positionally.
	 */
	@WebMethod(exclude = true)
	void interactionResponse(long taskId, long op, String rsp)
			throws SoftwareRepositoryException;

	/**
	 * Java-only import taking an array of IdentifiedInfo and returning a RepositoryTaskInfo.
	 */
	@WebMethod(exclude = true)
	RepositoryTaskInfo importBundles(LocaleInfo locale,
			IdentifiedInfo[] vendorsInfo) throws SoftwareRepositoryException;

	/**
	 * Java-only import taking a DictionaryInfo of parameters and a metadata stream.
	 */
	@WebMethod(exclude = true)
	RepositoryTaskInfo importBundles(LocaleInfo locale,
			DictionaryInfo importParams, InputStream meta)
			throws SoftwareRepositoryException;

	/**
	 * Has no HTTP annotations and is not excluded, so it is published through SOAP alone, as
	 * importBundlesSyncDictParams; the DictionaryInfo and stream parts use their adapters.
	 */
	@WebMethod(operationName = "importBundlesSyncDictParams")
	public RepositoryTaskInfo importBundlesSync(
			@WebParam(name = "locale") LocaleInfo locale,
			@WebParam(name = "data") @XmlJavaTypeAdapter(DictionaryInfoAdapter.class) DictionaryInfo importParams,
			@WebParam(name = "is") @XmlJavaTypeAdapter(InputStreamAdapter.class) InputStream meta)
			throws SoftwareRepositoryException;

	/**
	 * Published under both protocols: over HTTP, six query parameters describe the upload and the
	 * stream is the body; over SOAP the operation is importBundlesSyncSimpleParams, which keeps it
	 * apart from the overload above. updateFlag is carried as a string.
	 */
	@POST
	@WebMethod(operationName = "importBundlesSyncSimpleParams")
	@Path("/importBundles")
	RepositoryTaskInfo importBundlesSync(
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale,
			@WebParam(name = "fileName") @QueryParam("fileName") String fileName,
			@WebParam(name = "fileType") @QueryParam("fileType") String fileType,
			@WebParam(name = "concreteType") @QueryParam("concreteType") String concreteType,
			@WebParam(name = "generalType") @QueryParam("generalType") String generalType,
			@WebParam(name = "updateFlag") @QueryParam("updateFlag") String updateFlag,
			@WebParam(name = "is") @XmlJavaTypeAdapter(InputStreamAdapter.class) InputStream meta)
			throws SoftwareRepositoryException;

	/**
	 * Java-only; takes a task ID and returns its RepositoryTaskInfo.
	 */
	@WebMethod(exclude = true)
	RepositoryTaskInfo identifyBundles(long taskId)
			throws SoftwareRepositoryException;

	/**
	 * Java-only lookup of a single task by ID.
	 */
	@WebMethod(exclude = true)
	RepositoryTaskInfo getRepositoryTask(long taskId)
			throws SoftwareRepositoryException;

	/**
	 * Both arguments are plain ints; the result is an array of RepositoryTaskInfo.
	 */
	@WebMethod(exclude = true)
	RepositoryTaskInfo[] getRepositoryTasks(int filter, int addInfo)
			throws SoftwareRepositoryException;

	/**
	 * Java-only; the target bundle is named by cbID, followed by new properties and a metadata
	 * stream.
	 */
	@WebMethod(exclude = true)
	RepositoryTaskInfo updateBundle(LocaleInfo locale, String cbID,
			DictionaryInfo info, InputStream meta)
			throws SoftwareRepositoryException;

	/**
	 * Java-only; the two flags follow the bundle ID in the order force delete, then skip
	 * interaction.
	 */
	@WebMethod(exclude = true)
	RepositoryTaskInfo deleteBundle(String bundleID, boolean forceDeleteBundle,
			boolean skipInteraction) throws SoftwareRepositoryException;

	/**
	 * The HTTP and SOAP names differ from the Java ones: deleteAnyway binds forceDeleteBundle and
	 * deleteUnReferenceComponents binds skipInteraction. Both are primitive query flags, so
	 * omitting them binds false.
	 */
	@DELETE
	@Path("/deleteBundle")
	RepositoryTaskInfo deleteBundleSync(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "deleteAnyway") @QueryParam("deleteAnyway") boolean forceDeleteBundle,
			@WebParam(name = "deleteUnReferenceComponents") @QueryParam("deleteUnReferenceComponents") boolean skipInteraction)
			throws SoftwareRepositoryException;

	/**
	 * Java-only bulk variant that takes an array named propertyNames in place of a single bundle
	 * ID.
	 */
	@WebMethod(exclude = true)
	RepositoryTaskInfo deleteBundles(String[] propertyNames,
			boolean forceDeleteBundle, boolean skipInteraction)
			throws SoftwareRepositoryException;

	/**
	 * The repositoryURL query parameter binds srcRepositoryURL, and the data part, a
	 * NewCompositionInfo, is the body bound to newTypeInfo.
	 */
	@POST
	@Path("/importExternalBundle")
	RepositoryTaskInfo importExternalBundle(
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale,
			@WebParam(name = "repositoryURL") @QueryParam("repositoryURL") String srcRepositoryURL,
			@WebParam(name = "data") NewCompositionInfo newTypeInfo)
			throws SoftwareRepositoryException;

	/**
	 * The Enumerator result is marshalled through StringEnumeratorAdapter; the source is given as
	 * repositoryURL in the query string.
	 */
	@GET
	@Path("/getClientBundleIDs")
	@XmlJavaTypeAdapter(StringEnumeratorAdapter.class)
	Enumerator getClientBundleIDs(
			@WebParam(name = "repositoryURL") @QueryParam("repositoryURL") String srcRepositoryURL)
			throws SoftwareRepositoryException;

	/**
	 * The bundleId query parameter binds clientBundleId, and repositoryURL is passed as is.
	 */
	@DELETE
	@Path("/deleteBundleReference")
	void deleteBundleReference(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String clientBundleId,
			@WebParam(name = "repositoryURL") @QueryParam("repositoryURL") String repositoryURL)
			throws SoftwareRepositoryException;

	/**
	 * bundleId is a form field, so the POST body must be URL-encoded form data.
	 */
	@POST
	@Path("/publish")
	public void publish(
			@WebParam(name = "bundleId") @FormParam("bundleId") String bundleId)
			throws SoftwareRepositoryException;

	/**
	 * Same form binding as publish.
	 */
	@POST
	@Path("/unpublish")
	public void unpublish(
			@WebParam(name = "bundleId") @FormParam("bundleId") String bundleId)
			throws SoftwareRepositoryException;

	/**
	 * Lists all bundles in the repository.
	 * 
	 * @param locale
	 *            the locale
	 * @return Enumerator with the bundles
	 * @throws SoftwareRepositoryException
	 */
	@POST
	@Path("/listAllBundles")
	@XmlJavaTypeAdapter(CBundleEnumeratorAdapter.class)
	public Enumerator listAllBundles(
			@WebParam(name = "locale") @FormParam("locale") LocaleInfo locale)
			throws SoftwareRepositoryException;

	/**
	 * Gets all bundles of the specified concrete type.
	 * 
	 * @param locale
	 *            the locale, used to find the result locale dependent values
	 * @param concreteType
	 *            the concrete type name
	 * @param parFileId
	 *            the PAR file ID
	 * @return array of bundles
	 * @throws SoftwareRepositoryException
	 */
	@GET
	@Path("/getBundlesByConcreteType")
	@WebMethod(operationName = "getBundlesByConcreteType")
	ClientBundleInfo[] getBundles(
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale,
			@WebParam(name = "concreteType") @QueryParam("concreteType") String concreteType,
			@WebParam(name = "parFileId") @QueryParam("parFileId") long parFileId)
			throws SoftwareRepositoryException;

	/**
	 * Capabilities is the body of this POST; contentId and locale come from the query string, and
	 * the result is a single bundle, not an array.
	 */
	@POST
	@Path("/getBundleFor")
	public ClientBundleInfo getBundleFor(
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale,
			@WebParam(name = "contentId") @QueryParam("contentId") String contentId,
			@WebParam(name = "capabilities") @XmlJavaTypeAdapter(CapabilitiesAdapter.class) Capabilities capabilities)
			throws SoftwareRepositoryException;

	/**
	 * Bound exactly like getBundleFor; only the path and the operation name differ.
	 */
	@POST
	@Path("/getPlatformBundleFor")
	public ClientBundleInfo getPlatformBundleFor(
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale,
			@WebParam(name = "contentId") @QueryParam("contentId") String contentId,
			@WebParam(name = "capabilities") @XmlJavaTypeAdapter(CapabilitiesAdapter.class) Capabilities capabilities)
			throws SoftwareRepositoryException;

	/**
	 * The Enumerator result is marshalled through CBundleEnumeratorAdapter; the concrete type name
	 * comes from the query string.
	 */
	@GET
	@Path("/listCTBundles")
	@XmlJavaTypeAdapter(CBundleEnumeratorAdapter.class)
	Enumerator listCTBundles(
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale,
			@WebParam(name = "concreteTypeName") @QueryParam("concreteTypeName") String concreteTypeName)
			throws SoftwareRepositoryException;

	/**
	 * Same shape as listCTBundles, but keyed by a general type name.
	 */
	@GET
	@Path("/listGTBundles")
	@XmlJavaTypeAdapter(CBundleEnumeratorAdapter.class)
	Enumerator listGTBundles(
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale,
			@WebParam(name = "generalTypeName") @QueryParam("generalTypeName") String generalTypeName)
			throws SoftwareRepositoryException;

	/**
	 * Retrieves bundles by their IDs; the filter holds properties and values
	 * the bundles' capabilities are matched against.
	 * 
	 * @param locale
	 * @param bundleIDs
	 * @param caps
	 * @param filter
	 *            - array of strings with properties and values, each property-value
	 *            pair is a different array item
	 * @return
	 * @throws SoftwareRepositoryException
	 */
	@WebMethod(exclude = true)
	ClientBundleInfo[] getBundles(LocaleInfo locale, String[] bundleIDs,
			Capabilities caps, Object[] filter)
			throws SoftwareRepositoryException;

	/**
	 * Published as getBundlesByContentIds; the content IDs are a single StringArrayInfo query
	 * parameter, which JAX-RS must build from a string, and the capabilities are the body.
	 */
	@POST
	@Path("/getBundlesByContentIds")
	@WebMethod(operationName = "getBundlesByContentIds")
	ClientBundleInfo[] getBundles(
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale,
			@WebParam(name = "contentIds") @QueryParam("contentIds") StringArrayInfo contentIds,
			@WebParam(name = "capabilities") @XmlJavaTypeAdapter(CapabilitiesAdapter.class) Capabilities capabilities)
			throws SoftwareRepositoryException;

	/**
	 * getBundles - retrieves bundles based on some search criterion - list of
	 * bundle IDs, filter capabilities and allowed bundle types
	 * 
	 * @param locale
	 *            Represents the locale in which the names and the other bundle
	 *            related properties are expected
	 * @param bundleIDs
	 *            Array of client bundle IDs, that can be retrieved
	 * @param caps
	 *            capabilities set that will be used for filtering the result
	 * @param cfilter
	 *            array of strings representing properties - values - this is in the
	 *            following order property - value
	 * @param allowedTypes
	 *            array of strings that represent concrete bundle types which only
	 *            can be in the result
	 * @return array of bundles
	 * @throws SoftwareRepositoryException
	 */
	@WebMethod(exclude = true)
	ClientBundleInfo[] getBundles(LocaleInfo locale, String[] bundleIDs,
			Capabilities caps, String[] cfilter, String[] allowedTypes)
			throws SoftwareRepositoryException;

	/**
	 * Published as getBundlesByBundleIds; three StringArrayInfo query parameters plus a
	 * capabilities body. The locale query parameter here is named defaultLocale, not locale.
	 */
	@POST
	@Path("/getBundlesByBundleIds")
	@WebMethod(operationName = "getBundlesByBundleIds")
	ClientBundleInfo[] getBundles(
			@WebParam(name = "defaultLocale") @QueryParam("defaultLocale") LocaleInfo defaultLocale,
			@WebParam(name = "bundleIds") @QueryParam("bundleIds") StringArrayInfo bundleIds,
			@WebParam(name = "capabilities") @XmlJavaTypeAdapter(CapabilitiesAdapter.class) Capabilities capabilities,
			@WebParam(name = "concreteTypes") @QueryParam("concreteTypes") StringArrayInfo concreteTypes,
			@WebParam(name = "allowedBundleIDs") @QueryParam("allowedBundleIDs") StringArrayInfo allowedBundleIDs)
			throws SoftwareRepositoryException;

	/**
	 * The only getBundles overload whose SOAP operation keeps the plain name; all four arguments
	 * are query parameters that default to null.
	 */
	@GET
	@Path("/getBundles")
	@WebMethod(operationName = "getBundles")
	ClientBundleInfo[] getBundles(
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale,
			@WebParam(name = "concreteType") @QueryParam("concreteType") String concreteType,
			@WebParam(name = "contentId") @QueryParam("contentId") String contentId,
			@WebParam(name = "globalId") @QueryParam("globalId") String globalId)
			throws SoftwareRepositoryException;

	/**
	 * getFullGraph returns depedency graph for universe of bundles according to
	 * specified reuirements
	 * 
	 * @param locale
	 *            The locale passed for selection of correct data
	 * @param requirements
	 *            used for selection of bundles
	 * @param universe
	 *            capabilities of the platform of wich universe is set
	 * @param filter
	 *            capabilities used for filtering the result
	 * @param propFilter
	 *            String array containing names of properties for filtering or null
	 * @param typeFilter
	 *            String array containing names of types for filtering or null
	 * @param flag
	 *            for result
	 * @return ResolutionResult object containing the dependency graph
	 * @throws SoftwareRepositoryException
	 */
	@WebMethod(exclude = true)
	ResolutionResultInfo getFullGraph(LocaleInfo locale,
			RequirementInfo[] requirements, Capabilities universe,
			Capabilities filter, String[] propFilter, String[] typeFilter,
			int flag) throws SoftwareRepositoryException;

	/**
	 * Java-only overload that starts from an array of bundle IDs instead of requirements and a
	 * universe; the filter, property filter, type filter and flag follow in the same order.
	 */
	@WebMethod(exclude = true)
	ResolutionResultInfo getFullGraph(LocaleInfo locale, String[] bundleIDs,
			Capabilities filter, String[] propFilter, String[] typeFilter,
			int flag) throws SoftwareRepositoryException;

	/**
	 * The NewConcreteTypeInfo part named newType is the whole request body.
	 */
	@POST
	@Path("/createConcreteBundleType")
	void createConcreteBundleType(
			@WebParam(name = "newType") NewConcreteTypeInfo newTypeInfo)
			throws SoftwareRepositoryException;

	/**
	 * The bundleId form field binds bundleID, and the script text travels as a form field.
	 */
	@PUT
	@Path("/setInstallScript")
	void setInstallScript(
			@WebParam(name = "bundleId") @FormParam("bundleId") String bundleID,
			@WebParam(name = "script") @FormParam("script") String script)
			throws SoftwareRepositoryException;

	/**
	 * Same form binding as setInstallScript.
	 */
	@PUT
	@Path("/setUninstallScript")
	void setUninstallScript(
			@WebParam(name = "bundleId") @FormParam("bundleId") String bundleID,
			@WebParam(name = "script") @FormParam("script") String script)
			throws SoftwareRepositoryException;

	/**
	 * The content query flag binds isContent, so omitting it binds false.
	 */
	@GET
	@Path("/getFile")
	DeliverableInfo getFile(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId,
			@WebParam(name = "content") @QueryParam("content") boolean isContent)
			throws SoftwareRepositoryException;

	/**
	 * Java-only overload keyed by a ClientBundleInfo object instead of an ID.
	 */
	@WebMethod(exclude = true)
	DeliverableInfo getFile(ClientBundleInfo vendor)
			throws SoftwareRepositoryException;

	/**
	 * Java-only overload taking two numeric file IDs, a catalog description and the isContent
	 * flag.
	 */
	@WebMethod(exclude = true)
	DeliverableInfo getFile(long vendorsFileId, long parFileId,
			String catalogDesc, boolean isContent)
			throws SoftwareRepositoryException;

	/**
	 * The InputStream result goes through InputStreamAdapter for SOAP; the url query parameter
	 * selects the stream.
	 */
	@GET
	@Path("/getDBStream")
	@XmlJavaTypeAdapter(InputStreamAdapter.class)
	public InputStream getDBStream(
			@WebParam(name = "url") @QueryParam("url") String url)
			throws SoftwareRepositoryException;

	/**
	 * Java-only; its five positional arguments are two strings, a boolean and two more strings.
	 */
	@WebMethod(exclude = true)
	InputStream getStream(String s1, String s2, boolean b, String s3, String s4)
			throws SoftwareRepositoryException;

	/**
	 * The concreteTypeName query parameter is bound to the argument generalTypeName; the result
	 * uses CBundleEnumeratorAdapter.
	 */
	@GET
	@Path("/findBundles")
	@XmlJavaTypeAdapter(CBundleEnumeratorAdapter.class)
	public Enumerator findBundles(
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale,
			@WebParam(name = "concreteTypeName") @QueryParam("concreteTypeName") String generalTypeName,
			@WebParam(name = "filter") @QueryParam("filter") String filter)
			throws SoftwareRepositoryException;

	/**
	 * caseSensitive is a primitive query flag, so omitting it binds false.
	 */
	@GET
	@Path("/searchBundles")
	@XmlJavaTypeAdapter(CBundleEnumeratorAdapter.class)
	public Enumerator searchBundles(
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale,
			@WebParam(name = "concreteTypeName") @QueryParam("concreteTypeName") String concreteTypeName,
			@WebParam(name = "filter") @QueryParam("filter") String filter,
			@WebParam(name = "caseSensitive") @QueryParam("caseSensitive") boolean caseSensitive)
			throws SoftwareRepositoryException;

	/**
	 * count is a primitive int query parameter, so a request without it binds 0.
	 */
	@GET
	@Path("/lastUploadBundles")
	@XmlJavaTypeAdapter(CBundleEnumeratorAdapter.class)
	public Enumerator lastUploadBundles(
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale,
			@WebParam(name = "concreteTypeName") @QueryParam("concreteTypeName") String concreteTypeName,
			@WebParam(name = "count") @QueryParam("count") int count)
			throws SoftwareRepositoryException;

	/**
	 * Both arguments come from the query string, and the values are returned as a String[].
	 */
	@GET
	@Path("/getPropertyValues")
	public String[] getPropertyValues(
			@WebParam(name = "concreteTypeName") @QueryParam("concreteTypeName") String concreteTypeName,
			@WebParam(name = "key") @QueryParam("key") String key)
			throws SoftwareRepositoryException;

	/**
	 * The bundleId query parameter binds clientBundleID; fileName is a query parameter and the
	 * content is the streamed body.
	 */
	@POST
	@Path("/setFileContent")
	void setFileContent(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String clientBundleID,
			@WebParam(name = "fileName") @QueryParam("fileName") String fileName,
			@WebParam(name = "content") @XmlJavaTypeAdapter(InputStreamAdapter.class) InputStream inputStream)
			throws SoftwareRepositoryException;

	/**
	 * Same binding as setFileContent, with the stream in the SOAP part named descriptor.
	 */
	@POST
	@Path("/setFileDescriptor")
	void setFileDescriptor(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String clientBundleID,
			@WebParam(name = "fileName") @QueryParam("fileName") String fileName,
			@WebParam(name = "descriptor") @XmlJavaTypeAdapter(InputStreamAdapter.class) InputStream inputStream)
			throws SoftwareRepositoryException;

	/**
	 * Java-only; takes the task ID as a long.
	 */
	@WebMethod(exclude = true)
	void cancelTask(long taskId) throws SoftwareRepositoryException;

	/**
	 * Returns a raw java.util.Dictionary, which is marshalled through DictionaryAdapter.
	 */
	@GET
	@Path("/getAvailableProperties")
	@XmlJavaTypeAdapter(DictionaryAdapter.class)
	Dictionary getAvailableProperties(
			@WebParam(name = "concreteTypeName") @QueryParam("concreteTypeName") String concreteTypeName)
			throws SoftwareRepositoryException;

	/**
	 * Keyed by concrete type name and locale, both from the query string, returning a String[].
	 */
	@GET
	@Path("/getVendors")
	public String[] getVendors(
			@WebParam(name = "concreteTypeName") @QueryParam("concreteTypeName") String concreteTypeName,
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale)
			throws SoftwareRepositoryException;

	/**
	 * resourceName and parFileId are query parameters and the resource bytes are the streamed
	 * body; parFileId binds 0 when omitted.
	 */
	@POST
	@Path("/addResource")
	public void addResource(
			@WebParam(name = "resourceName") @QueryParam("resourceName") String resourceName,
			@WebParam(name = "parFileId") @QueryParam("parFileId") long parFileId,
			@WebParam(name = "resourceContent") @XmlJavaTypeAdapter(InputStreamAdapter.class) InputStream resourceInputStream)
			throws SoftwareRepositoryException;

	/**
	 * The file ID query parameter here is named fileId, while getResourceURL and addResource name
	 * it parFileId, so HTTP callers must use this spelling.
	 */
	@DELETE
	@Path("/removeResource")
	public void removeResource(
			@WebParam(name = "resourceName") @QueryParam("resourceName") String resourceName,
			@WebParam(name = "fileId") @QueryParam("fileId") long fileId)
			throws SoftwareRepositoryException;

	/**
	 * The parFileId query parameter binds the argument fileId, and the names come back as a
	 * String[].
	 */
	@GET
	@Path("/getResourceNames")
	public String[] getResourceNames(
			@WebParam(name = "parFileId") @QueryParam("parFileId") long fileId)
			throws SoftwareRepositoryException;

	/**
	 * Java-only; returns the resources of one PAR file as DeliverableInfo objects.
	 */
	@WebMethod(exclude = true)
	public DeliverableInfo[] getResources(long parFileId)
			throws SoftwareRepositoryException;

	/**
	 * Takes fileId and resourceName from the query string; the size is returned as an int.
	 */
	@GET
	@Path("/getResourceSize")
	public int getResourceSize(
			@WebParam(name = "fileId") @QueryParam("fileId") long fileId,
			@WebParam(name = "resourceName") @QueryParam("resourceName") String resourceName)
			throws SoftwareRepositoryException;

	/**
	 * The bundleId form field binds clientBundleId and replace binds replaceContent.
	 */
	@POST
	@Path("/replaceOriginalContent")
	void replaceOriginalContent(
			@FormParam("bundleId") @WebParam(name = "bundleId") String clientBundleId,
			@FormParam("replace") @WebParam(name = "replace") boolean replaceContent)
			throws SoftwareRepositoryException;

	/**
	 * Same form binding as replaceOriginalContent, with replace passed through unchanged.
	 */
	@POST
	@Path("/replaceOriginalDescriptor")
	void replaceOriginalDescriptor(
			@FormParam("bundleId") @WebParam(name = "bundleId") String clientBundleId,
			@FormParam("replace") @WebParam(name = "replace") boolean replace)
			throws SoftwareRepositoryException;

	/**
	 * Keyed by concreteTypeName from the query string, returning the component types as a
	 * String[].
	 */
	@GET
	@Path("/getComponentTypes")
	public String[] getComponentTypes(
			@WebParam(name = "concreteTypeName") @QueryParam("concreteTypeName") String concreteTypeName)
			throws SoftwareRepositoryException;

	/**
	 * Java-only and the one member with no throws clause; the raw Comparator it returns is not
	 * marshalled, so remote callers use compareVersions with the same type argument instead.
	 */
	@WebMethod(exclude = true)
	public Comparator getVersionComparator(String type);

	/**
	 * All three strings come from the query string, and the comparison is returned as an int.
	 */
	@GET
	@Path("/compareVersions")
	public int compareVersions(
			@WebParam(name = "type") @QueryParam("type") String type,
			@WebParam(name = "version1") @QueryParam("version1") String version1,
			@WebParam(name = "version2") @QueryParam("version2") String version2)
			throws SoftwareRepositoryException;

	/**
	 * Checks a version string for the given type and answers with a boolean.
	 */
	@GET
	@Path("/isVersionCorrect")
	public boolean isVersionCorrect(
			@WebParam(name = "type") @QueryParam("type") String type,
			@WebParam(name = "version") @QueryParam("version") String version)
			throws SoftwareRepositoryException;

	/**
	 * bundleId in the query string binds clientBundleID, the capabilities are the body, and the
	 * match is returned as a float.
	 */
	@POST
	@Path("/matchPlatform")
	public float matchPlatform(
			@WebParam(name = "bundleId") @QueryParam("bundleId") String clientBundleID,
			@WebParam(name = "capabilities") @XmlJavaTypeAdapter(CapabilitiesAdapter.class) Capabilities capabilities)
			throws SoftwareRepositoryException;

	/**
	 * Combines a search filter with capabilities: the concreteTypeName query parameter binds
	 * typeName, the capabilities are the body, and the result goes through
	 * CBundleEnumeratorAdapter.
	 */
	@POST
	@Path("/searchBundlesFor")
	@XmlJavaTypeAdapter(CBundleEnumeratorAdapter.class)
	Enumerator searchBundlesFor(
			@WebParam(name = "locale") @QueryParam("locale") LocaleInfo locale,
			@WebParam(name = "concreteTypeName") @QueryParam("concreteTypeName") String typeName,
			@WebParam(name = "filter") @QueryParam("filter") String filter,
			@WebParam(name = "capabilities") @XmlJavaTypeAdapter(CapabilitiesAdapter.class) Capabilities capabilities,
			@WebParam(name = "caseSensitive") @QueryParam("caseSensitive") boolean caseSensitive)
			throws SoftwareRepositoryException;

	/**
	 * The defaultLocale query parameter binds the argument locale, and bundleId comes from the
	 * query string.
	 */
	@GET
	@Path("/getRelatedCompositions")
	ClientBundleInfo[] getRelatedCompositions(
			@WebParam(name = "defaultLocale") @QueryParam("defaultLocale") LocaleInfo locale,
			@WebParam(name = "bundleId") @QueryParam("bundleId") String bundleId)
			throws SoftwareRepositoryException;

}
