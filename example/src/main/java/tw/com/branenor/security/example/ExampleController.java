/*
 * Serves the example's endpoints. These are a login form with a CSRF token and a company field, a
 * greeting that reads the username on another thread, and an admin-only greeting. There are also a
 * current-password check, an echo of a ReCaptcha result, and two XSS echoes. Several inputs arrive
 * already processed by the configured infrastructure: the ReCaptcha response comes through the
 * argument resolver, and parameters and JSON strings come through XSS escaping.
 */
package tw.com.branenor.security.example;

import java.util.Map;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import lombok.Data;
import tw.com.branenor.security.recaptcha.ReCaptchaResponse;
import tw.com.branenor.security.supplier.CurrentUsernameSupplier;
import tw.com.branenor.security.validation.constraints.CurrentUserPassword;

@RestController
public class ExampleController {

	@Autowired
	private CurrentUsernameSupplier currentUsernameSupplier;

	/**
	 * 登入畫面(login.jsp),多了 company 欄位
	 */
	@GetMapping(value = "/login", produces = MediaType.TEXT_HTML_VALUE)
	public String login(CsrfToken csrf) {
		// The CSRF parameter name and token go in a hidden field, so a posted form passes Spring
		// Security's CSRF check.
		return "<form method=\"post\" action=\"/login\">"
				+ "<input name=\"account\"> <input name=\"password\" type=\"password\"> <input name=\"company\">"
				+ "<input type=\"hidden\" name=\"" + csrf.getParameterName() + "\" value=\"" + csrf.getToken() + "\">"
				+ "<button>Sign in</button></form>";
	}

	/**
	 * 登入後的頁面,使用者名稱由另一個 thread 讀取
	 */
	@GetMapping("/")
	public String home() {
		// supplyInFuture runs the supplier on another thread, and join blocks for its result; the
		// tests expect each requester's own name.
		return "Hello " + currentUsernameSupplier.supplyInFuture(currentUsernameSupplier).join();
	}

	/**
	 * Only a principal whose username property is admin may call this; other signed-in users get
	 * 403.
	 */
	@PreAuthorize("principal.username == 'admin'")
	@GetMapping("/admin")
	public String admin() {
		return "Hello admin";
	}

	@PostMapping("/password")
	public ResponseEntity<String> password(@Valid PasswordForm form, BindingResult result) {
		// Only the first field error is reported, as field: message with status 400.
		return result.hasErrors()
				? ResponseEntity.badRequest().body(result.getFieldError().getField() + ": " + result.getFieldError().getDefaultMessage())
				: ResponseEntity.ok("password matches");
	}

	@RequestMapping("/rest/recaptcha")
	public Map<String, Object> recaptcha(ReCaptchaResponse response) {
		// Each error becomes SimpleClassName: message, which shows the exception type the error
		// code was mapped to.
		return Map.of("success", response.isSuccess(), "errors",
				response.getErrorCodes().stream().map(e -> e.getClass().getSimpleName() + ": " + e.getMessage()).collect(Collectors.toList()));
	}

	@GetMapping("/xss")
	public String xss(@RequestParam String q) {
		// Echoes q as the request exposes it, so the response shows the parameter after escaping.
		return q;
	}

	@PostMapping("/xss")
	public NameForm xss(@RequestBody NameForm form) {
		// Returns the bound object, whose strings were escaped while the JSON was read.
		return form;
	}

	@Data
	public static class PasswordForm {
		/**
		 * Binding the password parameter runs the current-user check, and its failure lands in the
		 * BindingResult.
		 */
		@CurrentUserPassword
		private String password;
	}

	@Data
	public static class NameForm {
		private String name;
	}

}
