/*
 * Wraps a request so that every parameter read comes back through the escaper. This holds whether
 * a single value, all values, or the whole map is read.
 */
package tw.com.branenor.security.xss.http;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Request whose parameters are read through the escaper.
 */
public class XSSHttpServletRequest extends HttpServletRequestWrapper {

  private final Function<String, String> escaper;

  public XSSHttpServletRequest(HttpServletRequest request, Function<String, String> escaper) {
    super(request);
    this.escaper = escaper;
  }

  @Override
  public String getParameter(String name) {
    String value = super.getParameter(name);
    // A missing parameter stays null and never reaches the escaper.
    return value == null ? null : escaper.apply(value);
  }

  @Override
  public String[] getParameterValues(String name) {
    String[] values = super.getParameterValues(name);
    // Each value is escaped separately; a missing name still gives null rather than an empty
    // array.
    return values == null ? null : Arrays.stream(values).map(escaper).toArray(String[]::new);
  }

  @Override
  public Map<String, String[]> getParameterMap() {
    // Builds a new map from the original keys. Each value array is fetched through
    // getParameterValues, so it is escaped as well.
    return super.getParameterMap().keySet().stream()
        .collect(Collectors.toMap(Function.identity(), this::getParameterValues));
  }

}
