/*
 * JAXB holder that binds a string array as ArrayOfString; StringEnumeratorAdapter builds it from
 * an enumerator.
 */
package com.zalnoren.mprm.data.softrepository.jaxb;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "ArrayOfString", namespace = "jaxb.softrepository.data.mprm.zalnoren.com")
@XmlType(name = "ArrayOfString", namespace = "jaxb.softrepository.data.mprm.zalnoren.com")
public class StringArray {

    public String[] string;

    /**
     * JAXB needs this no-argument constructor to create the holder before it fills the string
     * field.
     */
    public StringArray() {

    }

    public StringArray(String[] string) {
        this.string = string;
    }
}
