package tw.com.branenor.commons.lang;

/**
 * {@link AutoCloseable} whose {@link #close()} throws no checked exception
 */
@FunctionalInterface
public interface UncheckedCloseable extends AutoCloseable {

  @Override
  void close();

}
