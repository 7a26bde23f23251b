/*
 * Boots embedded Tomcat with a single root context. A servlet container initializer creates one
 * Spring web context and hands it to three users: a ContextLoaderListener that starts it, a
 * DelegatingFilterProxy for the security chain, and the DispatcherServlet. The XSS filter is
 * created directly with an HTML-text escaper, outside Spring, and is mapped to every path. start
 * returns once Tomcat is running, and main then blocks on the server.
 */
package tw.com.branenor.security.example;

import java.nio.file.Files;

import javax.servlet.ServletRegistration;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.springframework.security.web.session.HttpSessionEventPublisher;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.filter.DelegatingFilterProxy;
import org.springframework.web.servlet.DispatcherServlet;

import com.coverity.security.Escape;

import tw.com.branenor.security.xss.http.XSSProtectionFilter;

/**
 * Starts the example on embedded Tomcat: one Spring web context serves the security filter chain and the DispatcherServlet.
 * <p>
 * Settings (system properties): {@code server.port} (default 8080), {@code recaptcha.secret}, {@code recaptcha.verify-url}.
 */
public class ExampleApplication {

	public static void main(String[] args) throws Exception {
		// await blocks the main thread until the server receives its shutdown command.
		start(Integer.getInteger("server.port", 8080)).getServer().await();
	}

	public static Tomcat start(int port) throws Exception {
		Tomcat tomcat = new Tomcat();
		// A fresh temporary directory serves as Tomcat's base, so separate runs do not share work
		// files.
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		tomcat.setPort(port);
		// getConnector creates the default connector on the set port; without it, nothing would
		// listen.
		tomcat.getConnector();
		Context context = tomcat.addContext("", null);
		// Lets the web context load application classes through the same class loader as this
		// class.
		context.setParentClassLoader(ExampleApplication.class.getClassLoader());
		context.addServletContainerInitializer((classes, servletContext) -> {
			AnnotationConfigWebApplicationContext spring = new AnnotationConfigWebApplicationContext();
			spring.register(ExampleConfiguration.class);
			// The listener refreshes the Spring context when the servlet context starts, before
			// the filter proxy and dispatcher use it.
			servletContext.addListener(new ContextLoaderListener(spring));
			servletContext.addListener(new HttpSessionEventPublisher());
			// The proxy forwards each request to the springSecurityFilterChain bean of that same
			// Spring context.
			servletContext.addFilter("springSecurityFilterChain", new DelegatingFilterProxy("springSecurityFilterChain", spring))
					.addMappingForUrlPatterns(null, false, "/*");
			XSSProtectionFilter xssProtectionFilter = new XSSProtectionFilter();
			xssProtectionFilter.setEscaper(Escape::htmlText);
			servletContext.addFilter("xssProtectionFilter", xssProtectionFilter).addMappingForUrlPatterns(null, false, "/*");
			// Giving the dispatcher the same context means controllers and security share one set
			// of beans.
			ServletRegistration.Dynamic dispatcher = servletContext.addServlet("dispatcher", new DispatcherServlet(spring));
			// Loading at startup creates the dispatcher up front rather than on the first request;
			// mapping it to / makes it the default servlet.
			dispatcher.setLoadOnStartup(1);
			dispatcher.addMapping("/");
		}, null);
		tomcat.start();
		// Returned already started, so callers such as tests using port 0 can read the bound port
		// from the connector.
		return tomcat;
	}

}
