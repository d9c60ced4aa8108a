/*
 * STAND-IN: stands in for the management server's statistics (StatisticsReader and StatisticsMediator,
 * behind the StatisticsReader admin service), in memory. A real server collects statistic values on its
 * hosts; this one takes them from its console or a file (see GatewayFeed). Each statistic is the product's
 * server-side Statistic, each value a Chunk, and the reports and periods are the product's data classes.
 */
package com.zalnoren.mprm.stubs.server;

import com.zalnoren.mprm.admin.impl.statistics.StatisticReportProxy;
import com.zalnoren.mprm.admin.statistics.PeriodInfo;
import com.zalnoren.mprm.admin.statistics.StatisticDescriptor;
import com.zalnoren.mprm.admin.statistics.StatisticReport;
import com.zalnoren.mprm.admin.statistics.StatisticsReader;
import com.zalnoren.mprm.backend.statistics.Chunk;
import com.zalnoren.mprm.backend.statistics.Statistic;
import com.zalnoren.mprm.backend.statistics.remote.StatisticIdentity;
import com.zalnoren.mprm.backend.statistics.remote.StatisticsMediator;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.statistics.PeriodInfoImpl;
import com.zalnoren.mprm.data.statistics.StatisticIdentityImpl;
import com.zalnoren.util.io.Remote;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Statistics are kept by home host, name and type; the client's host roles are read as host ids, null for
 * all hosts. Each value is one chunk of a minute from its time. A resolution of n periods an hour sums the
 * values of each n-th of an hour into one period; the summaries are the minimum, maximum, average and total
 * of all values. The current value report of a statistic name is a statistic of type "current" with the
 * latest value of each host.
 */
public class StatisticsService implements StatisticsReader, StatisticsMediator, Remote {
	static final String CURRENT = "current";
	private static final String[] SUMMARIES = {"minimum", "maximum", "average", "total"};

	/** FedStatistic by home host, name and type. */
	private final TreeMap statistics = new TreeMap();

	public Class[] remoteInterfaces() {
		return new Class[] {StatisticsReader.class, StatisticsMediator.class};
	}

	synchronized void record(String hostId, String name, String type, Number value, long time) {
		FedStatistic statistic = (FedStatistic) statistics.get(hostId + '\n' + name + '\n' + type);
		if (statistic == null) {
			statistic = new FedStatistic(hostId, name, type);
			statistics.put(hostId + '\n' + name + '\n' + type, statistic);
		}
		int at = statistic.chunks.size();
		while (at > 0 && ((Chunk) statistic.chunks.elementAt(at - 1)).getStartTime().getTime() > time) {
			at--;
		}
		statistic.chunks.insertElementAt(new FedChunk(time, time, value), at);
	}

	public synchronized String[] getStatisticNames(String[] hostIds) {
		Vector names = new Vector();
		Vector found = find(hostIds, null, null);
		for (int i = 0; i < found.size(); i++) {
			if (!names.contains(((FedStatistic) found.elementAt(i)).name)) {
				names.addElement(((FedStatistic) found.elementAt(i)).name);
			}
		}
		return ObserverService.strings(names);
	}

	/**
	 * @param name a statistic name, or null for all
	 * @param type a statistic type, or null for all
	 */
	public synchronized StatisticDescriptor[] getStatisticsDescriptorsForRoles(String[] hostIds, String name,
			String type) {
		Vector found = find(hostIds, name, type);
		StatisticDescriptor[] descriptors = new StatisticDescriptor[found.size()];
		for (int i = 0; i < descriptors.length; i++) {
			descriptors[i] = ((FedStatistic) found.elementAt(i)).identity();
		}
		return descriptors;
	}

	public synchronized StatisticReport getStatisticReport(String[] hostIds, StatisticDescriptor descriptor)
			throws ManagementException {
		return report(hostIds, descriptor.getStatisticName(), descriptor.getStatisticType());
	}

