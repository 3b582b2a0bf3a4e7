/*
 * Applies an XSLT stylesheet read from a stream to a dom4j document through the JAXP transformer,
 * writing the result to the given Writer and passing each map entry as a stylesheet parameter.
 */
package com.talrotix.helpers;

import java.io.InputStream;
import java.io.Writer;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.dom4j.Document;
import org.dom4j.io.DocumentSource;

public class XmlTransformer {

    public static void transform(Document doc,
                                 Map params,
                                 InputStream xslInputStream,
                                 Writer out)
        throws Exception
    {
        TransformerFactory tFactory = TransformerFactory.newInstance();
        
        Transformer transformer = tFactory.newTransformer(new StreamSource(xslInputStream));

        if (params != null) {
            // Keys and values are cast to String, so the map must hold only strings; a null map
            // sets no parameters.
            for (String key: (Set<String>)params.keySet()) {
                transformer.setParameter(key, (String)params.get(key));
            }
        }
        transformer.transform(new DocumentSource(doc), new StreamResult(out));
    }

}
