/*
 * LRU cache of control unit records keyed by type and id. It fills on demand through the admin's
 * requestCU and requestSV calls and is updated by state variable events. The constructor
 * subscribes under one fixed id, close sends that id with null subscriptions, and reset clears
 * local state and subscribes again. getSV and getParentControlUnits check the cache first and
 * fetch what is missing. Only what the type filter and variable filter accept is kept. Per-type
 * lists of known variables and parent-info types are sent with later fetches, so refetched records
 * carry them.
 */
package com.zalnoren.mprm.admin.impl.cup.radmin;

import com.zalnoren.mprm.util.lru.LRUTable;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

import org.welnetra.services.cup.data.ControlUnitInfo;
import org.welnetra.services.cup.data.SVEventSubscription;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;

/**
 *
 * Class used to cache control units and their state variables.
 * This class subscribes for spesified state variable events and
 * use these events to update information about cache CU.
 * 
 */
public class CUCache {

    /**
     * The same id is used by subscribe, close and reset, so each call targets the same
     * subscription.
     */
    static final String subscriptionId = "cu.admin.cache.events";

    private RemoteCUAdminImpl cuAdmin;

    private LRUTable cache;

    private SVEventSubscription svSubscription;

    private Hashtable stateInterfaces;

    private Vector parentInfoTypes ;

    private Filter cuFilter, svFilter;

    int size;

    String cuTypesFilter;

    CUCache( RemoteCUAdminImpl cuAdmin,  int size, String cuTypesFilter, SVEventSubscription svSubscription ) throws Exception {

        this.cuAdmin = cuAdmin;
        this.size = size;
        this.cuTypesFilter = cuTypesFilter;
        this.svSubscription = svSubscription;

        // Each CUInfo is both key and value, so lookups build a temporary CUInfo from type and id.
        cache = new LRUTable( size, 50 );
        stateInterfaces = new Hashtable();
        parentInfoTypes = new Vector();

        // A null filter string leaves cuFilter null, and match then treats every type as cachable.
        cuFilter = ( cuTypesFilter == null ) ? null : FrameworkUtil.createFilter( cuTypesFilter );

        // svSubscription must be non-null here, because getEventFilter calls a method on it.
        String eventFilter = getEventFilter( svSubscription );

        svFilter  = ( eventFilter == null ) ? null : FrameworkUtil.createFilter( eventFilter );

        // Subscribing comes last, so an invalid filter string throws before any subscription is
        // made.
        cuAdmin.proxy.subscribe( subscriptionId, null, svSubscription, null );
    }

    void close() {
        // Failures on unsubscribe are ignored, while reset below logs them.
        try { cuAdmin.proxy.subscribe( subscriptionId, null, null, null ); } catch( Exception e ){}
    }

    void reset(){
        cache.clear();
        stateInterfaces.clear();
        parentInfoTypes.clear();
        try { cuAdmin.proxy.subscribe( subscriptionId, null, svSubscription, null ); } catch( Exception e ){ cuAdmin.log(e); }
    }

    /**
     * Events for records not in the cache are dropped. A null value is stored as the "<<NULL>>"
     * marker.
     */
    void processStateVarEvent( String cuType, String cuId,  String varId, Object value ) {
        CUInfo info = new CUInfo ( cuType, cuId );
        info = ( CUInfo )cache.get( info );
        if( info != null )
            info.addStateVariableValue( varId, value );
    }

    Object getSV( String cuType, String cuId, String varId ) {
        CUInfo info = new CUInfo( cuType, cuId );
        info = ( CUInfo )cache.get( info );

        // if not in cache
        if( info == null ) {

            // but cunit is not candidad to cache - make remote call for sv value
            if( ! cachable( cuType ) )
                return cuAdmin.requestSV( cuType, cuId, varId );

            // The fetch asks for the variables already known for this type, and for parent info if
            // that type was marked earlier.
            info = new CUInfo( cuAdmin.requestCU( cuType, cuId, getInterface( cuType ), reqParentInfo( cuType ) ) );
            cache.put( info, info );
        }

        // thus we continue checking svalue information in CUInfo
        Object result = null;
        Dictionary vars = info.getStateVaraibles();
        if( vars != null )
            result = vars.get( varId );

        // A cached null is held as "<<NULL>>", which is non-null, so only truly absent variables
        // cause a remote request. A remote result is kept only if it is non-null and svFilter
        // accepts it.
        if( result == null ) {
            result = cuAdmin.requestSV( cuType, cuId, varId );

            if( result != null )
                if( cachable( cuType, cuId, varId ) ) {
                    // Adding varId to the type's interface makes later requestCU calls for this
                    // type fetch it too.
                    setStateInterface(cuType, varId );
                    info.addStateVariableValue( varId, result );
                }
        }

        // Converts the marker back to null for callers.
        return ("<<NULL>>").equals( result )  ?  null : result;
    }

