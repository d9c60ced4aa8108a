package com.zalnoren.mprm.mqtt.simulator.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalnoren.mprm.mqtt.simulator.client.ConnectionListener;
import com.zalnoren.mprm.mqtt.simulator.client.Type;
import com.zalnoren.mprm.mqtt.simulator.data.CUID;
import com.zalnoren.mrpm.mqtt.simulator.gui.MainFrame;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JEditorPane;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The simulator's jobs, called as MainFrame calls them, against the stand-in backend (broker and server side) in
 * its own JVM: its standard output tells what the device sent, its standard input takes invoke actions.
 */
public class MqttSimulatorTest {

    /**
     * Topic prefix of this device as the backend prints it; the tests append the message kind,
     * such as settypes, setdata or logout.
     */
    private static final String BACKEND = "backend/weather.station/weather.station - 01/";

    /**
     * A single backend process serves every test: it is started in startBackend and destroyed in
     * stopBackend.
     */
    private static Process backend;
    /**
     * Appended to by the reader thread while test threads stream over it, hence a copy-on-write
     * list.
     */
    private static final List<String> printed = new CopyOnWriteArrayList<>();
    /** What the simulator itself logged. */
    private static final List<String> logged = new CopyOnWriteArrayList<>();
    /**
     * Autoflushing, so each println reaches the backend at once as one line of the form
     * action,cuType,cuId,instructionId.
     */
    private static PrintWriter typed;

    private MqttSimulator simulator;
    /**
     * Per test instance, so events left over from one test never reach the next; each entry is
     * "connected", "disconnected", "lost" or "pending" followed by isBroker.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        // Only println(String) is recorded; other print overloads pass through without being added
        // to logged.
        System.setOut(new PrintStream(System.out, true) {
            @Override
            public void println(String line) {
                logged.add(line);
                super.println(line);
            }
        });
        int port;
        // Binding port 0 asks the OS for a free port; the socket is closed before the backend
        // starts so that the backend can bind the same port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Both programs read ./settings.properties; the tests run in target/.
        Files.write(Paths.get("settings.properties"),
                ("broker_host=localhost\nbroker_port=" + port + "\n").getBytes(StandardCharsets.UTF_8));
        // The mqtt.backend.target property names a build directory holding classes/ and a
        // classpath.txt with the backend's library path.
        File target = new File(System.getProperty("mqtt.backend.target"));
        String libraries = new String(Files.readAllBytes(new File(target, "classpath.txt").toPath()),
                StandardCharsets.UTF_8).trim();
        // Uses the java binary of the running JRE; stderr is inherited so backend failures show in
        // the test output, while stdout is piped to the reader thread.
        backend = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                new File(target, "classes") + File.pathSeparator + libraries, "com.zalnoren.mprm.stubs.mqtt.MqttBackend")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        typed = new PrintWriter(new OutputStreamWriter(backend.getOutputStream(), StandardCharsets.UTF_8), true);
        BufferedReader output = new BufferedReader(new InputStreamReader(backend.getInputStream(), StandardCharsets.UTF_8));
        // The reader ends when readLine returns null, which happens once the backend's stdout
        // closes; as a daemon it never keeps the test JVM alive.
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = output.readLine()) != null;) {
                    printed.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        reader.setDaemon(true);
        reader.start();
        // Fails after 8 s if the backend never prints a line containing "Broker listening".
        awaitPrinted("Broker listening");
        // The tests begin once the broker has taken a connection, so the first of them does not race its start.
        for (int tries = 1;; tries++) {
            try {
                // In-memory persistence keeps the probe from writing client state to disk.
                org.eclipse.paho.client.mqttv3.MqttClient probe = new org.eclipse.paho.client.mqttv3.MqttClient(
                        "tcp://localhost:" + port, "probe", new MemoryPersistence());
                probe.connect();
                probe.disconnect();
                probe.close();
                return;
            } catch (MqttException e) {
                if (tries == 10) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    @AfterClass
    public static void stopBackend() {
        // Null when startBackend failed before the process was started.
        if (backend != null) {
            backend.destroy();
        }
    }

    @Before
    public void startSimulator() throws Exception {
        simulator = new MqttSimulator();
        // Callbacks are recorded in arrival order: false events belong to the device login and
        // true events to the broker connection, as the sequence in logoutAndLoginAgain shows.
        simulator.addConnectionListener(new ConnectionListener() {

            public void connected(boolean isBroker) {
                events.add("connected " + isBroker);
            }

            public void disconnected(boolean isBroker) {
                events.add("disconnected " + isBroker);
            }

            public void connectionLost(boolean isBroker) {
                events.add("lost " + isBroker);
            }

            public void connectionPending(boolean isBroker) {
                events.add("pending " + isBroker);
            }
        });
    }

    /** All simulators share the client: an old one that is on would speak under its old token. */
    @After
    public void powerOff() {
        simulator.getDevice().setStateVar("on", false);
    }

