/*
 * Defines the string identifiers for OSGi management objects. Each group gives a type string and a
 * version, sometimes a fixed ID, then the variable and action names for that type. Fields in an
 * interface are implicitly public static final, so implementers and importers read them as
 * compile-time constants. Several strings repeat across groups, such as "$destroy" and
 * "properties", so a name identifies an action or variable only together with its type.
 */
package com.zalnoren.mprm.admin.osgidm;

public interface OSGiDeviceConstants {

  /**
   * The device group has a display name but no fixed ID, unlike the provisioning, system-property
   * and bundle groups below.
   */
  String OSGI_DEVICE_TYPE = "mprm.osgi.device";
  String OSGI_DEVICE_VERSION = "1.0.0";
  String OSGI_DEVICE_TYPE_NAME = "OSGi Device";
  String OSGI_DEVICE_CONSTR_CREATE_REGISTER = "$create.register.device";
  /**
   * The same "$destroy" value also serves bundle uninstall, configuration removal and both
   * permission removals.
   */
  String OSGI_DEVICE_ACTION_UNREGISTER = "$destroy";
  String OSGI_DEVICE_ACTION_SYNC = "$sync";
  String OSGI_DEVICE_ACTION_CONSOLE_COMMAND = "console.command";
  String OSGI_DEVICE_VAR_ID = "device.id";
  String OSGI_DEVICE_VAR_LAST_ONLINE_TIME = "lastOnline";
  String OSGI_DEVICE_VAR_TRANSPORT = "transport";
  String OSGI_DEVICE_VAR_HOST = "host";
  String OSGI_DEVICE_VAR_STATUS = "status";

  String PROVISIONING_PROPS_TYPE = "mprm.osgi.provisioning.props";
  String PROVISIONING_PROPS_VERSION = "1.0.0";
  /**
   * Fixed IDs such as this one are readable labels that contain spaces, not dotted keys like the
   * type strings.
   */
  String PROVISIONING_PROPS_ID = "Initial Provisioning Properties";
  String PROVISIONING_PROPS_ACTION_REPROVISION = "reprovision";
  String PROVISIONING_PROPS_VAR_PROPS = "props";

  String SYS_PROPS_TYPE = "mprm.osgi.system.props";
  String SYS_PROPS_VERSION = "1.0.0";
  String SYS_PROPS_ID = "System Properties";
  String SYS_PROPS_VAR_SYS_PROPS = "properties";
  String SYS_PROPS_ACTION_ADD_SYS_PROP = "add.property";
  String SYS_PROPS_ACTION_REMOVE_SYS_PROP = "remove.property";
  String SYS_PROPS_ACTION_SET_SYS_PROPS = "$set.properties";

  String BUNDLES_TYPE = "mprm.osgi.bundle.root";
  String BUNDLES_VERSION = "1.0.0";
  String BUNDLES_ID = "Bundles";
  /**
   * This has the same value as OSGI_BUNDLE_VAR_START_LEVEL, so only the type string tells the
   * framework level from a single bundle's level.
   */
  String BUNDLES_VAR_START_LEVEL = "start.level";
  String BUNDLES_VAR_BUNDLE_START_LEVEL = "bundle.start.level";
  String BUNDLES_ACTION_SET_START_LEVEL = "$set.start.level";
  String BUNDLES_ACTION_SET_BUNDLE_START_LEVEL = "$set.bundle.start.level";
  /**
   * This carries no group prefix and no VAR or ACTION marker, although it is grouped with the
   * bundle-root names.
   */
  String REFRESH_PACKAGES = "refresh.packages";

  String OSGI_BUNDLE_TYPE = "mprm.osgi.bundle";
  String OSGI_BUNDLE_VERSION = "1.0.0";
  String OSGI_BUNDLE_VAR_LOCATION = "location";
  String OSGI_BUNDLE_VAR_MANIFEST = "manifest";
  String OSGI_BUNDLE_VAR_PERSISTENTLY_STARTED = "persistently.started";
  String OSGI_BUNDLE_VAR_START_LEVEL = "start.level";
  String OSGI_BUNDLE_VAR_STATE = "state";
  String OSGI_BUNDLE_VAR_BUNDLE_ID = "id";
  /**
   * The install action is defined on the bundle type, alongside the per-bundle actions.
   */
  String OSGI_BUNDLE_ACTION_INSTALL = "$create.install";
  String OSGI_BUNDLE_ACTION_UNINSTALL = "$destroy";
  String OSGI_BUNDLE_ACTION_SET_START_LEVEL = "$set.start.level";
  String OSGI_BUNDLE_ACTION_START = "start";
  String OSGI_BUNDLE_ACTION_STOP = "stop";
  String OSGI_BUNDLE_ACTION_UPDATE = "update";

