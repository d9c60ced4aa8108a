package com.zalnoren.mprm.net.impl.http.client;

import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.net.impl.http.client.cookie.CookieSupport;
import com.zalnoren.mprm.net.transport.BasicBuffer;
import com.zalnoren.mprm.net.transport.Buffer;
import com.zalnoren.mprm.net.transport.TransportConnection;
import com.zalnoren.mprm.net.transport.TransportListener;
import com.zalnoren.mprm.net.transport.URLParser;
import com.zalnoren.mprm.util.tc.ThreadContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Dictionary;
import java.util.LinkedList;
import java.util.Random;
import java.util.Vector;

/**********************************************************
 ***************** HTTP CONNECTION IMPL ******************* 
 **********************************************************/
public class HttpClientTransportConnection implements TransportConnection {
  /* Constants */
  public static final String DEBUG = "GM.NET.HTTP.CLIENT";

  public static final String VERSION = "Version"; // Version header name.
  public static final String WAIT_PERIOD = "Wait-Period"; // Server waiting header name.
  public static final String ID = "Id"; //Connection identifier header name.
  public static final String TRANSPORT = "Transport"; //Transport identifier header name.
  public static final String VERSION_1 = "1.0"; //Version 1.0 value.
  public static final String SEQ = "Packet-Seq";
  public static final String ACK = "Packet-Ack";
  public static final String CLOSE_CONNECTION = "CloseConnection"; //Announces request for connection close.
  public static final String UNSUPPORTED_VERSION = "UnsupportedVersion"; //Announces unsupported version
  public static final String CONTENT_LENGHT = "Content-Length"; //Content length header name.
  private static final int EXPIRATION_PERIOD = Integer.getInteger("prm.httpclnt.timeout", 500);  //Time after which the connection is expired (in ms).
  protected static final int MAX_THREADS = Integer.getInteger("prm.httpclnt.maxConnections", 2);
  // The presence of the following identifiers in BUFF_CAPACITY, SRV_RESPOND_PERIOD and SRV_EXPIRE_PERIOD parameter names indicates
  // that they should be set to the server side.
  private static final String SYS_PROP_PREFIX = "prm.httpsrv.";
  private static final String BUFF_CAPACITY = "buffcapacity";
  private static final String SRV_EXPIRE_PERIOD = "expiration";
  private static final String SRV_RESPOND_PERIOD = "autorespond";
  private static final String[] SRV_PARAMETERS = {BUFF_CAPACITY, SRV_EXPIRE_PERIOD, SRV_RESPOND_PERIOD};
  /**
   * Shared empty buffer sent as a poll: it is never queued, so its sequence number stays 0 and its
   * Content-Length is "0".
   */
  public final OutBuffer PING = new OutBuffer(0);

  /* Members */
  private int buffCapacity = 4096;
  private String transportType;
  private final String urlString;
  private final URL url;
  private final String mprmURL;
  private String connectionId;
  private boolean isClosed;
  private String closeMessage = "unknown";
  private Object contextObject;
  private final HttpClientTransport transport;
  private TransportListener listener;
  private final LinkedList dataBuffer = new LinkedList();
  /**
   * Starts at 1 because 0 is sent by open() and by every poll.
   */
  private long lastSendSequenceNumber = 1;  
  /**
   * 0 means nothing has been received yet, and no Ack header is sent until it is above 0.
   */
  private long lastReceivedSequenceNumber = 0;
  private boolean pendingSeqAck = false;
  private int closeStatus = 0;
  
  private final boolean doNotReuseConnections = 
      Boolean.getBoolean("mprm.gm.httptrprt.doNotReuseConnections"); 
  
  /**
   * This and activeConnectionsCount are read and changed only while holding the monitor of this
   * connection.
   */
  int dataProcessingThreads;
  int activeConnectionsCount;
  
  /* HTTPS Credentials support. */
  private Dictionary credentials;
  
  /* Cookies support */
  private CookieSupport cookieSupport = new CookieSupport();
  
  /* ThreadCredentialsManager class - used only if exists.
   * Both the class and its methods are package private!!! */
  private static Method threadCredentialsManager;
  
  static Class httpURLConnectionClass;
  static Class dictionaryClass;
  
