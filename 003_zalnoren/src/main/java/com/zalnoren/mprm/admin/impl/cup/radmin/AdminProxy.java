package com.zalnoren.mprm.admin.impl.cup.radmin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.welnetra.services.cup.ControlUnitProxy;
import org.welnetra.services.cup.RemoteControlUnitAdminApplication;
import org.welnetra.services.cup.data.CUEvent;
import org.welnetra.services.cup.data.CUEventSubscription;
import org.welnetra.services.cup.data.ControlUnitInfo;
import org.welnetra.services.cup.data.HEvent;
import org.welnetra.services.cup.data.HEventSubscription;
import org.welnetra.services.cup.data.SVEvent;
import org.welnetra.services.cup.data.SVEventSubscription;
import org.osgi.service.metatype.MetaTypeProvider;

/**
 * Implementation of the interface <code>RemoteControlUnitAdminApplication<code> which wraps
 * a <code>ControlUnitProxy</code>.
 * <p>
 * Each request is sent through the proxy; the proxy then calls the corresponding
 * process method of this class. The results of these methods are wraped in a Hashtable
 * and are available from this place when reuests by method getter.
 */
public class AdminProxy implements RemoteControlUnitAdminApplication {

    private ControlUnitProxy proxy;

    private Exception proxyError;

    private RemoteCUAdminImpl cuAdmin;

    /**
     * Maps a request ID to its reply value or exception. The process* callbacks fill it, and the
     * requesting method removes its own entry, so each reply is read once.
     */
    private Hashtable results = new Hashtable();

    /**
     * The creation time in base 36 plus a dot. For example, a time of 1000 ms gives "rs.", and
     * mkId then yields "rs.0", "rs.1", and so on.
     */
    private String requestIdBase = Long.toString( System.currentTimeMillis(), 36 ) + '.';

    int requestCounter;

    void setCUAdmin( RemoteCUAdminImpl cuAdmin ) {
        this.cuAdmin = cuAdmin;
    }

    /**
     * Returns new request ID.
     * For each new request unique name is returned.
     * The name is passed with the request and comes back with its reply.
     */
    synchronized String mkId(){
        // Synchronized so two threads never receive the same counter value.
        return requestIdBase + requestCounter++;
    }

    public void close() {
        proxy.close();
    }

    /**
     * Sets the control unit proxy used for all requests.
     */
    public void setProxy( ControlUnitProxy proxy,  Exception error ) {
        this.proxy = proxy;
        this.proxyError = error;
    }
    /**
     * Throws the stored error instead of returning the proxy whenever one is set.
     */
    public ControlUnitProxy getProxy() throws Exception {
        if( proxyError != null )
            throw proxyError;
        return proxy;
    }

    /**
     * Create cunit. If throws exception on the rAdminS side the exception
     * will be returned back.
     */
    public String createControlUnit( String controlUnitType, String constructorId,  Object arguments ) throws Exception {
        String requestId = mkId();
        proxy.createControlUnit( requestId, controlUnitType, constructorId, arguments );
        // The reply is expected to have been stored by a process* callback by the time sendSync
        // returns. Otherwise nothing is found and null is returned.
        proxy.sendSync();

        // remove rather than get, so answered requests do not pile up in the table.
        Object result = results.remove( requestId );

        // No stored entry means the reply had neither an id nor an error.
        if( result == null )
            return null;

        if( result instanceof Exception)
            throw (Exception)result;

        return (String)result;
    }
    /**
     * Destroy control unit.
     */
    public void destroyControlUnit( String controlUnitType, String controlUnitId ) throws Exception {
        String requestId = mkId();
        proxy.destroyControlUnit( requestId, controlUnitType, controlUnitId );
        proxy.sendSync();

        Object result = results.remove( requestId );

        if( result == null )
            return;

        if( result instanceof Exception )
            throw (Exception)result;
    }

