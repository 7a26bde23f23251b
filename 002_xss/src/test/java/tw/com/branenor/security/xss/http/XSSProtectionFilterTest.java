/*
 * Checks that the filter hands an already wrapped request straight on, so parameters are escaped
 * once and not twice.
 */
package tw.com.branenor.security.xss.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.coverity.security.Escape;

class XSSProtectionFilterTest {

  @Test
  void alreadyWrappedRequestIsNotEscapedTwice() throws Exception {
    MockHttpServletRequest request = new MockHttpServletRequest();
    request.setParameter("q", "<b>");
    // The request is wrapped with the same escaper the filter is given.
    XSSHttpServletRequest wrapped = new XSSHttpServletRequest(request, Escape::htmlText);
    XSSProtectionFilter filter = new XSSProtectionFilter();
    filter.setEscaper(Escape::htmlText);
    MockFilterChain chain = new MockFilterChain();
    filter.doFilter(wrapped, new MockHttpServletResponse(), chain);
    // assertSame shows the chain received the wrapper itself, not a second wrapper around it.
    assertSame(wrapped, chain.getRequest());
    // One escape gives &lt;b&gt;; a second one would also escape the ampersands.
    assertEquals("&lt;b&gt;", chain.getRequest().getParameter("q"));
  }

}
