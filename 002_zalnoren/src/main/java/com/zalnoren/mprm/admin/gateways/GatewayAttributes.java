/*
 * Defines string keys for gateway attributes, an alias array per key for matching alternate
 * spellings, property names for sync entries and read access, and three user-model labels. Most
 * alias arrays hold a hyphenated form, a spaced form and the canonical key. For framework, runtime
 * and OS values the array also holds a dotted property name, so a value can be matched under any
 * of these spellings.
 */
package com.zalnoren.mprm.admin.gateways;

public interface GatewayAttributes {

  /**
   * Canonical keys are upper-case identifiers, and several differ from their constant names; for
   * example GATEWAY_NAME is DISPLAY_NAME and LOCKED is IS_LOCKED.
   */
  public static final String GATEWAY_ID = "ID";
  public static final String GATEWAY_NAME = "DISPLAY_NAME";
  public static final String FRAMEWORK_VERSION = "FW_VERSION";
  public static final String FRAMEWORK_VENDOR = "FW_VENDOR";
  public static final String FRAMEWORK_LANGUAGE = "FW_LANGUAGE";
  public static final String JVM_VENDOR = "JVM_VENDOR";
  public static final String JVM_VERSION = "JVM_VERSION";
  public static final String JVM_NAME = "JVM_NAME";
  public static final String JAVA_VERSION = "JAVA_VERSION";
  public static final String JAVA_VENDOR = "JAVA_VENDOR";
  public static final String JAVA_SPECIFICATION_VERSION = "JAVA_SPECIFICATION_VERSION";
  public static final String JAVA_SPECIFICATION_VENDOR = "JAVA_SPECIFICATION_VENDOR";
  public static final String JAVA_SPECIFICATION_NAME = "JAVA_SPECIFICATION_NAME";
  public static final String OS_VERSION = "OS_VERSION";
  public static final String OS_NAME = "OS_NAME";
  public static final String PROCESSOR = "PROCESSOR";
  public static final String ADDRESS = "ADDRESS";
  public static final String PORT = "PORT";
  public static final String TRANSPORT = "TRANSPORT";
  public static final String LAST_ONLINE = "LAST_ONLINE";
  public static final String STATUS = "STATUS";
  public static final String LOCKED = "IS_LOCKED";
  public static final String PLATFORM_PROFILE = "PROFILE";
  public static final String GATEWAY_OWNER = "OWNER";
  public static final String GATEWAY_USER_MODEL = "USER_MODEL";

  public static final String JOBS = "JOBS";