  //Extract credentials manager
  static {
    // If the class or method cannot be found, threadCredentialsManager stays null, and
    // openConnection() then refuses https credentials with an IOException.
    try {
      Class clazz = Class.forName("com.zalnoren.mprm.net.impl.http.client.ThreadCredentialsManager");
      threadCredentialsManager = clazz.getDeclaredMethod("prepareConnection", new Class[] {
          (httpURLConnectionClass == null ? (httpURLConnectionClass = classForName
              ("java.net.HttpURLConnection")) : httpURLConnectionClass),
          (dictionaryClass == null ? (dictionaryClass = classForName("java.util.Dictionary"))
              : dictionaryClass)
      });
    } catch (Exception e) {
      Log.warning(DEBUG, e);
    }
  }
  
  /**
   * Constructs a new HttpClientConnection for the given url.
   * 
   * The specified url could contain some optional parameters, which define advanced HTTP connection parameters
   * such as buffer capacity.
   * E.g.: "http://host.example:8080/transport?buffcapacity=2048"
   * 
   * @param transport        The parent transport.
   * @param mprmURL          URL String.
   * @throws IOException     If an I/O error occurs.
   */
  public HttpClientTransportConnection(final HttpClientTransport transport, final String mprmURL) throws IOException {
    Log.debug(DEBUG, "Creating client http connection.");

    this.transportType = URLParser.getParameter(mprmURL, "url");
    if (transportType == null) transportType = mprmURL;
    // Keeps everything before the first ':' that follows "http", e.g.
    // "http:host.example:8080/transport" gives "http". Leading colon-separated parts stay in;
    // getTransportType() returns only the last part.
    this.transportType = transportType.substring(0, transportType.indexOf(':', transportType.indexOf("http")));
    
    //prepare the user specified target URL
    final int i = mprmURL.indexOf(':');
    this.urlString = mprmURL.substring(mprmURL.indexOf("http"), i) + "://"
      + mprmURL.substring(i + 1 + (mprmURL.indexOf("://") == i ? 2 : 0));
    this.url = new URL(urlString);
    
    //get the buffer capacity (if user specified)
    InetAddress.getByName(url.getHost()).getAddress();
    final String thisBuffCapacity = getServerParameter(this.urlString, BUFF_CAPACITY);
    // A non-numeric value throws NumberFormatException out of the constructor.
    if(thisBuffCapacity != null)  buffCapacity = Integer.parseInt(thisBuffCapacity); 
    this.mprmURL = mprmURL;
    
    Log.debug(DEBUG, "New client connection. mprmURL: ", mprmURL, ", transportType: ", transportType);

    this.transport = transport;
    
    // Credentials come from the constructing thread's context and are kept for every later
    // request.
    this.credentials = (Dictionary)ThreadContext.getContext();
    // open() must finish first so connectionId is set before the data thread sends anything.
    open();
    // The DataProcessor constructor increments dataProcessingThreads, which must happen under this
    // lock.
    synchronized (this) {
      final DataProcessor dataProc = new DataProcessor();
      new Thread(dataProc, dataProc.getName()).start();
    }
  }

  /**
   * Sets a TransportListener for receiving connection events.
   *
   * @param listener
   *            The TransportListener to be setup.
   */
  public void setup(TransportListener listener) {
    this.listener = listener;
  }

  /**
   * Returns the outbound Buffer through which the data is sent immediately.
   *
   * @return OutBuffer to be written.
   * @throws IOException
   *             If the buffer is currently not available. This could occur
   *             when writing on a closed connection.
   */
  public Buffer getBufferedOutput() throws IOException {
    if (isClosed) throw new IOException("Connection is closed!");
    return new OutBuffer();
  }

  /**
   * Tests whether this connection is closed.
   *
   * @return <code>true</code> if this connection is closed,
   *               <code>false</code> otherwise.
   */
  public boolean isClosed() {
    return isClosed;
  }
  
  /**
   * Returns the address of this connection.
   *
   * @return The remote address.
   */
  public String getAddress() {
    try {
      return URLParser.getHost(mprmURL);
    } catch (Exception e) {
      return null;
    }
  }
  
  /**
   * Returns the URL of this connection.
   * 
   * @return The URL of this connection.
   */
  public String getURL() {
    return mprmURL;
  }
  
