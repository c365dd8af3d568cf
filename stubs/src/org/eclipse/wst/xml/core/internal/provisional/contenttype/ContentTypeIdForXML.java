// Stand-in for WTP's ContentTypeIdForXML (org.eclipse.wst.xml.core, not served by any registry):
// the XML content type id.
package org.eclipse.wst.xml.core.internal.provisional.contenttype;

public class ContentTypeIdForXML {

    /** The platform's XML content type, which WTP's XML support uses. */
    public static final String ContentTypeID_XML = "org.eclipse.core.runtime.xml";
}
