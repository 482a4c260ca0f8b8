/*
 * Persistent DbObject base adding an integer _id column, class-wide static maps keyed by class or
 * cursor, and per-instance notifiers for updates, deletes and inserts.
 */
package tiny.lib.sorm;

import android.database.Cursor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import tiny.lib.sorm.annotation.Column;
import tiny.lib.sorm.observer.ObserverSet;

public class PersistentDbObject extends DbObject {

    public static final String ID = "_id";

    public static final int ID_NONE = 0;

    /**
     * Wrapped as synchronized so threads can share this per-class map; iterating it still needs a
     * lock held on the map.
     */
    private static Map<Class<?>, ObserverSet<Object>> OBSERVERS = Collections.synchronizedMap(new HashMap<Class<?>, ObserverSet<Object>>());

    /**
     * Weak keys let an entry go once its cursor is otherwise unreachable.
     */
    private static WeakHashMap<Cursor, Object> cursorsMap = new WeakHashMap<>();

    private static HashMap<Class<?>, String> tableNames = new HashMap<>();

    private static boolean mNotifyDisabled;

    /**
     * Starts at -1, which differs from ID_NONE (0).
     */
    @Column
    public int _id = -1;

    private ObserverSet.Notifier<Object> UPDATE_NOTIFIER = new ObserverSet.Notifier<Object>() {
    };

    private ObserverSet.Notifier<Object> DELETE_NOTIFIER = new ObserverSet.Notifier<Object>() {
    };

    private ObserverSet.Notifier<Object> INSERT_NOTIFIER = new ObserverSet.Notifier<Object>() {
    };
}
