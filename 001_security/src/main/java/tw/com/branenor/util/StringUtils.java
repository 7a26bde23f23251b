package tw.com.branenor.util;

public final class StringUtils {

  private StringUtils() {}

  /**
   * Fills each {@code {}} in {@code pattern} with the next argument, in order
   */
  public static String format(String pattern, Object... args) {
    StringBuilder sb = new StringBuilder();
    int from = 0;
    for (Object arg : args) {
      int at = pattern.indexOf("{}", from);
      if (at < 0) {
        break;
      }
      sb.append(pattern, from, at).append(arg);
      from = at + 2;
    }
    return sb.append(pattern.substring(from)).toString();
  }

}