  String CONFIGURATIONS_ROOT_TYPE = "mprm.osgi.configuration.root";
  String CONFIGURATIONS_ROOT_VERSION = "1.0.0";
  String CONFIGURATIONS_ROOT_ALL_ID = "Configurations";

  String CONFIGURATION_TYPE = "mprm.osgi.configuration";
  String CONFIGURATION_VERSION = "1.0.0";
  String CONFIGURATION_VAR_PID = "pid";
  String CONFIGURATION_VAR_PROPERTIES = "properties";
  String CONFIGURATION_VAR_META_TYPE = "properties.metatype";
  String CONFIGURATION_VAR_META_TYPE_VERSION = "properties.metatype.version";
  String CONFIGURATION_ACTION_SET_PROPERTY = "set.property";
  String CONFIGURATION_ACTION_CHANGE_PROPERTIES = "change.properties";
  /**
   * This shares its value with SYS_PROPS_ACTION_SET_SYS_PROPS, while set.property and
   * change.properties are distinct names.
   */
  String CONFIGURATION_ACTION_REPLACE_PROPERTIES = "$set.properties";
  String CONFIGURATION_ACTION_REMOVE_CONFIG = "$destroy";
  String CONFIGURATION_FACTORY_TYPE = "mprm.osgi.configuration.factory";
  String CONFIGURATION_FACTORY_VERSION = "1.0.0";
  /**
   * The factory PID uses its own variable name, so it does not clash with CONFIGURATION_VAR_PID.
   */
  String CONFIGURATION_FACTORY_VAR_PID = "factory.pid";
  String CONFIGURATION_FACTORY_ACTION_CREATE = "create.config";

  String SERVICE_TYPE = "mprm.osgi.service";
  String SERVICE_VERSION = "1.0.0";
  String SERVICE_VAR_OBJECT_CLASSES = "object.classes";
  String SERVICE_VAR_PROPERTIES = "properties";
  String SERVICE_VAR_DISPLAY_NAME = "display.name";
  /**
   * This finder name is the only one in the file that is neither a variable nor an action.
   */
  String SERVICE_FINDER_BY_FILTER = "$find.by.ldap.filter";

  String PERMISSION_TYPE = "mprm.osgi.policy.bundle.permission";
  String PERMISSION_VERSION = "1.0.0";
  String PERMISSION_VAR_LOCATION = "bundle.location";
  String PERMISSION_VAR_PERMISSIONS = "bundle.permissions";
  String PERMISSION_ACTION_SET_BUNDLE_PERMISSIONS = "$set.bundle.permissions";
  String PERMISSION_ACTION_REMOVE_BUNDLE_PERMISSIONS = "$destroy";

  String PERMISSION_ROOT_TYPE = "mprm.osgi.policy.bundle.permission.root";
  String PERMISSION_ROOT_VERSION = "1.0.0";
  String PERMISSION_ROOT_ALL_ID = "Permissions";
  String PERMISSION_ROOT_VAR_DEFAULT_PERMISSIONS = "default.permissions";
  String PERMISSION_ROOT_ACTION_SET_DEFAULT_PERMISSIONS = "$set.default.permissions";
  /**
   * This shares its value with CONDITIONAL_PERMISSIONS_ACTION_SET_CONDITIONAL_PERMSISSIONS, so the
   * action is told apart only by the permission type.
   */
  String PERMISSION_ROOT_ACTION_ADD_BUNDLE_PERMISSIONS = "add.permissions";

  String CONDITIONAL_PERMISSIONS_TYPE = "mprm.osgi.policy.condition";
  String CONDITIONAL_PERMISSIONS_VERSION = "1.0.0";
  String CONDITIONAL_PERMISSIONS_ACTION_SET_CONDITIONAL_PERMSISSIONS = "add.permissions";

  String CONDITIONAL_PERMISSION_TYPE = "mprm.osgi.policy.condition.permission";
  String CONDITIONAL_PERMISSION_VERSION = "1.0.0";
  String CONDITIONAL_PERMISSION_VAR_CONDITIONS = "conditions";
  String CONDITIONAL_PERMISSION_VAR_PERMISSIONS = "permissions";
  String CONDITIONAL_PERMISSION_ACTION_SET_PERMISSIONS = "$set.permissions";
  String CONDITIONAL_PERMISSION_ACTION_SET_CONDITIONS = "$set.conditions";
  String CONDITIONAL_PERMISSION_ACTION_REMOVE = "$destroy";

  /**
   * This is the only constant that stands outside the groups of type strings and their versions.
   */
  String INTERPRETATION_GROUP_OSGI = "gm.clientcu.interpr.group.osgi";

}
