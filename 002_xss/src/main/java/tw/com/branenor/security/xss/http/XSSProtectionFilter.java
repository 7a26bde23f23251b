/*
 * Wraps each incoming request in an XSSHttpServletRequest that carries the configured escaper,
 * then passes it down the filter chain. A request that is already of that type is passed through
 * unchanged, so it is never wrapped twice. The escaper starts as the identity function and can be
 * replaced through the constructor or the setter, and both of these reject null.
 */
package tw.com.branenor.security.xss.http;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.util.function.Function;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.NonNull;

import org.springframework.web.filter.OncePerRequestFilter;

public class XSSProtectionFilter extends OncePerRequestFilter {

  // Defaults to no escaping until an escaper is supplied
  @NonNull
  private Function<String, String> escaper = Function.identity();

  protected void doFilterInternal(
      HttpServletRequest request,
      HttpServletResponse response,
      FilterChain filterChain)
      throws ServletException, IOException {
    // Passing an existing wrapper straight on keeps a second escaping layer from being stacked on
    // the same request.
    if (request instanceof XSSHttpServletRequest) {
      filterChain.doFilter(request, response);
    } else {
      filterChain.doFilter(new XSSHttpServletRequest(request, escaper), response);
    }
  }

  public XSSProtectionFilter() {}

  @ConstructorProperties("escaper")
  protected XSSProtectionFilter(@NonNull Function<String, String> escaper) {
    if (escaper == null) {
      throw new NullPointerException("escaper");
    }
    this.escaper = escaper;
  }

  public void setEscaper(@NonNull Function<String, String> escaper) {
    if (escaper == null) {
      throw new NullPointerException("escaper");
    }
    this.escaper = escaper;
  }

}
