/*
 * JAXB holder that puts ClientBundleInfo objects under one clientBundleInfos root element, so that
 * CBundleEnumeratorAdapter can write an enumerator as XML.
 */
package com.zalnoren.mprm.data.softrepository.jaxb;

import com.zalnoren.mprm.data.softrepository.ClientBundleInfo;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "clientBundleInfos", namespace = "softrepository.data.mprm.zalnoren.com")
@XmlType(name = "clientBundleInfos", namespace = "softrepository.data.mprm.zalnoren.com")
public class ClientBundleArray {

    /**
     * Each array item is written as its own clientBundleInfo element in the same namespace.
     */
    @XmlElement(name = "clientBundleInfo", namespace = "softrepository.data.mprm.zalnoren.com")
    public ClientBundleInfo[] list;
}
