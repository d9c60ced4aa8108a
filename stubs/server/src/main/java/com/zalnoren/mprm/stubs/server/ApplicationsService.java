/*
 * STAND-IN: part of the stand-in management server (see StandInServer). The server end of the gateways'
 * application agent (007's MessageHandlerImpl): it answers the "appsagent.Request" messages from the
 * applications of its software repository, the PAR archives of one folder, read with the product's own
 * PARProcessor, and tells the gateways when an archive is added, changed or removed.
 */
package com.zalnoren.mprm.stubs.server;

import com.zalnoren.mprm.data.appagent.ApplicationInfo;
import com.zalnoren.mprm.data.appagent.ClientBundleInfo;
import com.zalnoren.mprm.data.appagent.MessageConstants;
import com.zalnoren.mprm.gateway.impl.application.agent.par.PARProcessor;
import com.zalnoren.mprm.net.message.Channel;
import com.zalnoren.mprm.net.message.Connection;
import com.zalnoren.mprm.net.message.Message;
import com.zalnoren.mprm.net.message.MessageHandler;
import com.zalnoren.mprm.net.message.Packet;
import com.zalnoren.mprm.util.externalizable.ObjectStreamer;
import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.ref.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;

/**
 * The folder is read again every two seconds. Its optional catalog.properties is the aggregator catalog.
 */
public class ApplicationsService implements MessageHandler, Runnable {
	private final GatewayServer gateways;
	private final File folder;
	/** File -> its ApplicationInfo, or the text of the error that reading it gave. */
	private final Hashtable applications = new Hashtable();
	private final Hashtable modified = new Hashtable();

	public ApplicationsService(GatewayServer gateways, File folder) {
		this.gateways = gateways;
		this.folder = folder;
		scan(false);
		Thread scanner = new Thread(this, "Stand-in software repository");
		scanner.setDaemon(true);
		scanner.start();
	}

