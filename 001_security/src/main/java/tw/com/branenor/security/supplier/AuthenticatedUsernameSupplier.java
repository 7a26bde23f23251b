/*
 * Keeps this type name usable: it adds nothing to CurrentUsernameSupplier and only passes its
 * constructor arguments through.
 */
package tw.com.branenor.security.supplier;

import java.util.function.Function;
import java.util.function.Supplier;

import org.springframework.security.core.context.SecurityContext;

@Deprecated
public class AuthenticatedUsernameSupplier extends CurrentUsernameSupplier {

  public AuthenticatedUsernameSupplier() {
    super();
  }

  /**
   * Both arguments go to the superclass setters, and afterPropertiesSet there rejects nulls.
   */
  public AuthenticatedUsernameSupplier(Supplier<String> defaultIfNotAuthenticated,
      Function<SecurityContext, String> defaultIfAuthenticationNotFound) {
    super(defaultIfNotAuthenticated, defaultIfAuthenticationNotFound);
  }

}
