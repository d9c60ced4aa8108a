/*
 * Simulates a weather-station device with two thermometers and two hygrometers that talks to a
 * backend over MQTT. The constructor creates the static client, connects and subscribes to login
 * and invoke topics built from the device type, id and current token. It then builds the device
 * and starts a timer that publishes each registered component's "value" every 3 seconds while the
 * device's "on" state is true. Login requests are kept in a request map and watched by a
 * TimeoutTimer until messageReceived clears them. Incoming invoke messages reach the static
 * messageArrived, which notifies auto-update listeners; client connection events are relayed to
 * connection listeners.
 */
package com.zalnoren.mprm.mqtt.simulator.impl;

import com.zalnoren.mprm.mqtt.simulator.Log;
import com.zalnoren.mprm.mqtt.simulator.MqttSimulatorException;
import com.zalnoren.mprm.mqtt.simulator.client.AutoUpdateListener;
import com.zalnoren.mprm.mqtt.simulator.client.ConnectionListener;
import com.zalnoren.mprm.mqtt.simulator.client.Type;
import com.zalnoren.mprm.mqtt.simulator.client.data.CUEvent;
import com.zalnoren.mprm.mqtt.simulator.client.data.CUEventCollectionResource;
import com.zalnoren.mprm.mqtt.simulator.client.data.CUInfo;
import com.zalnoren.mprm.mqtt.simulator.client.data.InvokeActionResource;
import com.zalnoren.mprm.mqtt.simulator.client.data.LoginResource;
import com.zalnoren.mprm.mqtt.simulator.client.data.StateVarResource;
import com.zalnoren.mprm.mqtt.simulator.client.data.StateVarValue;
import com.zalnoren.mprm.mqtt.simulator.client.data.TypeCollectionResource;
import com.zalnoren.mprm.mqtt.simulator.data.CUID;
import com.zalnoren.mprm.mqtt.simulator.data.Component;
import com.zalnoren.mprm.mqtt.simulator.data.Device;
import com.zalnoren.mprm.mqtt.simulator.data.ResourceRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * MQTT simulator API.
 */
public class MqttSimulator implements TimeoutListener, ConnectionListener {

	/**
	 * Milliseconds a login request may stay unanswered before the TimeoutTimer calls timeout for
	 * it.
	 */
	private static final long TIMEOUT = 5000L;
	/** LOG Category. */
	public static final String CAT = "mqtt.simulator";
	/** The device type. */
	public static final String DEVICE_TYPE = "weather.station";

	/** The device id. */
	public static final String DEVICE_ID = "weather.station - 01";

	/** THERMOMETER. */
	public static final String THERMOMETER_TYPE = "thermometer";

	/** THERMOMETER. */
	public static final String THERMOMETER_ID = "thermometer-";

	/** HYGROMETER. */
	public static final String HYGROMETER_TYPE = "hygrometer";

	/** HYGROMETER. */
	public static final String HYGROMETER_ID = "hygrometer-";

	/** Login property key for the user name. */
	public static final String USERNAME_KEY = "mqtt.device.username";

	/** Login property key for the password. */
	public static final String PASSWORD_KEY = "mqtt.device.password";

	/** MQTT client. */
	private static MqttClient client;

	/**
	 * Pending requests keyed by request id: login adds entries, messageReceived removes them and
	 * timeout looks them up to decide whether to notify listeners.
	 */
	private Map<String, ResourceRequest> requests = new HashMap<String, ResourceRequest>();

	/**
	 * Receives connection events relayed from the client and the login and logout notifications
	 * raised here.
	 */
	private List<ConnectionListener> connectionListeners = new ArrayList<ConnectionListener>();

	/** The device. */
	private Device device;

	/**
	 * Stays null until generateToken runs; it is read whenever topics are built and resources are
	 * filled in.
	 */
	private String token = null;

	/**
	 * Holds the deadlines of pending login requests and calls back into timeout when one passes.
	 */
	private TimeoutTimer timer = new TimeoutTimer();

	/**
	 * Keys of the form "type//id", e.g. ("thermometer", "thermometer-0") gives
	 * "thermometer//thermometer-0"; duplicates are kept and remove drops only the first match.
	 */
	private List<String> autoUpdates = new ArrayList<String>();

	/**
	 * The running auto-update timer; initAutoUpdate cancels and replaces it and disconnect cancels
	 * it.
	 */
	private Timer autoUpdateTimer;

	/**
	 * Static so that the static messageArrived can reach it; registrations are shared by every
	 * simulator instance.
	 */
	private static List<AutoUpdateListener> autoUpdateListeners = new ArrayList<AutoUpdateListener>();

