/*
 * Installs, tracks and removes ZIP packages as control units under one parent manager unit.
 * createControlUnit downloads a package into a temporary dir and unzips it into a fresh target
 * dir. It then runs the package's optional install script under a polled timeout, appends a record
 * to the pkgzip.db text file and caches a ZIPPackageControlUnit keyed by content ID.
 * destroyControlUnit runs the optional uninstall script, deletes the target dir and rewrites the
 * DB file without that record. The packagesCUs table is the shared state, and every method that
 * touches it holds its monitor. The callback must be set, and must implement ControlUnitListener,
 * before any create, destroy or listing that emits events.
 */
package com.zalnoren.mprm.gateway.impl.systemagent.zippackages;

import com.zalnoren.mprm.gateway.impl.systemagent.handlers.TerminalHandler;
import com.zalnoren.util.process.MonitoredProcess;
import com.zalnoren.util.process.TerminalMonitoredProcess;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.welnetra.services.cu.ControlUnit;
import org.welnetra.services.cu.ControlUnitListener;
import org.welnetra.services.cu.spi.CUAdminCallback;
import org.welnetra.services.cu.spi.ControlUnitFactory;

public class ZIPCUFactory implements ControlUnitFactory
{		
	/**
	 * Key read from the package property file by getScriptTimeout; its value is compared with
	 * elapsed milliseconds, so it is a limit in ms for one script run.
	 */
	private static final String SCRIPT_TIMEOUT_PROPERTY = "ScriptTimeout";
	private static final String PROPS_FILE = "np-sr.properties";
	/**
	 * A relative path, so the DB file lives in the process working directory; it holds one
	 * name/contentid/version/target block per installed package.
	 */
	private static final String DB_INFO_FILE = "pkgzip.db";
	/**
	 * Lower-cased once so isWindows and isUnix can use plain substring checks; it must stay
	 * declared above the script names, because static fields initialize in order and isWindows
	 * reads it.
	 */
	private static final String OS = System.getProperty("os.name").toLowerCase();	
	/**
	 * System properties can override the script names; otherwise .bat is used on Windows and .sh
	 * elsewhere.
	 */
	private static final String INSTALL_SCRIPT = System.getProperty("pkgzip.install.script", "install." + (isWindows() ? "bat" : "sh"));
	private static final String UNINSTALL_SCRIPT = System.getProperty("pkgzip.uninstall.script", "uninstall." + (isWindows() ? "bat" : "sh"));	
	/**
	 * Line prefixes written by addToDBFile and removeFromDBFile and matched with startsWith in
	 * initCUs.
	 */
	private static final String DB_NAME_KEY = "name=";	
	private static final String DB_CONTENTID_KEY = "contentid=";
	private static final String DB_VERSION_KEY = "version=";
	private static final String DB_TARGET_KEY = "target=";	
	public static final String CU_VERSION = "2.1.0";
	public static final String CU_TYPE = "zippackage";	
	/**
	 * Download directory: zip.tmp.dir, else java.io.tmpdir, else the relative dir pkgzip.tmp.
	 */
	private static final String TMP_DIR = System.getProperty("zip.tmp.dir", System.getProperty("java.io.tmpdir", "pkgzip.tmp"));
	/**
	 * Poll interval in ms for the script loops; elapsed time is counted in these steps rather than
	 * read from a clock.
	 */
	private static final int EXECUTION_TIMEOUT = 300;
	/**
	 * 5 * 60 * 1000 = 300000 ms, five minutes, used when a package sets no valid ScriptTimeout.
	 */
	private static final long DEFAULT_TOTAL_EXECUTION_TIMEOUT = 5 * 60 * 1000;
		
	private CUAdminCallback callback = null;	
	private ZIPManagerControlUnit parentCU = null;
	/**
	 * Maps content ID to ZIPPackageControlUnit; it is also the lock object for all table and
	 * DB-file work.
	 */
	private Hashtable packagesCUs = new Hashtable(5);	
	
	public ZIPCUFactory(ZIPManagerControlUnit parent)
	{
		this.parentCU = parent;
	}
	
	public void setControlUnitCallback(CUAdminCallback callback) 
	{
		this.callback = callback;
	}
	
	public String[] findControlUnits(String conditionId, Object args) throws Exception 
	{
		return null;
	}
	       
    /**
     * Returns the cached unit or null; the table starts empty and is filled only by
     * createControlUnit and by listControlUnits, so units recorded in the DB file by earlier runs
     * are found only after a listing.
     */
    public ControlUnit getControlUnit(String cuId) 
	{	
    	synchronized(packagesCUs)
    	{
    		return (ControlUnit)packagesCUs.get(cuId);	
    	}    	    	
	}

