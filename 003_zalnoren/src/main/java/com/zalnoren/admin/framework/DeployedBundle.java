package com.zalnoren.admin.framework;

import java.io.InputStream;

/**
 * An installed bundle: the manifest data of BundleDefinition plus id, state and controls mirroring
 * org.osgi.framework.Bundle. getLocation is the single install location, separate from the update
 * locations of getLocations. Every lifecycle and start-level method declares plain Exception, so
 * callers must handle whatever failure the implementation raises. getServiceClasses returns null,
 * not an empty array, when nothing is registered.
 */
public interface DeployedBundle extends BundleDefinition {
	/**
	 * Gets the id of the bundle. 
	 * @return the id of the bundle.
	 */
	public long getBundleID();
	
	/**
	 * Gets the state of the bundle. 
	 * @return the state of the bundle.
	 * @see org.osgi.framework.Bundle#getState()
	 */
	public int getState();

	/**
	 * Gets the location of the bundle. 
	 * @return the location of the bundle.
	 * @see org.osgi.framework.Bundle#getLocation()
	 */
	public String getLocation();
	
	/** 
	 * Starts the bundle. 
	 * 
	 * @exception Exception
	 *       If an error occurs.
	 * @see org.osgi.framework.Bundle#start()
	 */
	public void start() throws Exception;
	
	/** 
	 * Stops the bundle. 
	 * 
	 * @exception Exception
	 *       If an error occurs.
	 * @see org.osgi.framework.Bundle#stop()
	 */
	public void stop() throws Exception;

	/** 
	 *  Uninstalls the bundle. 
	 * 
	 * @exception Exception
	 *      If an error occurs.
	 * @see org.osgi.framework.Bundle#uninstall()
	 */
	public void uninstall() throws Exception;
	
	/**
	 *  Updates the bundle.
	 *  
	 *  @exception Exception
	 *      If an error occurs.
	 *  @see org.osgi.framework.Bundle#update()
	 */
	public void update() throws Exception;
	
	/**
	 *  Updates the bundle.
	 *  
	 *  @param binary
	 *        The bundle's new data. 
	 *  @exception Exception
	 *      If an error occurs.
	 *  @see org.osgi.framework.Bundle#update(InputStream binary)
	 */
	public void update( InputStream binary ) throws Exception;
	
	/**
	 *  Updates the bundle.
	 *  
	 *  @param location
	 *        The bundle new location. 
	 *  @param persistently
	 *        If <tt>true</tt> the new location persists when the bundle is restarted. If <tt>false</tt> the new location will not persists and it is an one time one-time update.
	 *  @exception Exception
	 *      If an error occurs.
	 *  @see #getLocation()
	 */
	public void update( String location, boolean persistently ) throws Exception;
	
	/**
	 * Gets the interfaces registered by the bundle.
	 * @return the interfaces registered by the bundle or <tt>null</tt> if nothing is registered.
	 */
	public String[] getServiceClasses();

	/**
	 * Get the start level of this bundle.
	 * @return The start level of this bundle.
	 * @see org.osgi.service.startlevel.StartLevel#getBundleStartLevel(Bundle)
	 */	
	public int getStartLevel() throws Exception;
	
	/**
	 * Sets the start level of this bundle.
	 * @param startlevel The new start level of the bundle.
	 * 
	 * @see org.osgi.service.startlevel.StartLevel#setBundleStartLevel(Bundle, int)
	 */	
	public void setStartLevel( int startlevel ) throws Exception;
	
	/**
	 * Returns whether the bundle is persistently started. 
	 * @return persistently started status
	 */
	public boolean isPersistentlyStarted() throws Exception;
	
}
