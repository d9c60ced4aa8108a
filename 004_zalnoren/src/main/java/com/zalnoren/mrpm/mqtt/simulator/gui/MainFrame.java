/*
 * Builds an undecorated, fixed-size Swing window for an MQTT device simulator. It has a title bar
 * with connect, close and help controls, a panel for one device with four numbered sensor
 * components, and a pane that shows HTML pages. main creates the shared MqttSimulator before the
 * frame exists, because the constructor reads component ids from it and every listener reaches it
 * through a static field. A background timer writes random readings into components 1 to 4. Send
 * buttons publish the stored reading by hand, and auto-update buttons switch each component
 * between automatic and manual publishing. Instructions arriving from the simulator go through the
 * same handlers as the buttons and are then confirmed, while simulator callbacks keep a static
 * connection flag that the connect button reads to choose between connecting and disconnecting.
 */
package com.zalnoren.mrpm.mqtt.simulator.gui;

import com.zalnoren.mprm.mqtt.simulator.MqttSimulatorException;
import com.zalnoren.mprm.mqtt.simulator.client.AutoUpdateListener;
import com.zalnoren.mprm.mqtt.simulator.client.ConnectionListener;
import com.zalnoren.mprm.mqtt.simulator.client.Type;
import com.zalnoren.mprm.mqtt.simulator.data.Component;
import com.zalnoren.mprm.mqtt.simulator.data.Device;
import com.zalnoren.mprm.mqtt.simulator.impl.MqttSimulator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * All working state sits in static fields, so the static helper methods that install listeners can
 * reach the simulator, the help pane and the connection flag without holding an instance.
 */
public class MainFrame extends JFrame {

    private static final long serialVersionUID = 8497398002860582053L;

    private static final String LOGIN = "login";
    private static final String LOGOUT = "logout";

    private JPanel contentPane;
    private static MainFrame frame;
    /**
     * Shared by every listener and created in main before the frame. If its constructor throws, it
     * stays null and the frame constructor's first call on it throws inside main's catch.
     */
    private static MqttSimulator simulator;
    /**
     * Assigned in the constructor before the first setDocumentation call, which dereferences this
     * field directly.
     */
    private static JEditorPane editorPane;
    /**
     * Written only by the connection callbacks in connectionListener, never by the connect button,
     * which reads it to pick its branch.
     */
    private static boolean isConnected = false;