	public synchronized StatisticReport getCurrentValueStatisticReport(String[] hostIds, String name)
			throws ManagementException {
		Vector found = find(hostIds, name, null);
		for (int i = 0; i < found.size(); i++) {
			FedStatistic statistic = (FedStatistic) found.elementAt(i);
			if (!CURRENT.equals(statistic.type)) {
				Chunk latest = (Chunk) statistic.chunks.lastElement();
				statistics.remove(statistic.hostId + '\n' + name + '\n' + CURRENT);
				record(statistic.hostId, name, CURRENT, latest.getValue(), latest.getStartTime().getTime());
			}
		}
		return report(hostIds, name, CURRENT);
	}

	private StatisticReport report(String[] hostIds, String name, String type) throws ManagementException {
		Vector found = find(hostIds, name, type);
		if (found.isEmpty()) {
			throw new ManagementException("No statistic " + name + " of type " + type);
		}
		return new StatisticReportProxy(((FedStatistic) found.firstElement()).identity(), null, hostIds);
	}

	/**
	 * @param hostIds the hosts, or null for the identity's home host
	 * @param resolution periods an hour, or null or not positive for one period a value
	 */
	public synchronized PeriodInfo[] getStatisticInfoForPeriod(String[] hostIds, StatisticIdentity identity,
			Date timeFrom, Date timeTo, Integer resolution) {
		Vector periods = new Vector();
		Vector found = find(identity, hostIds);
		for (int i = 0; i < found.size(); i++) {
			FedStatistic statistic = (FedStatistic) found.elementAt(i);
			Chunk[] chunks = statistic.getChunksForPeriod(timeFrom == null ? 0 : timeFrom.getTime(),
					timeTo == null ? Long.MAX_VALUE : timeTo.getTime());
			long length = resolution == null || resolution.intValue() <= 0 ? 0
					: Statistic.MILLIS_IN_HOUR / resolution.intValue();
			for (int j = 0; j < chunks.length;) {
				Vector group = new Vector();
				long start = length == 0 ? chunks[j].getStartTime().getTime()
						: chunks[j].getStartTime().getTime() / length * length;
				do {
					group.addElement(chunks[j++]);
				} while (length > 0 && j < chunks.length && chunks[j].getStartTime().getTime() < start + length);
				Chunk sum = statistic.getSummaryForChunks((Chunk[]) group.toArray(new Chunk[group.size()]));
				periods.addElement(new PeriodInfoImpl(new FedChunk(start, sum.getRecordTime().getTime(), sum.getValue()),
						length == 0 ? statistic.getChunksLength() : length));
			}
		}
		return (PeriodInfo[]) periods.toArray(new PeriodInfo[periods.size()]);
	}

	public synchronized PeriodInfo getStatisticSummaryValue(String[] hostIds, StatisticIdentity identity,
			String summaryName) {
		FedStatistic all = new FedStatistic(identity.getHomeHostId(), identity.getStatisticName(),
				identity.getStatisticType());
		Vector found = find(identity, hostIds);
		for (int i = 0; i < found.size(); i++) {
			all.chunks.addAll(((FedStatistic) found.elementAt(i)).chunks);
		}
		Chunk summary = all.getSummaryStatistic(summaryName);
		return summary == null ? null : new PeriodInfoImpl(summary, all.getPeriodLength());
	}

	public String[] getStatisticSummaryNames(String[] hostIds, StatisticIdentity identity) {
		return SUMMARIES;
	}

	private Vector find(StatisticIdentity identity, String[] hostIds) {
		return find(hostIds == null ? new String[] {identity.getHomeHostId()} : hostIds, identity.getStatisticName(),
				identity.getStatisticType());
	}

	private Vector find(String[] hostIds, String name, String type) {
		Vector found = new Vector();
		for (Iterator i = statistics.values().iterator(); i.hasNext();) {
			FedStatistic statistic = (FedStatistic) i.next();
			if ((hostIds == null || Arrays.asList(hostIds).contains(statistic.hostId))
					&& (name == null || name.equals(statistic.name)) && (type == null || type.equals(statistic.type))) {
				found.addElement(statistic);
			}
		}
		return found;
	}

