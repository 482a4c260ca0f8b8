/*
 * Notification modes; PersistentNotification starts with Never, and resetMode sets it back to
 * Never.
 */
package fennevio.apps.undelete.ui.base;

public enum NotifyMode {
    Always,
    Background,
    Never
}