    /**
     * Creates the simulator on the launching thread, then builds and shows the frame on the Swing
     * event thread. If construction throws, the exception is printed and setVisible is never
     * reached, so no window appears.
     */
    public static void main(final String[] args) {
    	try {
			simulator = new MqttSimulator();
		} catch (MqttSimulatorException e1) {
			e1.printStackTrace();
		}
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                try {

                    frame = new MainFrame();
                    frame.setVisible(true);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

	/**
	 * Places every widget at fixed pixel positions, wires each one to its handler, and subscribes
	 * to simulator instructions last. Throws IOException when ImageIO cannot read a rollover icon
	 * resource.
	 */
	public MainFrame() throws IOException {
        setBackground(Color.WHITE);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setBounds(250, 50, 990, 611);
        
        // Equal minimum and maximum sizes of 1440 by 900 enlarge the smaller bounds set above.
        // They match the panels below: 126 plus 774 tall, and 720 plus 720 wide.
        this.setMinimumSize(new Dimension(1440, 900));
        this.setMaximumSize(new Dimension(1440, 900));
        
        contentPane = new JPanel();
        contentPane.setBackground(Color.decode("#f4f4f4"));
        contentPane.setBorder(null);
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        contentPane.setLayout(new BorderLayout(0, 0));
        // An undecorated window has no title bar to drag, so dragging on the content pane moves
        // the frame instead.
        contentPane.addMouseMotionListener(new MouseMotionListener() {

            @Override
            public void mouseMoved(MouseEvent arg0) {

            }

            @Override
            public void mouseDragged(MouseEvent arg0) {
                // The frame's top-left corner jumps to the pointer's screen position; the offset
                // at which the drag began is not kept.
                setLocation(arg0.getLocationOnScreen().x, arg0.getLocationOnScreen().y);
            }
        });
        setContentPane(contentPane);
        
        // From here on, children are placed by their own setBounds calls and not by the
        // BorderLayout constraints passed to add.
        contentPane.setLayout(null);
        
        // Removes the native title bar and borders, so the close button below and the drag handler
        // above stand in for them. This must happen before the frame is displayable, and main
        // calls setVisible only after construction.
        this.setUndecorated(true);
        //Title panel
        JPanel panel = new JPanel();
        panel.setBounds(0, 0, 1440, 126);
        panel.setBackground(Color.decode("#f3f3f3"));
        contentPane.add(panel, BorderLayout.NORTH);
        panel.setLayout(null);
        
        JButton exit = new JButton("");
        exit.setBackground(Color.decode("#00ffffff"));
        exit.setIcon(new ImageIcon(MainFrame.class.getResource("/resources/close.png")));
        // ImageIO.read throws IOException for an unreadable image, which is why the constructor
        // declares it.
        exit.setRolloverIcon(new ImageIcon(ImageIO.read(this.getClass().getResource("/resources/close_over.png"))));
        exit.setRolloverEnabled(true);
        exit.setBounds(1404, 11, 26, 26);
        exit.setBorderPainted(false);
        exit.setContentAreaFilled(false);
        exit.setFocusPainted(false);
        exit.setOpaque(false);
        exit.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Releases the window and then ends the process, which also stops the non-daemon
				// timer thread started below.
				MainFrame.this.dispose();
				System.exit(0);
			}
		});
        panel.add(exit);
        
        JLabel title = new JLabel("MQTT SIMULATOR");
        title.setFont(new Font("Arial Black", 0, 30));
        title.setForeground(Color.decode("#1db954"));
        title.setBounds(47, 28, 314, 35);
        panel.add(title);
        
        // Display text only; the connect handler calls connect() without an address.
        JLabel url = new JLabel("tcp://localhost:1883");
        url.setForeground(Color.LIGHT_GRAY);
        url.setFont(new Font("Arial", 1, 14));
        url.setBounds(48, 65, 218, 14);
        panel.add(url);
        
        JButton connect = new JButton("");
        connect.setIcon(new ImageIcon(MainFrame.class.getResource("/resources/connect.png")));
        connect.setRolloverIcon(new ImageIcon(ImageIO.read(this.getClass().getResource("/resources/connect_over.png"))));
        connect.setBounds(374, 22, 160, 58);
        connect.setBorderPainted(false);
        connect.setContentAreaFilled(false);
        connect.setFocusPainted(false);
        connect.setOpaque(false);
        setConnectListener(connect);
        panel.add(connect);
        
        JLabel connectionIndicator = new JLabel("");
        connectionIndicator.setIcon(new ImageIcon(MainFrame.class.getResource("/resources/disconnected.png")));
        connectionIndicator.setBounds(540, 38, 16, 16);
        // Hooks this label into the simulator's connection callbacks so its icon follows the
        // connection state.
        connectionListener(connectionIndicator);
        panel.add(connectionIndicator);
        
