package com.zalnoren.mprm.admin.genericosgi;

/**
 * Listener a management system adds to a generic OSGi device for events of its service applications.
 */
public interface ServiceApplicationListener {
}