	/**
	 * One statistic of a host with the values fed to it, in the order of their times.
	 */
	static class FedStatistic implements Statistic {
		final String hostId;
		final String name;
		final String type;
		final Vector chunks = new Vector();

		FedStatistic(String hostId, String name, String type) {
			this.hostId = hostId;
			this.name = name;
			this.type = type;
		}

		StatisticIdentity identity() {
			return new StatisticIdentityImpl(this, hostId);
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public Chunk[] getChunks() {
			return (Chunk[]) chunks.toArray(new Chunk[chunks.size()]);
		}

		public int getChunksCount() {
			return chunks.size();
		}

		public Date getPeriodStart() {
			return ((Chunk) chunks.firstElement()).getStartTime();
		}

		/**
		 * @return from the start of the first value to the end of the last
		 */
		long getPeriodLength() {
			return ((Chunk) chunks.lastElement()).getStartTime().getTime() + getChunksLength()
					- getPeriodStart().getTime();
		}

		public Chunk[] getChunksForPeriod(long timeFrom, long timeTo) {
			Vector found = new Vector();
			for (int i = 0; i < chunks.size(); i++) {
				long start = ((Chunk) chunks.elementAt(i)).getStartTime().getTime();
				if (start >= timeFrom && start <= timeTo) {
					found.addElement(chunks.elementAt(i));
				}
			}
			return (Chunk[]) found.toArray(new Chunk[found.size()]);
		}

		public Chunk getChunkByIndex(long index) {
			return (Chunk) chunks.elementAt((int) index);
		}

		/**
		 * @return the total of the values, recorded when the last of them was
		 */
		public Chunk getSummaryForChunks(Chunk[] summed) {
			double total = 0;
			long recorded = 0;
			for (int i = 0; i < summed.length; i++) {
				total += summed[i].getValue().doubleValue();
				recorded = Math.max(recorded, summed[i].getRecordTime().getTime());
			}
			return new FedChunk(summed[0].getStartTime().getTime(), recorded, number(total));
		}

		public Statistic combineChunks(Chunk[][] combined) {
			throw new UnsupportedOperationException();
		}

		public long getChunksLength() {
			return MILLIS_IN_MINUTE;
		}

		public String[] getSummaryStatisticsNames() {
			return SUMMARIES;
		}

		/**
		 * @return the summary over all values, or null for a name that is not a summary's or no values
		 */
		public Chunk getSummaryStatistic(String summaryName) {
			if (chunks.isEmpty() || !Arrays.asList(SUMMARIES).contains(summaryName)) {
				return null;
			}
			Chunk[] all = getChunks();
			Chunk total = getSummaryForChunks(all);
			double value = all[0].getValue().doubleValue();
			for (int i = 1; i < all.length; i++) {
				double next = all[i].getValue().doubleValue();
				value = "minimum".equals(summaryName) ? Math.min(value, next) : Math.max(value, next);
			}
			if ("average".equals(summaryName)) {
				value = total.getValue().doubleValue() / all.length;
			} else if ("total".equals(summaryName)) {
				value = total.getValue().doubleValue();
			}
			return new FedChunk(getPeriodStart().getTime(), total.getRecordTime().getTime(), number(value));
		}

		/**
		 * @return a whole number as a Long, any other as a Double
		 */
		static Number number(double value) {
			return value == Math.rint(value) ? (Number) new Long((long) value) : new Double(value);
		}
	}

	/**
	 * A value of a statistic. Chunks go to clients only as PeriodInfoImpl, never themselves.
	 */
	static class FedChunk implements Chunk {
		private final Date start;
		private final Date recorded;
		private final Number value;

		FedChunk(long start, long recorded, Number value) {
			this.start = new Date(start);
			this.recorded = new Date(recorded);
			this.value = value;
		}

		public Date getRecordTime() {
			return recorded;
		}

		public Date getStartTime() {
			return start;
		}

		public Number getValue() {
			return value;
		}

		public void writeObject(OutputStream out) {
			throw new UnsupportedOperationException();
		}

		public void readObject(InputStream in) {
			throw new UnsupportedOperationException();
		}
	}
}
