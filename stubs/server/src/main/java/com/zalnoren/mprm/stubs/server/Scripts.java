/*
 * STAND-IN: part of the stand-in management server (see StandInServer). Stands in for the management server's
 * script interpreter: it runs the commands of operations (scripts, control unit commands, and the basic command
 * beans by their script text) on the control units of one device in memory.
 */
package com.zalnoren.mprm.stubs.server;

import com.zalnoren.mprm.admin.impl.cu2java.ControlUnitCommand;
import com.zalnoren.mprm.commands.Command;
import com.zalnoren.mprm.commands.composite.ScriptCommand;

import java.util.Arrays;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A script is a list of statements, e.g. {@code INSTALL -nostart ("x.jar"); ON ((ID=="gw1"));} or
 * {@code {START; STOP}; (Location=="x.jar") ON (ID=="gw1");}: a command or a block of commands, then the bundles
 * it is for (a filter) and the devices (ON and a filter). A statement without ON is for every device of the
 * operation. Filters compare attributes with ==, !=, &lt;, &lt;=, &gt; or &gt;= and join them with &amp;, | and
 * !; an attribute is {@code statevar:"name"}, ID (the unit's id), a state variable (in any case) or a header of a
 * bundle's manifest. The commands: INSTALL [-nostart] [-smart] (locations), INSTALL GROUP, START, STOP,
 * UNINSTALL, UPDATE [-from location] [-smart], SET START LEVEL n, SYNC, UNREGISTER, EXEC "command", SET|REMOVE
 * SYSTEM PROPERTY, SET "pid":[properties], REMOVE "pid"[:(keys)], CREATE "factory pid":[properties], ADD|REMOVE
 * PERMISSION [permissions]. A basic command runs its script text; a {@code #ranking} after a command is ignored.
 */
public class Scripts {

	/**
	 * A command that could be done only in part, e.g. one whose filter matches no bundle.
	 */
	public static class Warning extends Exception {
		Warning(String message) {
			super(message);
		}
	}

	/** The permission that stands for a bundle's default permissions. */
	static final String DEFAULT_PERMISSIONS = "(\"<<default>>\")";

	private final String text;
	private int position;

	private Scripts(String text) {
		this.text = text;
	}

	// ---------------------------------------------------------------- commands of operations

	/**
	 * @return whether the command has something to do on the device
	 */
	static boolean appliesTo(Command command, MemoryControlUnit device) throws Exception {
		if (command instanceof ControlUnitCommand) {
			Filter filter = filter(((ControlUnitCommand) command).getDeviceFilter());
			return filter == null || filter.matches(device);
		}
		Vector statements = parse(command.toString());
		for (int i = 0; i < statements.size(); i++) {
			Statement statement = (Statement) statements.elementAt(i);
			if (statement.devices == null || statement.devices.matches(device)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs the command, or the procedure when the command is null, on the device.
	 * 
	 * @return what the last command returned
	 * @throws Warning if a command could be done only in part
	 */
	static Object run(Command command, String procedure, MemoryControlUnit device) throws Exception {
		if (command instanceof ControlUnitCommand) {
			return run((ControlUnitCommand) command, device);
		}
		Vector statements = parse(command == null ? procedure : command.toString());
		Object result = null;
		for (int i = 0; i < statements.size(); i++) {
			Statement statement = (Statement) statements.elementAt(i);
			if (statement.devices == null || statement.devices.matches(device)) {
				for (int j = 0; j < statement.commands.size(); j++) {
					result = run((Hashtable) statement.commands.elementAt(j), statement.units, device);
				}
			}
		}
		return result;
	}

	/**
	 * Checks the syntax of a procedure or of a script command.
	 */
	static void check(Command command, String procedure) throws Exception {
		if (command == null || command instanceof ScriptCommand) {
			parse(command == null ? procedure : ((ScriptCommand) command).getScript());
		}
	}

	/**
	 * Creates a unit, or destroys or invokes the units of the type that the unit filter selects, or the device
	 * unit itself.
	 */
	private static Object run(ControlUnitCommand command, MemoryControlUnit device) throws Exception {
		ControlUnits components = device.getComponents();
		String type = command.getControlUnitType();
		if (command.getKind() == ControlUnitCommand.CREATE) {
			return components.create(type, command.getName(), command.getArguments());
		}
		MemoryControlUnit[] selected = type.equals(device.getType()) ? new MemoryControlUnit[] {device}
				: select(components.getUnits(type), filter(command.getControlUnitFilter()), type);
		Object result = null;
		for (int i = 0; i < selected.length; i++) {
			result = selected[i].invokeAction(command.getKind() == ControlUnitCommand.DESTROY ? "$destroy"
					: command.getName(), command.getArguments());
		}
		return result;
	}

	/**
	 * @throws Warning if none is selected
	 */
	private static MemoryControlUnit[] select(MemoryControlUnit[] units, Filter filter, String type) throws Warning {
		Vector selected = new Vector();
		for (int i = 0; i < units.length; i++) {
			if (filter == null || filter.matches(units[i])) {
				selected.addElement(units[i]);
			}
		}
		if (selected.isEmpty()) {
			throw new Warning("No " + type + " matches " + (filter == null ? "" : filter.toString()));
		}
		return (MemoryControlUnit[]) selected.toArray(new MemoryControlUnit[selected.size()]);
	}

	private static MemoryControlUnit[] bundles(ControlUnits components, Filter filter, String command) throws Warning {
		if (filter == null) {
			throw new IllegalArgumentException(command + " needs a bundle filter");
		}
		return select(components.getUnits(OSGiDeviceTypes.BUNDLE), filter, "bundle");
	}

	private static Object run(Hashtable command, Filter bundleFilter, MemoryControlUnit device) throws Exception {
		ControlUnits components = device.getComponents();
		String name = (String) command.get("name");
		Vector args = (Vector) command.get("args");
		if (name.equals("INSTALL")) {
			for (int i = 0; i < args.size(); i++) {
				components.create(OSGiDeviceTypes.BUNDLE, "$create.install",
						new Object[] {args.elementAt(i), command.get("-smart"), Boolean.valueOf(command.get("-nostart") == Boolean.FALSE)});
			}
			return null;
		}
		if (name.equals("INSTALL GROUP")) {
			throw new IllegalArgumentException("There is no bundle group " + args.elementAt(0));
		}
		if (name.equals("SYNC") || name.equals("UNREGISTER") || name.equals("EXEC")) {
			return device.invokeAction(name.equals("SYNC") ? "$sync" : name.equals("EXEC") ? "console.command" : "$destroy",
					args.isEmpty() ? null : args.elementAt(0));
		}
		if (name.endsWith("SYSTEM PROPERTY")) {
			return components.invoke(OSGiDeviceTypes.SYSTEM_PROPERTIES, "System Properties",
					name.startsWith("SET") ? "add.property" : "remove.property",
					name.startsWith("SET") ? args.toArray() : args.elementAt(0));
		}
		if (name.equals("SET START LEVEL") && bundleFilter == null) {
			return components.invoke(OSGiDeviceTypes.BUNDLES_ROOT, "Bundles", "$set.start.level", args.elementAt(0));
		}
		if (name.equals("SET") || name.equals("REMOVE") || name.equals("CREATE")) {
			return configure(name, (String) args.elementAt(0), command, bundleFilter, components);
		}
		MemoryControlUnit[] bundles = bundles(components, bundleFilter, name);
		for (int i = 0; i < bundles.length; i++) {
			if (name.endsWith("PERMISSION")) {
				setPermissions(components.getExisting(OSGiDeviceTypes.PERMISSION, bundles[i].getId()), name.startsWith("ADD"),
						args);
			} else if (name.equals("UPDATE")) {
				bundles[i].invokeAction("update", new Object[] {command.get("-from"), command.get("-smart")});
			} else if (name.equals("SET START LEVEL")) {
				bundles[i].invokeAction("$set.start.level", args.elementAt(0));
			} else {
				bundles[i].invokeAction(name.equals("UNINSTALL") ? "$destroy" : name.toLowerCase(), null);
			}
		}
		return null;
	}

	/**
	 * SET changes the configuration's properties, or creates it for the first bundle (or the device, without a
	 * bundle filter); REMOVE removes its properties or, without keys, the configuration; CREATE creates a
	 * configuration of a factory, and the factory if it is new.
	 */
	private static Object configure(String name, String pid, Hashtable command, Filter bundleFilter,
			ControlUnits components) throws Exception {
		MemoryControlUnit configuration = components.get(OSGiDeviceTypes.CONFIGURATION, pid);
		if (name.equals("REMOVE")) {
			if (configuration == null) {
				throw new Warning("There is no configuration " + pid);
			}
			Vector keys = (Vector) command.get("keys");
			for (int i = 0; keys != null && i < keys.size(); i++) {
				configuration.invokeAction("remove.property", keys.elementAt(i));
			}
			return keys == null ? configuration.invokeAction("$destroy", null) : null;
		}
		Dictionary properties = (Dictionary) command.get("properties");
		if (name.equals("SET") && configuration != null) {
			return configuration.invokeAction("change.properties", properties);
		}
		MemoryControlUnit root = bundleFilter == null ? components.getExisting(OSGiDeviceTypes.CONFIGURATIONS_ROOT, "Configurations")
				: components.getExisting(OSGiDeviceTypes.CONFIGURATIONS_ROOT,
						bundles(components, bundleFilter, name)[0].getId());
		if (name.equals("SET")) {
			OSGiDeviceTypes.addConfiguration(root, pid, null, properties);
			return pid;
		}
		MemoryControlUnit factory = components.get(OSGiDeviceTypes.CONFIGURATION_FACTORY, pid);
		if (factory == null) {
			factory = OSGiDeviceTypes.addConfigurationFactory(root, pid);
		}
		return factory.invokeAction("create.config", properties);
	}

	/**
	 * Adds or removes permissions of a bundle, one a line; the default permission makes them the default ones.
	 */
	private static void setPermissions(MemoryControlUnit unit, boolean add, Vector permissions) throws Exception {
		Vector lines = new Vector();
		String current = (String) unit.queryStateVariable("bundle.permissions");
		for (StringTokenizer t = new StringTokenizer(current == null ? "" : current, "\n"); t.hasMoreTokens();) {
			lines.addElement(t.nextToken());
		}
		for (int i = 0; i < permissions.size(); i++) {
			Object permission = permissions.elementAt(i);
			if (!add) {
				lines.removeElement(permission);
			} else if (DEFAULT_PERMISSIONS.equals(permission)) {
				lines.clear();
			} else if (!lines.contains(permission)) {
				lines.addElement(permission);
			}
		}
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			joined.append(i == 0 ? "" : "\n").append(lines.elementAt(i));
		}
		unit.invokeAction("$set.bundle.permissions", lines.isEmpty() ? null : joined.toString());
	}

	// ---------------------------------------------------------------- parsing

	/**
	 * The commands (name, arguments and options) and the filters of the bundles and the devices.
	 */
	private static class Statement {
		final Vector commands = new Vector();
		Filter units;
		Filter devices;
	}

	/**
	 * @throws IllegalArgumentException for a syntax error
	 */
	static Vector parse(String text) {
		Scripts script = new Scripts(text);
		Vector statements = new Vector();
		while (script.peek() != null) {
			statements.addElement(script.statement());
		}
		return statements;
	}

	/**
	 * @return the filter, null for none
	 * @throws IllegalArgumentException for a syntax error
	 */
	static Filter filter(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		Scripts script = new Scripts(text);
		Filter filter = script.filter();
		if (script.peek() != null) {
			throw script.error();
		}
		return filter;
	}

	/**
	 * A filter of units, optionally followed by ON and a filter of devices.
	 * 
	 * @return the filter of units and that of devices, null where there is none
	 */
	static Filter[] target(String text) {
		Scripts script = new Scripts(text == null ? "" : text);
		Filter[] target = new Filter[2];
		if ("(".equals(script.peek())) {
			target[0] = script.filter();
		}
		if ("ON".equalsIgnoreCase(script.peek())) {
			script.next();
			target[1] = script.filter();
		}
		if (script.peek() != null) {
			throw script.error();
		}
		return target;
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("Syntax error at " + position + " in: " + text);
	}

	/**
	 * @return the next token without taking it, null at the end: a word, a quoted string (with its opening
	 *         quote), or an operator or punctuation
	 */
	private String peek() {
		int start = position;
		String token = next();
		position = start;
		return token;
	}

	private String next() {
		while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
			position++;
		}
		if (position == text.length()) {
			return null;
		}
		int start = position;
		char c = text.charAt(position++);
		if (c == '"') {
			StringBuffer value = new StringBuffer("\"");
			while (position < text.length() && text.charAt(position) != '"') {
				char d = text.charAt(position++);
				value.append(d == '\\' && position < text.length() ? text.charAt(position++) : d);
			}
			if (position++ == text.length()) {
				throw error();
			}
			return value.toString();
		}
		if (Character.isLetterOrDigit(c) || "_.$-+".indexOf(c) != -1) {
			while (position < text.length()
					&& (Character.isLetterOrDigit(text.charAt(position)) || "_.$-+".indexOf(text.charAt(position)) != -1)) {
				position++;
			}
		} else if ("=!<>".indexOf(c) != -1 && position < text.length() && text.charAt(position) == '=') {
			position++;
		}
		return text.substring(start, position);
	}

	private void expect(String token) {
		if (!token.equalsIgnoreCase(next())) {
			throw error();
		}
	}

	/**
	 * @return the value of a quoted string, or a word
	 */
	private String value() {
		String token = next();
		if (token == null || token.length() == 1 && "()[]{},;:=!<>&|#".indexOf(token) != -1) {
			throw error();
		}
		return token.startsWith("\"") ? token.substring(1) : token;
	}

	private String word() {
		String token = next();
		return token == null ? null : token.toUpperCase();
	}

	private Statement statement() {
		Statement statement = new Statement();
		if ("{".equals(peek())) {
			next();
			while (!"}".equals(peek())) {
				statement.commands.addElement(command());
				if (";".equals(peek())) {
					next();
				}
			}
			next();
		} else {
			statement.commands.addElement(command());
		}
		if ("#".equals(peek())) {
			next();
			next();
		}
		for (;;) {
			int start = position;
			if (";".equals(peek())) {
				next();
			}
			if ("(".equals(peek())) {
				statement.units = filter();
			} else if ("ON".equalsIgnoreCase(peek())) {
				next();
				statement.devices = filter();
			} else {
				position = start;
				break;
			}
		}
		if (";".equals(peek())) {
			next();
		}
		return statement;
	}

	private Hashtable command() {
		Hashtable command = new Hashtable();
		Vector args = new Vector();
		command.put("args", args);
		command.put("-nostart", Boolean.FALSE);
		command.put("-smart", Boolean.FALSE);
		String name = word();
		if ("INSTALL".equals(name) && "GROUP".equalsIgnoreCase(peek())) {
			next();
			name = "INSTALL GROUP";
		}
		if ("SET".equals(name) || "REMOVE".equals(name) || "ADD".equals(name)) {
			String second = peek() == null ? "" : peek().toUpperCase();
			if (second.equals("SYSTEM") || second.equals("START")) {
				next();
				name += " " + second + " " + word();
			} else if (second.equals("PERMISSION")) {
				next();
				name += " PERMISSION";
			}
		}
		while (peek() != null && peek().startsWith("-")) {
			String option = next();
			command.put(option, option.equals("-from") ? (Object) value() : Boolean.TRUE);
		}
		if ("INSTALL".equals(name)) {
			expect("(");
			while (!")".equals(peek())) {
				if ("{".equals(peek())) {
					// a location with its configurations and permissions, which a bundle in memory has no use for
					next();
					args.addElement(value());
					for (int depth = 1; depth > 0;) {
						String token = next();
						depth += "{".equals(token) ? 1 : "}".equals(token) ? -1 : token == null ? -depth : 0;
					}
				} else {
					args.addElement(value());
				}
				if (",".equals(peek())) {
					next();
				}
			}
			next();
		} else if ("INSTALL GROUP".equals(name) || "EXEC".equals(name) || name.endsWith("SYSTEM PROPERTY")) {
			args.addElement(value());
			if (name.startsWith("SET SYSTEM")) {
				expect("=");
				args.addElement(value());
			}
		} else if ("SET START LEVEL".equals(name)) {
			args.addElement(Integer.valueOf(value()));
		} else if (name.endsWith("PERMISSION")) {
			args.addAll(permissions());
		} else if ("SET".equals(name) || "REMOVE".equals(name) || "CREATE".equals(name)) {
			args.addElement(value());
			if (":".equals(peek())) {
				next();
				if ("REMOVE".equals(name)) {
					command.put("keys", list("(", ")"));
				} else {
					command.put("properties", properties());
				}
			} else if (!"REMOVE".equals(name)) {
				throw error();
			}
		} else if (!"START".equals(name) && !"STOP".equals(name) && !"UNINSTALL".equals(name) && !"UPDATE".equals(name)
				&& !"SYNC".equals(name) && !"UNREGISTER".equals(name)) {
			throw new IllegalArgumentException("Unknown command " + name + " in: " + text);
		}
		command.put("name", name);
		return command;
	}

	/**
	 * @return the values between the brackets, separated by commas
	 */
	private Vector list(String open, String close) {
		Vector values = new Vector();
		expect(open);
		while (!close.equals(peek())) {
			values.addElement(value());
			if (",".equals(peek())) {
				next();
			}
		}
		next();
		return values;
	}

	/**
	 * @return the permissions between the brackets, each its text in parentheses
	 */
	private Vector permissions() {
		Vector permissions = new Vector();
		expect("[");
		while (!"]".equals(peek())) {
			int start = position;
			expect("(");
			for (int depth = 1; depth > 0;) {
				String token = next();
				depth += "(".equals(token) ? 1 : ")".equals(token) ? -1 : token == null ? -depth : 0;
			}
			permissions.addElement(text.substring(start, position).trim());
			if (",".equals(peek())) {
				next();
			}
		}
		next();
		return permissions;
	}

	/**
	 * Reads {@code ["key"=value AS type, ...]}, where the value is a string or a list of strings in
	 * parentheses, and the type a class name, or Array or Vector with the class of the elements.
	 */
	private Hashtable properties() {
		Hashtable properties = new Hashtable();
		expect("[");
		while (!"]".equals(peek())) {
			String key = value();
			expect("=");
			Vector values = "(".equals(peek()) ? list("(", ")") : null;
			String single = values == null ? value() : null;
			String type = "String";
			if ("AS".equalsIgnoreCase(peek())) {
				next();
				type = value();
			}
			if (values == null) {
				properties.put(key, convert(single, type));
			} else {
				String element = "(".equals(peek()) ? list("(", ")").elementAt(0).toString() : "String";
				Object[] array = type.equalsIgnoreCase("Array") && element.equals("String") ? new String[values.size()]
						: new Object[values.size()];
				for (int i = 0; i < array.length; i++) {
					array[i] = convert((String) values.elementAt(i), element);
				}
				properties.put(key, type.equalsIgnoreCase("Vector") ? (Object) new Vector(Arrays.asList(array))
						: array);
			}
			if (",".equals(peek())) {
				next();
			}
		}
		next();
		return properties;
	}

	private static Object convert(String value, String type) {
		String t = type.toLowerCase();
		if (t.equals("int") || t.equals("integer")) {
			return Integer.valueOf(value);
		}
		if (t.equals("long")) {
			return Long.valueOf(value);
		}
		if (t.equals("boolean")) {
			return Boolean.valueOf(value);
		}
		if (t.equals("short")) {
			return Short.valueOf(value);
		}
		if (t.equals("byte")) {
			return Byte.valueOf(value);
		}
		if (t.equals("float")) {
			return Float.valueOf(value);
		}
		if (t.equals("double")) {
			return Double.valueOf(value);
		}
		if (t.equals("char") || t.equals("character")) {
			return new Character(value.charAt(0));
		}
		return value;
	}

	private Filter filter() {
		expect("(");
		Filter filter;
		if ("!".equals(peek())) {
			next();
			filter = new Filter('!', filter(), null);
		} else {
			filter = term();
			while ("&".equals(peek()) || "|".equals(peek())) {
				filter = new Filter(next().charAt(0), filter, term());
			}
		}
		expect(")");
		return filter;
	}

	private Filter term() {
		if ("(".equals(peek())) {
			return filter();
		}
		Filter comparison = new Filter('c', null, null);
		comparison.attribute = value();
		if (comparison.attribute.equalsIgnoreCase("statevar") && ":".equals(peek())) {
			next();
			comparison.attribute = "statevar:" + value();
		}
		comparison.operator = next();
		if (!Arrays.asList(new String[] {"==", "=", "!=", "<", "<=", ">", ">="}).contains(comparison.operator)) {
			throw error();
		}
		comparison.value = value();
		return comparison;
	}

	/**
	 * A filter over the state of a unit.
	 */
	static class Filter {
		final char kind;
		final Filter left;
		final Filter right;
		String attribute;
		String operator;
		String value;

		Filter(char kind, Filter left, Filter right) {
			this.kind = kind;
			this.left = left;
			this.right = right;
		}

		boolean matches(MemoryControlUnit unit) {
			switch (kind) {
				case '!':
					return !left.matches(unit);
				case '&':
					return left.matches(unit) && right.matches(unit);
				case '|':
					return left.matches(unit) || right.matches(unit);
				default:
					return compare(attribute(unit, attribute));
			}
		}

		private boolean compare(Object actual) {
			if (actual == null) {
				return operator.equals("!=");
			}
			int c;
			try {
				c = Double.compare(Double.parseDouble(actual.toString()), Double.parseDouble(value));
			} catch (NumberFormatException e) {
				c = actual.toString().compareTo(value);
			}
			return operator.equals("!=") ? c != 0 : operator.startsWith("<") ? c < 0 || c == 0 && operator.endsWith("=")
					: operator.startsWith(">") ? c > 0 || c == 0 && operator.endsWith("=") : c == 0;
		}

		public String toString() {
			return kind == 'c' ? "(" + attribute + operator + '"' + value + "\")"
					: kind == '!' ? "(!" + left + ')' : "(" + left + kind + right + ')';
		}
	}

	/**
	 * @return the value of the attribute of the unit, null if it has none
	 */
	static Object attribute(MemoryControlUnit unit, String attribute) {
		if (attribute.startsWith("statevar:")) {
			return unit.queryStateVariable(attribute.substring("statevar:".length()));
		}
		String[] names = unit.getStateVariableNames();
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(attribute)) {
				return unit.queryStateVariable(names[i]);
			}
		}
		if (attribute.equals("ID")) {
			return unit.getId();
		}
		for (int i = 0; i < names.length; i++) {
			if (names[i].equalsIgnoreCase(attribute)) {
				return unit.queryStateVariable(names[i]);
			}
		}
		Object manifest = unit.queryStateVariable("manifest");
		if (manifest instanceof Dictionary) {
			for (Enumeration keys = ((Dictionary) manifest).keys(); keys.hasMoreElements();) {
				Object key = keys.nextElement();
				if (key.toString().equalsIgnoreCase(attribute)) {
					return ((Dictionary) manifest).get(key);
				}
			}
		}
		return null;
	}
}