        JButton home = new JButton("");
        home.setIcon(new ImageIcon(MainFrame.class.getResource("/resources/home.png")));
        home.setBounds(1400, 89, 30, 30);
        home.setBorderPainted(false);
        home.setContentAreaFilled(false);
        home.setFocusPainted(false);
        home.setOpaque(false);
        home.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Shows the architecture page again after other pages, such as the login page,
				// have replaced it.
				setDocumentation("Architecture.html");
			}
		});
        panel.add(home);
        //Control panel
        JPanel controlPanel = new JPanel();
        controlPanel.setBounds(0, 126, 720, 774);
        controlPanel.setBackground(Color.decode("#ffffff"));
        contentPane.add(controlPanel, BorderLayout.CENTER);
        controlPanel.setLayout(null);
        
        JButton sendOne = new JButton("");
        sendOne.setIcon(new ImageIcon(MainFrame.class.getResource("/resources/send.png")));
        sendOne.setRolloverIcon(new ImageIcon(ImageIO.read(this.getClass().getResource("/resources/send_over.png"))));
        sendOne.setBounds(271, 108, 34, 34);
        sendOne.setBorderPainted(false);
        sendOne.setContentAreaFilled(false);
        sendOne.setFocusPainted(false);
        sendOne.setOpaque(false);
        // Every send button starts hidden. autoUpdate shows a send button only while its component
        // is in manual mode, so manual publishing is offered only when automatic publishing is
        // off.
        sendOne.setVisible(false);
        send(sendOne, 1);
        controlPanel.add(sendOne);
        
        JLabel devider = new JLabel("");
        devider.setBackground(Color.decode("#fafafa"));
        devider.setBounds(718, 0, 2, 1440);
        devider.setOpaque(true);
        controlPanel.add(devider);
        
        JLabel comOneName = new JLabel("");
        comOneName.setFont(new Font("Arial Black", 0, 12));
        // Indices map to widgets as follows: 1 is the first thermometer (top left), 2 the first
        // hygrometer, 3 the second hygrometer and 4 the second thermometer (bottom left).
        // startGeneratingValues and the instruction dispatch at the end of the constructor use the
        // same numbering, and all four indices must exist on the device.
        String firstName = simulator.getDevice().getComponent(1).getComponent().getCuId();
        comOneName.setText(firstName);
        comOneName.setBounds(84, 73, 123, 14);
        controlPanel.add(comOneName);
        
        JButton sendTwo = new JButton("");
        sendTwo.setIcon(new ImageIcon(MainFrame.class.getResource("/resources/send.png")));
        sendTwo.setRolloverIcon(new ImageIcon(ImageIO.read(this.getClass().getResource("/resources/send_over.png"))));
        sendTwo.setBounds(486, 284, 34, 34);
        sendTwo.setBorderPainted(false);
        sendTwo.setContentAreaFilled(false);
        sendTwo.setFocusPainted(false);
        sendTwo.setOpaque(false);
        sendTwo.setVisible(false);
        send(sendTwo, 2);
        controlPanel.add(sendTwo);
        
        JLabel comTwoName = new JLabel("");
        comTwoName.setFont(new Font("Arial Black", 0, 12));
        comTwoName.setBounds(303, 252, 121, 14);
        firstName = simulator.getDevice().getComponent(2).getComponent().getCuId();
        comTwoName.setText(firstName);
        controlPanel.add(comTwoName);
        
        JButton sendThree = new JButton("");
        sendThree.setIcon(new ImageIcon(MainFrame.class.getResource("/resources/send.png")));
        sendThree.setRolloverIcon(new ImageIcon(ImageIO.read(this.getClass().getResource("/resources/send_over.png"))));
        sendThree.setBounds(486, 468, 34, 34);
        sendThree.setBorderPainted(false);
        sendThree.setContentAreaFilled(false);
        sendThree.setFocusPainted(false);
        sendThree.setOpaque(false);
        sendThree.setVisible(false);
        send(sendThree, 3);
        controlPanel.add(sendThree);
        
        JLabel comThreeName = new JLabel("");
        comThreeName.setFont(new Font("Arial Black", 0, 12));
        comThreeName.setBounds(303, 434, 121, 14);
        firstName = simulator.getDevice().getComponent(3).getComponent().getCuId();
        comThreeName.setText(firstName);
        controlPanel.add(comThreeName);
        
        JButton sendFour = new JButton("");
        sendFour.setIcon(new ImageIcon(MainFrame.class.getResource("/resources/send.png")));
        sendFour.setRolloverIcon(new ImageIcon(ImageIO.read(this.getClass().getResource("/resources/send_over.png"))));
        sendFour.setBounds(271, 652, 34, 34);
        sendFour.setBorderPainted(false);
        sendFour.setContentAreaFilled(false);
        sendFour.setFocusPainted(false);
        sendFour.setOpaque(false);
        sendFour.setVisible(false);
        send(sendFour, 4);
        controlPanel.add(sendFour);
        
        JLabel comFourName = new JLabel("");
        comFourName.setFont(new Font("Arial Black", 0, 12));
        comFourName.setBounds(84, 613, 123, 14);
        firstName = simulator.getDevice().getComponent(4).getComponent().getCuId();
        comFourName.setText(firstName);
        controlPanel.add(comFourName);
        
        // Placeholder readings; the timer overwrites all four labels once it first runs, five
        // seconds after startup.
        JLabel tempTwo = new JLabel("28°", SwingConstants.CENTER);
        tempTwo.setFont(new Font("Arial Black", 0, 30));
        tempTwo.setBounds(109, 647, 91, 41);
        controlPanel.add(tempTwo);
        
        JLabel humidityTwo = new JLabel("68%", SwingConstants.CENTER);
        humidityTwo.setFont(new Font("Arial Black", 0, 30));
        humidityTwo.setBounds(322, 462, 107, 41);
        controlPanel.add(humidityTwo);
        
        JLabel humidityOne = new JLabel("74%", SwingConstants.CENTER);
        humidityOne.setFont(new Font("Arial Black", 0, 30));
        humidityOne.setBounds(322, 284, 110, 41);
        controlPanel.add(humidityOne);
        
        JLabel tempOne = new JLabel("25°", SwingConstants.CENTER);
        tempOne.setFont(new Font("Arial Black", 0, 30));
        tempOne.setBounds(109, 104, 91, 41);
        controlPanel.add(tempOne);
        
        // Must run after all four labels exist, because the timer task captures them.
        startGeneratingValues(tempOne, tempTwo, humidityOne, humidityTwo);
        
        JButton termTwoAuto = new JButton("");
        termTwoAuto.setBounds(217, 603, 34, 34);
        termTwoAuto.setIcon(new ImageIcon(MainFrame.class.getResource("/resources/auto.png")));
        termTwoAuto.setRolloverIcon(new ImageIcon(ImageIO.read(this.getClass().getResource("/resources/auto_over.png"))));
        termTwoAuto.setToolTipText("Disable/Enable auto update");
        termTwoAuto.setOpaque(false);
        termTwoAuto.setFocusPainted(false);
        termTwoAuto.setContentAreaFilled(false);
        termTwoAuto.setBorderPainted(false);
        // Although it sits at the bottom left, this button controls component 4, and it shows or
        // hides sendFour.
        autoUpdate(termTwoAuto, 4, sendFour);
        controlPanel.add(termTwoAuto);
        
        JButton hygTwoAuto = new JButton("");
        hygTwoAuto.setToolTipText("Disable/Enable auto update");
        hygTwoAuto.setIcon(new ImageIcon(MainFrame.class.getResource("/resources/auto.png")));
        hygTwoAuto.setRolloverIcon(new ImageIcon(ImageIO.read(this.getClass().getResource("/resources/auto_over.png"))));
        hygTwoAuto.setOpaque(false);
        hygTwoAuto.setFocusPainted(false);
        hygTwoAuto.setContentAreaFilled(false);
        hygTwoAuto.setBorderPainted(false);
        hygTwoAuto.setBounds(434, 424, 34, 34);
        autoUpdate(hygTwoAuto, 3, sendThree);
        controlPanel.add(hygTwoAuto);
        
        JButton hygOneAuto = new JButton("");
        hygOneAuto.setIcon(new ImageIcon(MainFrame.class.getResource("/resources/auto.png")));
        hygOneAuto.setRolloverIcon(new ImageIcon(ImageIO.read(this.getClass().getResource("/resources/auto_over.png"))));
        hygOneAuto.setToolTipText("Disable/Enable auto update");
        hygOneAuto.setOpaque(false);
        hygOneAuto.setFocusPainted(false);
        hygOneAuto.setContentAreaFilled(false);
        hygOneAuto.setBorderPainted(false);
        hygOneAuto.setBounds(434, 244, 34, 34);
        autoUpdate(hygOneAuto, 2, sendTwo);
        controlPanel.add(hygOneAuto);
        
        JButton termOneAuto = new JButton("");
        termOneAuto.setIcon(new ImageIcon(MainFrame.class.getResource("/resources/auto.png")));
        termOneAuto.setRolloverIcon(new ImageIcon(ImageIO.read(this.getClass().getResource("/resources/auto_over.png"))));
        termOneAuto.setBounds(217, 63, 34, 34);
        termOneAuto.setBorderPainted(false);
        termOneAuto.setContentAreaFilled(false);
        termOneAuto.setFocusPainted(false);
        termOneAuto.setOpaque(false);
        termOneAuto.setToolTipText("Disable/Enable auto update");
        autoUpdate(termOneAuto, 1, sendOne);
        controlPanel.add(termOneAuto);
        
        JButton powerButton = new JButton("");
        powerButton.setIcon(new ImageIcon(this.getClass().getResource("/resources/power.png")));
        powerButton.setRolloverIcon(new ImageIcon(ImageIO.read(this.getClass().getResource("/resources/power_over.png"))));
        powerButton.setBounds(52, 291, 34, 34);
        powerButton.setBorderPainted(false);
        powerButton.setContentAreaFilled(false);
        powerButton.setFocusPainted(false);
        powerButton.setOpaque(false);
        controlPanel.add(powerButton);
        
        JLabel deviceIndicator = new JLabel("");
        deviceIndicator.setIcon(new ImageIcon(MainFrame.class.getResource("/resources/device_disconnected.png")));
        deviceIndicator.setBounds(50, 357, 40, 131);
        controlPanel.add(deviceIndicator);
        
        // Called after the indicator is created because the handler swaps that label's icon.
        onPowerClicked(powerButton, deviceIndicator);
        
        JLabel weatherStation = new JLabel("");
        weatherStation.setIcon(new ImageIcon(MainFrame.class.getResource("/resources/weather_station.png")));
        weatherStation.setBounds(0, 45, 511, 705);
        // Added last on purpose: Swing paints children with lower indices on top, so this large
        // background image is drawn beneath the buttons and labels added before it.
        controlPanel.add(weatherStation);
        //Instructions panel
        JPanel instructionsPanel = new JPanel();
        instructionsPanel.setBounds(720, 126, 720, 774);
        instructionsPanel.setBackground(Color.decode("#ffffff"));
        
        editorPane = new JEditorPane();
        editorPane.setEditable(false);
        editorPane.setBackground(Color.decode("#ffffff"));
        // Runs only after editorPane is assigned just above.
        setDocumentation("Architecture.html");
        
        JScrollPane scrollPane = new JScrollPane(editorPane);
        instructionsPanel.add(scrollPane, BorderLayout.CENTER);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        // A zero-size vertical scrollbar takes no width, yet the pane still scrolls with the mouse
        // wheel.
        scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(0, 0));
        scrollPane.setPreferredSize(new Dimension(695, 760));
        contentPane.add(instructionsPanel, BorderLayout.EAST);
        
        // Routes each incoming instruction by component type to the same handler the on-screen
        // button uses, so remote and local changes update icons and send-button visibility in the
        // same way.
        simulator.subscribeForAutoUpdates(new AutoUpdateListener() {
			
			@Override
			public void actionArrived(boolean isOn, com.zalnoren.mprm.mqtt.simulator.client.Type cuType, String cuId, String instruction) {
				if (cuType.equals(com.zalnoren.mprm.mqtt.simulator.client.Type.THERMOMETER_1)) {
					// Passes the remote flag directly rather than toggling, so a repeated
					// instruction leaves the component in the requested mode.
					autoUpdate(termOneAuto, sendOne, isOn, 1);
				} else if (cuType.equals(com.zalnoren.mprm.mqtt.simulator.client.Type.THERMOMETER_2)) {
					autoUpdate(termTwoAuto, sendFour, isOn, 4);
				} else if (cuType.equals(com.zalnoren.mprm.mqtt.simulator.client.Type.HYGROMETER_1)) {
					autoUpdate(hygOneAuto, sendTwo, isOn, 2);
				} else if (cuType.equals(com.zalnoren.mprm.mqtt.simulator.client.Type.HYGROMETER_2)) {
					autoUpdate(hygTwoAuto, sendThree, isOn, 3);
				} else if (cuType.equals(com.zalnoren.mprm.mqtt.simulator.client.Type.DEVICE)) {
					deviceOn(isOn, deviceIndicator);
					// After a device instruction is applied, the confirmation goes out under this
					// fixed id instead of the id received.
					cuId = "thermometer-0";
				}
				// Pauses 50 ms before confirming, blocking whichever thread delivered the
				// instruction.
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Sent for every instruction, including types that none of the branches above
				// matched.
				simulator.sendConfirmation(cuId, instruction);
			}
		});
    }
    
    /**
     * Each click either disconnects or runs the full connect sequence, depending on the last
     * connection callback.
     */
    private static void setConnectListener(JButton connect) {
		connect.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Pending and lost connections also leave the flag false, so a click during a
				// pending connection takes the connect branch again.
				if (isConnected) {
					try {
						simulator.disconnect();
					} catch (MqttSimulatorException e1) {
						e1.printStackTrace();
					}
				} else {
					// The login page is shown before any network call, so it appears even when
					// connecting then fails.
					setDocumentation("mqtt_login.html");
					if (simulator != null) {
						try {
							Map<String, Object> credentials = new HashMap<String, Object>();
							
							credentials.put("mqtt.device.username", "admin");
							credentials.put("mqtt.device.password", "admin");
							
							// The order is connect, then log in, then publish types, then publish
							// instances. The whole sequence runs on the event thread, so the
							// window does not repaint until it finishes, including the 500 ms
							// pause.
							simulator.connect();
							simulator.login(credentials);
							simulator.setAllTypes(false);
							Thread.sleep(500);
							simulator.sendAllComponentInstances();
						} catch (MqttSimulatorException | InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		});
	}
    
    /**
     * Toggles the device's "on" flag. It publishes the new value first and updates the local flag
     * and icon only if publishing did not throw, so a failed publish leaves both unchanged.
     */
    private static void onPowerClicked(JButton powerButton, JLabel indicator) {
    	powerButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				Device device = simulator.getDevice();
				// The cast unboxes, so the stored "on" value must be a non-null Boolean.
				boolean isOn = (boolean) device.parseStateVar("on");
				if (isOn) {
					try {
						simulator.sendCuStateVar(device.getComponent().getCuType(), device.getComponent().getCuId(), "on", false);
						device.setStateVar("on", false);
						indicator.setIcon(new ImageIcon(MainFrame.class.getResource("/resources/device_disconnected.png")));
					} catch (MqttSimulatorException e) {
						e.printStackTrace();
					}
				} else {
					try {
						simulator.sendCuStateVar(device.getComponent().getCuType(), device.getComponent().getCuId(), "on", true);
						device.setStateVar("on", true);
						indicator.setIcon(new ImageIcon(MainFrame.class.getResource("/resources/device_connected.png")));
					} catch (MqttSimulatorException e) {
						e.printStackTrace();
					}
				}
			}
		});
    }
    
    /**
     * Follows the same publish-then-update sequence as the power button, but sets the requested
     * value instead of toggling. It is used for DEVICE instructions.
     */
    private void deviceOn(boolean isOn, JLabel indicator) {
    	Device device = simulator.getDevice();
		if (isOn) {
			try {
				simulator.sendCuStateVar(device.getComponent().getCuType(), device.getComponent().getCuId(), "on", true);
				device.setStateVar("on", true);
				indicator.setIcon(new ImageIcon(MainFrame.class.getResource("/resources/device_connected.png")));
			} catch (MqttSimulatorException e) {
				e.printStackTrace();
			}
		} else {
			try {
				simulator.sendCuStateVar(device.getComponent().getCuType(), device.getComponent().getCuId(), "on", false);
				device.setStateVar("on", false);
				indicator.setIcon(new ImageIcon(MainFrame.class.getResource("/resources/device_disconnected.png")));
			} catch (MqttSimulatorException e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * Each click reads the component's current auto.update flag and passes its negation to the
     * four-argument overload, so successive clicks alternate between modes.
     */
    private void autoUpdate(JButton autoUpdateButton, int index, JButton send) {
    	autoUpdateButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				Component component = simulator.getDevice().getComponent(index);
				boolean isAutoUpdate = (boolean) component.parseStateVar("auto.update");
				autoUpdate(autoUpdateButton, send, !isAutoUpdate, index);
			}
		});
    }
    
    /**
     * Applies an auto-update setting to the component at index. The local flag and the send-button
     * visibility change first, whatever happens next. Then the setting is published, the icons are
     * swapped, and the simulator's automatic publishing is stopped or started. If the publish
     * throws, the local flag stays changed, but the icon swap and the stop or start call are
     * skipped because they follow it in the same try.
     */
    public void autoUpdate(JButton autoUpdateButton, JButton send, boolean isAutoUpdate, int index) {
		Component component = simulator.getDevice().getComponent(index);
		component.setStateVar("auto.update", isAutoUpdate);
		System.out.println("setting visibility to: " + isAutoUpdate);
		System.out.println("for CU: " + component);
		// Example: passing false (manual mode) makes the send button visible, so the value can be
		// published by hand.
		send.setVisible(!isAutoUpdate);
		if (!isAutoUpdate) {
			try {
				System.out.println("wtf " + isAutoUpdate);
				
				simulator.sendCuStateVar(component.getComponent().getCuType(), component.getComponent().getCuId(), "auto.update", isAutoUpdate);
				
				// The rollover icon is read through ImageIO, so its IOException is caught together
				// with a publish failure.
				autoUpdateButton.setRolloverIcon(new ImageIcon(ImageIO.read(this.getClass().getResource("/resources/manual_over.png"))));
				autoUpdateButton.setIcon(new ImageIcon(MainFrame.class.getResource("/resources/manual.png")));
				
				// Runs after the publish, so the simulator stops automatic publishing only once
				// the new flag has been sent.
				simulator.stopAutoUpdate(component.getComponent().getCuType(), component.getComponent().getCuId());
			} catch (IOException | MqttSimulatorException e) {
				e.printStackTrace();
			}
		} else {
			try {
				simulator.sendCuStateVar(component.getComponent().getCuType(), component.getComponent().getCuId(), "auto.update", isAutoUpdate);
				System.out.println("\n\n\n\n\n" + "Setting AutoUpdate to: " + isAutoUpdate);
				System.out.println("for CU: " + component);
				
				autoUpdateButton.setRolloverIcon(new ImageIcon(ImageIO.read(this.getClass().getResource("/resources/auto_over.png"))));
				autoUpdateButton.setIcon(new ImageIcon(MainFrame.class.getResource("/resources/auto.png")));
				
				// Starts the simulator's automatic publishing for this component after the flag is
				// published as true.
				simulator.autoUpdate(component.getComponent().getCuType(), component.getComponent().getCuId());
			} catch (IOException | MqttSimulatorException e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Each callback sets isConnected, but changes the indicator icon only when isBroker is false.
     * Events with isBroker true update the flag and leave the icon as it was.
     */
    private static void connectionListener(JLabel indicator) {
    	simulator.addConnectionListener(new ConnectionListener() {
			
			@Override
			public void disconnected(boolean isBroker) {
				isConnected = false;
				if (!isBroker) {
					indicator.setIcon(new ImageIcon(MainFrame.class.getResource("/resources/disconnected.png")));
				}
			}
			
			@Override
			public void connectionPending(boolean isBroker) {
				// A pending connection counts as not connected, both for the flag and for the
				// connect button.
				isConnected = false;
				if (!isBroker) {
					indicator.setIcon(new ImageIcon(MainFrame.class.getResource("/resources/pending.png")));
				}
			}
			
			@Override
			public void connectionLost(boolean isBroker) {
				isConnected = false;
				if (!isBroker) {
					indicator.setIcon(new ImageIcon(MainFrame.class.getResource("/resources/disconnected.png")));
				}
			}
			
			@Override
			public void connected(boolean isBroker) {
				isConnected = true;
				if (!isBroker) {
					indicator.setIcon(new ImageIcon(MainFrame.class.getResource("/resources/connected.png")));
				}
			}
		});
    }
    
    /**
     * Schedules a java.util.Timer task that first runs after 5 s and then every 5 s. The task only
     * hands its work to the event thread, so the label updates and state-variable writes happen
     * there. Each run draws four readings, shows them, and stores each one as its component's
     * "value", which the send buttons publish.
     */
    private static void startGeneratingValues(JLabel temp1, JLabel temp2, JLabel humidity1, JLabel humidity2) {
    	Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				EventQueue.invokeLater(new Runnable() {

					public void run() {
						// random values for the first thermometer
						float temp = randFloat(25, 32);
						temp1.setText(temp + "°");
						// Component 1 is the first thermometer, matching tempOne and sendOne.
						simulator.getDevice().getComponent(1).setStateVar("value", temp);
						// random values for the second thermometer
						temp = randFloat(25, 32);
						temp2.setText(temp + "°");
						// The second thermometer is component 4, not 2, matching sendFour.
						simulator.getDevice().getComponent(4).setStateVar("value", temp);
						// random values for the first hygrometer
						float humidity = randFloat(65, 80);
						humidity1.setText(humidity + "%");
						// The first hygrometer is component 2; the second one below is component
						// 3.
						simulator.getDevice().getComponent(2).setStateVar("value", humidity);
						// random values for the second hygrometer
						humidity = randFloat(65, 80);
						humidity2.setText(humidity + "%");
						simulator.getDevice().getComponent(3).setStateVar("value", humidity);
					}
				});
			}
		}, 5000, 5000);
	}
    
    /**
     * Publishes the component's stored "value" only while the device's "on" flag is true; a click
     * while the device is off does nothing. The value published is whatever the timer stored last.
     */
    public static void send(JButton send, final int index) {
    	send.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				Component component = simulator.getDevice().getComponent(index);
				try {
					Device device = simulator.getDevice();
					boolean isOn = (boolean) device.parseStateVar("on");
					if (isOn) {
						simulator.sendCuStateVar(component.getComponent().getCuType(), component.getComponent().getCuId(), "value", component.parseStateVar("value"));
					}
				} catch (MqttSimulatorException e1) {
					e1.printStackTrace();
				}
			}
		});
    }
    
    /**
     * Draws uniformly from [min, max) and then cuts the result to one decimal place through a
     * power-of-ten rescale. Tracing 28.734: log10 gives 1.46, which truncates to 1, so the value
     * is divided by 10 to get 2.8734; multiplying by 100 and truncating gives 287, and dividing by
     * 10 gives 28.7. For any draw in [10, 100), as with both ranges used here, the result is the
     * draw truncated to one decimal.
     */
    public static float randFloat(float min, float max) {
    	Random rand = new Random();
    	float result = rand.nextFloat() * (max - min) + min;
    	// The (int) cast truncates toward zero. For a draw in [10, 100) the divisor is 10, which
    	// leaves a value in [1, 10).
    	result = (float) (result / Math.pow(10, (int) Math.log10(result)));
    	// The integer cast truncates rather than rounds, so 2.8799 becomes 287 and then 28.7,
    	// never 28.8.
    	result = (float) ((int) (result * 100)) / 10;
    	
        return result;
    }
    
    /**
     * Loads the named HTML file from the /resources classpath folder into the shared editor pane.
     * An IOException from loading is printed and not passed on to the caller.
     */
    private static void setDocumentation(String name) {
    	try {
			editorPane.setPage(MainFrame.class.getResource("/resources/" + name));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
    }
}
