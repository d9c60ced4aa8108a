/*
 * Declares user and group administration addressed by role-name strings rather than Role objects.
 * It creates and removes roles, lists users and groups, manages basic and required group members,
 * changes passwords and edits role properties. Removal, membership and password calls report
 * success as a boolean.
 */
package com.zalnoren.mbs.services.useradmin;

import java.util.Dictionary;

import org.osgi.service.useradmin.Role;

public interface UserAdminRemote { 
    public boolean removeRole(String roleName);
    public Role createUser(String roleName);
    public Role createGroup(String roleName);
    public Role[] getUsers();
    public Role[] getGroups();
    public Role getRole(String roleName);
    public boolean addBasicMember(String groupName, String memberName);
    public boolean addRequiredMember(String groupName, String memberName);
    public Role[] getBasicMembers(String groupName);
    public Role[] getRequiredMembers(String groupName);
    public boolean removeMember(String groupName, String memberName);
    /**
     * getMemberships takes a role name and getMembers takes a group name. Both return names, while
     * getBasicMembers and getRequiredMembers return Role objects.
     */
    public String[] getMemberships(String roleName);
    public String[] getMembers(String groupName);
    public boolean changePassword(String username, byte[] newPassword);
    public boolean changePassword(String username, String newPassword);
    public Dictionary getProperties(String roleName);
    public Object putProperty(String roleName, String key, Object value);
    public Object removeProperty(String roleName, String key);
}
