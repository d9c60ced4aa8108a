/*
 * STAND-IN: part of the stand-in management server (see StandInServer). A real server gathers alerts, log
 * entries and statistic values from its gateways and hosts; the stand-in reads them as lines from its
 * console or from a file named on its command line.
 */
package com.zalnoren.mprm.stubs.server;

import com.zalnoren.mprm.alert.Alert;
import com.zalnoren.mprm.data.log.LogEntryInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * One line each, words separated by blanks, "-" for none, the message last and free:
 * <pre>
 * alert raise|pull &lt;level&gt; &lt;source key=value,...&gt; &lt;target users a,b,...&gt; &lt;message&gt;
 * log &lt;level&gt; &lt;host id&gt; &lt;device type&gt; &lt;device id&gt; &lt;source&gt; &lt;message&gt;
 * stat &lt;host id&gt; &lt;name&gt; &lt;type&gt; &lt;value&gt; [&lt;time in ms&gt;]
 * </pre>
 * e.g. {@code alert raise 2 hostId=gw-1,participantId=thermo-1 - Sensor lost}. Blank lines and lines
 * starting with # are skipped. The console also takes the commands of GatewayServer: "gateways" and
 * "http [n] path".
 */
public class GatewayFeed {
	private final StandInServer server;

	GatewayFeed(StandInServer server) {
		this.server = server;
	}

	/**
	 * Feeds every line until the end; a line that is not understood is told on the error output.
	 */
	void read(Reader reader) throws IOException {
		BufferedReader lines = new BufferedReader(reader);
		for (String line; (line = lines.readLine()) != null;) {
			try {
				feed(line.trim());
			} catch (RuntimeException e) {
				System.err.println("Not fed: " + line + " (" + e + ')');
			}
		}
	}

	void feed(String line) {
		if (line.length() == 0 || line.startsWith("#")) {
			return;
		}
		String[] words = line.split("\\s+", line.startsWith("log") ? 7 : 6);
		if (words[0].equals("gateways") || words[0].equals("http")) {
			server.gateways.command(words);
		} else if (words[0].equals("alert") && words.length == 6) {
			Alert alert = new Alert(Integer.parseInt(words[2]), list(words[4]), words[5], source(words[3]));
			if (words[1].equals("raise")) {
				server.alerts.raise(alert);
			} else if (words[1].equals("pull")) {
				server.alerts.pullDown(alert);
			} else {
				throw new IllegalArgumentException(words[1]);
			}
		} else if (words[0].equals("log") && words.length == 7) {
			LogEntryInfo entry = new LogEntryInfo();
			entry.logLevel = Integer.parseInt(words[1]);
			entry.hostId = none(words[2]);
			entry.deviceType = none(words[3]);
			entry.deviceId = none(words[4]);
			entry.source = none(words[5]);
			entry.message = words[6];
			entry.time = System.currentTimeMillis();
			server.logs.log(entry);
		} else if (words[0].equals("stat") && words.length >= 5) {
			Number value = words[4].indexOf('.') < 0 ? (Number) Long.valueOf(words[4]) : Double.valueOf(words[4]);
			server.statistics.record(words[1], words[2], words[3], value,
					words.length == 6 ? Long.parseLong(words[5]) : System.currentTimeMillis());
		} else {
			throw new IllegalArgumentException("unknown line");
		}
	}

	private static String none(String word) {
		return word.equals("-") ? null : word;
	}

	private static String[] list(String word) {
		return word.equals("-") ? null : word.split(",");
	}

	private static Hashtable source(String word) {
		Hashtable source = new Hashtable();
		for (StringTokenizer pairs = new StringTokenizer(none(word) == null ? "" : word, ","); pairs.hasMoreTokens();) {
			String pair = pairs.nextToken();
			source.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
		return source;
	}
}
