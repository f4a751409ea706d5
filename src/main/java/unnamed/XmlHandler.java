package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads an XML file with kXML and calls startElement and endElement for each element and finish
 * at the end of the document, all before configure returns.
 */
public abstract class XmlHandler {

	public abstract void startElement(Tag tag);

	public abstract void endElement(Tag tag);

	public abstract void finish();

	/**
	 * Parses the file: a resource in the jar when fromJar is true, else the file at path (a path
	 * under FileStorage's browser directory). Errors raise XmlParseException.
	 */
	public final void configure(boolean fromJar, String path) {
		InputStream is = null;
		if (fromJar) {
			is = getClass().getResourceAsStream(path);
		} else {
			byte[] data = FileStorage.getInstance().readFile(path);
			if (data != null) {
				is = new ByteArrayInputStream(data);
			}
		}
		if (is == null) {
			throw new XmlParseException(null, 0, "cannot read " + path);
		}
		KXmlParser parser = new KXmlParser();
		Tag current = null;
		int count = 0;
		try {
			parser.setInput(is, null);
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					current = new Tag(parser.getName(), ++count, current);
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						current.addAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					startElement(current);
				} else if (event == XmlPullParser.END_TAG) {
					endElement(current);
					current = current.getParent();
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			throw new XmlParseException(current == null ? null : current.getName(), parser.getLineNumber(), e.getMessage());
		} catch (IOException e) {
			throw new XmlParseException(current == null ? null : current.getName(), parser.getLineNumber(), e.toString());
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		finish();
	}
}
