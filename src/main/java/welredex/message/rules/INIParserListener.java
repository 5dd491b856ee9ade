package welredex.message.rules;

/**
 * Receives what INIParser reads, in file order.
 */
public interface INIParserListener {
    /** A "[name]" line. */
    public void newSection(String sectionName) throws INIParserException;

    /** A "key=value" line. */
    public void keyValue(String key, String value) throws INIParserException;
}
