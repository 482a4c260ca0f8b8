/*
 * Background task started by navigateTo that lists the activity's current directory, wraps each
 * child in a FileEntry numbered from the counter passed in, sorts the entries folders-first by
 * name and posts each one to the adapter on the UI thread.
 */
package fennevio.apps.undelete.ui;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

final class FileLister extends Lambda implements kotlin.jvm.functions.Function0 {

    final FSListActivity activity;
    final Ref.LongRef counter;

    @Override
    public Object invoke() {
        return this.listFiles();
    }

    public final Unit listFiles() {
        String path = this.activity.getDirectory();
        File directory = new File( path );
        // listFiles returns null when the path is not a readable directory; then nothing is added
        // and invoke returns null.
        File[] files = directory.listFiles();
        if ( files != null ) {
            int count = files.length;
            Collection entries = (Collection) ( new ArrayList( count ) );
            File[] source = files;

            for ( int index = 0; index < count; ++index ) {
                File file = source[ index ];
                Intrinsics.checkExpressionValueIsNotNull( file, "it" );
                long number = this.counter.element++;
                FSListActivity.FileEntry fileEntry = new FSListActivity.FileEntry( file, number );
                entries.add( fileEntry );
            }

            List list = (List) entries;
            // Sorted with FileEntry.compareTo; one runnable is posted per entry, and the main
            // thread runs them in posting order, so the adapter receives the entries already
            // sorted.
            List sorted = CollectionsKt.sorted( (Iterable) list );
            if ( sorted != null ) {
                Iterator iterator = sorted.iterator();

                while ( iterator.hasNext() ) {
                    FSListActivity.FileEntry entry = (FSListActivity.FileEntry) iterator.next();
                    this.activity.runOnUiThread( (Runnable) ( new Runnable() {
                        @Override
                        public final void run() {
                            FileLister.this.activity.getAdapter().add( entry );
                        }
                    } ) );
                }

                return Unit.INSTANCE;
            }
        }

        return null;
    }

    FileLister( FSListActivity activity, Ref.LongRef counter ) {
        super( 0);
        this.activity = activity;
        this.counter = counter;
    }
}
