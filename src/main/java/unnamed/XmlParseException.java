/*
 * Runtime exception whose message names the tag, or "the XML definition" when the tag is null, and
 * the line.
 */
package unnamed;

public final class XmlParseException extends RuntimeException {

	// xml解析异常
	// 需要标记的标签，异常发生的行号，错误说明
	public XmlParseException(String tag, int line, String message) {
		super("XML Parse Exception during parsing of "
						+ ((tag == null) ? "the XML definition" : ("a " + tag + "-tag"))
						+ " at line " + line + ": " + message);
	}
	
}
