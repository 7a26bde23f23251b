/*
 * Holds a per-thread username that CurrentUsernameSupplier.get reads before it falls back to the
 * security context.
 */
package tw.com.branenor.security.supplier;

import tw.com.branenor.commons.lang.UncheckedCloseable;
import tw.com.branenor.commons.thread.ImprovedThreadLocal;

public final class CurrentUsernameSupplierHolder {

  private CurrentUsernameSupplierHolder() {}

  static final ImprovedThreadLocal<String> localUsername = new ImprovedThreadLocal<>(ThreadLocal::new);

  /**
   * The future methods of CurrentUsernameSupplier close this handle by try-with-resources once the
   * wrapped task ends.
   */
  public static UncheckedCloseable set(String username) {
    return localUsername.set(username);
  }

  public static void clear() {
    localUsername.remove();
  }

}
