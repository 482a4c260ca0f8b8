/*
 * Holds fixed int ids for string resources, grouped in the nested StringIds class, and
 * GDriveSync.toErrorRes returns some of them for callers to resolve against the app's resources.
 */
package tiny.lib.sync;

/**
 * Final, with a private constructor, so it is only a namespace for constants.
 */
public final class SyncResources {

    private SyncResources () {
    }

    /**
     * The values are compile-time constants, so Java copies them into each place that uses them.
     * They have to match the ids assigned to these names in the packaged resources, and a caller
     * compiled against old values keeps those old values until it is rebuilt.
     */
    public static final class StringIds {
        /**
         * toErrorRes maps its codes onto the errGDrive ids, and onto errDeployUnknown for any code
         * it does not recognise.
         */
        public static final int errGDriveUploadFail = 0x7f0c0060;
        public static final int errGDriveNoAccount = 0x7f0c005d;
        public static final int errGDriveGetFilesListFail = 0x7f0c005c;
        public static final int errDropboxInsufficientStorage = 0x7f0c004f;
        public static final int errGDriveFileMetaFail = 0x7f0c005b;
        public static final int errDropboxUnauthorized = 0x7f0c0058;
        public static final int errDeployUnknown = 0x7f0c004c;
        public static final int errDropboxIoException = 0x7f0c0050;
        public static final int errDropboxParseException = 0x7f0c0056;
        public static final int common_google_play_services_enable_text = 0x7f0c0030;
        public static final int errDropboxNotAcceptable = 0x7f0c0053;
        public static final int errDropboxForbidden = 0x7f0c004e;
        public static final int tiny_sync_dropbox_scheme_id = 0x7f0c0110;
        public static final int errGDriveFileDownloadFail = 0x7f0c005a;
        public static final int common_signin_button_text_long = 0x7f0c0040;
        public static final int errDropboxNotModified = 0x7f0c0055;
        public static final int errDropboxBadRequest = 0x7f0c004d;
        public static final int common_google_play_services_unsupported_text = 0x7f0c0038;
        public static final int common_google_play_services_notification_ticker = 0x7f0c0036;
        public static final int common_google_play_services_enable_button = 0x7f0c002f;
        public static final int errDropboxServerException = 0x7f0c0057;
        public static final int common_signin_button_text = 0x7f0c003f;
        public static final int common_google_play_services_enable_title = 0x7f0c0031;
        public static final int common_google_play_services_install_text = 0x7f0c0033;
        public static final int errGDriveUpdateFail = 0x7f0c005f;
        public static final int common_google_play_services_install_button = 0x7f0c0032;
        public static final int errGDriveNoAuth = 0x7f0c005e;
        public static final int common_google_play_services_unknown_issue = 0x7f0c0037;
        public static final int errDropboxNotFound = 0x7f0c0054;
        public static final int errDropboxUnknownException = 0x7f0c0059;
        public static final int errDropboxNotADirectory = 0x7f0c0052;
        public static final int common_google_play_services_wear_update_text = 0x7f0c003d;
        public static final int common_google_play_services_update_text = 0x7f0c003a;
        public static final int common_open_on_phone = 0x7f0c003e;
        public static final int common_google_play_services_notification_channel_name = 0x7f0c0035;
        public static final int status_bar_notification_info_overflow = 0x7f0c0101;
        public static final int common_google_play_services_updating_text = 0x7f0c003c;
        public static final int errDropboxNoAuth = 0x7f0c0051;
        public static final int common_google_play_services_install_title = 0x7f0c0034;
        public static final int common_google_play_services_update_title = 0x7f0c003b;
        public static final int common_google_play_services_update_button = 0x7f0c0039;

        /**
         * Private so that StringIds is never instantiated; callers only read its static fields.
         */
        private StringIds () {
        }
    }
}
