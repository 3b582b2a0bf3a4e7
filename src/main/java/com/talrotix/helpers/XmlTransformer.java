package com.talrotix.helpers;

import java.io.InputStream;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.dom4j.Document;
import org.dom4j.io.DocumentSource;

public final class XmlTransformer {

    /**
     * Applies the XSL stylesheet to the dom4j document and writes the result to writer; exceptions
     * propagate to the caller.
     */
    public static void transform(Document doc, Map parameters, InputStream xslStylesheet, Writer writer) throws Exception {
        // Create transformer factory
        TransformerFactory factory = TransformerFactory.newInstance();

        // Use the factory to create a transformer from the xsl stylesheet
        Transformer transformer = factory.newTransformer(new StreamSource(xslStylesheet));

        // A null map runs the stylesheet with its own default parameter values.
        if (parameters != null) {
            Set keys = parameters.keySet();
            for (Iterator it = keys.iterator(); it.hasNext();) {
                // Keys and values must both be Strings; any other type throws ClassCastException.
                String key = (String) it.next();
                transformer.setParameter(key, (String) parameters.get(key));
            }
        }

        // Prepare the DOM document for writing
        DocumentSource source = new DocumentSource(doc);

        // Transform the source into the output writer
        transformer.transform(source, new StreamResult(writer));
    }
}
