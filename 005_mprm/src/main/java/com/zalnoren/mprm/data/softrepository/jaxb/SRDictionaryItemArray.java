/*
 * JAXB holder for SRDictionaryAdapter. It shares its root element name with SRDictionaryEntryArray
 * but has a different type name.
 */
package com.zalnoren.mprm.data.softrepository.jaxb;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "sRDictionaryEntrys", namespace = "jaxb.softrepository.data.mprm.zalnoren.com")
@XmlType(name = "sRDictionaryItems", namespace = "jaxb.softrepository.data.mprm.zalnoren.com")
public class SRDictionaryItemArray {

    /**
     * Entries are written as item elements with no explicit namespace.
     */
    @XmlElement(name = "item")
    public SRDictionaryEntry[] items;
}
