/*
 * STAND-IN: part of the stand-in management server (see StandInServer). Stands in for the management server's
 * metatype manager (MetaTypeManagerServer): no gateway reports the metatypes of its bundles, so they are the
 * metatype descriptors in the server's data folder.
 */
package com.zalnoren.mprm.stubs.server;

import com.zalnoren.mprm.backend.radmin.mtp.MetaTypeManagerServer;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.util.metatype.MetaTypeProviderInfo;
import com.zalnoren.util.io.Remote;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The provider of a PID is read from {@code <folder>/<pid>.xml}, a metatype descriptor; it holds the definitions
 * of every locale, so the locale asked for doesn't choose among files.
 */
public class MetaTypeService implements MetaTypeManagerServer, Remote {
	private final File folder;

	public MetaTypeService(File folder) {
		this.folder = folder;
	}

	public Class[] remoteInterfaces() {
		return new Class[] {MetaTypeManagerServer.class};
	}

	/**
	 * @throws ManagementException if the descriptor can't be read or is no metatype descriptor
	 */
	public MetaTypeProviderInfo getMetaTypeProvider(String pid, String locale) throws ManagementException {
		File file = new File(folder, pid + ".xml");
		if (pid.indexOf('/') != -1 || !file.isFile()) {
			return null;
		}
		try {
			return new MetaTypeProviderInfo(new FileInputStream(file));
		} catch (IOException | IllegalArgumentException e) {
			throw new ManagementException("The metatype of " + pid + " can't be read: " + e.getMessage());
		}
	}
}
