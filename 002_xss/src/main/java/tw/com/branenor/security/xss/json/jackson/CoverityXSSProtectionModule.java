/*
 * Gives the parent XSSProtectionModule the library's Escape.htmlText method as its string escaping
 * function.
 */
package tw.com.branenor.security.xss.json.jackson;

import com.coverity.security.Escape;

public class CoverityXSSProtectionModule extends XSSProtectionModule {

  private static final long serialVersionUID = 8414956352375368636L;

  public CoverityXSSProtectionModule() {
    super(Escape::htmlText);
  }

}