  /**
   * Closes this connection immediately and discards all pending data.
   */
  public void close() {
    // Only the first caller gets past this block; notifyAll releases data threads blocked in
    // wait() so they see isClosed and exit.
    synchronized (this) {
      if (isClosed) return;

      isClosed = true;
      notifyAll();
    }
    try {
      if (Log.debug)
        Log.debug(DEBUG, this, "Close connection - Reason: " + closeStatus + ", Message: "
            + closeMessage);

      final Vector store = transport.getStore();
      if (store != null) {
        try {
          store.removeElement(this);
        } catch (Exception e) {
          Log.error(DEBUG, e);
        }
      }
      
      // Status 1 (server closed) and 3 (version rejected) skip the close request, since the server
      // has already ended or refused the session.
      if (closeStatus != 1 && closeStatus != 3) {
      	try {
  				HttpURLConnection conn = openConnection();
  				try {
  	        conn.setRequestMethod("POST");
  	        conn.setRequestProperty(TRANSPORT, transportType);
  	        conn.setRequestProperty(ID, connectionId);
  	        conn.setRequestProperty(CLOSE_CONNECTION, "true");
  	        conn.setRequestProperty(CONTENT_LENGHT, "0");
  	        conn.setDoInput(true);
  	        conn.setDoOutput(true);
  	        conn.setUseCaches(false);
  
  	        //write cookies.
  	        cookieSupport.writeCookies(conn);
  	        
  	        conn.connect();
  	        // Closing the output stream sends the empty body, and getResponseCode() waits for the
  	        // server's answer.
  	        conn.getOutputStream().close();
  	        conn.getResponseCode();
  				} catch (Throwable t) {
  					Log.error(DEBUG, t);
  				} finally {
  	        try {
  	          conn.getInputStream().close();
  	        } catch (Throwable t) {
  	          Log.error(DEBUG, "Warning", t);
  	        }
  	        disconnect(conn, true);
  				}
      	} catch (Throwable t) {
      		Log.error(DEBUG, t);
      	}
      }
      
      if (listener != null) {
        if (Log.debug)
		  	  Log.debug(DEBUG, "Send close to listener: " + listener);
		  	// The listener is told last, after the store and the server have been updated. It is
		  	// null if setup() was never called.
		  	listener.connectionClosed(this, closeStatus, closeMessage);

      	Log.debug(DEBUG, "Send close to listener FINISHED.. ");
		  }
		} catch (Throwable e) {
			Log.error(DEBUG, e);
		}
  }

  /**
   * Returns the port number of this connection.
   *
   * @return The remote port number.
   */
  public String getPort() {
    try {
      return String.valueOf(URLParser.getPort(mprmURL));
    } catch (Exception e) {
      return "-1";
    }
  }

  /**
   * Sets the connection context object.
   *
   * @param context
   *            The object to be setup as context.
   */
  public void setConnectionContext(Object context) {
    this.contextObject = context;
  }

  /**
   * Returns the connection context object.
   *
   * @return The connection context object.
   */
  public Object getConnectionContext() {
    return contextObject;
  }

  /**
   * Returns the transport part of this connection's underlaying URL.
   *
   * @return The transport part of the url of this connection.
   */
  public String getTransportType() {
    return transportType.substring(transportType.lastIndexOf(':') + 1);
  }
  
  /**
   * Closes immediately and discards all pending data. Provides additional information about the connection closure.
   * 
   * @param status   The status of the connection closure.
   * @param message  A human readable description for the reason of connection closing.
   */
	public void close(int status, String message) {
		// Status values used here: 0 listener error, 1 remote close, 2 network, protocol or
		// interrupt, 3 version mismatch. When already closed, these are overwritten but not
		// reported.
		closeStatus = status;
		closeMessage = message;
		close();
	}
  
