package api.request;

/**
 * A request outside the catalog and store clients, with the same mapping of failures to errors.
 */
public class BasicApiRequest extends DefaultErrorMapper {
}
