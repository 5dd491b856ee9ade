/*
 * Reads line-oriented configuration text from a Reader and reports it to an optional listener as
 * section headers and key/value pairs, in input order. Lines are trimmed, blank and comment lines
 * are skipped, and a trailing backslash joins a line to the next. Each completed logical line is a
 * section when it starts with '[' and a key/value entry otherwise. The no-argument constructor
 * leaves the reader null, so parse() needs the Reader constructor; otherwise pass the reader to
 * parse(Reader).
 */
package welredex.message.rules;

import java.io.IOException;
import java.io.Reader;

public class INIParser {
    private Reader rdr;
    private INIParserListener listener;

    public INIParser() { }
    public INIParser(Reader rdr) {
        this.rdr = rdr;
    }
    public void setINIParserListener(INIParserListener listener) {
        this.listener = listener;
    }
    /** Parse entire file. */
    public void parse() throws IOException, INIParserException {
        parse(rdr);
    }

    /**
     * Reads up to the next newline, which is consumed but not returned; at end of input it returns
     * the text read so far, which is empty if nothing was left.
     */
    private static String getLine(Reader rdr) throws IOException {
        StringBuffer line = new StringBuffer();
        int ch;

        while (true) {
            ch = rdr.read();
            if (ch == -1 || (char)ch == '\n')
                break;
            line.append((char)ch);
        }
        return line.toString();
    }

    /** Parse ini-file. */
    public void parse(Reader rdr) throws IOException, INIParserException {
        StringBuffer line = new StringBuffer();
        StringBuffer sb = new StringBuffer();
        // True while the previous physical line ended in a backslash and its text is waiting in
        // sb.
        boolean lineEnding = false;

        while (true) {
            int ch;

            ch = rdr.read();
            // A line ends at '\n' or at end of input. A final line with no '\n' is still handled,
            // because the next read returns -1 again and yields an empty line, which ends the
            // loop. Blank lines before the end of input are skipped. A continuation still open at
            // the end of input ends there, and any text it holds is reported.
            if (ch == -1 || (char)ch == '\n') {
                String lineStr = line.toString();
                line = new StringBuffer();
                if (lineStr == null)
                    break;
                lineStr = lineStr.trim();
                if (lineStr.length() == 0 && ch == -1 && sb.length() == 0)
                    break;
                if (lineStr.length() == 0 && ch != -1)
                    continue;
                if (lineEnding) {
                    if (lineStr.length() > 0 && lineStr.charAt(lineStr.length() - 1) == '\\') {
                        sb.append(lineStr.substring(0, lineStr.length() - 1));
                        continue;
                    } else {
                        lineEnding = false;
                        sb.append(lineStr);
                    }
                } else {
                    // Comment markers are checked only at the start of a logical line; inside a
                    // continuation, a line starting with # or ; is joined as ordinary text.
                    if (lineStr.charAt(0) == '#' || lineStr.charAt(0) == ';')
                        continue;
                    if (lineStr.charAt(lineStr.length() - 1) == '\\') {
                        // The backslash is dropped and lines are joined with no separator, so a=1\
                        // followed by 2 yields key a with value 12.
                        sb.append(lineStr.substring(0, lineStr.length() - 1));
                        lineEnding = true;
                        continue;
                    }
                    sb.append(lineStr);
                }
                if (sb.charAt(0) == '[') {
                    int checkIndex = sb.indexOf("]");
                    if (checkIndex == -1)
                        throw new INIParserException("Unterminated section");
                    // Text after the first ] is ignored, so [ main ] x reports section main.
                    String section = sb.substring(1, checkIndex).trim();
                    if (listener != null)
                        listener.newSection(section);
                    sb = new StringBuffer();
                } else {
                    // Splits at the first '=' without trimming, so a = b=c gives property 'a ' and
                    // value ' b=c'; a line with no '=' gives an empty property and the whole line
                    // as value.
                    int checkIndex = sb.indexOf("=");
                    String property, value;
                    if (checkIndex == -1) {
                        property = "";
                        value = sb.toString();
                    } else {
                        property = sb.substring(0, checkIndex);
                        value = sb.substring(checkIndex + 1);
                    }
                    if (listener != null)
                        listener.keyValue(property, value);
                    sb = new StringBuffer();
                }
            } else {
                line.append((char)ch);
            }
        }
    }
}
