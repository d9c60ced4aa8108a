package com.zalnoren.mprm.examples;

import com.zalnoren.mprm.admin.log.LogReader;
import com.zalnoren.mprm.admin.statistics.StatisticsReader;
import com.zalnoren.mprm.admin.system.ConfiguratorManager;
import com.zalnoren.mprm.rac.RemoteAccessClient;

import java.util.Hashtable;

/**
 * The admin client library's example: signs in to a management server with a user and password, gets admin
 * services by the name of their interface, and closes.
 * Arguments: [url [user [password]]], by default socket://localhost:1449 admin admin (the stand-in server).
 */
public class AdminExample {

	public static void main(String[] args) throws Exception {
		String url = args.length > 0 ? args[0] : "socket://localhost:1449";
		String user = args.length > 1 ? args[1] : "admin";
		Hashtable credentials = new Hashtable();
		credentials.put(RemoteAccessClient.USER_PASSWORD, args.length > 2 ? args[2] : "admin");
		RemoteAccessClient rac = RemoteAccessClient.connect(url, user, credentials, null);
		try {
			System.out.println("Signed in to " + url + " as " + rac.getUserName());
			String[] services = {ConfiguratorManager.class.getName(), LogReader.class.getName(),
					StatisticsReader.class.getName()};
			for (int i = 0; i < services.length; i++) {
				System.out.println(services[i] + ": " + rac.getService(services[i]));
			}
		} finally {
			rac.close();
		}
	}
}
