/*
 * Shows the contents of one directory on the device as a list, lets the user step into subfolders
 * and back out, and hands other files to an external app for viewing. The starting path comes from
 * the intent built by Companion.createIntent or from saved state. onCreate wires the list view,
 * adapter and item manager, then navigateTo clears the adapter and runs FileLister on a pool
 * thread, which posts sorted FileEntry objects back to the adapter on the UI thread. When a folder
 * change records history, the previous path is pushed on a stack that goBack pops, and both Back
 * and Up close the screen once that stack is empty. FileEntry wraps a plain java.io.File as a
 * FileObject, and RandomAccessStream gives it a readable stream.
 */
package fennevio.apps.undelete.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.LazyThreadSafetyMode;

import fennevio.apps.undelete.res.common.R;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileSystem;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.io.FileDataStream;
import fennevio.apps.undelete.storage.io.Preview;
import fennevio.apps.undelete.storage.svc.ipc.FileSystemControl;
import fennevio.apps.undelete.ui.base.AdsConsentActivity;
import fennevio.apps.undelete.ui.items.BaseFileObjectLoader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.lucasr.smoothie.AsyncListView;
import org.lucasr.smoothie.ItemManager;

import tiny.lib.async.Diagnostics;
import tiny.lib.ext.android.Intents;
import tiny.lib.threads.PreferenceContext;
import tiny.lib.misc.annotation.ClassName;
import tiny.lib.misc.app.BindingKt;
import tiny.lib.misc.app.binding.PropertyDelegates;
import tiny.lib.misc.app.binding.ViewInjector;

@ClassName( name = "R.layout.fs_list_activity" )
public final class FSListActivity extends AdsConsentActivity implements PropertyDelegates.Bindable {

    /** The views bound by name (listView). */
    private final ArrayList<PropertyDelegates.ViewDelegate<?, ?>> delegates = new ArrayList<>();

    /**
     * Part of the Bindable contract; it returns the same list instance on every call, so delegates
     * added to it stay registered.
     */
    @Override
    public ArrayList<PropertyDelegates.ViewDelegate<?, ?>> getDelegates() {
        return delegates;
    }


    /**
     * Property handles indexed 0 listView, 1 directory, 2 loader, 3 manager and 4 adapter, filled
     * in the static block; the getters below pass them to their delegates by these indices.
     */
    static final KProperty[] PROPERTIES;
    public static final Companion Companion;
    /**
     * Extra key for the directory path, set to "dir" in the static block and used both for the
     * launch intent and for saved state.
     */
    private static String dirKey;
    private final kotlin.properties.ReadOnlyProperty listView$delegate;
    /**
     * Current directory path; a not-null delegate, so reading it before the first setDirectory
     * throws IllegalStateException.
     */
    private final kotlin.properties.ReadWriteProperty directory$delegate;
    /**
     * Paths left by navigateTo when recordHistory is set, most recent on top; goBack pops from it.
     */
    private final Stack<String> history;
    private final kotlin.Lazy loader$delegate;
    /**
     * Manager and adapter are built with LazyThreadSafetyMode.NONE, so their first access has to
     * come from a single thread; onCreate reaches both on the UI thread, and FileLister only
     * touches the adapter inside runOnUiThread.
     */
    private final kotlin.Lazy manager$delegate;
    private final kotlin.Lazy adapter$delegate;

    /**
     * Static bridge that lets the anonymous click listener reach the private launchViewer;
     * exceptions from it propagate to the caller.
     */
    public static final void openEntry( FSListActivity activity, FileEntry entry ) {
        activity.launchViewer( entry );
    }

    /** Companion.createIntent, under the name Kotlin callers use. */
    public static Intent createIntent( String dir ) {
        return Companion.createIntent( dir );
    }

    public static final String getDirKey() {
        return FSListActivity.dirKey;
    }

