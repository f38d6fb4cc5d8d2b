package mongo.utils;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import t3.utils.json.InvalidJsonException;
import t3.utils.data.json.parser.ExtendedJsonParser;

public class QueryStrings
{
  /**
   * Both codes are negative so they never clash with a valid position.
   */
  public static final int NO_MATCH = -1;
  public static final int INVALID = -2;

  /**
   * Escape quote, double-quote and back-slash characters.
   * Does not escape 'new line'.
   */
  public static String escapeQuotes(String in)
  {
    if (in==null)
      return null;

    // Example: it's "a\b" becomes it\'s \"a\\b\".
    StringBuilder sb = new StringBuilder(in.length());
    for (int i=0, len=in.length(); i<len; i++) {
      char c = in.charAt(i);
      switch (c) {
        case '"':
        case '\'':
        case '\\':
          sb.append('\\').append(c);
          break;
        default:
          sb.append(c);
      }
    }
    return sb.toString();
  }

  public static boolean isEmptyDocument(String text)
  {
    if (StringUtils.isBlank(text))
      return true;

    // Only line breaks are removed, so "{\n}" matches here while "{ }" falls through to the
    // parser.
    if (text.replaceAll("(\\r|\\n|\\r\\n)+", "").equals("{}"))
      return true;

    try {
      // Text that fails to parse also yields true, as does a document with no fields.
      return new ExtendedJsonParser().parse(text, false).getFields().isEmpty();
    } catch (InvalidJsonException ex) {
      // text that does not parse counts as empty
    }
    return true;
  }

  /**
   * Formatting of mongo scripts:
   * 1) move an opening brace that follows a closing paren on its own line up to the paren's line
   * 2) pass each line through PluralText.trimLine and drop the empty ones
   */
  public static String formatScript(String query)
  {
    // Example: "f()\n  {\n" becomes "f() {\n".
    query = Strings.nullToEmpty(query).replaceAll("\\)\\s*\\n\\s*\\{\\s*\\n", ") {\n");
    return Joiner.on('\n').join(Splitter.on('\n').splitToList(query).stream().map(PluralText::trimLine).filter(s -> !s.isEmpty()).collect(Collectors.toList()));
  }