	/**
	 * Both arguments are ignored; each call rereads the DB file through listControlUnits.
	 */
	public String[] getControlUnits(String cuType, String containerId) 
	{	
    	return listControlUnits();    		
	}
	
	/**
	 * Both arguments are ignored; the result is always a one-element array holding the parent's
	 * ID.
	 */
	public String[] getParents(String cuId, String type) 
	{
		String[] cus = new String[1];
		cus[0] = this.parentCU.getId();
		
		return cus;
	}	
	
	/**
	 * Only "clean.package" does anything; any other action ID returns null with no effect.
	 * Cleaning deletes the target dir and record without running the uninstall script, unlike
	 * destroyControlUnit.
	 */
	public Object invokeAction(String cuId, String actionId, Object data) throws Exception 
	{					
		if (actionId.equals("clean.package"))
		{
			ZIPPackagesActivator.debug("[ZIPCUFactory] => Clean installed package content! " + cuId);
			
			synchronized(packagesCUs)
			{
				if (!packagesCUs.containsKey(cuId))
				{
					String msg = "The package [" + cuId + "] is NOT installed! Current cleaning of package content canceled!";
					ZIPPackagesActivator.warning(msg);
					throw new Exception(msg);					
				}
				ZIPPackageControlUnit cu = (ZIPPackageControlUnit)packagesCUs.get(cuId);   			
				String targetDir = cu.getTargetDir();
				
				//clean the content of the package
				cleanDownloadedPackage(targetDir);
				
				// Reached only if the directory delete succeeded; when that throws, the DB record
				// and the cached unit stay.
				cleanCUInfo(cuId);
				
				ZIPPackagesActivator.debug("ZIP package content" + cuId + "  cleaned!");
			}
		}
		
		return null;
	}	
	
	public Object queryStateVariable(String cuId, String varId) 
	{
		ZIPPackageControlUnit cu;
	
		synchronized(packagesCUs)
		{
			cu = (ZIPPackageControlUnit)packagesCUs.get(cuId);
			// Null for an unknown ID; otherwise the package unit answers the query.
			return cu == null ? null : cu.queryStateVariable(varId);
		}
	}

	public String[] listControlUnits() 
	{		
		ZIPPackagesActivator.debug("[ZIPCUFactory] Listing of ZIP packages:");
		String[] cus;
		
		synchronized(packagesCUs)
		{
			//get current list of installed packages
			Enumeration e = packagesCUs.keys();
			
			//used for tracking those not valid entries from packagesCUs after initCUs() method initialization			
    		Vector nonvalid = new Vector(10);							    			
    		while(e.hasMoreElements()) 
			{
    			nonvalid.addElement(e.nextElement());
			}
    			    		
    		//init all ZIPCU instances
    		packagesCUs.clear();
    		initCUs();
    		  	
    		//test which one has been removed from DB
    		int s = nonvalid.size();
    		for (int i = 0; i < s; i++)
    		{
    			String oldKey = (String)nonvalid.elementAt(i);
    			if (!packagesCUs.containsKey(oldKey))
    			{
    				// This is the same event code 2 that cleanCUInfo sends after a package
    				// removal.
    				packagesCUs.remove(oldKey);	
    				
    				//notify administrator to remove this CU
    				((ControlUnitListener)callback).controlUnitEvent(2, CU_TYPE, oldKey);
    			}
    		}
    		    		
    		//prepare list of CUs
    		cus = new String[packagesCUs.size()];
			e = packagesCUs.keys();		
			int i = 0;
			
			while(e.hasMoreElements()) 
			{
				String cuKey = (String)e.nextElement();
				ZIPPackagesActivator.debug("[ZIPCUFactory] => " + cuKey);
				
				cus[i++] = cuKey;					
			}
			
			ZIPPackagesActivator.debug("[ZIPCUFactory] End of ZIP packages!");			
		}
		
		return cus;
	}
	
