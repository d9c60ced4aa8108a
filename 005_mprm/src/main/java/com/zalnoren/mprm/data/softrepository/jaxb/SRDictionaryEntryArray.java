/*
 * JAXB holder used by the DictionaryInfo, ExtDictionaryInfo and LocaleDictionaryInfo adapters to
 * carry dictionary entries under one root element.
 */
package com.zalnoren.mprm.data.softrepository.jaxb;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "sRDictionaryEntrys", namespace = "jaxb.softrepository.data.mprm.zalnoren.com")
@XmlType(name = "sRDictionaryEntrys", namespace = "jaxb.softrepository.data.mprm.zalnoren.com")
public class SRDictionaryEntryArray {

    /**
     * Each array item becomes one srDictionaryEntry element.
     */
    @XmlElement(name = "srDictionaryEntry", namespace = "jaxb.softrepository.data.mprm.zalnoren.com")
    public SRDictionaryEntry[] elements;
}