	public void run() {
		for (;;) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				return;
			}
			scan(true);
		}
	}

	/**
	 * Reads the archives that are new or changed, and forgets those gone; with push, the gateways are told.
	 */
	synchronized void scan(boolean push) {
		File[] files = folder.listFiles();
		Hashtable gone = (Hashtable) modified.clone();
		for (int i = 0; files != null && i < files.length; i++) {
			File file = files[i];
			if (!file.getName().endsWith(".par") || gone.remove(file) != null
					&& ((Long) modified.get(file)).longValue() == file.lastModified()) {
				continue;
			}
			modified.put(file, new Long(file.lastModified()));
			try {
				ApplicationInfo info = read(file);
				applications.put(file, info);
				System.out.println("Repository: " + info.getApplicationId() + " " + info.getVersion() + " from " + file);
				if (push) {
					gateways.push(MessageConstants.APP_INFO, info, null, null);
				}
			} catch (Exception e) {
				applications.put(file, e.toString());
				System.out.println("Repository: " + file + " can't be read: " + e);
				if (push) {
					gateways.push(MessageConstants.ERROR, null, null, file.getName() + ": " + e);
				}
			}
		}
		for (Enumeration e = gone.keys(); e.hasMoreElements();) {
			File file = (File) e.nextElement();
			modified.remove(file);
			Object info = applications.remove(file);
			if (push && info instanceof ApplicationInfo) {
				gateways.push(MessageConstants.APP_REMOVED, null, ((ApplicationInfo) info).getApplicationId(), null);
			}
		}
	}

	/**
	 * The archive's entries are extracted into a folder of their own, whose files are the components' ids.
	 */
	private ApplicationInfo read(File par) throws Exception {
		final File data = File.createTempFile("par", "");
		data.delete();
		data.mkdirs();
		// The proxy answers only getDataFile, with a file of that name in the fresh temporary
		// folder. Every other BundleContext method returns null here, where an OSGi framework's
		// context would return the bundle, its properties, services or filters. A method with a
		// primitive return type, such as ungetService, throws NullPointerException when called on
		// this proxy, as java.lang.reflect.Proxy does when invoke returns null for such a method.
		BundleContext bc = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {BundleContext.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return "getDataFile".equals(method.getName()) ? new File(data, (String) args[0]) : null;
					}
				});
		return new PARProcessor(bc, new Log(bc)).processPAR(new FileInputStream(par));
	}

	private synchronized ApplicationInfo[] list(String filter) throws Exception {
		Filter match = filter == null ? null : FrameworkUtil.createFilter(filter);
		Vector result = new Vector();
		for (Enumeration e = applications.elements(); e.hasMoreElements();) {
			Object info = e.nextElement();
			if (info instanceof ApplicationInfo && (match == null || match.match(
					((ApplicationInfo) info).getProperties() == null ? new Properties() : ((ApplicationInfo) info).getProperties()))) {
				result.addElement(info);
			}
		}
		ApplicationInfo[] infos = new ApplicationInfo[result.size()];
		result.copyInto(infos);
		return infos;
	}

	private ApplicationInfo get(String applicationId) throws Exception {
		ApplicationInfo[] infos = list(null);
		for (int i = 0; i < infos.length; i++) {
			if (infos[i].getApplicationId().equals(applicationId)) {
				return infos[i];
			}
		}
		return null;
	}

	/**
	 * @param type 1 a component, by its id; 2 a resource of the application; 3 the application's icon
	 */
	private byte[] resource(String id, String url, int type) throws Exception {
		if (type == 1) {
			ApplicationInfo[] infos = list(null);
			for (int i = 0; i < infos.length; i++) {
				ClientBundleInfo[] components = infos[i].getBundles();
				for (int j = 0; components != null && j < components.length; j++) {
					if (components[j].getId().equals(url)) {
						return ObjectStreamer.toByteArray(new FileInputStream(url));
					}
				}
			}
			return null;
		}
		ApplicationInfo info = get(id);
		Object data = info == null || info.getResources() == null ? null
				: info.getResources().get(type == 3 ? "$application_icon$" : url);
		return data instanceof byte[] ? (byte[]) data : null;
	}

	public void processMessage(Connection connection, Message message, Packet response) {
		DataInputStream in = message.getInput();
		try {
			int request = in.readInt();
			if (request == MessageConstants.CATALOG) {
				Properties catalog = new Properties();
				File file = new File(folder, "catalog.properties");
				if (file.exists()) {
					FileInputStream catalogIn = new FileInputStream(file);
					catalog.load(catalogIn);
					catalogIn.close();
				}
				DataOutputStream out = response.beginMessage(MessageConstants.APP_CATALOG).getOutput();
				out.writeInt(catalog.size());
				for (Enumeration e = catalog.keys(); e.hasMoreElements();) {
					String key = (String) e.nextElement();
					out.writeUTF(key);
					out.writeUTF(catalog.getProperty(key));
				}
			} else if (request == MessageConstants.RESOURCE_STREAM) {
				byte[] data = resource(StringStreamer.readString(in), StringStreamer.readString(in), in.readInt());
				DataOutputStream out = response.beginMessage(MessageConstants.APP_R_STREAM).getOutput();
				out.writeBoolean(data != null);
				if (data != null) {
					out.write(data);
				}
			} else if (request == MessageConstants.GET_INFOS) {
				ApplicationInfo[] infos = list(StringStreamer.readString(in));
				DataOutputStream out = response.beginMessage(MessageConstants.APP_INFOS).getOutput();
				out.writeInt(infos.length);
				for (int i = 0; i < infos.length; i++) {
					infos[i].writeObject(out);
				}
			} else if (request == MessageConstants.GET_INFO) {
				ApplicationInfo info = get(StringStreamer.readString(in));
				DataOutputStream out = response.beginMessage(MessageConstants.APP_INFO).getOutput();
				out.writeBoolean(info != null);
				if (info != null) {
					info.writeObject(out);
				}
			} else if (request == MessageConstants.APP_STATE_CHANGED) {
				String id = StringStreamer.readString(in);
				System.out.println("Gateway " + connection.getURL() + ": application " + id
						+ (in.readBoolean() ? " installed" : " uninstalled"));
			} else {
				throw new IOException("Unknown request " + request);
			}
		} catch (Exception e) {
			try {
				DataOutputStream out = response.beginMessage(MessageConstants.ERROR).getOutput();
				StringStreamer.writeString(out, null);
				StringStreamer.writeString(out, e.toString());
			} catch (IOException ignored) {
				// the connection is closed
			}
		}
	}

	public void openChannel(Connection connection, Channel channel) {
	}
}
