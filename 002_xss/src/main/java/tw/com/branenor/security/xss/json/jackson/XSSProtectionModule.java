/*
 * Jackson module that replaces the String deserializer. Every string value bound from JSON is
 * first read in the normal way and then passed through the escaper.
 */
package tw.com.branenor.security.xss.json.jackson;

import java.io.IOException;
import java.util.function.Function;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;
import com.fasterxml.jackson.databind.deser.std.StringDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;

/**
 * Escapes every String read from JSON, the JSON side of {@code XSSProtectionFilter}.
 */
public class XSSProtectionModule extends SimpleModule {

  private static final long serialVersionUID = -3563434404935432713L;

  public XSSProtectionModule(Function<String, String> escaper) {
    // Registering for String.class makes every String-typed property and element go through this
    // deserializer.
    addDeserializer(String.class, new StdScalarDeserializer<String>(String.class) {

      private static final long serialVersionUID = 1L;

      @Override
      public String deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // Delegating to the stock StringDeserializer keeps its reading of the token; only the
        // resulting text is escaped.
        String value = StringDeserializer.instance.deserialize(p, ctxt);
        // JSON nulls stay null rather than being passed to the escaper.
        return value == null ? null : escaper.apply(value);
      }
    });
  }

}