  /**
   * Opens the connection.
   * 
   * @throws IOException  if some I/O error occurs.
   */
  private void open() throws IOException {
    Log.debug(DEBUG, "Opens connection to " + urlString);
    final HttpURLConnection conn = openConnection();
    try {
      conn.setRequestProperty(VERSION, VERSION_1);
      conn.setRequestProperty(TRANSPORT, transportType);
      conn.setRequestProperty(SEQ, "0");

      //add user settings, if any 
      for (int i = 0; i < SRV_PARAMETERS.length; i++) {
        final String serverParameter = getServerParameter(this.urlString, SRV_PARAMETERS[i]);
        if(serverParameter != null) {
          Log.debug(DEBUG, "Setting server parameter '" + SRV_PARAMETERS[i] + "' = " + serverParameter);
          conn.setRequestProperty(SRV_PARAMETERS[i], serverParameter);
        }
      }

      try {
        conn.connect();
        final int resCode = conn.getResponseCode();
        // Any code from 300 up, redirects included, counts as failure.
        if(resCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
          throw new IOException("Can't open connection - Response: " + resCode + " - " + conn.getResponseMessage());
        } else if (conn.getHeaderField(UNSUPPORTED_VERSION) != null) {
          Log.debug(DEBUG, "Incompatible Versions!");
          close(3, "Incompatible Versions!");
          throw new IOException("Incompatible Versions!");
        } else if (conn.getHeaderField(CLOSE_CONNECTION) != null) {
          Log.debug(DEBUG, "Can't open conneciton! Other side close connection!");
          close(1, "Can't open conneciton! Other side close connection!");
          throw new IOException("Can't open conneciton! Other side close connection!");
        }
        
        // Every later request sends this identifier in the Id header, so open fails without it.
        connectionId = conn.getHeaderField(ID);
        if (connectionId == null) throw new IOException("Connection identifier missing!");
        
        //read cookies.
        cookieSupport.readCookies(conn);
        
      } finally {
        try { conn.getInputStream().close(); }
        catch (Throwable t) { Log.debug(DEBUG, "Warning", t); }
      }
    } catch (Exception e) {
      Log.error(DEBUG, e);
      // On failure the socket is always dropped; on success (378) it may be kept for keep-alive
      // reuse.
      disconnect(conn, true);
      throw e instanceof IOException ? (IOException)e : new IOException(e.toString());
    }
    disconnect(conn, false);
    Log.debug(DEBUG, this, "Connection opened.");
  }
  
  /**
   * Returns the value of the specified server parameter. In general it is url value, if defined.
   * Otherwise - the value of the system property with name SYS_PROP_PREFIX + paramName, if exists.
   * 
   * @param url        The url.
   * @param paramName  The name of the parameter.
   * @return           The value of the parameter.
   */
  private String getServerParameter(final String url, final String paramName) {
    // The URL parameter wins over the system property, e.g. "buffcapacity" falls back to
    // "prm.httpsrv.buffcapacity".
    String value = URLParser.getParameter(url, paramName);
    if (value == null) {
      value = System.getProperty(SYS_PROP_PREFIX + paramName);
    }
    return value;
  }  
  