    @Test
    public void startConnectsToTheBrokerAndFindsWindowResources() throws Exception {
        // Construction alone must leave the client connected and subscribed to the login and
        // invoke topics under the simulator's token, in that order.
        assertTrue(simulator.getClient().isConnected());
        String device = "device/weather.station/weather.station - 01/" + simulator.getToken();
        assertEquals(Arrays.asList(device + "/login", device + "/invoke"), simulator.getSubscriptions());
        for (String image : ("close close_over connect connect_over disconnected pending connected home send send_over"
                + " auto auto_over manual manual_over power power_over device_disconnected device_connected weather_station")
                .split(" ")) {
            // ImageIO.read throws IllegalArgumentException for a missing resource and returns null
            // for an unreadable one; the image name is the failure message.
            assertNotNull(image, ImageIO.read(MainFrame.class.getResource("/resources/" + image + ".png")));
        }
        // setPage throws IOException if the page cannot be loaded, which fails the test.
        new JEditorPane().setPage(MainFrame.class.getResource("/resources/Architecture.html"));
        new JEditorPane().setPage(MainFrame.class.getResource("/resources/mqtt_login.html"));
    }

    @Test
    public void loginRegistersTypesAndUnitsAndTurnsGreenOnTheReply() throws Exception {
        login("admin");
        assertEvents("pending false", "connected false");
        // All parts must appear in one backend line, so the token and both JSON fragments belong
        // to the same settypes message.
        awaitPrinted(BACKEND + "settypes", simulator.getToken(), "\"cuType\":\"hygrometer\"", "\"isAbstract\":false");
        awaitPrinted(BACKEND + "setdata", simulator.getToken(), "\"cuId\":\"thermometer-1\"", "\"event\":\"CU_ADDED\"");
    }

    @Test
    public void logoutAndLoginAgain() throws Exception {
        login("admin");
        assertEvents("pending false", "connected false");
        // The token is read after disconnect and still names the first session, which is the token
        // the backend prints for the logout.
        simulator.disconnect();
        String firstToken = simulator.getToken();
        awaitPrinted(BACKEND + "logout", firstToken);
        login("admin");
        // The first two events are left over from the disconnect above; connect then reopens the
        // broker connection before the login events follow.
        assertEvents("disconnected false", "disconnected true", "connected true", "pending false", "connected false");
        // Each login runs under a new token.
        assertFalse(firstToken.equals(simulator.getToken()));
        simulator.disconnect();
        assertEvents("disconnected false", "disconnected true");
        assertFalse(simulator.getClient().isConnected());
        // Disconnecting clears the subscription list as well as the client connection.
        assertTrue(simulator.getSubscriptions().isEmpty());
    }

    @Test
    public void manualComponentLeavesTheTelemetryAndSendsByHand() throws Exception {
        // Auto update of thermometer-0 is turned off both on the server and locally before
        // power-on, so the telemetry that power-on starts leaves it out.
        simulator.sendCuStateVar("thermometer", "thermometer-0", "auto.update", false);
        simulator.stopAutoUpdate("thermometer", "thermometer-0");
        simulator.getDevice().setStateVar("on", true);
        awaitPrinted(BACKEND + "setdata/thermometer/thermometer-0/auto.update", simulator.getToken(), "{\"value\":false");
        awaitPrinted(BACKEND + "setdata/hygrometer/hygrometer-1/value", simulator.getToken());
        // Checked once hygrometer-1 has sent a value: by then thermometer-0 must have sent none.
        assertEquals(0, countPrinted(BACKEND + "setdata/thermometer/thermometer-0/value", simulator.getToken()));
        // The float 27.5 must appear in the JSON as 27.5.
        simulator.sendCuStateVar("thermometer", "thermometer-0", "value", 27.5f);
        awaitPrinted(BACKEND + "setdata/thermometer/thermometer-0/value", simulator.getToken(), "{\"value\":27.5");
    }