  /**
   * Alias arrays have no fixed length: GATEWAY_ID has three entries, FRAMEWORK_VERSION four and
   * TRANSPORT two. The canonical key therefore sits at index 2 in most arrays but at index 1 in
   * two-entry arrays, so readers should iterate rather than index a fixed position.
   */
  public static final String[] GATEWAY_ID_SCRIPT_ALIASES = new String[] { "Gateway-UID", "Unique Gateway ID", GATEWAY_ID };
  public static final String[] GATEWAY_NAME_SCRIPT_ALIASES = new String[] { "Display-Name", "Display Name", GATEWAY_NAME };
  /**
   * The fourth entry here is the standard OSGi framework property name. In the JVM and Java arrays
   * below, the fourth entry is the standard Java system property name, such as java.vm.vendor.
   */
  public static final String[] FRAMEWORK_VERSION_SCRIPT_ALIASES = new String[] { "Framework-Version", "Framework Version", FRAMEWORK_VERSION, "org.osgi.framework.version"};
  public static final String[] FRAMEWORK_VENDOR_SCRIPT_ALIASES = new String[] { "Framework-Vendor", "Framework Vendor", FRAMEWORK_VENDOR, "org.osgi.framework.vendor"};
  /**
   * Its spaced alias is just Language, not a spaced form of the full key.
   */
  public static final String[] FRAMEWORK_LANGUAGE_SCRIPT_ALIASES = new String[] { "Framework-Language", "Language", FRAMEWORK_LANGUAGE, "org.osgi.framework.language"};
  public static final String[] JVM_VENDOR_SCRIPT_ALIASES = new String[] { "JVM-Vendor", "JVM Vendor", JVM_VENDOR, "java.vm.vendor"};
  public static final String[] JVM_NAME_SCRIPT_ALIASES = new String[] { "JVM-Name", "JVM Name", JVM_NAME, "java.vm.name"};
  public static final String[] JVM_VERSION_SCRIPT_ALIASES = new String[] { "JVM-Version", "JVM Version", JVM_VERSION, "java.vm.version"};
  public static final String[] JAVA_VERSION_SCRIPT_ALIASES = new String[] { "Java-Version", "Java Version", JAVA_VERSION, "java.version"};
  public static final String[] JAVA_VENDOR_SCRIPT_ALIASES = new String[] { "Java-Vendor", "Java Vendor", JAVA_VENDOR, "java.vendor"};
  public static final String[] JAVA_SPECIFICATION_VERSION_SCRIPT_ALIASES = new String[] { "Java-Specification-Version", "Java Specification Version", JAVA_SPECIFICATION_VERSION, "java.specification.version"};
  public static final String[] JAVA_SPECIFICATION_VENDOR_SCRIPT_ALIASES = new String[] { "Java-Specification-Vendor", "Java Specification Vendor", JAVA_SPECIFICATION_VENDOR, "java.specification.vendor"};
  public static final String[] JAVA_SPECIFICATION_NAME_SCRIPT_ALIASES = new String[] { "Java-Specification-Name", "Java Specification Name", JAVA_SPECIFICATION_NAME, "java.specification.name"};
  public static final String[] OS_VERSION_SCRIPT_ALIASES = new String[] { "OS-Version", "OS Version", OS_VERSION, "org.osgi.framework.os.version"};
  public static final String[] OS_NAME_SCRIPT_ALIASES = new String[] { "OS-Name", "OS Name", OS_NAME, "org.osgi.framework.os.name"};
  public static final String[] PROCESSOR_SCRIPT_ALIASES = new String[] { "Processor", "CPU", PROCESSOR, "org.osgi.framework.processor"};
  /**
   * The connection-related arrays carry no dotted property name, and ADDRESS and PORT use Last-
   * prefixed forms.
   */
  public static final String[] ADDRESS_SCRIPT_ALIASES = new String[] { "Last-Host-Address", "Host", ADDRESS};
  public static final String[] PORT_SCRIPT_ALIASES = new String[] { "Last-Port", "Port", PORT};
  public static final String[] TRANSPORT_SCRIPT_ALIASES = new String[] { "Transport", TRANSPORT};
  public static final String[] LAST_ONLINE_SCRIPT_ALIASES = new String[] { "Last-Online-Time", "Last Online Time", LAST_ONLINE};
  public static final String[] STATUS_SCRIPT_ALIASES = new String[] { "Gateway-Status", "Status", STATUS};
  /**
   * Matches Locked or IS_LOCKED, whereas in BundleAttributes the plain word Locked is itself the
   * canonical key.
   */
  public static final String[] LOCKED_SCRIPT_ALIASES = new String[] { "Locked", LOCKED};
  public static final String[] PLATFORM_PROFILE_SCRIPT_ALIASES = new String[] { "Platform-Profile", "Platform Profile", PLATFORM_PROFILE};
  public static final String[] GATEWAY_OWNER_SCRIPT_ALIASES = new String[] { "Gateway-Owner", "Gateway Owner", GATEWAY_OWNER};
  /**
   * JOBS has an alias array, while GATEWAY_USER_MODEL has none.
   */
  public static final String[] JOBS_SCRIPT_ALIASES = new String[] { "Jobs-Queue", JOBS};

  /**
   * These gm. prefixed property names are separate from the attribute keys above: five sync
   * entries and the read-access role name.
   */
  public static final String SYNC_SYSTEM_PROPERTIES = "gm.sync.sys.props";
  public static final String SYNC_CAPABILITIES = "gm.sync.capabilties";
  public static final String SYNC_BUNDLE_CONFIGURATIONS = "gm.sync.bundle.configurations";
  public static final String SYNC_BUNDLE_SERVICES = "gm.sync.bundle.services";
  public static final String SYNC_BUNDLE_PERMISSIONS = "gm.sync.bundle.permissions";
  public static final String GATEWAY_READ_ACCESS = "gm.read.role";

  /**
   * The user-model labels are full phrases, so comparisons must match the exact text, including
   * spacing and capitalisation.
   */
  public static final String SINGLE_USER = "Single User Gateway";
  public static final String SINGLE_AT_TIME = "Single User At A Time";
  public static final String MULTIPLE_USER = "Multiple User Gateway";

}