	/**
	 * Keys not starting with "$create." return null and create nothing. cuData must be an Object[]
	 * of five Strings: URL, content ID, version, name, target dir. The returned ID is the content
	 * ID.
	 */
	public String createControlUnit(String cuKey, Object cuData) throws Exception 
	{
		if (cuKey == null || !cuKey.startsWith("$create."))
		{
			return null;
		}
		
		ZIPPackagesActivator.debug("Creating CU control unit for ZIP packages: " + cuKey);
			
	    Object[] args = (Object[])cuData;
	    	    
	    String packageURL = (String)args[0];	    	   		
	    if (packageURL == null || packageURL.length() <= 0)
		{
	    	throw new Exception("Invalid ZIP package URL provided!");
		}
	    
	    String packageContentID = (String)args[1];	    	    
		if (packageContentID == null || packageContentID.length() <= 0)
		{
			throw new Exception("Invalid ZIP package content ID provided!");
		}
		    
		String packageVersion = (String)args[2];
		if (packageVersion == null || packageVersion.length() <= 0)
		{
			throw new Exception("Invalid ZIP package version provided!");
		}
		
		String packageName = (String)args[3];
		if (packageName == null || packageName.length() <= 0)
		{
			throw new Exception("Invalid ZIP package name provided!");
		}
		
		String targetDir = (String)args[4];
		// Only the target dir is trimmed, e.g. " /opt/pkg " becomes "/opt/pkg"; the other values
		// are kept exactly as given.
		if (targetDir == null || ((targetDir = targetDir.trim()).length() == 0)) 
		{						
			throw new Exception("Invalid ZIP package target dir provided!");
		}
		        
		ZIPPackageControlUnit cu = null;
		  	
		synchronized(packagesCUs)
		{						
			// The content ID is both the table key and the unit ID, so it must be unique.
			if (packagesCUs.containsKey(packageContentID))
			{					
				String msg = "The package [" + packageName + "](" + packageContentID + ") is already installed! Current installation canceled!";
				ZIPPackagesActivator.warning(msg);
				throw new Exception(msg);
			}
			
			File targetFile = new File(targetDir);
			// Failure cleanup deletes the whole target dir, so requiring a fresh dir keeps it from
			// removing content that was there before.
			if (targetFile.exists())
			{					
				String msg = "Target dir [" + targetDir + "] exists! Choose another target dir! Installation canceled!";
				ZIPPackagesActivator.warning(msg);
				throw new Exception(msg);
			}        
			
			//First download the ZIP package from given URL			
			ZIPPackagesActivator.debug("Creating FileDownloader!");
			// The download runs while the table lock is held, so other calls on this factory wait
			// for it.
			FileDownloader downloader = new FileDownloader(packageURL, TMP_DIR);
			
			//Here we have the downloaded package from remote URL
			String packagePath = downloader.download();
			
			//unzip downloaded package to the target dir and remove the downloaded from remote URL temporary file			
			try
			{
				unzipPackage(packagePath, targetFile);
			}
			catch(Exception ex)
			{
				ZIPPackagesActivator.debug("Performing cleaning of " + targetDir);
				// If this delete fails, its own exception is thrown instead of ex.
				cleanDownloadedPackage(targetDir);
				
				throw ex;
			}
									
			//run INSTALL script			
			try 
			{
				// A package without an install script passes this step with no error.
				executeInstallScript(targetFile);
			} 
			catch(Exception ex)
			{		
				ZIPPackagesActivator.error("Error while executing install script!", ex);
				
				/**
				 * Perform cleaning as the initial install operations have been unsuccessful 
				 */
				ZIPPackagesActivator.debug("Performing cleaning of " + targetDir);
				cleanDownloadedPackage(targetDir);
				
				throw ex;
			}
					
			//add information about the newly created instance of ZIP Package CU!
			//update the persistent storage file with the new instance!				
			try 
			{
				// The record is appended only after the script succeeded, so a failed install
				// leaves no DB entry.
				addToDBFile(packageName, packageContentID, packageVersion, targetDir);  				
				ZIPPackagesActivator.debug("DB Info file modified!");						
			} 
			catch (IOException e) 
			{
				ZIPPackagesActivator.error("Error while modifying DB info file: ", e);
				
				//performUninstallOperations
				performUninstallOperations(targetFile);
				
				/**
				 * Perform cleaning as the initial install operations have been unsuccessful 
				 */
				ZIPPackagesActivator.debug("Performing cleaning of " + targetDir);
				cleanDownloadedPackage(targetDir);
				
				throw e;
			}
					
			//add information about the newly created instance of ZIP Package CU!
			//update the cached CU instances table!
			cu = new ZIPPackageControlUnit(packageContentID, packageContentID, packageName, packageVersion, targetDir);
			// The table is updated only after the DB record is written, keeping the file and the
			// cache in step.
			packagesCUs.put(packageContentID, cu);
			
			//Notify the Administrator for control unit (i.e. ZIP package) creation!
			((ControlUnitListener)callback).controlUnitEvent(1, CU_TYPE, cu.getId());
			ZIPPackagesActivator.debug("CU instances updated!");						
			
			ZIPPackagesActivator.debug("New ZIP package successfully created: " + cu.getId());
		}
		
		// cu is set here, since every failure path above throws.
		return cu.getId();			
	}
	