	/**
	 * Creates the simulator, connects the client and generates the device
	 * components.
	 *
	 * @throws MqttSimulatorException the mqtt simulator exception
	 */
	public MqttSimulator() throws MqttSimulatorException {
		try {
			client = new MqttClient(this);
			// connect runs before device is assigned, so it skips initAutoUpdate here;
			// generateComponents starts that timer instead.
			connect();
			client.addConnectionListener(this);
			this.device = new Device(new CUID(DEVICE_TYPE, DEVICE_ID), "1.0.0");
			generateComponents();
		} catch (MqttException e) {
			throw new MqttSimulatorException(e);
		}

		new MessageConnector(client);
	}

	/**
	 * Returns device related to this simulator.
	 *
	 * @return the device
	 */
	public Device getDevice() {
		return this.device;
	}

	@Override
	public void timeout(String requestId) {
		// Only LOGIN requests raise an event: listeners get disconnected(false), while other
		// request kinds are just logged.
		Log.debug(CAT, "TIMEOUT RESPONSE: " + requestId);
		ResourceRequest request = requests.get(requestId);
		if (request.getAction().equals(ResourceRequest.Action.LOGIN)) {
			Log.debug(CAT, "Login Timeout");
			connectionListeners.forEach(l -> l.disconnected(false));
		}
	}

	public void messageReceived(String requestId) {
		// Called when a response arrives, so the pending request and its deadline are dropped and
		// timeout is no longer called for that id.
		Log.debug(CAT, "Removing Listeners for: " + requestId);
		requests.remove(requestId);
		timer.removeTimeoutListener(requestId);
	}

	/**
	 * Connect to the mqtt server.
	 *
	 * @throws MqttSimulatorException the mqtt simulator exception
	 */
	public void connect() throws MqttSimulatorException {
		// A no-op when already connected, so repeated calls neither resubscribe nor restart the
		// auto-update timer.
		if (!client.isConnected()) {
			try {
				client.connect();
				subscribe(buildSubscribeTopic("device/%s/%s/%s/login", getToken()));
				subscribe(buildSubscribeTopic("device/%s/%s/%s/invoke", getToken()));
				// On a later reconnect the device exists, so the auto-update timer is restarted
				// after disconnect cancelled it.
				if (device != null) {
					initAutoUpdate();
				}
			} catch (MqttException e) {
				throw new MqttSimulatorException(e);
			}
		}
	}

	/**
	 * Disconnect.
	 *
	 * @throws MqttSimulatorException the mqtt simulator exception
	 */
	public void disconnect() throws MqttSimulatorException {
		// The logout message is published before the topics are unsubscribed and the client
		// disconnects, while the connection is still open.
		client.publish("backend/weather.station/weather.station - 01/logout", client.logoutMessage());
		connectionListeners.forEach(l -> l.disconnected(false));
		try {
			// A copy, as unsubscribe removes from the client's list.
			for (String topic : new ArrayList<String>(getSubscriptions())) {
				unsubscribe(topic);
			}
			client.disconnect();
			// Stops the periodic state publishing so nothing is sent after disconnecting; connect
			// starts it again.
			if (autoUpdateTimer != null) {
				autoUpdateTimer.cancel();
			}
		} catch (MqttException e) {
			throw new MqttSimulatorException(e);
		}
	}

	private void subscribe(String topic) throws MqttSimulatorException {
		try {
			client.subscribe(topic);
		} catch (MqttException e) {
			throw new MqttSimulatorException(e);
		}
	}

	private void unsubscribe(String topic) throws MqttSimulatorException {
		try {
			client.unsubscribe(topic);
		} catch (MqttException e) {
			throw new MqttSimulatorException(e);
		}
	}

	/**
	 * Get subscriptions.
	 *
	 * @return the subsriptions
	 * @throws MqttSimulatorException the mqtt simulator exception
	 */
	public List<String> getSubscriptions() throws MqttSimulatorException {
		return client.getSubscriptions();
	}

	/**
	 * Gets the client.
	 *
	 * @return the client
	 */
	public MqttClient getClient() {
		return client;
	}

	/**
	 * Listeners receive the actions decoded by messageArrived.
	 */
	public void subscribeForAutoUpdates(AutoUpdateListener listener) {
		autoUpdateListeners.add(listener);
	}

	public void unsubscribeForAutoUpdates(AutoUpdateListener listener) {
		autoUpdateListeners.remove(listener);
	}