    @Test
    public void telemetryOnlyWhileOn() throws Exception {
        // MainFrame's power button
        CUID device = simulator.getDevice().getComponent();
        // The state variable is sent to the server and then set locally, the same two steps the
        // power button takes.
        simulator.sendCuStateVar(device.getCuType(), device.getCuId(), "on", true);
        simulator.getDevice().setStateVar("on", true);
        awaitPrinted(BACKEND + "setdata/weather.station/weather.station - 01/on", simulator.getToken(), "{\"value\":true");
        // All four units must send a value while the device is on.
        for (String unit : new String[] { "thermometer/thermometer-0", "thermometer/thermometer-1",
                "hygrometer/hygrometer-0", "hygrometer/hygrometer-1" }) {
            awaitPrinted(BACKEND + "setdata/" + unit + "/value", simulator.getToken());
        }
        simulator.getDevice().setStateVar("on", false);
        // The first 500 ms lets sends already under way arrive; after that, the setdata count must
        // not change over the next 3.5 s.
        Thread.sleep(500);
        int sent = countPrinted(BACKEND + "setdata/");
        Thread.sleep(3500);
        assertEquals(sent, countPrinted(BACKEND + "setdata/"));
    }

    @Test
    public void serverInvokedActionsArriveAndAreConfirmed() throws Exception {
        BlockingQueue<String> actions = new LinkedBlockingQueue<>();
        // The callback confirms each action at once with its instruction id, which the backend
        // prints on its invoke topic.
        simulator.subscribeForAutoUpdates((isOn, type, cuId, instructionId) -> {
            actions.add(isOn + " " + type + " " + cuId);
            simulator.sendConfirmation(cuId, instructionId);
        });
        login("admin");
        assertEvents("pending false", "connected false");
        // auto.update.off must reach the callback as isOn false, with the thermometer type mapped
        // to Type.THERMOMETER_2.
        typed.println("auto.update.off,thermometer,thermometer-1,invoke-1");
        // poll returns null after 8 s without an action, and the test then fails comparing against
        // null.
        assertEquals("false " + Type.THERMOMETER_2 + " thermometer-1", actions.poll(8, TimeUnit.SECONDS));
        awaitPrinted(BACKEND + "invoke", "\"instructionId\":\"invoke-1\"");
        typed.println("turn.on,weather.station,weather.station - 01,invoke-2");
        assertEquals("true " + Type.DEVICE + " weather.station - 01", actions.poll(8, TimeUnit.SECONDS));
        awaitPrinted(BACKEND + "invoke", "\"instructionId\":\"invoke-2\"");
    }

    @Test
    public void loginErrorReplyDisconnectsAtOnce() throws Exception {
        login("wrong");
        // A wrong password yields pending followed directly by disconnected, with no connected
        // event.
        assertEvents("pending false", "disconnected false");
        // The simulator logs the reply as it arrives, before the disconnect event; a timeout has no reply.
        assertTrue(count(logged, "\"error\":\"Wrong device user name or password\"") > 0);
    }

    @Test
    public void loginWithoutReplyTimesOut() throws Exception {
        // Index 0 is the login topic, as the order checked in the first test shows; without it the
        // login reply never arrives and the simulator must time out.
        simulator.getClient().unsubscribe(simulator.getSubscriptions().get(0));
        login("admin");
        assertEvents("pending false", "disconnected false");
        assertTrue(count(logged, "Login Timeout") > 0);
    }

    /** MainFrame's connect button. */
    private void login(String password) throws Exception {
        // The username is always admin; only the password decides whether the backend accepts the
        // login.
        Map<String, Object> credentials = new HashMap<String, Object>();
        credentials.put("mqtt.device.username", "admin");
        credentials.put("mqtt.device.password", password);
        // Order of the connect button: broker connection, login, then types and unit instances,
        // which produce the settypes and setdata CU_ADDED lines.
        simulator.connect();
        simulator.login(credentials);
        simulator.setAllTypes(false);
        simulator.sendAllComponentInstances();
    }

    /**
     * Takes exactly one event per expected entry, waiting up to 8 s each; a missing event becomes
     * null, so the list comparison shows the whole sequence on failure.
     */
    private void assertEvents(String... expected) throws InterruptedException {
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < expected.length; i++) {
            seen.add(events.poll(8, TimeUnit.SECONDS));
        }
        assertEquals(Arrays.asList(expected), seen);
    }

    private static void awaitPrinted(String... parts) throws InterruptedException {
        // The 100 ms sleep sits in the loop update, so the first check runs at once; the loop
        // gives up after 8 s.
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            if (countPrinted(parts) > 0) {
                return;
            }
        }
        throw new AssertionError("The backend printed no line with " + Arrays.toString(parts));
    }

    private static int countPrinted(String... parts) {
        return count(printed, parts);
    }

    private static int count(List<String> lines, String... parts) {
        // A line counts when it contains every part; with no parts, allMatch is true and every
        // line counts.
        return (int) lines.stream().filter(line -> Arrays.stream(parts).allMatch(line::contains)).count();
    }
}
