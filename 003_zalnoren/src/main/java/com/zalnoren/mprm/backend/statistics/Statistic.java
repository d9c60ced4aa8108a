package com.zalnoren.mprm.backend.statistics;

import java.util.Date;

/**
 * The Statistic interface.
 * 
 */
public interface Statistic {

    /**
     * Millisecond constants, each built from the previous one, e.g. an hour is 60 * 60 * 1000 =
     * 3600000.
     */
    public static final long MILLIS_IN_SECOND = 1000;

    public static final long MILLIS_IN_MINUTE = 60000;

    public static final long MILLIS_IN_HOUR = 3600000;

    /**
     * 24 * 3600000 = 86400000.
     */
    public static final long MILLIS_IN_DAY = 86400000;

    /**
     * 7 * 86400000 = 604800000.
     */
    public static final long MILLIS_IN_WEEK = 604800000;

    /**
     * Milliseconds since the Java epoch; the long suffix is required because the literal exceeds
     * the int range.
     */
    public static final long EPOCH_MILLIS = 978303600000l;

    /**
     * Date is mutable, so callers must not call setTime on this shared instance or every user of
     * EPOCH sees the change.
     */
    public static final Date EPOCH = new Date( EPOCH_MILLIS );


	/**
	 * This method returns the missive name of this statistic.
	 * 
	 * @return String containing the missive name.
	 */
	public String getName();

	/**
	 * This method returns the missive name of this statistic type.
	 * Certain type is associated with certain Statistic implementation
	 * and could be used to identify the implementation class when
	 * deserializing the statistic object.
	 * 
	 * @return String containing the type's missive name.
	 */
	public String getType();
	
	/**
	 * Returns all chunks of this statistic.
	 * @return Chunk[]
	 */
	public Chunk[] getChunks();
	
	/**
	 * This method returns the number for the chunks
	 * for this object.
	 * 
	 * @return the number for the chunks.
	 */
	public int getChunksCount();
	
	/**
	 * This method returns the start of the period at which this statistics is defined.
	 * 
	 * @return the start of the period at which this statistics is defined.
	 */
	public Date getPeriodStart();
	
	/**
	 * Returns chunks for the provided period.
	 * 
	 * @param timeFrom the time from which the chunks should be collected.
	 * @param timeTo the time till which the chunks could be collected.
	 * @return array with the collected chunks order from the earliest to the latest value.
	 */
	public Chunk[] getChunksForPeriod( long timeFrom, long timeTo );
	
	/**
	 * Returns the chunk with index within the bound of all values.
	 * 
	 * @param index
	 * @return the chunk which corresponds to the specified index.
	 */
	public Chunk getChunkByIndex( long index );
	
	/**
	 * Returns consolidated chunk from one field the values of which are accumulated in certain way (statistic depended).
	 * This method is primary used for providing of already collected chunks of one statistic for particular period.
	 * The getSummaryForChunks( getChunksForPeriod( long, long ) ) should be called on a statistic object covering
	 * the required period.
	 * 
	 * @param chunks the chunks to be summarized.
	 * @return the consolidated statistics.
	 */
	public Chunk getSummaryForChunks( Chunk[] chunks );
	
	/**
	 * Combines this statistic with other statistics belonging to the same "family". 
	 * 
	 * @param chunks
	 * @return the statistic for the whole period.
	 */
	public Statistic combineChunks( Chunk[][] chunks );
	
	/**
	 * Returns the length of the period for which the collected chunks are valid.
	 * 
	 */
	public long getChunksLength();
	
	/**
	 * This method returns the names of the summary informations included in the statistics.
	 * 
	 * @return the string array with the summary informations names.
	 */
	public String[] getSummaryStatisticsNames();
	
	/**
	 * This method returns the specified summary information from the statistics.
	 * 
	 * @param name the name of the summary information that should be returned.
	 * @return the specified summary information.
	 */
	public Chunk getSummaryStatistic( String name );
}