    /**
     * Get information about control unit.
     */
    public ControlUnitInfo getControlUnit( String controlUnitType, String controlUnitId, String[] stateInterface, boolean parentInfo  ) {
        String requestId = mkId();

        // mode 2 also requests the state variable values
        int cuMode = ( stateInterface == null ) ? 0 : 2;

        // Asks for a single unit, so only the first element of the reply is used.
        proxy.getControlUnits( requestId, controlUnitType, new String[]  { controlUnitId }, cuMode, stateInterface , parentInfo );

        try {
            proxy.sendSync();
        } catch(IOException ioe ) {
            // IOException is checked and this method declares none. It is rethrown as
            // RuntimeException carrying only the message.
            throw new RuntimeException( ioe.getMessage() );
        }

        Object result = results.remove( requestId );

        if( result == null )
            return null;

        // Runtime exceptions from the reply pass through as they are; any other Throwable is
        // wrapped.
        if( result instanceof RuntimeException )
            throw (RuntimeException)result;

        if( result instanceof Throwable )
            throw new RuntimeException((Throwable)result );

        ControlUnitInfo[] inf  =  (ControlUnitInfo[])result ;

        // An empty reply means the unit was not found and is reported as null.
        if( inf.length == 0 )
            return null;

        return inf[0];
    }

    /**
     * Gets the information about the cu types. The call is synch.
     */
    public String[][] getControlUnitTypes() {
        String requestId = mkId();
        proxy.getControlUnitTypes( requestId );

        try {
            proxy.sendSync();
        } catch( IOException ioe ) {
            throw new RuntimeException( ioe.getMessage() );
        }

        Object result = results.remove( requestId );

        if( result == null )
            return null;

        if( result instanceof RuntimeException )
            throw (RuntimeException)result;

        if( result instanceof Throwable )
            throw new RuntimeException((Throwable)result );

        return (String[][])result;
    }

    /**
     * Find control units.
     */
    public String[] findControlUnits( String cuType, String finderId, Object arguments ) throws Exception {
        String requestId = mkId();

        // Mode 0 and no state interface: only the ids of the found units are needed.
        proxy.findControlUnits( requestId, cuType, finderId, arguments, 0, null, false );

        proxy.sendSync();

        Object result = results.remove( requestId );

        if( result == null )
            return null;

        if( result instanceof Exception )
        {
            throw (Exception)result;
        }
        ControlUnitInfo[] cunits = (ControlUnitInfo[])result;

        // The ids keep the order of the units in the reply.
        String[] cuIds = new String[ cunits.length ];

        for( int i = 0; i < cuIds.length; i++ )
            cuIds[ i ] = cunits[ i ].getId();

        return cuIds;

    }

    /**
     * Get all children control units of the parent control unit.
     */
    public String[] getSubControlUnits( String parentCUType, String parentCUId, String subCUType ) {

        String requestId = mkId();

        // The sub-unit type comes before the parent type and id here, unlike this method's own
        // parameter order.
        proxy.getSubControlUnits( requestId, subCUType, parentCUType, parentCUId, 0, null, false );
        try {
            proxy.sendSync();
        } catch(IOException ioe ) {
            throw new RuntimeException( ioe.getMessage() );
        }

        Object result = results.remove( requestId );

        if( result == null )
            return null;

        if( result instanceof RuntimeException ) {
            throw (RuntimeException)result;
        }

        if( result instanceof Throwable )
            throw new RuntimeException((Throwable)result );

        ControlUnitInfo[] cunits = (ControlUnitInfo[])result;

        String[] cuIds = new String[ cunits.length ];

        for( int i = 0; i < cuIds.length; i++ )
            cuIds[ i ] = cunits[ i ].getId();

        return cuIds;
    }

    /**
     * Invoke action. Wrapps the result or exception of the remote operation.
     */
    public Object invokeAction( String cuType, String cuId, String actionId, Object arguments )
        throws Exception
    {

        String requestId = mkId();

        proxy.invokeAction( requestId, cuType, cuId, actionId, arguments );

        proxy.sendSync();

        Object result = results.remove( requestId );

        if( result == null )
            return null;

        if( result instanceof Exception )
            throw (Exception)result;

        return result;
    }

    /**
     * Activate event processing.
     */
    public void subscribe( String subscriptionId, CUEventSubscription cuS, SVEventSubscription svS, HEventSubscription hS
    ) throws Exception {
        // The subscription ID doubles as the request ID, so the reply is keyed by it and not by
        // mkId.
        String requestId = subscriptionId;

        proxy.subscribe(  requestId, subscriptionId, cuS, svS, hS, null );

        proxy.sendSync();

        Object result = results.remove( requestId );
        // No stored entry means the subscription succeeded.
        if( result instanceof Exception )
            throw (Exception)result;
    }