  /**
   * Sends data to the server and reads the response.
   * 
   * @param data  The data to be sent to the server.
   * @see #open()
   */
  protected void send(final OutBuffer data) {
    // On failure the same buffer, with the same Seq, is resent up to 5 more times.
    int retries = 0;
    while(true) {
      HttpURLConnection conn = null;
      String seqAck = null;
      String serverSeqNum;
      BasicBuffer response;
      try {
        conn = openConnection();
        try {
          conn.setRequestMethod("POST");
          conn.setRequestProperty(TRANSPORT, transportType);
          conn.setRequestProperty(ID, connectionId);
          conn.setRequestProperty(CONTENT_LENGHT, String.valueOf(data.consumed()));
          conn.setRequestProperty(SEQ, String.valueOf(data.getSeqNum()));

          // The ack is taken and pendingSeqAck cleared in one step, so this request carries the
          // ack a data thread was about to poll for.
          synchronized (this) {
            if (lastReceivedSequenceNumber > 0) {
              seqAck = String.valueOf(lastReceivedSequenceNumber);
            }
            pendingSeqAck = false;
          }
          if (seqAck != null) {
            conn.setRequestProperty(ACK, seqAck);
          }
          if (Log.debug)
            Log.debug(DEBUG, this, "Sending " + ((data.consumed() > 0) ? " Data[" + data.consumed() + "]" : "POLL")
                + ", Seq: " + data.getSeqNum() + ((seqAck != null) ? ", Ack: " + seqAck : ""));
          conn.setDoOutput(true);
          conn.setDoInput(true);
          conn.setUseCaches(false);

          //write cookies.
        	cookieSupport.writeCookies(conn);
          
          conn.connect();
          final OutputStream out = conn.getOutputStream();
          data.writeTo(out);
          
          final int resCode = conn.getResponseCode();
          if (resCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
            throw new IOException("POST request failed with HTTP response code: " + resCode);
          }
          
        	//read cookies.
        	cookieSupport.readCookies(conn);
          
          // The header must be checked before reading the body, because on close the body holds
          // the close message.
          final boolean closeConnection = conn.getHeaderField(CLOSE_CONNECTION) != null;
          serverSeqNum = conn.getHeaderField(SEQ);
          response = new BasicBuffer(buffCapacity);
          
          final InputStream in = conn.getInputStream();
          // Read and process response.
          try {
            // At most buffCapacity bytes of the response are read.
            response.readFrom(in, buffCapacity);
            if (closeConnection) {
              final String closeMessage = 
                new String(response.packet(), response.offset(), response.consumed());
              Log.debug(DEBUG, this, "Other side closing connection. Close message = " + closeMessage);
              close(1, "Other side closing connection. Close message = " + closeMessage);
              // The listener gets no dataReceived() call for the closing message.
              return;
            }
          } finally {
            try { in.close(); }
            catch (Throwable t) { Log.debug(DEBUG, "Warning", t); }
          }
        } finally {
          disconnect(conn, false);
        }
        if (Log.debug)
          Log.debug(DEBUG, this, "Received " + ((response.consumed() > 0) ? "Data[" + response.consumed() + "]" : " NOP")
              + ", Seq: " + serverSeqNum);
      } catch (Exception e) {
    	Log.error(DEBUG, e);
        // conn is still null if openConnection() threw; disconnect() ignores null.
        disconnect(conn, true);
        if(retries < 5) {
          try {
            final int randomizer = new Random().nextInt(EXPIRATION_PERIOD);
            // With the default 500 ms, tries 1 to 5 wait 250–749, 750–1249, 2250–2749, 4750–5249
            // and 8250–8749 ms. EXPIRATION_PERIOD must be above 0 or nextInt throws.
            final long retryPeriod = retries * retries * EXPIRATION_PERIOD + EXPIRATION_PERIOD/2 + randomizer;
            if (Log.debug)
              Log.debug(DEBUG, this, "Retry for " + (retries+1) + " time after " + retryPeriod + " millis...");
            Thread.sleep(retryPeriod);
            retries++;
            // check closed here and not on each iteration!
            if (!isClosed())
              continue;
            else return;
          } catch(InterruptedException ie) {
            // NOT ERROR!
            Log.warning(DEBUG, "Waiting interrupted!");
            // An interrupted back-off ends the connection instead of retrying.
            close(2, "Waiting interrupted!");
          }
        } else {
          Log.warning(DEBUG, "Can't connect to server!");
          close(2, "Can't connect to server!");
        }
        
        return;
      }

      // An empty response (NOP) skips sequencing and the listener.
      if (response.consumed() > 0) {
        // Without a Packet-Seq header the data is delivered with no ordering check.
        if (serverSeqNum != null) {
          long seqNum;
          try {
            seqNum = Long.parseLong(serverSeqNum);
          } catch(Exception e) {
            Log.error(DEBUG, this + "Invalid sequence number for server:" + serverSeqNum);
            close(2, "Protocol Error.");
            return;
          }
      
          synchronized (this) {
            // Only the exact next number is accepted; duplicates and gaps are dropped without
            // advancing the ack. pendingSeqAck makes a data thread send a poll that carries the
            // new ack.
            if (lastReceivedSequenceNumber + 1 == seqNum) {
              lastReceivedSequenceNumber = seqNum;
              pendingSeqAck = true;
            } else {
              Log.debug(DEBUG, this, " Dropping out-of-order server packet. Expecting: "
                  + (lastReceivedSequenceNumber+1) + ". Got: " + seqNum);
              return;
            }
          }
        }
          
        try {
          // A missing listener or a closed connection throws here and closes with status 0.
          listener.dataReceived(this, new BasicBuffer(response.packet(), response.offset(), response.consumed()), getBufferedOutput());
        } 
        catch (Exception e) { 
        	Log.debug(DEBUG, e);
        	close(0, "Upper level transport error!");
        }
      }
      return;
    }
  }
  
  /**
   * Opens HTTP URL connection, using user credentials information. This method is sensitive to SSL/TLS
   * parameters that may be defined as protected resource under the "Dictionary" PRM credentials key.
   * 
   * @return                 Opened HTTP URL connection.
   * @throws IOException     if some I/O error occurs.
   */
  private HttpURLConnection openConnection() throws IOException {
    final HttpURLConnection connection = (HttpURLConnection)url.openConnection();
  	// Credentials are applied only for https and only when one of the four keys is set; otherwise
  	// the plain connection is returned.
  	if (transportType.toLowerCase().equals("https") && credentials != null 
          && (credentials.get("keyManager") != null || credentials.get("trustManager") != null ||
              credentials.get("sslSocketFactory") != null || credentials.get("hostnameVerifier") != null)) {
      if (threadCredentialsManager != null) {
        try {
          threadCredentialsManager.invoke(null, new Object[]{connection, credentials});
        } catch(Throwable e) {
          disconnect(connection, true);
          // The exception thrown by prepareConnection is rethrown, not its reflective wrapper.
          if(e instanceof InvocationTargetException) e = ((InvocationTargetException)e).getTargetException();
          Log.error(DEBUG, e);
          throw e instanceof IOException ? (IOException)e : new IOException(e.toString());
        }
      } else {
        throw new IOException("The connection credentials contains entries (probably illegal) that can't be applied to the connection!");
      }
    }
    return connection;
  }
  