	/**
	 *  Performs uninstall operations catching exceptions if any.
	 */
	private void performUninstallOperations(File targetDir)
	{			    
	    try
	    {    	
	    	executeUninstallScript(targetDir);    	    	
	    }
	    catch (Exception ex) 
	    {
	    	ZIPPackagesActivator.error("Error while executing uninstall script", ex);
		}		    			    
	}

	public void destroyControlUnit(String cuId) throws Exception 
	{
		ZIPPackagesActivator.debug("Destroying CU control unit for ZIP packages: " + cuId);
		
		synchronized(packagesCUs)
		{
			// Fails for IDs not in the cache, including packages recorded only in the DB file
			// before the first listing.
			if (!packagesCUs.containsKey(cuId))
			{
				String msg = "The package [" + cuId + "] is NOT installed! Current uninstall canceled!";
				ZIPPackagesActivator.warning(msg);
				throw new Exception(msg);					
			}
			
			ZIPPackageControlUnit cu = (ZIPPackageControlUnit)packagesCUs.get(cuId);
		    String targetDir = cu.getTargetDir();
		    
		    //run the uninstall script first; a script error or timeout aborts the removal
		    executeUninstallScript(new File(targetDir));
		    	    	    
		    //clear the content of the target dir
		    cleanDownloadedPackage(targetDir);					    							          	
			
		    //clean CU info in DBFile and within initialized CU instances
			cleanCUInfo(cuId);
			
			ZIPPackagesActivator.debug("ZIP package " + cuId + "  successfully removed!");
		}		
	}
	
	/**
	 * removeFromDBFile rebuilds the file only from the cached table, so it ends up holding exactly
	 * the cached units other than cuID.
	 */
	private void cleanCUInfo(String cuID) throws Exception
	{
		synchronized(packagesCUs)
		{
			//remove from DB file
			removeFromDBFile(cuID);
		
			//remove instance	
			packagesCUs.remove(cuID);
		}
	    			
	    //notify system agent for delete of CU
		((ControlUnitListener)callback).controlUnitEvent(2, CU_TYPE, cuID);
	}
	
