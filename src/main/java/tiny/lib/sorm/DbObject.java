package tiny.lib.sorm;

/**
 * Base of the objects kept in a database table.
 */
public class DbObject {
}
