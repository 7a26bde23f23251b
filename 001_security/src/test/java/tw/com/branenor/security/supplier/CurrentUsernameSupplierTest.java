/*
 * Checks how CurrentUsernameSupplier picks a name. A value set in the holder overrides the
 * signed-in name until its closeable is closed. The signed-in name follows tasks onto a pooled
 * thread without staying there. With no authentication it throws, and with an unauthenticated
 * token it answers anonymous. Each test clears the security context afterwards, so no
 * authentication leaks into the next test on the same thread.
 */
package tw.com.branenor.security.supplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

import tw.com.branenor.commons.lang.UncheckedCloseable;

class CurrentUsernameSupplierTest {

  CurrentUsernameSupplier supplier = new CurrentUsernameSupplier();

  @AfterEach
  void clear() {
    SecurityContextHolder.clearContext();
  }

  static void signIn(String username) {
    SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken(username, username, "ROLE_USER"));
  }

  @Test
  void holderValueWinsOverSignedInNameUntilClosed() {
    signIn("alice");
    // Closing the resource restores the holder's earlier state, so the read after the block sees
    // alice again.
    try (UncheckedCloseable c = CurrentUsernameSupplierHolder.set("bob")) {
      assertEquals("bob", supplier.get());
    }
    assertEquals("alice", supplier.get());
  }

  @Test
  void nameCarriedToPooledThreadDoesNotStayThere() throws Exception {
    // With a single thread, the final check runs on the very thread that ran both earlier tasks.
    ExecutorService oneThread = Executors.newSingleThreadExecutor();
    signIn("alice");
    assertEquals("alice", supplier.supplyInFuture(supplier, oneThread).get());
    // The Runnable form must see the same carried name as the Supplier form.
    supplier.runInFuture(() -> assertEquals("alice", supplier.get()), oneThread).get();
    // Reads the holder's thread-local directly on that pooled thread. It must be empty, which
    // shows the carried name was removed once the tasks ended.
    assertEquals(Optional.empty(), oneThread.submit(() -> CurrentUsernameSupplierHolder.localUsername.tryGet()).get());
    oneThread.shutdown();
  }

  @Test
  void defaultsWithoutAuthenticationOrWhenNotAuthenticated() {
    // With no authentication at all, the supplier throws instead of returning a name.
    assertThrows(IllegalStateException.class, supplier::get);
    // The two-argument token constructor builds an unauthenticated token, and for that the
    // supplier answers anonymous.
    SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken("alice", "alice"));
    assertEquals("anonymous", supplier.get());
  }

}