    public Hashtable getMetadatas( String[] cuTypes ) throws Exception {
        // A null array returns null. An empty array sends nothing and returns an empty table.
        if( cuTypes == null )
            return null;

        String requestId = mkId();

        // All metatype requests share one sendSync. Keys are the base ID, a dash and the index; base
        // "rs.4" with three types gives "rs.4-0", "rs.4-1" and "rs.4-2".
        for( int i = 0; i < cuTypes.length; i++ )
            proxy.getMetaType( requestId + '-' + i, cuTypes[ i ] );

        proxy.sendSync();

        Hashtable metadatas = new Hashtable( cuTypes.length );

        // A failure for one type does not abort the rest. A missing reply is logged as a warning,
        // an exception is logged, and only real providers are returned. setCUAdmin must have been
        // called first.
        for( int i = 0; i < cuTypes.length; i++ ) {
            Object obj = results.remove( requestId + '-' + i );
            if( obj == null )
                cuAdmin.logWarning( "No metatype provided for system control unit type: " + cuTypes[ i ] );
            else if( obj instanceof Exception)
                cuAdmin.log( (Exception)obj );
            else
                metadatas.put( cuTypes[ i ], obj );
        }

        return metadatas;
    }

    /**
     * Get the MetaTypeProvider for the control unit type.
     */
    public MetaTypeProvider getMetadata(String cuType) throws Exception 
    {
        String requestId = mkId();

        proxy.getMetaType(requestId, cuType);

        proxy.sendSync();

        Object obj = results.remove(requestId);

        if(obj == null)
            return null;
        else if(obj instanceof Exception)
            throw (Exception)obj;

        else
            return (MetaTypeProvider)obj;
    }

    /**
     * Stores the reply to a control unit types request.
     */
    public void processControlUnitTypes( String requestId,  String[][] typesVersions,  Exception error ) {
        // setResult skips nulls, so the error, when present, overwrites the value. A reply
        // carrying both therefore resolves to the exception.
        setResult( requestId, typesVersions );
        setResult( requestId, error );
    }

    /**
     * Stores the reply to a create control unit request.
     */
    public void processCreateControlUnitReply( String requestId,  String id, Exception error ) {
        setResult( requestId, id );
        setResult( requestId, error );
    }

    /**
     * A null exception stores nothing, which destroyControlUnit reads as success.
     */
    public void processDestroyControlUnitReply( String requestId,  Exception ex ) {
        setResult( requestId, ex );
    }

    public void processEventSubscriptionReply( String requestId,  Exception ex ) {
        setResult( requestId, ex );
    }

    public void processInvokeActionResult( String requestId,  Object invocationResult,  Exception error ) {
        setResult( requestId, invocationResult );
        setResult( requestId, error );
    }

    public void processReceiveControlUnits( String requestId,  ControlUnitInfo[] cunits,  Exception error ) {
        setResult( requestId, cunits );
        setResult( requestId, error );
    }

    /**
     * Called when event for some control unit is generated.
     */
    public void processControlUnitEvent( CUEvent cuEvent ) {
        // Events are not tied to requests. They go straight to cuAdmin by subscription ID, so
        // setCUAdmin must have been called before events arrive.
        cuAdmin.processControlUnitEvent( cuEvent.getSubscriptionId(), cuEvent.getEventType(), cuEvent.getCuInfo() );
    }

    public void processHierarchyChanged( HEvent event ) {
        cuAdmin.processHierarchyChanged( event.getSubscriptionId(), event.getEventType(), event.getSubCuType(), event.getSubCuId(), event.getParentCuType(), event.getParentCuId() );
    }

    public void processStateVariableChanged(SVEvent event ) {
        cuAdmin.processStateVariableChanged( event.getSubscriptionId(), event.getControlUnitType(), event.getControlUnitId(), event.getVarId(), event.getValue() );
    }

    public void processControlUnitMetaType( String requestId,  MetaTypeProvider metaTypeProvider,  Exception error ) {
        setResult( requestId, metaTypeProvider );
        setResult( requestId, error );
    }

    public void processGetIcon( String requestId,  InputStream icon,  Exception error ) {
        // No method here sends an icon request, so such a reply is only logged and no result is
        // stored.
        cuAdmin.log( new Exception("Impossible invokation if processGetIcon detected. requestId -> " + requestId + ".")  );
    }

    /*
     * Sets the result of an operation and wrapps the result in a
     * Hashtable with a key the requestId specified by the operation.
     * Thus when an operation of get is needed internaly the result is found in
     * this hashtable. 
     */
    private void setResult( String requestId, Object result ) {
        // Nulls are never stored; Hashtable would reject them anyway. An absent key therefore
        // stands for a null result.
        if( result != null )
            results.put( requestId, result );
    }
}