	/**
	 * Process login.
	 *
	 * @param loginProperties the login properties
	 * @throws MqttSimulatorException the mqtt simulator exception
	 */
	public void login(Map<String, Object> loginProperties) throws MqttSimulatorException {
		// Listeners are told the login is pending, and the request is stored and its timeout armed
		// before publishing, so a quick reply can already find and clear it.
		connectionListeners.forEach(l -> l.connectionPending(false));
		String requestId = generateRequestId();
		Log.debug(CAT, "LOGIN: " + requestId);
		LoginResource resource = new LoginResource();
		resource.setLoginProperties(loginProperties);
		resource.setNeedAck(true);
		resource.setToken(getToken());
		resource.setRequestId(requestId);
		requests.put(requestId, new ResourceRequest(resource, ResourceRequest.Action.LOGIN));
		timer.addTimeoutListener(this, requestId, TIMEOUT);
		client.publish("backend/weather.station/weather.station - 01/login", JsonConverter.toJson(resource));
	}

	/**
	 * Process ping.
	 *
	 * @return always false
	 * @throws MqttSimulatorException the mqtt simulator exception
	 */
	public boolean ping() throws MqttSimulatorException {
		// Returns false without sending anything.
		return false;
	}

	/**
	 * Sets the all types.
	 *
	 * @param resetOldTypes the reset old types
	 * @throws MqttSimulatorException the mqtt simulator exception
	 */
	public void setAllTypes(boolean resetOldTypes) throws MqttSimulatorException {
		// Announces one CUInfo of event type CU_TYPE_APPEARED per device component, with its
		// version, type and abstract flag; resetOldTypes is passed through as the resource's reset
		// flag.
		Component[] components = device.getComponents();
		TypeCollectionResource resource = new TypeCollectionResource();
		resource.setRequestId(generateRequestId());
		resource.setToken(getToken());
		resource.setNeedAck(false);
		resource.setResetOld(resetOldTypes);

		List<CUInfo> cuInfos = new ArrayList<CUInfo>();

		for (Component c : components) {
			Log.debug(CAT, "ADDING TYPE: " + c.getComponent().getCuType());
			CUInfo cuInfo = new CUInfo();
			cuInfo.setEventType("CU_TYPE_APPEARED");
			cuInfo.setCuVersion(c.getVersion());
			cuInfo.setCuType(c.getComponent().getCuType());
			cuInfo.setIsAbstract(c.isAbstract());
			cuInfos.add(cuInfo);
		}
		resource.setCuInfos(cuInfos.toArray(new CUInfo[cuInfos.size()]));
		client.publish("backend/weather.station/weather.station - 01/settypes", JsonConverter.toJson(resource));
	}

	/**
	 * Sends all component instances.
	 *
	 * @throws MqttSimulatorException the mqtt simulator exception
	 */
	public void sendAllComponentInstances() throws MqttSimulatorException {
		// Publishes one CU_ADDED event per component, each carrying the current value of every
		// state variable named in its state interface.
		CUEventCollectionResource resource = new CUEventCollectionResource();
		Component[] components = getDevice().getComponents();

		resource.setRequestId(generateRequestId());
		resource.setToken(getToken());
		resource.setNeedAck(false);
		List<CUEvent> events = new ArrayList<CUEvent>();
		for (Component component : components) {
			Log.debug(CAT, "Adding component: " + component);
			CUEvent event = new CUEvent();
			// The client-side CUID is a different class from the imported data CUID, hence the
			// full name.
			com.zalnoren.mprm.mqtt.simulator.client.data.CUID cuID = new com.zalnoren.mprm.mqtt.simulator.client.data.CUID();
			cuID.setCuType(component.getComponent().getCuType());
			cuID.setCuId(component.getComponent().getCuId());
			event.setCu(cuID);
			Map<String, StateVarValue> stateVars = new HashMap<String, StateVarValue>();
			String[] stateInterface = component.getStateInterface();
			for (String key : stateInterface) {
				StateVarValue stateVarValue = new StateVarValue();
				stateVarValue.setValue(component.parseStateVar(key));
				// A timestamp of -1 is set for these initial values, unlike the current time used
				// when single values are sent.
				stateVarValue.setTimeStamp(-1L);
				stateVars.put(key, stateVarValue);
			}
			event.setState(stateVars);
			event.setEvent("CU_ADDED");
			events.add(event);
		}
		resource.setEvents(events.toArray(new CUEvent[events.size()]));
		client.publish("backend/weather.station/weather.station - 01/setdata", JsonConverter.toJson(resource));
	}

	/**
	 * The type and id must not contain "//", because the timer splits the key on it to find the
	 * component again.
	 */
	public void autoUpdate(String cuType, String cuId) {
		autoUpdates.add(cuType + "//" + cuId);
	}

