/*
 * Decodes backslash escapes by consuming the input from the front: decode calls consumeEscape
 * until remaining is empty, and each call removes one escape or plain character and appends its
 * decoded char to result. Octal is tried first, then hex, then unicode, then the fixed
 * two-character escapes, then an unknown escape, then a literal character.
 */
package mongo.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Resolves octal, hexadecimal, unicode and character escapes.
 */
class StringUnescaper
{
  // add escapes of which both backslash and character can be unescaped to the character
  static final Map<String, Character> escapeMap = new HashMap<>();

  static {
    escapeMap.put("\\b", '\b');
    escapeMap.put("\\f", '\f');
    escapeMap.put("\\n", '\n');
    escapeMap.put("\\r", '\r');
    escapeMap.put("\\t", '\t');
    escapeMap.put("\\v", (char)0x0b);
    // A lone \0 maps to NUL here, while \0 followed by more octal digits is taken earlier by the
    // octal pattern.
    escapeMap.put("\\0", (char)0x00);
    escapeMap.put("\\'", '\'');
    escapeMap.put("\\\"", '"');
    escapeMap.put("\\\\", '\\');
  }

  private final StringBuilder result;
  private String remaining;

  public StringUnescaper(String toUnescape)
  {
    remaining = toUnescape;
    result = new StringBuilder();
  }

  public String decode()
  {
    while (!remaining.isEmpty()) {
      consumeEscape();
    }
    return result.toString();
  }

  private void consumeEscape()
  {
    Matcher m;
    // Each pattern must match the whole remaining text, the trailing .* taking the rest; only the
    // escape up to the captured digits is removed, so \101x appends 'A' and leaves x.
    if ((m = QueryStrings.octalEscapePattern.matcher(remaining)).matches()) {
      String octal = m.group(1);
      result.append((char)Integer.parseInt(octal, 8));
      remaining = remaining.substring(m.end(1));
      return;
    }

    if ((m = QueryStrings.hexEscapePattern.matcher(remaining)).matches()) {
      String hexadecimal = m.group(1);
      result.append((char)Integer.parseInt(hexadecimal, 16));
      remaining = remaining.substring(m.end(1));
      return;
    }

    if ((m = QueryStrings.unicodeEscapePattern.matcher(remaining)).matches()) {
      String hexadecimal = m.group(1);
      result.append((char)Integer.parseInt(hexadecimal, 16));
      remaining = remaining.substring(m.end(1));
      return;
    }

    // Every key is a backslash plus one distinct character, so at most one can match and the
    // HashMap order does not matter.
    for (Map.Entry<String, Character> escape: escapeMap.entrySet()) {
      String escaped = escape.getKey();
      Character unescaped = escape.getValue();

      if (remaining.startsWith(escaped)) {
        result.append(unescaped);
        remaining = remaining.substring(escaped.length());
        return;
      }
    }

    // drop the backslash of an unknown escape
    if (remaining.startsWith("\\")) {
      // The next call copies the character after the backslash literally, so \q becomes q.
      remaining = remaining.substring(1);
      return;
    }

    result.append(remaining.charAt(0));
    remaining = remaining.substring(1);
  }
}
