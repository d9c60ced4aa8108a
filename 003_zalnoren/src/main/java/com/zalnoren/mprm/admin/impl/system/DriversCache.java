/*
 * Keeps the driver id list and, for each driver, its downloaded bytes, both loaded lazily through
 * SystemObserverImpl. The id list is built under the cache's lock. A driver's bytes are fetched on
 * the first getStream for that id and kept, so each later call gets a new ByteArrayInputStream
 * over the same array.
 */
package com.zalnoren.mprm.admin.impl.system;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

class DriversCache extends Cache {
	
	private final SystemObserverImpl observer;
	//************************** constructors *****************************
	
	DriversCache(SystemObserverImpl observer) {
		
		this.observer = observer;
	}
	
	private static final String[] EMPTY = new String[0];
	
	String[] get() throws Exception {
		
		Driver[] drivers = getDrivers();
		if (drivers == null) {
			return EMPTY;
		}
		String[] driverIds = new String[drivers.length];
		for (int i = 0; i < drivers.length; i++) {
			driverIds[i] = drivers[i].id;
		}
		
		return driverIds;
	}
	
	private synchronized Driver[] getDrivers() throws Exception {
		
		Driver[] drivers = (Driver[])getCached();
		
		if (drivers == null) {
			String[] driverIds = observer.loadDriverIds();
			if (driverIds == null) {
				return null;
			}
			drivers = new Driver[driverIds.length];
			for (int i = 0; i < drivers.length; i++) {
				drivers[i] = new Driver();
				drivers[i].id = driverIds[i];
			}
			
			init(drivers);
		}
		
		return drivers;
	}
	
	InputStream getStream(String driverId) throws Exception {
		
		Driver driver = findDriver(driverId);
		
		if (driver == null) return null;
		
		// Locking on the single Driver lets downloads of different drivers run in parallel, while
		// two callers asking for one driver fetch it once.
		synchronized (driver) {
			if (driver.bytes == null) {
				InputStream stream = observer.loadDriverBytes(driverId);
				
				driver.bytes = SystemObserverImpl.downloadStream(stream);
			}
		}
		// If downloadStream gave null, bytes stays null and the next call tries the download
		// again.
		return driver.bytes == null ? null : new ByteArrayInputStream(driver.bytes);
	}
	
	private Driver findDriver(String driverId) throws Exception {
	
		Driver[] drivers = getDrivers();
		
		if (driverId == null || drivers == null) return null;
	
		for (int i = 0; i < drivers.length; i++) {
			if ( driverId.equals(drivers[i].id) ) {
				return drivers[i];
			}
		}
		return null;
	}
	
	static class Driver {
		String id;
		byte[] bytes;
	}
}