	public void stopAutoUpdate(String cuType, String cuId) {
		autoUpdates.remove(cuType + "//" + cuId);
	}

	/**
	 * Cancelling first keeps a single timer running; the new one is a daemon timer, so it does not
	 * keep the JVM alive, and first fires after 3000 ms, then every 3000 ms.
	 */
	private void initAutoUpdate() {
		if (autoUpdateTimer != null) {
			autoUpdateTimer.cancel();
		}
		Timer timer = new Timer(true);
		autoUpdateTimer = timer;
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Device device = getDevice();
				// The device's "on" state variable is cast to Boolean, so when it is off no
				// component value is sent on that tick.
				boolean isOn = (Boolean) device.parseStateVar("on");
				if (isOn) {
					autoUpdates.forEach(v -> {
						String typeId[] = v.split("//");
						Component c = device.getComponent(typeId[0], typeId[1]);

						try {
							// Uses the blocking variant because this already runs on the timer
							// thread.
							sendCuStateVarNoThread(c.getComponent().getCuType(), c.getComponent().getCuId(), "value",
									c.parseStateVar("value"));
						} catch (MqttSimulatorException e) {
							Log.debug(CAT, e);
						}
					});
				}
			}

		}, 3000, 3000);

	}

	/**
	 * Send cu state var.
	 *
	 * @param cuType       the cu type
	 * @param cuId         the cu id
	 * @param stateVarName the state var name
	 * @param value        the value
	 * @throws MqttSimulatorException the mqtt simulator exception
	 */
	public void sendCuStateVar(String cuType, String cuId, String stateVarName, Object value)
			throws MqttSimulatorException {
		// Publishes on a new thread so the caller is not blocked; failures are printed there and
		// never reach the caller. With thermometer, thermometer-0 and value the topic ends in
		// "setdata/thermometer/thermometer-0/value".
		new Thread(() -> {
			try {
				StateVarResource resource = new StateVarResource();
				resource.setNeedAck(false);
				resource.setToken(getToken());
				StateVarValue stateVarValue = new StateVarValue();
				stateVarValue.setTimeStamp(System.currentTimeMillis());
				stateVarValue.setValue(value);
				resource.setValue(stateVarValue);
				client.publish(String.format("backend/weather.station/weather.station - 01/setdata/%s/%s/%s", cuType,
						cuId, stateVarName), JsonConverter.toJson(resource));
			} catch (MqttSimulatorException e) {
				e.printStackTrace();
			}
		}).start();
	}

	/**
	 * Same message and topic as sendCuStateVar but published on the calling thread; publishing
	 * errors are printed rather than thrown.
	 */
	public void sendCuStateVarNoThread(String cuType, String cuId, String stateVarName, Object value)
			throws MqttSimulatorException {
		try {
			StateVarResource resource = new StateVarResource();
			resource.setNeedAck(false);
			resource.setToken(getToken());
			StateVarValue stateVarValue = new StateVarValue();
			stateVarValue.setTimeStamp(System.currentTimeMillis());
			stateVarValue.setValue(value);
			resource.setValue(stateVarValue);
			client.publish(String.format("backend/weather.station/weather.station - 01/setdata/%s/%s/%s", cuType, cuId,
					stateVarName), JsonConverter.toJson(resource));
		} catch (MqttSimulatorException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Generate token.
	 *
	 * @return the string
	 */
	String generateToken() {
		// Replaces the token used by later resources and topics; topics subscribed earlier keep
		// the old token.
		token = UUID.randomUUID().toString();
		return token;
	}

	/**
	 * Builds subscribe topic
	 *
	 * @param topicFilter the topic filter
	 * @param token       the token
	 * @return the string
	 */
	String buildSubscribeTopic(String topicFilter, String token) {
		// Fills the three placeholders in order, e.g. "device/%s/%s/%s/login" with token "abc"
		// gives "device/weather.station/weather.station - 01/abc/login".
		return String.format(topicFilter, DEVICE_TYPE, DEVICE_ID, token);
	}

	/**
	 * Gets the token.
	 *
	 * @return the token
	 */
	public String getToken() {
		return token;
	}

	/**
	 * Generate request id.
	 *
	 * @return the string
	 */
	private String generateRequestId() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Duplicates are allowed, so a listener added twice is notified twice.
	 */
	public void addConnectionListener(ConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void removeConnectionListener(ConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	/** {@inheritDoc} */
	@Override
	public void connected(boolean isBroker) {
		// Each client callback is logged and relayed with the same broker flag to every registered
		// connection listener.
		Log.debug(CAT, "Connected to " + (isBroker ? "Broker" : "Remove Manager"));
		connectionListeners.forEach(listener -> listener.connected(isBroker));
	}

	/** {@inheritDoc} */
	@Override
	public void disconnected(boolean isBroker) {
		Log.debug(CAT, "Disconnected from " + (isBroker ? "Broker" : "Remove Manager"));
		connectionListeners.forEach(listener -> listener.disconnected(isBroker));
	}

	/** {@inheritDoc} */
	@Override
	public void connectionLost(boolean isBroker) {
		Log.debug(CAT, "Connection lost from " + (isBroker ? "Broker" : "Remove Manager"));
		connectionListeners.forEach(listener -> listener.connectionLost(isBroker));
	}

	/** {@inheritDoc} */
	@Override
	public void connectionPending(boolean isBroker) {
		Log.debug(CAT, "Connection pending from " + (isBroker ? "Broker" : "Remove Manager"));
		connectionListeners.forEach(listener -> listener.connectionPending(isBroker));
	}

	/**
	 * Creates thermometer-0 and thermometer-1, then hygrometer-0 and hygrometer-1, passing the
	 * same number to the constructor and to addComponent (1 and 4 for the thermometers, 2 and 3
	 * for the hygrometers), and registers each for auto-update before the timer starts.
	 */
	private void generateComponents() {
		for (int i = 0; i < 2; i++) {
			Component termometer = new Component(new CUID(THERMOMETER_TYPE, THERMOMETER_ID + i), null, "1.0.0", false,
					i == 0 ? 1 : 4);
			device.addComponent(termometer, i == 0 ? 1 : 4);
			autoUpdate(THERMOMETER_TYPE, THERMOMETER_ID + i);
		}

		for (int i = 0; i < 2; i++) {
			Component hygrometer = new Component(new CUID(HYGROMETER_TYPE, HYGROMETER_ID + i), null, "1.0.0", false,
					i == 0 ? 2 : 3);
			device.addComponent(hygrometer, i == 0 ? 2 : 3);
			autoUpdate(HYGROMETER_TYPE, HYGROMETER_ID + i);
		}

		initAutoUpdate();

	}

	public void sendConfirmation(String cuId, String instructionId) {
		// Publishes the confirmation on a new thread, carrying only the instruction id and cu id;
		// errors are printed.
		new Thread(() -> {
			try {
				InvokeActionResource resource = new InvokeActionResource();
				resource.setInstructionId(instructionId);
				resource.setCuId(cuId);
				client.publish("backend/weather.station/weather.station - 01/invoke", JsonConverter.toJson(resource));
			} catch (MqttSimulatorException e) {
				e.printStackTrace();
			}
		}).start();
	}

	/**
	 * Only topics ending in "invoke" that contain "device" are handled; everything else is
	 * ignored, and any failure, including a malformed message, is caught and printed.
	 */
	public static void messageArrived(String topic, String message) {
		Log.debug(CAT, "Message arrived in Invoke handler: " + message);
		try {
			if (topic.endsWith("invoke") && topic.contains("device")) {
				InvokeActionResource invokeActionResource = JsonConverter.fromJson(message, InvokeActionResource.class);
				Type t = null;
				boolean isOn = false;

				// The flag is true when the action id contains "auto.update.on" or "turn.on"; any
				// other action leaves it false.
				if (invokeActionResource.getActionId().contains("auto.update.on")) {
					isOn = true;
				}

				if (invokeActionResource.getActionId().contains("turn.on")) {
					isOn = true;
				}

				// Checks run in order on substrings, e.g. cu id "hygrometer-1" fails the first
				// three and maps to HYGROMETER_2, while an id matching none falls back to DEVICE.
				if (invokeActionResource.getCuId().contains(THERMOMETER_ID + 0)) {
					t = Type.THERMOMETER_1;
				} else if (invokeActionResource.getCuId().contains(THERMOMETER_ID + 1)) {
					t = Type.THERMOMETER_2;
				} else if (invokeActionResource.getCuId().contains(HYGROMETER_ID + 0)) {
					t = Type.HYGROMETER_1;
				} else if (invokeActionResource.getCuId().contains(HYGROMETER_ID + 1)) {
					t = Type.HYGROMETER_2;
				} else {
					t = Type.DEVICE;
				}

				// Copies into effectively final locals so the listener lambda can capture them.
				final boolean finalIsOn = isOn;
				final Type finalType = t;

				autoUpdateListeners.forEach(l -> l.actionArrived(finalIsOn, finalType, invokeActionResource.getCuId(),
						invokeActionResource.getInstructionId()));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
