/*
 * Runs the example end to end over real HTTP. Before any test, a stub siteverify server is
 * launched as a separate Java process. Its URL and the shared secret go into system properties,
 * and the application then starts on a free port. Each test builds its own cookie-keeping clients
 * and exercises one feature: form login, HTTP Basic, method security, the session registry,
 * ReCaptcha, password validation, or XSS escaping. All tests share one server and one registry, so
 * they use different user names to keep their sessions apart.
 */
package tw.com.branenor.security.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Path;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tw.com.branenor.security.recaptcha.InvalidInputSecretException;
import tw.com.branenor.security.recaptcha.ReCaptcha;

/**
 * The example on Tomcat, with the siteverify stub of stubs/ beside it, used as a browser or curl would.
 */
class ExampleApplicationTest {

	/**
	 * Shared by all tests; set once in start and released in stop.
	 */
	static Process stub;
	static String stubUrl;
	static Tomcat tomcat;
	static String base;

	@BeforeAll
	static void start() throws Exception {
		// The stub runs as a single-file source program with port 0 and the expected secret.
		// Merging stderr lets its first output line be read from one stream.
		stub = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "../stubs/SiteVerifyServer.java", "0", "s3cret")
				.redirectErrorStream(true).start();
		// Greedily removes everything up to the last " on " of the first line, leaving the stub's
		// base URL.
		stubUrl = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine().replaceFirst(".* on ", "");
		// The properties are set before starting, because the configuration reads them while
		// building the ReCaptcha bean.
		System.setProperty("recaptcha.secret", "s3cret");
		System.setProperty("recaptcha.verify-url", stubUrl + "/siteverify");
		// Port 0 lets the system choose a free port; the actual port is then read from the
		// connector.
		tomcat = ExampleApplication.start(0);
		base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort();
	}

	@AfterAll
	static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
		stub.destroy();
	}

	/** A browser of its own: it keeps its cookies and follows no redirect. */
	static HttpClient browser() {
		// Each client has its own CookieManager, so each keeps its own session cookie.
		return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	}

	static HttpResponse<String> send(HttpClient browser, String method, String url, String body, String... headers) throws Exception {
		// Paths starting with a slash resolve against the app; full URLs, such as the stub's, are
		// used as given.
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url.startsWith("/") ? base + url : url))
				.method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body));
		// headers takes alternating names and values; an empty array skips that call.
		return browser.send((headers.length == 0 ? request : request.headers(headers)).build(), BodyHandlers.ofString());
	}

	static HttpResponse<String> post(HttpClient browser, String path, String contentType, String body) throws Exception {
		// Fetches the login page to scrape a CSRF token from its hidden field, using the client's
		// cookies so the token belongs to that client's session.
		Matcher csrf = Pattern.compile("name=\"_csrf\" value=\"([^\"]+)\"").matcher(send(browser, "GET", "/login", null).body());
		assertTrue(csrf.find());
		// Sending the token as the X-CSRF-TOKEN header lets bodies without a _csrf field,
		// including JSON, pass.
		return send(browser, "POST", path, body, "Content-Type", contentType, "X-CSRF-TOKEN", csrf.group(1));
	}

	static String signIn(HttpClient browser, String account, String password) throws Exception {
		// Returns the redirect target, or empty when there is none: / after success, /login?error
		// after failure.
		return post(browser, "/login", "application/x-www-form-urlencoded", "account=" + account + "&password=" + password + "&company=acme")
				.headers().firstValue("Location").orElse("");
	}

	static String basic(String user) {
		// Uses the name as both user and password, which the example's user store accepts.
		return "Basic " + Base64.getEncoder().encodeToString((user + ":" + user).getBytes());
	}

	@Test
	void formLoginWithCompanySignsInAndEachUserReadsHisNameFromAnotherThread() throws Exception {
		HttpClient alice = browser(), carol = browser();
		assertEquals("/", signIn(alice, "alice", "alice"));
		assertEquals("/", signIn(carol, "carol", "carol"));
		// Each client gets its own name back, so the thread switch in home keeps users apart.
		assertEquals("Hello alice", send(alice, "GET", "/", null).body());
		assertEquals("Hello carol", send(carol, "GET", "/", null).body());
	}

	@Test
	void wrongPasswordAndEmptyAccountGoToLoginError() throws Exception {
		assertEquals("/login?error", signIn(browser(), "alice", "carol"));
		// An empty account also ends on the error page rather than failing another way.
		assertEquals("/login?error", signIn(browser(), "", ""));
	}

	@Test
	void httpBasicSignsIn() throws Exception {
		assertEquals("Hello bob", send(browser(), "GET", "/", null, "Authorization", basic("bob")).body());
		// A Basic header whose credentials fail is refused with 401.
		assertEquals(401, send(browser(), "GET", "/", null, "Authorization", "Basic Ym9iOmFsaWNl").statusCode());
	}

	@Test
	void anonymousIsSentToLoginAndFramesStaySameOrigin() throws Exception {
		// With Accept text/html, the anonymous request is expected to be redirected to the login
		// page.
		HttpResponse<String> home = send(browser(), "GET", "/", null, "Accept", "text/html");
		assertEquals(302, home.statusCode());
		assertTrue(home.headers().firstValue("Location").get().endsWith("/login"));
		assertEquals("SAMEORIGIN", home.headers().firstValue("X-Frame-Options").get());
		// The user listing answers without any sign-in.
		assertEquals(200, send(browser(), "GET", "/rest/users", null).statusCode());
	}

	@Test
	void guardedMethodRefusesOtherUsers() throws Exception {
		assertEquals(200, send(browser(), "GET", "/admin", null, "Authorization", basic("admin")).statusCode());
		// eve authenticates but fails the PreAuthorize check, so the answer is 403, not 401.
		assertEquals(403, send(browser(), "GET", "/admin", null, "Authorization", basic("eve")).statusCode());
	}

	@Test
	void signedInUsersAreListedUntilLogout() throws Exception {
		HttpClient dora = browser();
		signIn(dora, "dora", "dora");
		// erin signs in through HTTP Basic only and is still expected in the list.
		send(browser(), "GET", "/", null, "Authorization", basic("erin"));
		String users = send(browser(), "GET", "/rest/users", null).body();
		assertTrue(users.contains("\"dora\":[{") && users.contains("\"erin\":[{"), users);
		String details = send(browser(), "GET", "/rest/users/dora", null).body();
		// The company value bound at login shows up among dora's session details, next to address
		// and session id.
		assertTrue(details.contains("\"remoteAddress\":\"127.0.0.1\"") && details.contains("\"sessionId\":\"") && details.contains("\"company\":\"acme\""), details);
		assertTrue(send(browser(), "GET", "/rest/users/ips/127.0.0.1", null).body().contains("\"dora\""));
		assertFalse(send(browser(), "GET", "/rest/users/ips/nowhere", null).body().contains("\"dora\""));
		// Logging out must drop dora's session from the registry.
		post(dora, "/logout", "application/x-www-form-urlencoded", "");
		assertFalse(send(browser(), "GET", "/rest/users", null).body().contains("\"dora\""));
	}

	@Test
	void reCaptchaTokenPassesOnceThenFails() throws Exception {
		// The stub issues a token, and the next two checks spend it.
		String token = send(browser(), "GET", stubUrl + "/token", null).body();
		assertTrue(send(browser(), "GET", "/rest/recaptcha?g-recaptcha-response=" + token, null).body().contains("\"success\":true"));
		// Verifying the same token a second time is expected to fail with the timeout-or-duplicate
		// code.
		assertTrue(send(browser(), "GET", "/rest/recaptcha?g-recaptcha-response=" + token, null).body().contains("timeout-or-duplicate"));
		// Without the parameter, the missing-input-response code maps to its own exception type.
		assertTrue(send(browser(), "GET", "/rest/recaptcha", null).body().contains("MissingInputResponseException"));
		// A separate ReCaptcha with a wrong secret checks the secret error directly, without going
		// through the app.
		ReCaptcha wrongSecret = new ReCaptcha();
		wrongSecret.setVerifyUrl(stubUrl + "/siteverify");
		wrongSecret.setSecret("wrong");
		assertTrue(wrongSecret.challenge(token).getErrorCodes().stream().anyMatch(InvalidInputSecretException.class::isInstance));
	}

	@Test
	void currentUserPasswordIsChecked() throws Exception {
		HttpClient frank = browser();
		signIn(frank, "frank", "frank");
		assertEquals(200, post(frank, "/password", "application/x-www-form-urlencoded", "password=frank").statusCode());
		HttpResponse<String> wrong = post(frank, "/password", "application/x-www-form-urlencoded", "password=alice");
		// A password that is not the signed-in user's is rejected with 400, and the body names the
		// password field.
		assertEquals(400, wrong.statusCode());
		assertTrue(wrong.body().startsWith("password:"));
		// An empty password is refused as well.
		assertEquals(400, post(frank, "/password", "application/x-www-form-urlencoded", "password=").statusCode());
	}

	@Test
	void parametersAndJsonReachTheAppEscaped() throws Exception {
		HttpClient gina = browser();
		signIn(gina, "gina", "gina");
		// URL-decoded script tags come back HTML-escaped.
		assertEquals("&lt;script&gt;alert(1)&lt;/script&gt;", send(gina, "GET", "/xss?q=%3Cscript%3Ealert(1)%3C/script%3E", null).body());
		// The plus sign decodes to a space, and text without markup passes unchanged.
		assertEquals("plain text", send(gina, "GET", "/xss?q=plain+text", null).body());
		// The JSON string is escaped as it is read, so the echoed object holds the escaped text.
		assertEquals("{\"name\":\"&lt;b&gt;x&lt;/b&gt;\"}", post(gina, "/xss", "application/json", "{\"name\":\"<b>x</b>\"}").body());
	}

}
