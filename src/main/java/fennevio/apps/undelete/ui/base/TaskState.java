/*
 * Five task phases; PersistentNotification maps Pending onto Running, and Cancelled onto the
 * finished builder.
 */
package fennevio.apps.undelete.ui.base;

public enum TaskState {
    Running,
    Paused,
    Finished,
    Pending,
    Cancelled
}
