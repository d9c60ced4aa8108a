/*
 * Feeds alert, log and statistic lines to a fresh TestServer through GatewayFeed, as its console
 * would, and reads them back through the client's AlertBoardReader, LogReader and
 * StatisticsReader. Listeners are registered first, and awaitListening holds the feed back until
 * the first server connection's "event.types" list names the event type.
 */
package com.zalnoren.mprm.stubs.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.zalnoren.mprm.admin.alertboard.AlertBoardReader;
import com.zalnoren.mprm.admin.alertboard.AlertEvent;
import com.zalnoren.mprm.admin.alertboard.AlertSet;
import com.zalnoren.mprm.admin.log.LogEntry;
import com.zalnoren.mprm.admin.log.LogReader;
import com.zalnoren.mprm.admin.statistics.PeriodInfo;
import com.zalnoren.mprm.admin.statistics.StatisticDescriptor;
import com.zalnoren.mprm.admin.statistics.StatisticReport;
import com.zalnoren.mprm.admin.statistics.StatisticsReader;
import com.zalnoren.mprm.alert.Alert;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.net.connection.P2PConnection;

import java.io.IOException;
import java.io.StringReader;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.service.log.LogService;

/**
 * The alert board, log and statistics admin services against the stand-in server, fed as from its console.
 */
public class GatewayDataTest {
	private TestServer server;
	private final BlockingQueue events = new LinkedBlockingQueue();

	@Before
	public void connect() throws Exception {
		server = new TestServer();
	}

	@After
	public void close() throws IOException {
		server.stop();
	}

	private void feed(String lines) throws IOException {
		new GatewayFeed(server.server).read(new StringReader(lines));
	}

	private static Vector list(Enumerator alerts) throws Exception {
		Vector messages = new Vector();
		while (alerts.hasMoreElements()) {
			messages.addElement(((Alert) alerts.nextElement()).getMessage());
		}
		return messages;
	}

	private static Vector list(Enumeration entries) {
		Vector messages = new Vector();
		while (entries.hasMoreElements()) {
			Object entry = entries.nextElement();
			messages.addElement(entry instanceof LogEntry ? ((LogEntry) entry).getMessage() : entry);
		}
		return messages;
	}

