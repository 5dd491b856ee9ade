package welredex.common;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

/**
 * Utility functions on Strings
 * (escaping, formatting, etc.)
 */
public final class StringUtils {


  /**
   * Gets a String where the "escapeToken" has been appended before every
   * occurrence of the "token" character, so it can be recovered later.
   *
   * @param value the data to escape
   * @param token the character we needs to escape
   * @param escapeToken the escape prefix char
   * @return escaped String
   */
  public static final String escape(String value, char token, char escapeToken) {
    if (value == null) {
      return null;
    }

    // Each pass escapes whichever of token or escapeToken comes first, so both get prefixed and
    // the escape character is doubled. Example: escape("a,b\c", ',', '\') gives "a\,b\\c".
    char tok = token;
    int firstPos = value.indexOf(token);
    int secondPos = value.indexOf(escapeToken);

    if (firstPos < 0 || (secondPos >= 0 && secondPos < firstPos)) {
      tok = escapeToken;
      firstPos = secondPos;
    }

    // If neither character occurs, the same string is returned without copying.
    if (firstPos < 0) {
      return value;
    }

    int len = value.length();
    StringBuffer result = new StringBuffer(len + 10);
    int pos = 0;

    while(true) {
      if (pos < firstPos) {
        result.append(value.substring(pos, firstPos));
      }
      result.append(escapeToken);
      result.append(tok);
      pos = firstPos + 1;
      if (pos < len) {
        firstPos = value.indexOf(token, pos);
        secondPos = value.indexOf(escapeToken, pos);
        tok = token;
        // The same first-occurrence choice as above, restarted just after the character that was
        // written.
        if (firstPos < 0 || (secondPos >= 0 && secondPos < firstPos)) {
          tok = escapeToken;
          firstPos = secondPos;
        }
        if (firstPos == pos) {
          continue;
        }
        // No special characters remain, so the rest is copied as it is.
        if (firstPos < 0) {
          result.append(value.substring(pos));
          return result.toString();
        }
      }
      else {
        // The special character was the last one in value.
        return result.toString();
      }
    }
  }

  /**
   * Appends a token in token separated format where:
   * If the value contains the token then it will be escaped with the escape character
   * @param value the character sequence to add
   * @param target destination output
   * @param token separator token
   * @param addSeparator boolean indicating the use of a separator after appending the value
   * @param useEscape the character to use to escape the token
   */
  public static final void appendToken(String value, StringWriter target, char token, boolean addSeparator, char useEscape) {
    // A null value writes nothing, not even the separator. An empty value writes only the
    // separator, and only when addSeparator is set.
    if (value == null) {
      return;
    }
    // Only token is escaped; escape characters already in value are written unchanged, unlike
    // escape(). Example: "a,b" with ',' and '\' writes "a\,b," when addSeparator is true.
    int firstPos = value.indexOf(token);

    if (firstPos < 0) {
      target.write(value);
      if (addSeparator) {
        target.write(token);
      }
      return;
    }

    int len = value.length();
    int pos = 0;

    while(true) {
      if (pos < firstPos) {
        target.write(value, pos, firstPos - pos);
      }
      target.write(useEscape);
      target.write(token);
      pos = firstPos + 1;
      if (pos < len) {
        firstPos = value.indexOf(token, pos);
        if (firstPos == pos) {
          continue;
        }
        if (firstPos < 0) {
          target.write(value, pos, len - pos);
          if (addSeparator) {
            target.write(token);
          }
          return;
        }
      }
      else {
        if (addSeparator) {
          target.write(token);
        }
        return;
      }
    }
  }

  /**
   * Appends a token in token separated format where:
   * If the value contains the token then it will be escaped with a backslash
   * @param value the character sequence to add
   * @param target destination output
   * @param token separator token
   * @param addSeparator boolean indicating the use of a separator after appending the value
   */
  public static final void appendToken(String value, StringWriter target, char token, boolean addSeparator) {
    // Same as the overload above, with a backslash as the escape character.
    if (value == null) {
      return;
    }
    int firstPos = value.indexOf(token);

    if (firstPos < 0) {
      target.write(value);
      if (addSeparator) {
        target.write(token);
      }
      return;
    }

    int len = value.length();
    int pos = 0;

    while(true) {
      if (pos < firstPos) {
        target.write(value, pos, firstPos - pos);
      }
      target.write('\\');
      target.write(token);
      pos = firstPos + 1;
      if (pos < len) {
        firstPos = value.indexOf(token, pos);
        if (firstPos == pos) {
          continue;
        }
        if (firstPos < 0) {
          target.write(value, pos, len - pos);
          if (addSeparator) {
            target.write(token);
          }
          return;
        }
      }
      else {
        if (addSeparator) {
          target.write(token);
        }
        return;
      }
    }
  }


  /**
   * Extracts the next token from the stream
   * with respect for the escape characters.
   * @param input input needs to have the rest of this token plus rest of other
   * @param token the separator token
   * @param escape the token used as escape character
   * @return the found unescaped token
   */
  public static final String nextToken(StringReader input, char token, char escape) throws IOException {
    // Returns null only at end of input. Two separators in a row give an empty string, so "a,,b"
    // reads as "a", "", "b". The closing separator is consumed and not returned.
    int ch = input.read();
    if (ch == -1) {
      return null;
    }

    StringBuffer result = new StringBuffer();
    boolean endsWithEscape = false;

    do {
      // An escape makes the next character literal, whatever it is, so a doubled escape yields one
      // escape character. A lone escape at the end of the input is dropped.
      if (ch == escape) {
        if (endsWithEscape) {
          result.append(escape);
          endsWithEscape = false;
        }
        else {
          endsWithEscape = true;
        }
      }
      else if (ch == token) {
        if (endsWithEscape) {
          result.append(token);
          endsWithEscape = false;
        }
        else {
          break;
        }
      }
      else if (endsWithEscape) {
        result.append((char)ch);
        endsWithEscape = false;
      }
      else {
        result.append((char)ch);
      }
      ch = input.read();
    } while(ch != -1);

    return result.toString();
  }

