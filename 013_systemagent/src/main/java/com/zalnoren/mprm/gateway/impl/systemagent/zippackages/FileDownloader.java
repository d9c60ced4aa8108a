/*
 * Fetches a package with an HTTP GET and streams it into a file in the given temporary directory,
 * returning that file's path. The file is named after the URL's last path segment, which is
 * checked before any file is created.
 */
package com.zalnoren.mprm.gateway.impl.systemagent.zippackages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

	private static final int BUFFER_SIZE = 8192;
	private String packageURL = null;
	private String tmpDir = null;

	public FileDownloader(String packageURL, String tmpDir) {
		this.packageURL = packageURL;
		this.tmpDir = tmpDir;
	}

	public String download() throws Exception {
		ZIPPackagesActivator.debug("Initilize download...");
		String packagePath = null;

		URL targetURL = null;
		InputStream input = null;
		FileOutputStream fileOutput = null;
		HttpURLConnection http = null;

		try {
			ZIPPackagesActivator.debug("Connecting to ..." + packageURL);
			targetURL = new URL(packageURL);

			http = (HttpURLConnection) targetURL.openConnection();
			http.setRequestMethod("GET");
			http.setDoOutput(true);
			http.setDoInput(true);

			ZIPPackagesActivator.debug("Connection to " + packageURL
					+ " opened!");
			String fileName = packageURL.substring(packageURL.lastIndexOf('/') + 1);
			if (fileName.length() == 0 || fileName.equals(".")
					|| fileName.equals("..")
					|| fileName.indexOf('\\') >= 0
					|| !new File(fileName).getName().equals(fileName)) {
				throw new IOException("Invalid package file name: " + fileName);
			}
			String fullFilePath = tmpDir + File.separatorChar + fileName;
			fileOutput = new FileOutputStream(fullFilePath);
			input = http.getInputStream();

			byte[] buffer = new byte[BUFFER_SIZE];
			int len = 0;
			while ((len = input.read(buffer)) != -1) {
				ZIPPackagesActivator.debug("Downloaded [" + len + "] bytes!");
				fileOutput.write(buffer, 0, len);
				fileOutput.flush();
			}
			ZIPPackagesActivator.debug("Downloading completed!");
			packagePath = fullFilePath;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			if (input != null)
				input.close();
			if (http != null)
				http.disconnect();
			if (fileOutput != null)
				fileOutput.close();
		}
		return packagePath;
	}
}
