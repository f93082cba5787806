/*
 * Checks how XmlParser flattens an XML body, wrapped in an HttpResponse with status 200, into a
 * NameValueList that getValue looks up by the path of element names from the root.
 */
package app.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.net.HttpResponse;

/** How a camera's XML answer is flattened into element paths. */
@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {

    private static NameValueList parse(String xml) {
        return new XmlParser().parse(new HttpResponse(200, xml, null));
    }

    @Test
    public void elementsAndAttributesAreNamedByTheirPath() {
        NameValueList values = parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Results>"
                + "<Result kind=\"live\"><ReturnValue>0</ReturnValue><IPADDR>127.0.0.1</IPADDR></Result>"
                + "<Result><ReturnValue>8</ReturnValue></Result></Results>");
        // Both Result elements share this path, and the value returned is the first one's, 0
        // rather than 8.
        assertEquals("0", values.getValue("Results", "Result", "ReturnValue"));
        assertEquals("127.0.0.1", values.getValue("Results", "Result", "IPADDR"));
        // An attribute is looked up with its name as the last path step, like a child element.
        assertEquals("live", values.getValue("Results", "Result", "kind"));
        assertNull(values.getValue("Results", "Result", "netMID"));
    }

    @Test
    public void pathsCloseWithTheirElements() {
        NameValueList values = parse("<Results><A><B>1</B></A><C>2</C></Results>");
        assertEquals("1", values.getValue("Results", "A", "B"));
        assertEquals("2", values.getValue("Results", "C"));
        // Closing A takes it off the path, so C is found under Results only.
        assertNull(values.getValue("Results", "A", "C"));
    }

    @Test
    public void brokenXmlGivesNoValues() {
        // A mismatched end tag yields no values at all, not the values read before it.
        assertEquals(0, parse("<Results><Result><ReturnValue>0</Result>").size());
    }
}
