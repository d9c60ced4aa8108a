package com.zalnoren.mprm.util.checksum;

import java.util.Dictionary;

public class UsersHash {

    /**
     * Calculates hash of specified user credentials.
     * 
     * @param properties
     *            a dictionary with names and values (objects) of User's
     *            properties.
     * @param credentials
     *            User credentials in User Admin format.
     * @return calculated hash.
     */

    public static int calcUserHash(Dictionary properties, Dictionary credentials) {

        int propHash = 0;
        int credHash = 0;

        // A null dictionary contributes 0.
        propHash = DictionaryHash.calculateHash(properties);
        credHash = DictionaryHash.calculateHash(credentials);

        // Rotating the property hash by 16 means the same dictionary passed as properties or as
        // credentials usually yields a different result.
        return DictionaryHash.rotate(propHash, 16) + credHash;
    }

    /**
     * Calculates hash of specified group.
     * 
     * @param properties
     *            a dictionary with names and values (objects) of User's
     *            properties.
     * @param basic
     *            Array of entryPath strings of basic bundles permissions.
     * @param required
     *            Array of entryPath strings of required bundles permissions.
     * @return calculated hash.
     */

    public static int calcGroupHash(Dictionary properties, String[] basic,
            String[] required) {
        int hash = 0;
        int tmpHash = 0;

        hash = DictionaryHash.calculateHash(properties);

        if (basic != null) {
            for (int i = 0; i < basic.length; i++) {
                tmpHash = DictionaryHash.stringHash(basic[i]);
                // Basic paths are rotated by 1 and required paths by 2, so the same path usually
                // counts differently depending on its array. Order within an array does not
                // matter.
                hash += DictionaryHash.rotate(tmpHash, 1);
            }
        }
        if (required != null) {
            for (int i = 0; i < required.length; i++) {
                tmpHash = DictionaryHash.stringHash(required[i]);
                hash += DictionaryHash.rotate(tmpHash, 2);
            }
        }
        return hash;
    }
}