	/**
	 * Rebuilds the table from the DB file. A block is complete at a target= line that follows a
	 * content ID; blank and unknown lines are skipped. A missing file leaves the table empty.
	 */
	private void initCUs()
	{
		FileReader fileReader = null;
		BufferedReader bufReader = null; 		
		String name, contentid, version, target; 		
		
		try
		{
			File dbFile = new File(DB_INFO_FILE);
			if (!dbFile.exists())
			{
				ZIPPackagesActivator.warning("DB info file [" + DB_INFO_FILE + "] of ZIP packages doesn't exist!");
				return;
			}
			
			fileReader = new FileReader(DB_INFO_FILE); 			
		}
		catch (FileNotFoundException fex) 
		{
			fex.printStackTrace();
			return;
		}
				
		try 
		{
			bufReader = new BufferedReader(fileReader);
			String readedVal = null;
			name = null;
			contentid = null;
			version = null;
			target = null;
					    
			while ((readedVal = bufReader.readLine()) != null)
		    {	
				try
				{
				// Values are taken after the first "=" and trimmed, so "name= my=pkg " gives
				// "my=pkg".
				if (readedVal.startsWith(DB_NAME_KEY))
				{
					name = readedVal.substring(readedVal.indexOf("=") + 1).trim();
				}
				
				// A contentid line needs a name first; otherwise the IOException below is caught
				// by the inner catch, and parsing goes on with the next line.
				if (readedVal.startsWith(DB_CONTENTID_KEY))
				{
					if(name != null)
					{
						contentid = readedVal.substring(readedVal.indexOf("=") + 1).trim();
					}
					else
					{
						name = null;
						contentid = null;
						throw new IOException("Error while parsing ZIP package DB file! Package Name is null!"); 
					}
				}							
						
				if (readedVal.startsWith(DB_VERSION_KEY))
				{
					if(name != null || contentid != null)
					{
						version = readedVal.substring(readedVal.indexOf("=") + 1).trim();
					}
					else
					{
						name = null;
						contentid = null;
						version = null;
						throw new IOException("Error while parsing ZIP package DB file! Package Name or Content ID are null!");
					}
				}								
				
				// A target line without a content ID is ignored. Example: name=A, contentid=a1,
				// version=1, target=/opt/a yields a unit keyed a1 with target /opt/a, and the
				// fields reset for the next block.
				if (readedVal.startsWith(DB_TARGET_KEY) && contentid != null)
				{
					target = readedVal.substring(readedVal.indexOf("=") + 1).trim();
					
					ZIPPackageControlUnit cu = new ZIPPackageControlUnit(contentid, contentid, name, version, target);										   		  	
					
					// This lock is reentrant; listControlUnits already holds it when calling here.
					synchronized(packagesCUs)	    			        
                    {
						packagesCUs.put(contentid, cu);
						
						name = null;
						contentid = null;
						version = null;
						target = null;
					}
				}									
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
		    }
		}
		catch (IOException ex)
		{
			ex.printStackTrace();	
		}
		finally
		{
			try
			{
				// fileReader is non-null here, because the earlier returns cover the missing-file
				// cases; closing it also covers bufReader, which only wraps it.
				fileReader.close();
			}
			catch (IOException exc)
			{
			}
		}
	}
	
	/**
	 * A missing dir is only logged, so cleaning an already-removed package still goes on to
	 * cleanCUInfo; a dir that cannot be deleted throws.
	 */
	private void cleanDownloadedPackage(String targetDir) throws Exception
	{
		ZIPPackagesActivator.debug("Deleting target dir [" + targetDir + "]...");
		File targetDirFile = new File(targetDir);
	    if (targetDirFile.exists())
	    {
	    	if (!deleteDirectory(targetDirFile))
	    	{ 		    		   				
				String msg = "Unable to delete the target dir [" + targetDir + "]";
				ZIPPackagesActivator.warning(msg);
				throw new Exception(msg);											
	    	}
	    }
	    else
	    {
	    	ZIPPackagesActivator.warning("Unable to delete the target dir [" + targetDir + "]. Directory doesn't exists!");
	    }
	}
	
	/**
	 * Runs the optional install script with targetFile as its working dir; without the script the
	 * method returns with no error.
	 */
	private void executeInstallScript(File targetFile) throws Exception
	{
		File startFile = new File(targetFile, INSTALL_SCRIPT);
		if (startFile.exists())
		{
			TerminalHandler terminal = new TerminalHandler();	    
			TerminalMonitoredProcess tmp = null;
			MonitoredProcess process = null;	    	   		
			
			// The per-package limit is read before the process starts.
			long scriptTimeout = getScriptTimeout(targetFile);			
			long timeElapsed = 0;			
		    String execScriptPath = startFile.getAbsolutePath();
		    ZIPPackagesActivator.debug("Install script started [" + execScriptPath + "]");
		    
		    String errorMsg = null;
		    int exitVal = 0;	    
		    
		    // Unix-like systems run the script through sh; any other OS runs the script path
		    // directly, as a .bat on Windows.
		    if (isUnix())
		    {	    	
		    	ZIPPackagesActivator.debug("OS is Unix");
		    	tmp = new TerminalMonitoredProcess(new String[] {"sh", execScriptPath}, targetFile, 300, true, terminal);
		    	process = tmp;
		    } 
		    else
		    {
		    	ZIPPackagesActivator.debug("OS is Windows");		    	
		    	tmp = new TerminalMonitoredProcess(new String[] {execScriptPath}, targetFile, 300, true, terminal);
		    	process = tmp;
		    }
		    
	    	try 
	    	{
				// The check comes after each sleep. With a 1000 ms limit, elapsed goes 0, 300,
				// 600, 900, 1200, and the exception is thrown after the fifth sleep, about 1500 ms
				// in.
				while (process.isRunning()) 
				{    	
					Thread.sleep(EXECUTION_TIMEOUT);
					
					if (timeElapsed >= scriptTimeout)
					{										
						errorMsg = "Script timeout of " + scriptTimeout + " elapsed!";
						ZIPPackagesActivator.warning(errorMsg);
						
						throw new Exception("Script timeout of " + scriptTimeout + " elapsed! Installation has been aborted!");
					}
					timeElapsed = timeElapsed + EXECUTION_TIMEOUT;						
				}
	    	}
	    	finally
	    	{
		    	// On a timeout or an interrupted sleep the process is still running and is
		    	// destroyed, leaving exitVal at 0; otherwise its exit value is read.
		    	if (process.isRunning()) 
			    {
			    	ZIPPackagesActivator.debug("Killing install script process!");
			    	process.destroy();
			    } 
			    else 
			    {
			    	exitVal = process.exitValue();
			    }			    	
		    	ZIPPackagesActivator.debug("Install script exit status: " + exitVal);
	    	}
	    	    
	    	// Any text in the terminal's error message fails the install even with exit status 0;
	    	// after a timeout, the exception from the loop skips this check.
	    	String message = terminal.getErrorMsg(); 
	    	boolean hasErrorMsg = !(message == null || message.length() == 0); 
		    if (hasErrorMsg || exitVal != 0) 	    	
		    {				    	
		    	errorMsg = "Error while executing install script: exit status[" + exitVal + "]";					    	
				if (hasErrorMsg)
				{
					errorMsg += ", Error message: " + message;
				}
				ZIPPackagesActivator.warning(errorMsg);				
				throw new Exception(errorMsg);
		    }
		    
		    ZIPPackagesActivator.debug("Script execution... done!");				    
		}
	}
	
	/**
	 * Returns the value of the ScriptTimeout property from the package property file,
	 * used as the time limit for the install/uninstall scripts of the package.
	 * Falls back to the default timeout if the file is missing, unreadable or the value is invalid.
	 * 
	 * @param targetDir - the directory in which the package is installed.   
	 * @return the parsed timeout value from ZIP package property file - np-sr.properties.
	 */
	private long getScriptTimeout(File targetDir)
	{
		long scriptTimeoutVal = DEFAULT_TOTAL_EXECUTION_TIMEOUT;
		InputStream is = null;
		Properties p = null;
		
		File propFileLocation = new File(targetDir, PROPS_FILE);
		if (!propFileLocation.exists())
		{
			ZIPPackagesActivator.debug("Package property file missing [" + PROPS_FILE + "]. Default script timeout is set to " + DEFAULT_TOTAL_EXECUTION_TIMEOUT);
			return scriptTimeoutVal;
		}
		else
		{
			p = new Properties();
		}
			
		try 
		{
			is = new FileInputStream(propFileLocation);
			p.load(is);
			
			// A missing key yields the default string, which parses back to 300000. With "0", a
			// script still running after the first 300 ms poll is killed.
			String sTimeout = p.getProperty(SCRIPT_TIMEOUT_PROPERTY, String.valueOf(DEFAULT_TOTAL_EXECUTION_TIMEOUT));
			try
			{
				ZIPPackagesActivator.debug("Script timeout of the package is: " + sTimeout);
				scriptTimeoutVal = Long.parseLong(sTimeout);
			}
			catch(Exception nfe)
			{
				ZIPPackagesActivator.warning("Exception while parsing script timeout property:" + nfe.getMessage());
				ZIPPackagesActivator.debug("Default script timeout is set to " + DEFAULT_TOTAL_EXECUTION_TIMEOUT);
				scriptTimeoutVal = DEFAULT_TOTAL_EXECUTION_TIMEOUT;
			}		
		} 
		catch (IOException iox) 
		{
			ZIPPackagesActivator.warning("Unable to open file: " + propFileLocation.getAbsolutePath() + ". Default script timeout is set to " + DEFAULT_TOTAL_EXECUTION_TIMEOUT);
			scriptTimeoutVal = DEFAULT_TOTAL_EXECUTION_TIMEOUT;
		}
		finally
		{
			try
			{
				if (is != null)
				{
					is.close();
				}
			}
			catch(Exception exc)
			{				
			}
		}
			
		return scriptTimeoutVal;		
	}
		
	/**
	 * Appends a record of the installed package to the DB info file.
	 */
	
	private void addToDBFile(String packageName, String packageContentID, String packageVersion, String targetDir) throws IOException
	{
		BufferedWriter bufWriter = null;
		try 
		{				
			// Append mode keeps existing records; the leading newLine keeps this block off the end
			// of the previous line.
			bufWriter = new BufferedWriter(new FileWriter(DB_INFO_FILE, true));
			
			bufWriter.newLine();
			bufWriter.write(DB_NAME_KEY + packageName);
			
			bufWriter.newLine();
			bufWriter.write(DB_CONTENTID_KEY + packageContentID);
			
			bufWriter.newLine();
			bufWriter.write(DB_VERSION_KEY + packageVersion);
			
			bufWriter.newLine();
			bufWriter.write(DB_TARGET_KEY + targetDir);
			
			// The trailing blank line separates blocks; initCUs skips blank lines.
			bufWriter.newLine();
			bufWriter.newLine();
			
			bufWriter.flush();			
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			throw ioe;
		}
		finally
		{
			if (bufWriter != null)
			{
				try 
				{
					bufWriter.close();
					bufWriter = null;
				}
				catch (IOException ioe2)
				{					
				}
			}			
		}					
	}
	
	private void unzipPackage(String packagePath, File targetDirFile) throws Exception
	{
		ZipInputStream zipInputStream = null;	
		try
		{			
			// createControlUnit checks this too; checking here keeps this method from extracting
			// into an existing dir.
			if (targetDirFile.exists())
			{
				throw new Exception("Target dir [" + targetDirFile.getPath() + "] exists! Choose another target dir! Installation canceled!");
			}
			
			// mkdirs also creates any missing parent directories.
			if (!(targetDirFile.mkdirs()))
			{
				throw new Exception("Target dir [" + targetDirFile.getPath() + "] cannot be created!");
			}
			
			zipInputStream = new ZipInputStream(new FileInputStream(packagePath));
			ZipEntry zipEntry = null;
			
			byte[] buf = new byte[4096];
			// Entries are compared by canonical path. With target /opt/pkg, "../etc/x" resolves to
			// /opt/etc/x and is rejected; the appended separator keeps /opt/pkg2/x from matching.
			String targetPath = targetDirFile.getCanonicalPath();
				
			ZIPPackagesActivator.debug("Unzipping..." + packagePath);
			
			while((zipEntry = zipInputStream.getNextEntry()) != null)
			{
				String entryName = zipEntry.getName();
				
				ZIPPackagesActivator.debug("-> " + entryName);
				
				File entry = new File(targetDirFile, entryName);
				
				//reject entries that would be extracted outside the target dir
				String entryPath = entry.getCanonicalPath();
				if (!entryPath.equals(targetPath) && !entryPath.startsWith(targetPath + File.separator))
				{
					throw new Exception("Invalid ZIP entry [" + entryName + "] outside of the target dir!");
				}
						
				if (zipEntry.isDirectory())
				{
					if (!entry.exists())
					{
						entry.mkdirs();
					}
					continue;
				}
		
				// Creates parent dirs for file entries that come with no directory entry, e.g.
				// "bin/run.sh" needs "bin".
				String dir = parseDirPart(entryName);
				if (dir != null) 
				{
					File d = new File(targetDirFile, dir);
					if (!d.exists()) 
					{
						d.mkdirs();
					}
				}
				
				// An existing file at this path is overwritten.
				FileOutputStream fout = new FileOutputStream(entry);
				try
				{
				int lenght = -1;
			
				while((lenght = zipInputStream.read(buf)) != -1)
				{
					fout.write(buf, 0, lenght);
				}
				
				zipInputStream.closeEntry();
				}
				catch(Exception fex)
				{
					// The output file is closed before rethrowing; the zip stream is closed in the
					// finally block.
					fout.close();
					throw fex;
				}
				fout.close();						
			}
			
			ZIPPackagesActivator.debug("All unzipped to " + targetDirFile.getPath());						
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		finally
		{
			if (zipInputStream != null)
			{
				try
				{
					zipInputStream.close();
					zipInputStream = null;
				}
				catch(Exception exc)
				{				
				}
			}
			
			//delete downloaded temporary file here
			File downloaded = new File(packagePath);
			
			// Runs on every path, including failures, so each new attempt downloads the package
			// again.
			if (!downloaded.delete())
			{
				ZIPPackagesActivator.warning("Unable to remove the downloaded temporary file: " + packagePath);
			}
			else
			{
				ZIPPackagesActivator.debug("Downloaded temporary file [" + packagePath  + "] removed!");
			}
		}
	}
	
	/**
	 * Splits only at '/', the separator ZIP entry names use: "a/b/c.txt" gives "a/b", and "c.txt"
	 * gives null.
	 */
	private String parseDirPart(String entryName) 
	{
		final char separator = '/';
		final int pos = entryName.lastIndexOf(separator);
		
		return pos == -1 ? null : entryName.substring(0, pos);
	}
	
	/**
	 * Deletes depth-first; results for children are ignored, so the final delete fails if anything
	 * remains, which cleanDownloadedPackage then reports.
	 */
	private boolean deleteDirectory(File path) 
	{
		if (path.exists()) 
		{  
			File[] files = path.listFiles();			
		    for(int i = 0; i < files.length; i++) 
		    {
		    	ZIPPackagesActivator.debug("Deleting... " + files[i].getAbsolutePath());
		    	if (files[i].isDirectory()) 
		    	{
		    		deleteDirectory(files[i]);
		        }
		        else 
		        {
		        	files[i].delete();
		        	ZIPPackagesActivator.debug("Deleted -> " + files[i].getAbsolutePath());
		        }
		     }		     
		}		
		
		return(path.delete());
	}
	
	private void removeFromDBFile(String cuId) throws Exception
	{
		BufferedWriter bufWriter = null;
		
		try 
		{		
			// Opening in overwrite mode empties the file at once. Example: table {a1, b2} with
			// cuId a1 leaves only the b2 block.
			bufWriter = new BufferedWriter(new FileWriter(DB_INFO_FILE, false));			
			
			synchronized(packagesCUs)
			{			
				Enumeration e = packagesCUs.keys();
				
				while(e.hasMoreElements())
				{
					// Skipping by ID lets callers run this before removing the unit from the
					// table.
					String id = (String)e.nextElement();
					if (id.equals(cuId))
					{
						continue;
					}
					
					ZIPPackageControlUnit pack = (ZIPPackageControlUnit)packagesCUs.get(id);
					
					bufWriter.write(DB_NAME_KEY + pack.getZIPName());
					bufWriter.newLine();
					bufWriter.write(DB_CONTENTID_KEY + id);
					bufWriter.newLine();
					bufWriter.write(DB_VERSION_KEY + pack.getZIPVersion());
					bufWriter.newLine();
					bufWriter.write(DB_TARGET_KEY + pack.getTargetDir());
									
					bufWriter.newLine();
					bufWriter.flush();				      		
				}
			}
		}
		catch (IOException ex) 
		{
			ex.printStackTrace();
			throw ex;			
		}
		finally
		{
			if (bufWriter != null)
			{
				try 
				{
					bufWriter.close();
					bufWriter = null;
				}
				catch (Exception exc)
				{				
				}
			}			
		}
	}
		
	//execute uninstall script operations
	private void executeUninstallScript(File targetFile) throws Exception
	{
		// A missing uninstall script returns with no error; otherwise the process, timeout and
		// failure rules match executeInstallScript.
		File uninstallFile = new File(targetFile, UNINSTALL_SCRIPT);		
		if (!uninstallFile.exists())
		{
			//Uninstall script doesn't exists. 
			//This is not considered as such a critical case to cancel the delete operation!!!
			return;
		}
						
		long scriptTimeout = getScriptTimeout(targetFile);
		long timeElapsed = 0;
		
		TerminalHandler terminal = new TerminalHandler();
	    String execScriptPath = uninstallFile.getAbsolutePath();
	    
	    ZIPPackagesActivator.debug("Executing uninstall script... [" + execScriptPath + "]");    	    
	    
	    TerminalMonitoredProcess tmp = null;
		MonitoredProcess process = null;	    	   	
		int exitVal = 0;		
	    if (isUnix())
	    {	    	
	    	tmp = new TerminalMonitoredProcess(new String[] {"sh", execScriptPath}, targetFile, 300, true, terminal);
	    	process = tmp;
	    } 
	    else
	    {
	    	tmp = new TerminalMonitoredProcess(new String[] {execScriptPath}, targetFile, 300, true, terminal);
	    	process = tmp;
	    }
	    
    	try 
    	{	    		
    		while (process.isRunning()) 
			{    	
				Thread.sleep(EXECUTION_TIMEOUT);
				
				if (timeElapsed >= scriptTimeout)
				{										
					String errorMsg = "Script timeout of " + scriptTimeout + " elapsed!";
					ZIPPackagesActivator.warning(errorMsg);
					
					throw new Exception("Script timeout of " + scriptTimeout + " elapsed! Uninstall process has been aborted!");
				}
				
				timeElapsed = timeElapsed + EXECUTION_TIMEOUT;						
			}
    	}
    	finally
    	{
	    	// On a timeout the script is destroyed and the exception from the loop propagates, so
	    	// the exit-status check below is skipped.
	    	if (process.isRunning()) 
		    {
		    	//error, script still running, thus kill it
	    		ZIPPackagesActivator.debug("Killing uninstall script process...");
		    	process.destroy();
		    } 
		    else 
		    {
		    	//check exit value
		    	exitVal = process.exitValue();
		    }			    	
	    	ZIPPackagesActivator.debug("Uninstall script exit status: " + exitVal);
    	}
    	    
    	String message = terminal.getErrorMsg(); 
    	boolean hasErrorMsg = !(message == null || message.length() == 0); 
	    // Error output or a nonzero exit throws, which makes destroyControlUnit stop before
	    // deleting anything.
	    if (hasErrorMsg || exitVal != 0) 	    	
	    {				    				    			
	    	String errorMsg = "Error while executing uninstall script: exit status[" + exitVal + "]";					    	
			if (hasErrorMsg)
			{
				errorMsg += ", Error message: " + message;
			}

			ZIPPackagesActivator.warning(errorMsg);				
			throw new Exception(errorMsg);				    	
	    }
	    else
	    {
	    	ZIPPackagesActivator.debug("Script execution... done!");    	
	    }			    			    
	}
	
	/**
	 * OS utility methods
	 */
	public static boolean isWindows() 
	{
		// True when the lower-cased os.name contains "win".
		return (OS.indexOf("win") >= 0);	 
	}
	
	public static boolean isUnix() 
	{	 
		// Matches "nix", "nux" or "aix"; every other OS name takes the direct-execution branch in
		// the script methods.
		return (OS.indexOf("nix") >= 0 || OS.indexOf("nux") >= 0 || OS.indexOf("aix") >= 0 );	 
	}
}
