package com.zalnoren.mprm.backend.statistics;

import com.zalnoren.util.io.Externalizable;

import java.util.Date;

/**
 * The Chunk represents a part of statistical information on a single value.
 * 
 */
public interface Chunk extends Externalizable {

	/**
	 * This method returns the time when the information in the chunk has 
	 * been collected (written).
	 * 
	 * @return the recording time.
	 */
	public Date getRecordTime();

	/**
	 * This method returns the start time for the information stored in the chunk.
	 * 
	 * @return the start time.
	 */
	public Date getStartTime();

	/**
	 * This method returns the statistical value.
	 * 
	 * @return the value object.
	 */
	public Number getValue();

}