  /**
   * Search for matching bracket.
   *
   * @param position position of the opening/closing bracket in the given text
   * @param text document text
   *
   * @return the position of the matching closing/opening bracket in the given text
   *   or -2 if there's no opening/closing bracket at position or it lies in a comment or string,
   *   or -1 if there's no matching opening/closing bracket in the given range.
   */
  public static int findMatchingBracket(int position, String text)
  {
    if (text==null || position<0 || position>=text.length()) {
      return INVALID; // invalid position
    }

    // determine the character at position: has an opposite or is not a bracket
    int input = text.charAt(position);
    int opposite;
    boolean forward; // search direction

    switch (input) {
      case '{':
        opposite = '}';
        forward = true;
        break;
      case '}':
        opposite = '{';
        forward = false;
        break;
      case '[':
        opposite = ']';
        forward = true;
        break;
      case ']':
        opposite = '[';
        forward = false;
        break;
      case '(':
        opposite = ')';
        forward = true;
        break;
      case ')':
        opposite = '(';
        forward = false;
        break;
      default:
        return INVALID; // the character at position is not a bracket
    }

    // ignore the following: various comments and strings
    boolean ignoreSingleQuotes = false, ignoreDoubleQuotes = false,
        ignoreLineComment = false, ignoreBlockComment = false;

    // we store the character position and the actual character itself (2 values per a useful character)
    List chars = new ArrayList(128), positions = new ArrayList(128);
    char prevChar, curChar = 0;

    // Forward scans start at 0 so comment and string state is known at position, but brackets
    // before position are not recorded. Backward scans stop at position, since later brackets
    // cannot match.
    for (int i=0, to = forward ? text.length() : position+1; i<to; i++) { // forward: the whole text, backward: up to position
      // we keep the previous character, it is needed to check comments and strings
      prevChar = i>0 ? text.charAt(i-1) : 0;

      // current character
      curChar = text.charAt(i);

      if (curChar=='/' && !ignoreLineComment && !ignoreBlockComment && !ignoreSingleQuotes && !ignoreDoubleQuotes &&
          i>0 && prevChar=='/') { // ignore the remaining line
        ignoreLineComment = true;
        i++;
        continue;
      }

      // A newline ends line comments and unclosed quotes; block comments continue across lines.
      if (curChar=='\n') {
        ignoreSingleQuotes = ignoreDoubleQuotes = ignoreLineComment = false;
      }
      else if (curChar=='*' && !ignoreLineComment && !ignoreBlockComment && !ignoreSingleQuotes && !ignoreDoubleQuotes &&
          i>0 && prevChar=='/') { // ignore the following block till next block-end comment
        ignoreBlockComment = true;
        i++;
        continue;
      }
      else if (curChar=='/' && ignoreBlockComment && i>0 && prevChar=='*') {
        ignoreBlockComment = false;
      }

      if (curChar=='\'' && !ignoreLineComment && !ignoreBlockComment && !ignoreSingleQuotes && !ignoreDoubleQuotes) {
        ignoreSingleQuotes = true;
      }
      else if (curChar=='\'' && ignoreSingleQuotes && i>0 && prevChar!='\\') {
        ignoreSingleQuotes = false;
      }
      else if (curChar=='"' && !ignoreLineComment && !ignoreBlockComment && !ignoreSingleQuotes && !ignoreDoubleQuotes) {
        ignoreDoubleQuotes = true;
      }
      else if (curChar=='"' && ignoreDoubleQuotes && i>0 && prevChar!='\\') {
        ignoreDoubleQuotes = false;
      }

      // process capturable bracket locations only
      if (curChar==input || curChar==opposite) { // register only if there's no exclusion
        if (!ignoreLineComment && !ignoreBlockComment && !ignoreSingleQuotes && !ignoreDoubleQuotes) {
          if (forward) {
            // forward scanning: keep only the brackets from the given position on
            if (i>=position) {
              positions.add(i);
              chars.add(curChar);
            }
          } else {
            // backward scanning: we scan in the range [0; <position>], so we add all the characters in order
            positions.add(i);
            chars.add(curChar);
          }
        }
        else if (i==position) {
          return INVALID; // the character at `position` is included in a "forbidden" area and it would be ambiguous to treat it (a comment or a string)
        }
      }
    }

    int pos = NO_MATCH; // the default return value
    int numLevels = 0; // nesting depth

    // The first recorded bracket is the one at position, so depth starts at 1. Example: "{a{b}c}"
    // at 0 gives depths 1,2,1,0, so the match is 6.
    if (forward) {
      // scan forward: the bracket that brings the depth back to 0 is the match, a negative depth means no match
      for (int i=0, size = positions.size(); i<size; i++) {
        char c = (char)chars.get(i);

        if (c==opposite) { // match or go upper level
          if (--numLevels==0) {
            pos = (Integer)positions.get(i);
            break;
          } else if (numLevels<0) {
            break;
          }
        }
        else if (c==input) { // go deeper
          numLevels++;
        }
      }
    }
    else { // backward
      // Example: "(a(b))" at 5 reads ) ) ( ( from the end with depths 1,2,1,0, so the match is 0.
      for (int i=positions.size()-1; i>=0; i--) {
        char c = (char)chars.get(i);

        if (c==opposite) { // match or go upper level
          if (--numLevels==0) {
            pos = (Integer)positions.get(i);
            break;
          } else if (numLevels<0) {
            break;
          }
        }
        else if (c==input) { // go deeper
          numLevels++;
        }
      }
    }
    return pos;
  }

  /**
   * Rewrites the shell commands help, show and use into shellHelper calls.
   */
  public static String rewriteShellCommands(String script)
  {
    if (script==null)
      return null;

    List<String> lines = new ArrayList<>(Splitter.on(PluralText.LINE_SEPARATOR).splitToList(script));
    for (int ix = 0; ix<lines.size(); ix++) {
      String line = lines.get(ix);
      String op = line.trim();

      // check helper functions
      for (String fn: new String[]{"help", "show", "use"})
        if (op.matches(fn+"\\s+.*") || op.equals(fn)) {
          StringBuilder cmd = new StringBuilder();

          // find the index of the first parameter of command
          int fp = line.indexOf(fn)+fn.length();

          // Starts one past the command; that character is whitespace by the match above.
          for (int i = fp+1; i<line.length(); i++) {
            if (Character.isWhitespace(line.charAt(i)))
              continue; // skip whitespaces

            // copy the remaining arguments
            cmd.append(line.substring(i));
            break;
          }

          // First \" becomes \\\", then every " becomes \". Example: use my"db gives
          // shellHelper("use", "my\"db");
          lines.set(ix, "shellHelper(\""+fn+"\", \""+cmd.toString().replaceAll("\\\\\"", "\\\\\\\\\"").replaceAll("\\\"", "\\\\\"")+"\");");
          break;
        }
    }
    return PluralText.joinLines(lines);
  }

  /**
   * The trailing .* lets matches() accept the rest of the text; group 1 ends the consumed part.
   * Example: "\101" is octal 65, 'A'. A bare "\0" is not octal.
   */
  static Pattern octalEscapePattern = Pattern.compile("\\\\([1-7][0-7]{0,2}|[0-7]{2,3}).*");
  /**
   * Example: "\x41" decodes to 'A'.
   */
  static Pattern hexEscapePattern = Pattern.compile("\\\\x([a-fA-F0-9]{2}).*");
  static Pattern unicodeEscapePattern = Pattern.compile("\\\\u([a-fA-F0-9]{4}).*");

  public static String unescape(String escaped)
  {
    return new StringUnescaper(escaped).decode();
  }
}
