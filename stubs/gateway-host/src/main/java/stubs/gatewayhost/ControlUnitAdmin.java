package stubs.gatewayhost;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.welnetra.services.cu.ControlUnit;
import org.welnetra.services.cu.ControlUnitListener;
import org.welnetra.services.cu.StateVariableListener;
import org.welnetra.services.cu.spi.CUAdminCallback;
import org.welnetra.services.cu.spi.ControlUnitFactory;
import org.welnetra.services.cu.spi.ManagedControlUnit;

/**
 * Stand-in for the maker's control unit admin: hands itself as the callback to every
 * ControlUnitFactory and ManagedControlUnit service, prints the events they report, and offers
 * the shell commands cu:list, cu:query, cu:invoke, cu:create and cu:destroy. Arguments "true" and
 * "false" are passed as Booleans; several arguments are passed as an Object[].
 */
public class ControlUnitAdmin implements CUAdminCallback, ControlUnitListener, StateVariableListener {

	private final ServiceTracker factories;
	private final ServiceTracker units;

	public ControlUnitAdmin(BundleContext bc) {
		factories = tracker(bc, ControlUnitFactory.class.getName());
		units = tracker(bc, ManagedControlUnit.class.getName());
	}

	private ServiceTracker tracker(BundleContext bc, String clazz) {
		ServiceTracker tracker = new ServiceTracker(bc, clazz, null) {
			public Object addingService(ServiceReference ref) {
				Object service = context.getService(ref);
				if (service instanceof ControlUnitFactory) {
					((ControlUnitFactory) service).setControlUnitCallback(ControlUnitAdmin.this);
					((ControlUnitFactory) service).listControlUnits();
				} else {
					((ManagedControlUnit) service).setControlUnitCallback(ControlUnitAdmin.this);
				}
				return service;
			}
		};
		tracker.open();
		return tracker;
	}

	void close() {
		factories.close();
		units.close();
	}

	public void controlUnitEvent(int eventType, String type, String id) {
		System.out.println("CU event: " + (eventType == 1 ? "created " : eventType == 2 ? "removed " : eventType + " ")
				+ type + " " + id);
	}

	public void stateVariableChanged(String type, String id, String variable, Object value) {
		System.out.println("SV event: " + type + " " + id + " " + variable + " = " + value);
	}

	/**
	 * @return "type id" of every control unit
	 */
	public List list() {
		List result = new ArrayList();
		ServiceReference[] refs = units.getServiceReferences();
		for (int i = 0; refs != null && i < refs.length; i++) {
			ControlUnit unit = (ControlUnit) units.getService(refs[i]);
			result.add(unit.getType() + " " + unit.getId());
		}
		refs = factories.getServiceReferences();
		for (int i = 0; refs != null && i < refs.length; i++) {
			String[] ids = ((ControlUnitFactory) factories.getService(refs[i])).listControlUnits();
			for (int j = 0; ids != null && j < ids.length; j++) {
				result.add(refs[i].getProperty("mbs.control.type") + " " + ids[j]);
			}
		}
		return result;
	}

	public Object query(String type, String id, String variable) {
		ControlUnit unit = unit(type, id);
		return unit != null ? unit.queryStateVariable(variable) : factory(type).queryStateVariable(id, variable);
	}

	public Object invoke(String type, String id, String action, String... args) throws Exception {
		ControlUnit unit = unit(type, id);
		return unit != null ? unit.invokeAction(action, argument(args))
				: factory(type).invokeAction(id, action, argument(args));
	}

	public String create(String type, String constructor, String... args) throws Exception {
		return factory(type).createControlUnit(constructor, argument(args));
	}

	public void destroy(String type, String id) throws Exception {
		factory(type).destroyControlUnit(id);
	}

	private ControlUnit unit(String type, String id) {
		Object[] all = units.getServices();
		for (int i = 0; all != null && i < all.length; i++) {
			ControlUnit unit = (ControlUnit) all[i];
			if (unit.getType().equals(type) && unit.getId().equals(id)) {
				return unit;
			}
		}
		return null;
	}

	private ControlUnitFactory factory(String type) {
		ServiceReference[] refs = factories.getServiceReferences();
		for (int i = 0; refs != null && i < refs.length; i++) {
			if (type.equals(refs[i].getProperty("mbs.control.type"))) {
				return (ControlUnitFactory) factories.getService(refs[i]);
			}
		}
		throw new IllegalArgumentException("No control unit factory of type " + type);
	}

	private static Object argument(String[] args) {
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			values[i] = "true".equals(args[i]) || "false".equals(args[i]) ? (Object) Boolean.valueOf(args[i]) : args[i];
		}
		return values.length == 0 ? null : values.length == 1 ? values[0] : values;
	}
}
