package fennevio.apps.undelete.util;

/**
 * Undelete specific exception container.
 *
 * @see RuntimeException
 */
public final class UndeleteException extends RuntimeException {

    /**
     * Create exception container.
     *
     * @param throwable - original throwable.
     */
    public UndeleteException(final Throwable throwable) {
        // Unchecked, so a checked cause can pass through methods that do not declare it.
        super(throwable);
    }

    /**
     * Create exception container.
     *
     * @param message - exception message.
     */
    public UndeleteException(final String message) {
        super(message);
    }
}