    /**
     * Opens the entry's file in whichever app handles ACTION_VIEW for its MIME type; startActivity
     * throws ActivityNotFoundException when none does, and the click listener catches it.
     */
    private final void launchViewer ( FileEntry entry ) {
        // new task, with read and write permission on the URI
        Intent intent = new Intent("android.intent.action.VIEW").addFlags( 268435456 ).addFlags( 1 ).addFlags( 2 );
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile( (Context) this, PreferenceContext.instance.getPackageName() + ".restored.files.provider", entry.getFile() );
        } else {
            // Older releases accept a raw file URI.
            uri = Uri.fromFile( entry.getFile() );
        }

        intent.setDataAndType( uri, entry.getMimeType() );
        this.startActivity( intent );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        ViewInjector.applyContentLayout( this );
        // Saved state takes priority over the intent: after recreation the bundle holds the
        // directory stored by onSaveInstanceState, otherwise the launch extras from createIntent
        // are read.
        Bundle extra = savedInstanceState;
        String dirPath;
        if ( savedInstanceState == null ) {
            Intent intent = this.getIntent();
            extra = intent != null ? intent.getExtras() : null;
        }

        Bundle extras = extra;
        if ( extra != null ) {
            dirPath = extras.getString( dirKey );
        } else {
            dirPath = null;
        }

