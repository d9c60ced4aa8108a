package stubs.gatewayhost;

import com.zalnoren.mbs.services.db.DB;
import com.zalnoren.mbs.services.http.HttpHelper;
import com.zalnoren.mbs.services.platform.PlatformState;
import com.zalnoren.mbs.services.platform.PlatformStateListener;
import com.zalnoren.mprm.rac.spi.impl.standalone.threadpool.ThreadPool;
import com.zalnoren.util.threadpool.ThreadPoolManager;

import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Stand-in for the maker's gateway framework: registers the framework services the gateway
 * bundles use (PlatformState, DB, HttpHelper, and as ThreadPoolManager 003's ThreadPool, which this
 * bundle embeds), a control unit admin, and Felix shell commands (scopes "cu" and "gw") to drive
 * the gateway as its management would.
 */
public class Activator implements BundleActivator, PlatformState {

	private BundleContext bc;
	private ControlUnitAdmin cuAdmin;

	public void start(BundleContext context) throws Exception {
		bc = context;
		context.registerService(PlatformState.class.getName(), this, null);
		context.registerService(ThreadPoolManager.class.getName(), new ThreadPool(), null);
		context.registerService(DB.class.getName(), new HostDB(context.getDataFile("db")), null);
		String port = context.getProperty("org.osgi.service.http.port");
		context.registerService(HttpHelper.class.getName(),
				new HostHttpHelper(Integer.parseInt(port == null ? "8080" : port)), null);
		cuAdmin = new ControlUnitAdmin(context);
		context.registerService(Object.class.getName(), cuAdmin,
				commands("cu", new String[] {"list", "query", "invoke", "create", "destroy"}));
		context.registerService(Object.class.getName(), new GatewayCommands(context),
				commands("gw", new String[] {"plugin", "par", "apps"}));
	}

	public void stop(BundleContext context) {
		cuAdmin.close();
	}

	private static Hashtable commands(String scope, String[] functions) {
		Hashtable props = new Hashtable();
		props.put("osgi.command.scope", scope);
		props.put("osgi.command.function", functions);
		return props;
	}

	/**
	 * Tells every PlatformStateListener that the platform is in the requested state.
	 */
	public void requestState(int state) {
		try {
			ServiceReference[] refs = bc.getServiceReferences(PlatformStateListener.class.getName(), null);
			for (int i = 0; refs != null && i < refs.length; i++) {
				((PlatformStateListener) bc.getService(refs[i])).stateChanged(state);
			}
		} catch (InvalidSyntaxException e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
