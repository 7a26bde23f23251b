/*
 * Tracks signed-in sessions per username in one static concurrent map shared by every instance,
 * and serves read-only views of it over REST. Each username maps to a concurrent set of
 * WebAuthenticationDetails, and users left with an empty set are pruned.
 */
package tw.com.branenor.security.web;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.security.web.authentication.WebAuthenticationDetails;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("/rest/users")
@RestController
public class AuthenticatedUsers {

  private static final Map<String, Set<WebAuthenticationDetails>> USERS = new ConcurrentHashMap<>();

  public void addUser(String username, WebAuthenticationDetails webAuthenticationDetails) {
    // compute runs atomically per key and creates the set on a name's first sign-in, so concurrent
    // adds for one name share a single set.
    USERS.compute(username, (name, details) -> {
      Set<WebAuthenticationDetails> sessions = details == null ? ConcurrentHashMap.newKeySet() : details;
      sessions.add(webAuthenticationDetails);
      return sessions;
    });
  }

  public void removeUser(WebAuthenticationDetails webAuthenticationDetails) {
    USERS.forEach((username, details) -> details.remove(webAuthenticationDetails));
    // Second pass: returning null from computeIfPresent removes the entry, so a user with one
    // detail disappears once that detail is removed.
    USERS.keySet().forEach(username -> USERS.computeIfPresent(username, (name, details) -> details.isEmpty() ? null : details));
  }

  public void clear() {
    USERS.clear();
  }

  @RequestMapping(value = "/{username:.+}", method = RequestMethod.GET)
  public Set<WebAuthenticationDetails> getByUsername(@PathVariable("username") String username) {
    Set<WebAuthenticationDetails> details = Optional.ofNullable(USERS.get(username))
        .orElseGet(HashSet::new);
    return Collections.unmodifiableSet(details);
  }

  @RequestMapping(value = "/ips/{ip:.+}", method = RequestMethod.GET)
  public Map<String, Set<WebAuthenticationDetails>> getByIp(@PathVariable("ip") String ip) {
    // Returns the whole detail set of any user with at least one match, so details from other
    // addresses come back too.
    Map<String, Set<WebAuthenticationDetails>> users = USERS.entrySet().stream()
        .filter(user -> user.getValue().stream().anyMatch(detail -> detail.getRemoteAddress().equals(ip)))
        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    return Collections.unmodifiableMap(users);
  }

  @RequestMapping(method = RequestMethod.GET)
  public Map<String, Set<WebAuthenticationDetails>> listAll() {
    // Unmodifiable view of the live map, so later sign-ins and removals show through it.
    return Collections.unmodifiableMap(USERS);
  }

}
