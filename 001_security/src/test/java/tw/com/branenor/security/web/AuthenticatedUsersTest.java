/*
 * Stress-tests the registry of signed-in sessions by running adds and removes from eight threads
 * at once, then counts what each user still holds.
 */
package tw.com.branenor.security.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.security.web.authentication.WebAuthenticationDetails;

class AuthenticatedUsersTest {

  AuthenticatedUsers users = new AuthenticatedUsers();

  @Test
  void concurrentLoginsAndLogoutsKeepEverySessionStillSignedIn() throws Exception {
    ExecutorService threads = Executors.newFixedThreadPool(8);
    List<Future<?>> runs = new ArrayList<>();
    for (int t = 0; t < 8; t++) {
      // Threads alternate between user0 and user1, so four threads share each name.
      String username = "user" + t % 2;
      runs.add(threads.submit(() -> {
        for (int i = 0; i < 5000; i++) {
          // The session id joins the username, thread name and counter, so every session is
          // distinct.
          WebAuthenticationDetails session = new WebAuthenticationDetails("127.0.0.1", username + Thread.currentThread().getName() + i);
          users.addUser(username, session);
          if (i % 2 == 0) {
            // Even-numbered sessions are removed straight after being added, which races removes
            // against other threads' adds.
            users.removeUser(session);
          }
        }
      }));
    }
    for (Future<?> run : runs) {
      run.get(1, TimeUnit.MINUTES);
    }
    threads.shutdownNow();
    // Each thread keeps the 2500 odd-numbered sessions out of its 5000; four threads give 10000
    // per user.
    assertEquals(10000, users.getByUsername("user0").size());
    assertEquals(10000, users.getByUsername("user1").size());
    users.clear();
  }

}
