package tiny.lib.misc.app;

/**
 * Implemented by activities that expose an id of their current instance.
 */
public interface ActivityInstance {

    /**
     * Returns the id of the current activity instance
     */
    int getActivityInstanceId();

}
