package com.zalnoren.mprm.gateway.impl.httptunnel;

import com.zalnoren.mbs.services.http.HttpHelper;
import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.net.message.Channel;
import com.zalnoren.mprm.net.message.Connection;
import com.zalnoren.mprm.net.message.Message;
import com.zalnoren.mprm.net.message.MessageHandler;
import com.zalnoren.mprm.net.message.Packet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;

/**
 * Redirector
 *
 * Handles the execution of HTTP requests redirected by the GatewayMgr
 * along gateway connections.
 * The HTTP request messages are passed to an HttpHelper instance.
 * The result of the HttpHelper interaction is sent back as HTTP response
 * messages of the same protocol as the request.
 *
 * Purpose:
 * - receives http requests from GatewayMgr;
 * - redirects them to the HttpHelper;
 * - stores the response in messages;
 * - sends the messages to GatewayMgr while the response is written.
 */
public class Redirector implements BundleActivator,
        MessageHandler, ServiceListener {

    /**
     * The debug category used for logging.
     */
    public static final String CAT = "GM.HTTP.REDIRECT";

    /**
     * HTTP request message name.
     */
    public static final String REQUEST = "http.request";

    /**
     * HTTP close message name.
     */
    public static final String CLOSE = "http.close";

    /**
     * HTTP response message name.
     */
    public static final String RESPONSE = "http.response";

    /**
     * Type of message used for transferring the response data chunks from the
     * HTTP Helper to the GatewayMgr.
     */
    public static final int RESPONSE_DATA_CHUNK = 1;

    /**
     * Type of message indicating the end of the HTTP response from the
     * HTTP Helper to the GatewayMgr.
     */
    public static final int RESPONSE_FINISHED = 2;

    /**
     * Response streams by request id, used for handling HTTP close requests.
     */
    static Hashtable streams = new Hashtable();

    /**
     * Filter for lookup the HttpHelper service in the framework.
     */
    private static final String FILTER =
            "(objectClass=" + httpHelperClass().getName() + ")";

    /**
     * The bundle context.
     */
    private BundleContext bc;

    /**
     * The framework HTTP helper service.
     */
    private HttpHelper httpHelper;

    /**
     * Empty constructor.
     */
    public Redirector() {
    }

    /**
     * Resolves the HttpHelper service and registers the Redirector as
     * a message handler.
     *
     * @param bc the bundle context
     * @throws Exception if an error occurs
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext bc) throws Exception {
        // Kept so serviceChanged can fetch the helper from later service events.
        this.bc = bc;
        // try to resolve the http helper service
        ServiceReference ref = bc.getServiceReference(
                httpHelperClass().getName());
        // With no HttpHelper registered yet, httpHelper stays null until a REGISTERED event
        // arrives, and requests in the meantime fail with an IOException.
        if (ref != null) {
            httpHelper = (HttpHelper) bc.getService(ref);
        }
        // monitor HttpHelper updates
        bc.addServiceListener(this, FILTER);

        Dictionary props = new Hashtable(1);
        // The handler receives both message types: REQUEST runs a request and CLOSE aborts one
        // still in progress.
        props.put("mprm.message.type", new String[]{REQUEST, CLOSE});

        // Registered last, so no message reaches processMessage before the helper lookup and the
        // service listener are in place.
        bc.registerService(messageHandlerClass().getName(), this, props);
    }

    /**
     * Called by OSGi when the bundle is stopped.
     *
     * @param bc the bundle context
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext bc) {
    }

    /**
     * @see com.zalnoren.mprm.net.message.MessageHandler#processMessage(
     * com.zalnoren.mprm.net.message.Connection, com.zalnoren.mprm.net.message.Message,
     * com.zalnoren.mprm.net.message.Packet)
     */
    public void processMessage(Connection conn, Message request,
            Packet packet) {

        // First check if this is a close request
        if (CLOSE.equals(request.getType())) {
            // read the request
            DataInputStream in = request.getInput();
            try {
                // A close message carries only the 8-byte request id. An id with no stream,
                // because it already finished or was never started, makes remove return null, and
                // the failure is swallowed, so the close is ignored.
                long id = in.readLong();
                ResponseOutputStream out =
                        (ResponseOutputStream) streams.remove(new Long(id));
                // After abort, the request thread's next write throws IOException, its close()
                // sends no finished marker, and its catch cancels the request.
                out.abort();
            } catch (Exception ex) {
            } finally {
                try {
                    // The input is closed whether or not the id was found.
                    in.close();
                } catch (Exception ex) {
                }
            }
            return;
        }
        // Processing a request
        try {
            // read the request
            DataInputStream in = request.getInput();
            // read the id
            long id = in.readLong();

            Log.debug(CAT, "Redirector.processMessage() -"
                       + " HTTP Request with id " + id);

            // Stored before processing starts, so a CLOSE handled on another thread during
            // process() can find and abort this stream.
            OutputStream out = new ResponseOutputStream(packet, id);
            // put the output stream in table - used for closing gracefully
            streams.put(new Long(id), out);
            // process the request
            try {
                // Thrown inside the inner try, so the finally below still closes the stream and
                // drops the id.
                HttpHelper helper = httpHelper;
                if (helper == null) {
                    throw new IOException("HttpHelper not available");
                }
                // process the request via the HTTP helper
                // mapping the HTTP request to a resource
                helper.process(in, out, false);

                Log.debug(CAT, "Redirector.processMessage() -"
                           + " HTTP Request with id " + id + " is processed!"); 
            } finally {
                // Sends the RESPONSE_FINISHED marker unless abort already closed the stream. The
                // id is then removed so a late CLOSE for it is ignored.
                out.close();
                streams.remove(new Long(id));
            }
        } catch (IOException ioe) {
            // Reached on a bad id read, a missing helper, an aborted stream or a helper failure. A
            // failed id read happens before anything is stored in streams.
            Log.debug(CAT, ioe);
            // cancel all response
            request.cancel();
        }
    }

    /**
     * @see com.zalnoren.mprm.net.message.MessageHandler#openChannel(
     * com.zalnoren.mprm.net.message.Connection, com.zalnoren.mprm.net.message.Channel)
     */
    public void openChannel(Connection conn, Channel channel) {
    }

    /**
     * @see org.osgi.framework.ServiceListener#serviceChanged(
     * org.osgi.framework.ServiceEvent)
     */
    public synchronized void serviceChanged(ServiceEvent se) {
        // REGISTERED and MODIFIED both take the helper from the event's reference, so the latest
        // event decides which helper is used.
        switch (se.getType()) {
            case ServiceEvent.REGISTERED:
            case ServiceEvent.MODIFIED:
                httpHelper = (HttpHelper) bc.getService(
                        se.getServiceReference());
                break;
            case ServiceEvent.UNREGISTERING:
                httpHelper = null;
        }
    }

    static Class httpHelperClass;
    /**
     * Lazily cached lookup. The field has no initializer, so the value set while FILTER is being
     * initialized is kept.
     */
    static Class httpHelperClass() {
        return (httpHelperClass == null)?
            (httpHelperClass = classForName("com.zalnoren.mbs.services.http.HttpHelper")):
            httpHelperClass;
    }
    static Class messageHandlerClass;
    static Class messageHandlerClass() {
        return (messageHandlerClass == null)?
            (messageHandlerClass = classForName(
                "com.zalnoren.mprm.net.message.MessageHandler")):
            messageHandlerClass;
    }
    static Class classForName(String class_) {
        try {
            return Class.forName(class_);
        } catch (ClassNotFoundException cnfe) {
            // Rethrown unchecked so callers, including the static FILTER initializer, need no
            // throws clause.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