  /**
   * Disconnects the given HTTP connection.
   * @param connection  The HTTP connection to disconnect.
   * @param force       if the disconnect should be forced.
   */
  private void disconnect(final HttpURLConnection connection, final boolean force) {
    // A connection that is not disconnected is left to HttpURLConnection keep-alive reuse; force
    // or the system property drops the socket.
    if(connection != null && (force || doNotReuseConnections)) {
      try { connection.disconnect(); } catch (Throwable t) {}
    }
  }
  
  public String toString() {
    return "[HTTP Conn ID: " + connectionId + "] ";
  }
  
  
  /*********************************************************/
  /*********************************************************/
  /*********************************************************/
  /*********************************************************/
  

  protected class DataProcessor implements Runnable {
    int threadNum;

    public DataProcessor() {
      // Callers create DataProcessor only while holding the connection lock, which keeps this
      // counter consistent.
      threadNum = dataProcessingThreads++;
    }
    public void run() {
      OutBuffer data = null;
      Log.debug(DEBUG, this, "Starting ", getName(), "...");

      for (;;) {
      
        synchronized (HttpClientTransportConnection.this) {
          if (isClosed())
            return;

          // Queued data goes first. With nothing queued, the thread waits while another request is
          // in flight and no ack is pending; otherwise it sends PING, so a request is kept open
          // for the server to answer with data.
          if (!dataBuffer.isEmpty()) {
            data = (OutBuffer)dataBuffer.removeFirst();
          } else if (activeConnectionsCount != 0 && !pendingSeqAck) {
            try {
              // Woken by finish() or close(). Any exception just loops back to recheck isClosed.
              HttpClientTransportConnection.this.wait();
            } catch (Exception e) {
            }
            continue;
          } else {
            data = PING;
          }

          pendingSeqAck = false;
          // Counted before the lock is released so other threads see this request as in flight.
          // Threads end only on close.
          activeConnectionsCount++;
        }

        if (Log.debug)
          Log.debug(DEBUG, this, "POST. Active connections: " + activeConnectionsCount);

        send(data);

        synchronized (HttpClientTransportConnection.this) {
          activeConnectionsCount--;
        }
      }
    }
    
    public String getName() {
      return "HTTP Client Data Thread #"+threadNum;
    }
    
    public String toString() {
      return HttpClientTransportConnection.this.toString() + "[" + getName() + "] ";
    }
    
  }
 
  
  static Class classForName(final String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  
  /*********************************************************/
  /*********************************************************/
  /*********************************************************/
  /*********************************************************/
  /*********************************************************/
  /*********************************************************/
  /*********************************************************/
  /*********************************************************/
  
  private class OutBuffer extends BasicBuffer {
    private long seqNum;

    public OutBuffer(int packetSize) {
      super(packetSize); 
    }

    OutBuffer() {
      super(buffCapacity);
    }

    /**
     * An empty buffer is never queued and gets no sequence number.
     */
    public void finish() throws IOException {
       if (finished())
        return;

      // Push data, if available.
      if (consumed() > 0) {
        synchronized (HttpClientTransportConnection.this) {
          dataBuffer.add(this);
          // The number is taken under the same lock as the enqueue, so queue order equals Seq
          // order: 1, 2, 3…
          seqNum = lastSendSequenceNumber++;
          // The constructor's thread counts toward MAX_THREADS; with the default 2, the first
          // finish() starts the second thread and later ones only wake waiting threads.
          if (dataProcessingThreads < MAX_THREADS) {
            final DataProcessor dataProc = new DataProcessor();
            new Thread(dataProc, dataProc.getName()).start();
          } else {
            HttpClientTransportConnection.this.notifyAll();
          }
        }
      }
    }

    long getSeqNum() {
      return seqNum;
    }
  }
}