    private void setStateInterface( String cuType, String varId ) {
        String[] stInterface = ( String[] )stateInterfaces.get( cuType );
        if( stInterface == null )
            stInterface = new String[]{ varId };
        else {
            // Grows the array by one copy: ["a"] plus "b" gives ["a","b"]. Duplicates are not
            // checked.
            String[] temp = new String[stInterface.length + 1];
            System.arraycopy( stInterface, 0, temp, 0, stInterface.length );
            temp[stInterface.length] = varId;
            stInterface = temp;
        }
        stateInterfaces.put( cuType, stInterface );
    }

    String[] getInterface( String cuType ) {
        return ( String[] )stateInterfaces.get( cuType );
    }

    boolean reqParentInfo( String cuType ) {
        return parentInfoTypes.contains( cuType );
    }

    private boolean cachable( String cuType ) {
        Hashtable h = new Hashtable( 1, 1 );
        // Filters must be written against these property keys.
        h.put( "mbs.control.type", cuType );
        return match( cuFilter, h );
    }

    private boolean cachable( String cuType, String cuId, String varId ) {
        Hashtable h = new Hashtable( 1, 1 );
        h.put( "mbs.control.type", cuType );
        h.put( "mbs.control.id", cuId );
        h.put( "mbs.control.var.id", varId );
        return match( svFilter, h );
    }

    private boolean match( Filter f, Hashtable h ) {
        // A missing filter accepts everything.
        if( f == null ) return true;
        return f.match( h );
    }

    String[] getParentControlUnits( String subCUType, String subCUId, String parentType ) {
        CUInfo info = new CUInfo( subCUType, subCUId );
        info = ( CUInfo )cache.get( info );

        // Not cached: a cachable type is fetched with parents, stored and marked. Any other type
        // is fetched with parents but not kept.
        if( info == null ) {
            if( cachable( subCUType ) ) {
                info = new CUInfo( cuAdmin.requestCU( subCUType, subCUId, getInterface( subCUType ), true ) );
                cache.put( info, info );
                setParentInfoType( subCUType );
            } else {
                // parents information cannot be cache
                info = new CUInfo( cuAdmin.requestCU( subCUType, subCUId, null, true ) );
            }
        } else {
            // A cached record without parent info is refetched with parents and replaces the old
            // entry.
            if( !info.hasParentsInfo() ) {
                // Marking the type first makes the fetch below, and later getSV fetches, include
                // parent info.
                setParentInfoType( subCUType );
                info = new CUInfo( cuAdmin.requestCU( subCUType, subCUId, getInterface( subCUType ), true ) );
                cache.put( info, info );
            }
        }

        ControlUnitInfo[] parents = info.getParentsInfo();

        return getCuIds( parents, parentType );
    }

    private void setParentInfoType( String cuType ) {
        if( ! reqParentInfo( cuType ) )
            parentInfoTypes.addElement( cuType );
    }

    /**
     * Returns null both for null input and when nothing matches, never an empty array. cuType must
     * be non-null. Parents of types A, B, A with cuType A give two ids.
     */
    static  String[] getCuIds( ControlUnitInfo[] cunits, String cuType ) {

        if( cunits == null )
            return null;

        Vector v = new Vector( cunits.length );

        for( int i = 0; i < cunits.length; i++ ) {
            if( cuType.equals( cunits[i].getType() ) ) {
                v.addElement( cunits[i].getId() );
            }
        }

        if( v.size() == 0 )
            return null;

        String[] result = new String[ v.size() ] ;

        v.copyInto( result );
        return result;
    }

    private String getEventFilter( SVEventSubscription svSubscription ) {
        // The variable filter comes from the "mbs.control.event.filter" listener registration
        // property.
        Dictionary props = svSubscription.getListenerRegProps();

        if( props != null )
            return (String)props.get( "mbs.control.event.filter" );

        return null;
    }

    void addCU( ControlUnitInfo cu ) {
        CUInfo cuInfo = new CUInfo( cu );
        // Replaces any existing entry with the same type and id.
        cache.put( cuInfo, cuInfo );
    }

    void removeCU( String cuType, String cuId ) {
        cache.remove( new CUInfo ( cuType, cuId )  );
    }

}
