/*
 * Lets an object expose the RtBinder it owns, as returned by queryBinder.
 */
package tiny.root.runtime;

public interface BinderHolder {

    RtBinder getBinder();
}