  /**
   * Extracts the next token from the stream
   * with respect for the escape characters.
   * @param input input needs to have the rest of this token plus rest of other
   * @param token the separator token
   * @return the found unescaped token
   */
  public static final String nextToken(StringReader input, char token) throws IOException {
    // Same as the overload above, with a backslash as the escape character.
    int ch = input.read();
    if (ch == -1) {
      return null;
    }

    StringBuffer result = new StringBuffer();
    boolean endsWithEscape = false;

    do {
      if (ch == '\\') {
        if (endsWithEscape) {
          result.append('\\');
          endsWithEscape = false;
        }
        else {
          endsWithEscape = true;
        }
      }
      else if (ch == token) {
        if (endsWithEscape) {
          result.append(token);
          endsWithEscape = false;
        }
        else {
          break;
        }
      }
      else if (endsWithEscape) {
        result.append((char)ch);
        endsWithEscape = false;
      }
      else {
        result.append((char)ch);
      }
      ch = input.read();
    } while(ch != -1);

    return result.toString();
  }


  /**
   * Takes at most the left 'num' chars of 'value2Trim' or the whole value if length < than num chars.
   *
   * @param String  value2Trim string to take 'num' chars from.
   * @param int number indicating at most how many chars the result may contain
   * @return String    chars from 0 to num of 'value2Trim' or all if it contains less length.
   */
  public static final String left(String value2Trim, int num) {
    // Returns null for a null string or a negative count. A count past the end returns the whole
    // string. Example: left("abc", 2) is "ab", and left("abc", 5) is "abc".
    if (value2Trim == null || num < 0) {
      return null;
    }

    if (num == 0) {
      return "";
    }

    // Takes all if its length is less than the specified chars count
    if (value2Trim.length() < num) {
      return value2Trim;
    }

    return value2Trim.substring(0, num);
  }

  /**
   * Takes the left digits of 'value2Trim'.
   *
   * @param String  value2Trim string to trim.
   * @param String  chars chars to search in 'value2Trim' to determine where 'value2Trim' is cut.
   * @return String    chars until hitting some char in 'chars' or 'value2Trim' if none found in 'value2Trim'.
   */
  public static final String left(String value2Trim, String chars) {
    /* Handle invalid paramaters */
    if (value2Trim == null) {
      return null;
    }
    if (chars == null || chars.length() == 0) {
      return value2Trim;
    }
    // Characters are tried in the order they appear in chars, not by which comes first in value.
    // Example: left("a-b.c", ".-") is "a-b".
    int cnt = chars.length();
    int firstCharPos;
    for (int i = 0; i < cnt; i++) {

      firstCharPos = value2Trim.indexOf( chars.charAt(i) );
      if (firstCharPos != -1) {
        return value2Trim.substring(0, firstCharPos);
      }
    }

    return value2Trim;
  }

  /**
   * Determines if the hexadecimal digit is valid or not.
   * hex chars are [0-9][A-F]
   * @param char digit the digit to check
   * @return boolean true if it is a valid hex digit, or false otherwise.
   */
  public static final boolean isHexDigit(char digit) {
    // Upper case only: 'a' to 'f' are rejected.
    if ( (digit >= '0' && digit <= '9') || (digit >= 'A' && digit <= 'F') ) {
      return true;
    }
    return false;

  }

  /**
   * Transforms integer 'value' to it's hexadecimal representation.
   * @param int value to transform
   * @param int numBytes qty of hex digits to print to match length
   * @return String representation of the hex for given value
   */
  public static final String hex(int value, int numBytes) {
    String result = "";
    // numBytes counts hex digits, written most significant first and zero-padded; higher digits
    // are dropped. Example: hex(255, 4) is "00FF", and hex(0x1234, 2) is "34".
    while (numBytes > 0) {
      numBytes--;
      int hexDigit = ((value >> (numBytes * 4)) & 0xF);
      result += (hexDigit > 9) ? (char)('A' + hexDigit - 10) : (char)('0' + hexDigit);
    }
    return result;
  }

  /**
   * Transforms bytes to it's hexadecimal representation.
   * @param byte[] bytes to transform
   * @param int offset where to start the transformation
   * @param int numBytes qty of bytes to process from the array starting at offset
   * @return String representation of the hex for given array
   */
  public static final String hex(byte[] bytes, int offset, int numBytes) {
    StringBuffer result = new StringBuffer();
    for (int cycleBytes = 0; cycleBytes < numBytes; cycleBytes++) {
      byte byte2Encode = bytes[offset + cycleBytes];
      // The byte is sign-extended to int, but only its low two digits are printed, so (byte)0xFF
      // gives "FF". Example: {0x0A, (byte)0xFF} gives "0AFF".
      result.append( hex(byte2Encode, 2) );
    }
    return (new String(result));
  }




}