	/** A listener's registration reaches the server on a channel of its own. */
	private void awaitListening(String eventType) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			P2PConnection[] connections = server.server.connectionManager.getConnections();
			Vector types = connections.length == 0 ? null : (Vector) connections[0].getConnectionContext("event.types");
			if (types != null && types.contains(eventType)) {
				return;
			}
			Thread.sleep(50);
		}
		fail("Nobody listens to " + eventType);
	}

	@Test
	public void alertsAreReadByGatewayDeviceRoleAndSetAndHeardAsTheyComeAndGo() throws Exception {
		AlertBoardReader board = (AlertBoardReader) server.rac.getService(AlertBoardReader.class.getName());
		board.addAlertListener(event -> {
			events.add(event.getAlert().getMessage());
			// a listener that takes its time: the next events wait in the client's queue
			LockSupport.parkNanos(100000000);
		});
		awaitListening("mprm.alert.event");
		// the second is only for another user
		feed("alert raise 2 hostId=gw-1,participantId=thermo-1 - Sensor lost\n"
				+ "alert raise 1 hostId=gw-2 other Link down\n"
				+ "alert raise 1 hostId=bs-1,hostRole=mprm.ms admin Disk full\n"
				+ "alert raise 1 hostId=gw-1,participantId=thermo-2 - Sensor lost\n");
		assertEquals("Sensor lost", events.poll(10, TimeUnit.SECONDS));
		assertEquals("Disk full", events.poll(10, TimeUnit.SECONDS));
		assertEquals("Sensor lost", events.poll(10, TimeUnit.SECONDS));

		assertEquals(4, list(board.getAlerts()).size());
		assertFalse(list(board.getAlerts("admin")).contains("Link down"));
		assertEquals("[Sensor lost]", list(board.getByLdapFilter("(level>=2)")).toString());
		assertEquals(2, list(board.getGatewayAlerts("gw-1")).size());
		assertEquals(1, list(board.getDeviceAlerts("gw-1", "thermo-2")).size());
		assertEquals("[Disk full]", list(board.getBackendAlerts(new String[] {"mprm.ms"})).toString());
		AlertSet[] sets = board.getDistinctAlertSetsByLdapFilter(0, "admin", "(hostId=gw-1)");
		assertEquals(1, sets.length);
		assertEquals(2, sets[0].getAlertsCount());
		assertEquals(Alert.CRITICAL_LEVEL_ERROR, sets[0].getLevel());
		assertEquals(2, list(sets[0].getAlerts()).size());

		board.addAlertListener(event -> events.add(event), null, "(participantId=thermo-1)");
		awaitListening("mprm.alert.event");
		feed("alert pull 2 hostId=gw-1,participantId=thermo-1 - Sensor lost");
		assertEquals("Sensor lost", events.poll(10, TimeUnit.SECONDS));
		AlertEvent pulled = (AlertEvent) events.poll(10, TimeUnit.SECONDS);
		assertEquals(AlertEvent.PULLED_ALERT, pulled.getType());
		assertEquals(1, pulled.getAlertSet(null, null).getAlertsCount());
		assertNull(board.getAlertSetInfo("Link up"));
		try {
			board.getByLdapFilter("(level>=");
			fail();
		} catch (ManagementException e) {
			assertEquals(3, list(board.getAlerts()).size());
		}
	}

	@Test
	public void logsAreReadBySystemGatewayAndDeviceAndHeardByLevel() throws Exception {
		LogReader logs = (LogReader) server.rac.getService(LogReader.class.getName());
		logs.addLogListener(LogService.LOG_ERROR, entry -> events.add("error: " + entry.getMessage()));
		awaitListening("mprm.log.event.1");
		feed("log 3 ms-1 - - server Starting\nlog 1 ms-1 - - server Started");
		assertEquals("error: Started", events.poll(10, TimeUnit.SECONDS));
		logs.addLogListener(entry -> events.add(entry.getMessage()));
		awaitListening("mprm.log.event");
		feed("log 3 ms-1 mprm.osgi.device gw-1 agent Bundle installed\n"
				+ "log 1 ms-1 thermometer thermo-1 sensor No reading\n"
				+ "log 4 ms-2 - - server Tick\n");
		assertEquals("Bundle installed", events.poll(10, TimeUnit.SECONDS));
		assertEquals("No reading", events.poll(10, TimeUnit.SECONDS));
		assertEquals("error: No reading", events.poll(10, TimeUnit.SECONDS));
		assertEquals("Tick", events.poll(10, TimeUnit.SECONDS));

		int debug = LogService.LOG_DEBUG;
		assertEquals("[Started]", list(logs.getSystemLog(new String[] {"ms-1"}, LogService.LOG_ERROR, null, null))
				.toString());
		assertEquals("[Bundle installed]", list(logs.getGatewayLog("gw-1", LogService.LOG_INFO, null, new Date()))
				.toString());
		assertEquals("[No reading]", list(logs.getDeviceLog("thermometer", "thermo-1", debug, null, null)).toString());
		assertEquals("[No reading]", list(logs.getDeviceLog("thermo", false, debug, null, null, null, null, 0))
				.toString());
		assertEquals("[Tick, No reading]", list(logs.getLog(debug, null, null, null, "i", 2)).toString());
		assertEquals("[sensor, agent, server]", list(logs.getSources(null, null, LogService.LOG_INFO)).toString());
		assertEquals(0, list(logs.getLog(debug, new Date(System.currentTimeMillis() + 60000), null)).size());
	}

	@Test
	public void statisticsReportTheirValuesPerPeriodAndTheirSummaries() throws Exception {
		StatisticsReader reader = (StatisticsReader) server.rac.getService(StatisticsReader.class.getName());
		feed("stat ms-1 messages counter 10 3600000\n"
				+ "stat ms-1 messages counter 20 3660000\n"
				+ "stat ms-1 messages counter 30 5400000\n"
				+ "stat ms-2 messages counter 5 3600000\n"
				+ "stat ms-1 load gauge 0.5 3600000\n");
		assertArrayEquals(new String[] {"load", "messages"}, reader.getStatisticNames(new String[] {"ms-1"}));
		StatisticDescriptor[] counters = reader.getStatisticsDescriptorsForRoles(null, null, "counter");
		assertEquals(2, counters.length);

		StatisticReport report = reader.getStatisticReport(new String[] {"ms-1"}, counters[0]);
		assertEquals("messages", report.getName());
		assertEquals(60000, report.getMinimalPeriodLength());
		PeriodInfo[] values = report.getAllInfo(0);
		assertEquals(3, values.length);
		assertEquals(new Date(3660000), values[1].getPeriodStart());
		assertEquals(new Date(3720000), values[1].getPeriodEnd());
		// At 2 periods an hour each period is 1800000 ms long: the values at 3600000 and 3660000
		// both fall in the period from 3600000 and sum to 30, and 5400000 opens the next period.
		PeriodInfo[] halfHours = report.getInfoForPeriod(new Date(3600000), null, 2);
		assertEquals(2, halfHours.length);
		assertEquals(30L, halfHours[0].getPeriodValue());
		assertEquals(new Date(5400000), halfHours[1].getPeriodStart());
		assertEquals(20L, report.getSummaryValue("average").getPeriodValue());
		assertNull(report.getSummaryValue("median"));

		StatisticReport both = reader.getStatisticReport(null, counters[0]);
		// Summaries pool the values of every host asked for: 10+20+30 from ms-1 and 5 from ms-2
		// give 65, a whole number and so a Long.
		assertEquals(65L, reader.getStatisticReport(new String[] {"ms-1", "ms-2"}, counters[0])
				.getSummaryValue("total").getPeriodValue());
		assertEquals(4, reader.getStatisticReport(new String[] {"ms-1", "ms-2"}, counters[0]).getAllInfo(0).length);
		// Null hosts stand for the identity's home host alone, ms-1 here, so its three values come
		// back, against four for both hosts.
		assertEquals(3, both.getAllInfo(0).length);
		assertEquals(30L, reader.getCurrentValueStatisticReport(new String[] {"ms-1"}, "messages").getAllInfo(0)[0]
				.getPeriodValue());
		try {
			reader.getCurrentValueStatisticReport(null, "temperature");
			fail();
		} catch (ManagementException e) {
			assertEquals("No statistic temperature of type current", e.getMessage());
		}
	}
}