        String dir = dirPath;
        // Without a directory there is nothing to list, so the else branch closes the activity.
        if ( dirPath != null ) {
            ActionBar actionBar = this.getSupportActionBar();
            if ( actionBar != null ) {
                actionBar.setDisplayHomeAsUpEnabled( true );
            }

            this.getFileList().setOnItemClickListener( (AdapterView.OnItemClickListener) ( new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick( AdapterView<?> parent, View view, int position, long id ) {

                    // Items that are not a FileEntry become null, and the click is ignored.
                    Object item = FSListActivity.this.getAdapter().getItem( position );
                    if ( !(item instanceof FSListActivity.FileEntry) ) {
                        item = null;
                    }
                    FileEntry entry = (FileEntry) item;
                    if( entry != null ) {
                        FileType type = entry.getFileType();
                        switch ( type ) {

                            // Folders open inside this screen; mask 2 makes navigateTo$default
                            // pass recordHistory as true, so the current path is pushed and Back
                            // returns to it.
                            case FOLDER: {
                                String absolutePath = entry.getFile().getAbsolutePath();
                                if ( absolutePath == null ) {
                                    Intrinsics.throwNpe();
                                }

                                navigateTo$default( FSListActivity.this, absolutePath, false, 2, (Object) null );
                                break;
                            }

                            // Every other type goes to an external viewer; any exception from
                            // launching, such as no matching app or a FileProvider path error,
                            // becomes a short toast instead of a crash.
                            default: {

                                try {
                                    FSListActivity.openEntry( FSListActivity.this, entry );
                                } catch ( Exception e ) {

                                    com.github.johnpersano.supertoasts.library.SuperActivityToast.create( (Context) FSListActivity.this, 1 ).setText( FSListActivity.this.getString( R.string.no_app_found_to_show_file ) ).setDuration( 2000 ).setFrame( 2 ).show();
                                }

                                break;
                            }
                        }
                    }
                }
            } ) );
            // The adapter is attached before navigateTo, so entries posted by FileLister appear as
            // they arrive.
            this.getFileList().setAdapter( (ListAdapter) this.getAdapter() );
            this.getFileList().setItemManager( this.getManager() );
            // The first navigation records no history: directory has not been set yet, and pushing
            // getDirectory() would throw.
            this.navigateTo( dir, false );
        } else {
            this.finish();
        }
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
        // Only the current path is kept; the history stack is not saved, so after recreation it
        // starts empty.
        outState.putString( dirKey, this.getDirectory() );
    }

    /**
     * Fills in recordHistory from a bit mask: when bit 2 is set the passed value is replaced by
     * true, otherwise it is used as given; marker is ignored.
     */
    public static void navigateTo$default( FSListActivity activity, String dir, boolean recordHistory, int mask, Object marker ) {
        if ( (mask & 2) != 0 ) {
            recordHistory = true;
        }

        activity.navigateTo( dir, recordHistory );
    }

    /**
     * Switches the list to dir: optionally pushes the old path, stores the new one, empties the
     * adapter, shows the path as the action bar subtitle and starts a FileLister on the shared
     * thread pool. Entries arrive asynchronously, so the list is empty right after this returns.
     */
    public final void navigateTo( String dir, boolean recordHistory ) {
        Intrinsics.checkParameterIsNotNull( dir, "dir" );
        if ( recordHistory ) {
            this.history.push( this.getDirectory() );
        }

        this.setDirectory( dir );
        this.getAdapter().clear();
        ActionBar actionBar = this.getSupportActionBar();
        if ( actionBar != null ) {
            actionBar.setSubtitle( (CharSequence) this.getDirectory() );
        }

        // Numbering for the new listing starts at 1; FileLister gives each file the current value
        // and then increments it, so a folder of three files yields 1, 2 and 3.
        Ref.LongRef counter = new Ref.LongRef();
        counter.element = 1L;
        PreferenceContext.instance.getThreadPools().execute( (kotlin.jvm.functions.Function0) (new FileLister( this, counter ) ) );
    }

    /**
     * Returns true when there is nothing to go back to (an empty stack or a null entry), which
     * tells callers to close the screen; otherwise it navigates to the popped path without
     * recording it again and returns false.
     */
    public final boolean goBack() {
        if ( this.history.isEmpty() ) {
            return true;
        } else {
            String previous = (String) this.history.pop();
            if ( previous != null ) {
                this.navigateTo( previous, false );
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back: it walks the history first and only finishes once the history is
        // used up.
        if ( this.goBack() ) {
            this.finish();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs only when goBack found no earlier directory.
        if ( this.goBack() ) {
            super.onBackPressed();
        }

    }

    public final void setDirectory( String directory ) {
        Intrinsics.checkParameterIsNotNull( directory, "<set-?>" );
        this.directory$delegate.setValue( this, PROPERTIES[1], directory );
    }

    public final AsyncListView getFileList() {
        return (AsyncListView) this.listView$delegate.getValue( this, PROPERTIES[0] );
    }

    public final String getDirectory() {
        return (String) this.directory$delegate.getValue( this, PROPERTIES[1] );
    }

    /**
     * The KProperty looked up in these lazy getters is not used; the value comes from the Lazy
     * alone.
     */
    public final BaseFileObjectLoader getLoader() {
        kotlin.Lazy delegate = this.loader$delegate;
        KProperty property = PROPERTIES[2];
        return (BaseFileObjectLoader) delegate.getValue();
    }

    public final ItemManager getManager() {
        kotlin.Lazy delegate = this.manager$delegate;
        KProperty property = PROPERTIES[3];
        return (ItemManager) delegate.getValue();
    }

    public final BaseFileObjectLoader.FileObjectAdapter getAdapter() {
        kotlin.Lazy delegate = this.adapter$delegate;
        KProperty property = PROPERTIES[4];
        return (BaseFileObjectLoader.FileObjectAdapter) delegate.getValue();
    }

    static {
        // Property references are created in the order the getters index them; index 1 is mutable
        // because directory has a setter.
        KProperty[] properties = new KProperty[]{( (KProperty) Reflection.property1( new PropertyReference1Impl( Reflection.getOrCreateKotlinClass( FSListActivity.class ), "listView", "getListView()Lorg/lucasr/smoothie/AsyncListView;" ) ) ), ( (KProperty) Reflection.mutableProperty1( new MutablePropertyReference1Impl( Reflection.getOrCreateKotlinClass( FSListActivity.class ), "directory", "getDirectory()Ljava/lang/String;" ) ) ), ( (KProperty) Reflection.property1( new PropertyReference1Impl( Reflection.getOrCreateKotlinClass( FSListActivity.class ), "loader", "getLoader()Lfahrbot/apps/undelete/ui/items/BaseFileObjectLoader;" ) ) ), ( (KProperty) Reflection.property1( new PropertyReference1Impl( Reflection.getOrCreateKotlinClass( FSListActivity.class ), "manager", "getManager()Lorg/lucasr/smoothie/ItemManager;" ) ) ), ( (KProperty) Reflection.property1( new PropertyReference1Impl( Reflection.getOrCreateKotlinClass( FSListActivity.class ), "adapter", "getAdapter()Lfahrbot/apps/undelete/ui/items/BaseFileObjectLoader$FileObjectAdapter;" ) ) )};
        PROPERTIES = properties;
        Companion = new Companion( (DefaultConstructorMarker) null );
        FSListActivity.dirKey = "dir";
    }

    public FSListActivity() {
        super();
        this.listView$delegate = BindingKt.bindDefault( this, null, 1, null );
        this.directory$delegate = kotlin.properties.Delegates.INSTANCE.notNull();
        this.history = new Stack();
        // The loader comes from LoaderHolder in the default synchronized lazy mode, so it is
        // created once even if several threads request it first.
        this.loader$delegate = kotlin.LazyKt.lazy( (kotlin.jvm.functions.Function0) LoaderHolder.INSTANCE );
        LazyThreadSafetyMode mode = LazyThreadSafetyMode.NONE;
        this.manager$delegate = kotlin.LazyKt.lazy( mode, (kotlin.jvm.functions.Function0) ( new kotlin.jvm.functions.Function0() {
            @Override
            public final Object invoke() {
                // Item manager around the shared loader, with no preloading of off-screen rows and
                // four worker threads.
                return new ItemManager.Builder( (org.lucasr.smoothie.ItemLoader) FSListActivity.this.getLoader() ).setPreloadItemsEnabled( false ).setPreloadItemsCount( 0 ).setThreadPoolSize( 4 ).build();
            }
        } ) );
        this.adapter$delegate = kotlin.LazyKt.lazy( mode, (kotlin.jvm.functions.Function0) ( new kotlin.jvm.functions.Function0() {
            @Override
            public final Object invoke() {
                // The adapter starts with an empty list; FileLister adds entries to it later on
                // the UI thread.
                return BaseFileObjectLoader.createAdapter$default( FSListActivity.this.getLoader(), (Context) FSListActivity.this, (List) (new ArrayList()), null, null, 12, null );
            }
        } ) );
    }

    /**
     * Reads a local file through one RandomAccessFile whose file pointer is shared by positional
     * and sequential reads.
     */
    private static final class RandomAccessStream extends FileDataStream {

        private final RandomAccessFile file;

        /**
         * Positional read: seeks, then reads, inside synchronized so a concurrent read() cannot
         * move the shared file pointer between the two steps; it returns the byte count or -1 at
         * end of file and leaves streamPosition unchanged.
         */
        @Override
        public synchronized int readAt( long position, byte[] buf, int offset, int length ) throws IOException {
            Intrinsics.checkParameterIsNotNull( buf, "buf" );
            this.file.seek( position );
            return this.file.read( buf, offset, length );
        }

        @Override
        public synchronized int read() throws IOException {
            // Seeks to streamPosition each time, because readAt may have moved the file pointer
            // since the last sequential read.
            this.file.seek( this.streamPosition );
            int b = this.file.read();
            // The position advances only when a byte was read; at end of file read() returns -1
            // and the position stays put.
            if ( b >= 0 ) {
                this.streamPosition++;
            }
            return b;
        }

        @Override
        public void close() throws IOException {
            this.file.close();
        }

        public RandomAccessStream( RandomAccessFile file ) {
            super();
            Intrinsics.checkParameterIsNotNull( file, "file" );
            this.file = file;
            try {
                // Size falls back to 0 when the length cannot be read.
                this.size = file.length();
            } catch ( IOException e ) {
                this.size = 0;
            }
        }
    }

    /**
     * A FileObject over a plain File, used here as a list item; writing it to a Parcel or asking
     * it for an Advancer throws UnsupportedOperationException.
     */
    public static final class FileEntry extends FileObject implements Comparable {

        private final File file;

        public final File getFile() {
            return this.file;
        }

        @Override
        public String makeDisplayName( String displayName, String name, long size ) {
            return this.file.getAbsolutePath();
        }

        @Override
        public Preview.Advancer createAdvancer() {
            throw ( new UnsupportedOperationException() );
        }

        /**
         * Both overloads ignore their argument and open the file read-only; on failure they log
         * the error and return null, so callers must handle a missing reader.
         */
        @Override
        public FileDataStream createReader( FileSystemControl control ) {
            FileDataStream stream;
            try {
                stream = (FileDataStream) ( new RandomAccessStream( new RandomAccessFile( this.file, "r" ) ) );
            } catch ( Exception e ) {
                Diagnostics.error( (Object) this, "Failed to create IO!", (Throwable) e );
                stream = (FileDataStream) null;
            }

            return stream;
        }

        @Override
        public FileDataStream createReader( FileSystem fs ) {
            FileDataStream stream;
            try {
                stream = (FileDataStream) ( new RandomAccessStream( new RandomAccessFile( this.file, "r" ) ) );
            } catch ( Exception e ) {
                Diagnostics.error( (Object) this, "Failed to create IO!", (Throwable) e );
                stream = (FileDataStream) null;
            }

            return stream;
        }

        @Override
        protected void writeSubclassData( Parcel dest, int flags ) {
            throw ( new UnsupportedOperationException() );
        }

        // folders first, then by name
        public int compareEntries( FileEntry other ) {
            Intrinsics.checkParameterIsNotNull( other, "other" );
            if ( this.file.isDirectory() && !other.file.isDirectory() ) {
                return -1;
            } else if ( !this.file.isDirectory() && other.file.isDirectory() ) {
                return 1;
            } else {
                String name = this.file.getName();
                String otherName = other.file.getName();
                Intrinsics.checkExpressionValueIsNotNull( otherName, "other.file.name" );
                // String.compareTo compares UTF-16 code units, so the order is case-sensitive:
                // "Zeta" (Z is 90) sorts before "alpha" (a is 97).
                return name.compareTo( otherName );
            }
        }

        @Override
        public int compareTo( Object other ) {
            // Casts without a check, so comparing with anything other than a FileEntry throws
            // ClassCastException.
            return this.compareEntries( (FileEntry) other );
        }

        /**
         * Copies name, size, modification time and type from the file once, so later changes on
         * disk are not reflected; index, the listing number from FileLister, is stored in the
         * date-deleted field.
         */
        public FileEntry( File file, long index ) {
            super( 0 );
            Intrinsics.checkParameterIsNotNull( file, "file" );
            this.file = file;
            this.setName( this.file.getName() );
            this.setSize( this.file.length() );
            this.setDateModified( this.file.lastModified() );
            this.setFileType( FileType.fromFile( this.file ) );
            this.setDateDeleted( index );
        }
    }

    public static final class Companion {

        public final String getDirKey() {
            return FSListActivity.getDirKey();
        }

        public final Intent createIntent( String dir ) {
            Intrinsics.checkParameterIsNotNull( dir, "dir" );
            // The returned intent starts this activity with the path under dirKey, which onCreate
            // reads back.
            Intent intent = Intents.create( FSListActivity.class, null, 1, null ).putExtra( this.getDirKey(), dir );
            Intrinsics.checkExpressionValueIsNotNull( intent, "FSListActivity::class.ja\u2026.putExtra(EXTRA_DIR, dir)" );
            return intent;
        }

        private Companion() {
        }

        public Companion( DefaultConstructorMarker constructorMarker ) {
            this();
        }
    }
}
