/*
 * Holds the Class constants that describe parameter types for remote calls. RPCProxy implements
 * this interface, so every proxy subclass can name them without qualification when it builds the
 * types array it passes to _invoke alongside its argument array. The two ready-made arrays cover
 * the common one-String and two-String signatures.
 */
package com.zalnoren.mprm.admin.impl.system.remote;

import com.zalnoren.mprm.data.DictionaryInfo;
import com.zalnoren.mprm.data.system.BackendBundleInfo;
import com.zalnoren.mprm.data.system.BundleConfigInfo;
import com.zalnoren.mprm.data.system.DBConfigInfo;
import com.zalnoren.mprm.data.system.DBServerInfo;
import com.zalnoren.mprm.data.system.HostInfo;
import com.zalnoren.mprm.data.system.NetworkFilterInfo;

import java.io.InputStream;

/**
 * Helper class for defining the parameters for remote invocation. This
 * class is package private and is for internal use only.
 *
 */
interface Arguments {

    /**
     * This is the primitive boolean class, not Boolean: callers put a boxed Boolean in the
     * argument array while the type array names the primitive parameter.
     */
    static final Class BOOLEAN = boolean.class;

    static final Class INT = int.class;

    static final Class STRING = String.class;

    static final Class STRING_ARR = String[].class;

    static final Class DICTIONARY = DictionaryInfo.class;

    static final Class DB_SERVER = DBServerInfo.class;

    static final Class DB_SERVICE_CONFIG = DBConfigInfo.class;

    static final Class HOST = HostInfo.class;

    static final Class BACKEND_BUNDLE = BackendBundleInfo.class;

    static final Class BUNDLE_CONFIG = BundleConfigInfo.class;

    static final Class INPUT_STREAM = InputStream.class;

    static final Class NETWORK_FILTER = NetworkFilterInfo.class;


    static final Class[] STR_TYPE = new Class[]{
        STRING,
    };

    static final Class[] STR2_TYPE = new Class[]{
        STRING,
        STRING,
    };
}
