package stubs.gatewayhost;

import com.zalnoren.mprm.gateway.appagent.ApplicationManagementAgent;
import com.zalnoren.mprm.gateway.appagent.ServiceApplication;
import com.zalnoren.mprm.gateway.appagent.ServiceApplicationInfo;
import com.zalnoren.mprm.gateway.appagent.plugin.BundleTypePlugin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Stand-in for the maker's management console: shell commands that call the gateway services no
 * control unit exposes. gw:plugin runs an operation of the bundle type plug-in of a type;
 * gw:par imports a PAR archive through the application management agent; gw:apps lists the
 * applications that the management server offers.
 */
public class GatewayCommands {

	private final BundleContext bc;

	public GatewayCommands(BundleContext bc) {
		this.bc = bc;
	}

	/**
	 * @param operation install (file or URL), update (id, file or URL), start, stop, uninstall or
	 *            state (id)
	 * @return the id for install, else the state after the operation
	 */
	public Object plugin(String type, String operation, String... args) throws Exception {
		BundleTypePlugin plugin = (BundleTypePlugin) service(BundleTypePlugin.class.getName(),
				"(" + BundleTypePlugin.BUNDLE_TYPE + "=" + type + ")");
		if ("install".equals(operation)) {
			return plugin.installService(open(args[0]), null);
		} else if ("update".equals(operation)) {
			plugin.updateService(args[0], open(args[1]), null);
		} else if ("start".equals(operation)) {
			plugin.startService(args[0], null);
		} else if ("stop".equals(operation)) {
			plugin.stopService(args[0], null);
		} else if ("uninstall".equals(operation)) {
			plugin.uninstallService(args[0], null);
		} else if (!"state".equals(operation)) {
			throw new IllegalArgumentException("Unknown operation " + operation);
		}
		return Integer.valueOf(plugin.getState(args[0]));
	}

	/**
	 * Imports the PAR archive, installs its application and starts it if asked.
	 */
	public Object par(String source, boolean start) throws Exception {
		ApplicationManagementAgent agent = (ApplicationManagementAgent) service(
				ApplicationManagementAgent.class.getName(), null);
		return agent.install(open(source), start);
	}

	/**
	 * @return "id version (name)" of each application of the management server
	 */
	public Object apps() throws Exception {
		ApplicationManagementAgent agent = (ApplicationManagementAgent) service(
				ApplicationManagementAgent.class.getName(), null);
		ServiceApplicationInfo[] apps = agent.getApplications("backend");
		List result = new ArrayList();
		for (int i = 0; i < apps.length; i++) {
			// an installed application keeps its own version; the server's is the update it offers
			ServiceApplication installed = agent.getInstalledApplication(apps[i].getServiceID());
			result.add(apps[i].getServiceID() + " " + (installed != null && installed.updateAvailable()
					? installed.getUpdateVersion() : apps[i].getVersion()) + " (" + apps[i].getName() + ")");
		}
		return result;
	}

	private Object service(String clazz, String filter) throws Exception {
		ServiceReference[] refs = bc.getServiceReferences(clazz, filter);
		if (refs == null) {
			throw new IllegalStateException("No " + clazz + " service " + (filter == null ? "" : filter));
		}
		return bc.getService(refs[0]);
	}

	private static InputStream open(String source) throws IOException {
		return source.indexOf("://") > 0 ? new URL(source).openStream() : new FileInputStream(source);
	}
}
