package unnamed;

/** A message's parser, as returned by its dynamicMethod. */
public interface ParserInterface {
}
