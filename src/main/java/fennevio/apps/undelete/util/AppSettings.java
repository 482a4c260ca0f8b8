/*
 * Defines the settings contract the app reads and writes: user id, minimum file size, consent and
 * ad state, tutorial and first-run flags, and the current sort mode, order and comparator. It also
 * holds two nested helpers. SortKeys holds the integer codes for the four sort fields and the two
 * directions, and callers reach it through the shared SORT_KEYS constant.
 * SortComparators.createSorterMap turns those codes into a map from each sort field to a
 * two-element comparator array, with ascending at position 0 and descending at position 1. These
 * positions line up with the direction codes 0 and 1 that SortKeys returns.
 */
package fennevio.apps.undelete.util;

import android.content.Context;

import kotlin.collections.MapsKt;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentStatus;

import fennevio.apps.undelete.storage.FileObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

public interface AppSettings {

    /**
     * Interface fields are implicitly public, static and final, so every implementation and caller
     * sees this one SortKeys object. Its getters are the only way to read the codes, since the
     * fields themselves are private.
     */
    SortKeys SORT_KEYS = SortKeys.INSTANCE;

    String getUserId();

    void setUserId(String userId);

    long getMinFileSize();

    void setMinFileSize(long size);

    boolean isFirstRun();

    void saveConsentStatus(Context context, ConsentStatus status);

    boolean isConsentRequired();

    List<AdProvider> getAdProviders();

    boolean isTutorialShown();

    int getSortMode();

    void setSortMode(int sortMode);

    Comparator<FileObject> getSorter();

    String getDefaultFolder();

    boolean isSortDescending();

    boolean isExifOnly();

    void setShowNotDeleted(boolean show);

    boolean isShowNotDeleted();

    boolean isAdsEnabled();

    void setAdsEnabled(final boolean adsEnabled);

    void setExifOnly(final boolean exifOnly);

    boolean isDebugMode();

    void setShowDialog(final boolean showDialog);

    void setEnabled(final boolean enabled);

    void setSortOrder(final int sortOrder);

    void resetSettings();

    /**
     * Holds the sort codes: field codes 0 natural, 1 size, 2 type and 3 date, and direction codes
     * 0 ascending and 1 descending. Field and direction codes overlap in value, so a caller must
     * know which kind an int holds.
     */
    final class SortKeys {

        /**
         * Created during class initialization, before the static initializers of the non-final
         * fields below have run. At that moment those fields still hold 0, so the constructor's
         * assignments are what give them their values while INSTANCE is being built.
         */
        static final SortKeys INSTANCE = new SortKeys();

        /**
         * SORT_NATURAL and ORDER_ASC are compile-time constants, so they hold 0 from the start;
         * the non-final fields below do not.
         */
        private static final int SORT_NATURAL = 0x0; // default
        private static final int ORDER_ASC = 0x0;
        private static int ORDER_DESC = 0x1;

        private static int SORT_SIZE = 0x1; // size
        private static int SORT_TYPE = 0x2; // type
        private static int SORT_DATE = 0x3; // date

        /**
         * Runs before the static initializers of SORT_SIZE, SORT_TYPE, SORT_DATE and ORDER_DESC,
         * which then assign the same numbers again. If the two sets of numbers ever differ, the
         * initializer values win once class setup ends.
         */
        private SortKeys() {
            SORT_TYPE = 0x2;
            SORT_DATE = 0x3;
            SORT_SIZE = 0x1;
            ORDER_DESC = 0x1;
        }

        public final int getSortNatural() {
            return SORT_NATURAL;
        }

        public final int getSortSize() {
            return SORT_SIZE;
        }

        public final int getSortType() {
            return SORT_TYPE;
        }

        public final int getSortDate() {
            return SORT_DATE;
        }

        public final int getOrderAsc() {
            return ORDER_ASC;
        }

        public final int getOrderDesc() {
            return ORDER_DESC;
        }
    }

    /**
     * Builds the comparators behind each sort field. Every comparator treats a null FileObject as
     * having a zero or "null" key instead of throwing, and names itself in toString as
     * field/direction.
     */
    final class SortComparators {

        /**
         * Pairs each SortKeys field code with a new array of two comparators, index 0 ascending
         * and index 1 descending, so a lookup by field code and then direction code picks one
         * comparator. The raw Kotlin map and raw Comparator arrays are cast to the declared
         * generic type without a check.
         */
        public static Map<Integer, Comparator<FileObject>[]> createSorterMap(AppSettings settings) {
            // Keys are the codes 0 to 3 read through SORT_KEYS; they are distinct, so no entry
            // replaces another.
            return (Map) MapsKt.mapOf(kotlin.TuplesKt.to(SORT_KEYS.getSortNatural(),
                            new Comparator[]{
                                    // natural order ascending
                                    new Comparator<FileObject>() {
                                        @Override
                                        public int compare(FileObject fileObject, FileObject fileObject2) {
                                            return compareItems(fileObject, fileObject2);
                                        }

                                        // Orders by getIndex using a three-way int compare that
                                        // returns -1, 0 or 1. A null item counts as index 0, so it
                                        // ties with any item whose index is 0.
                                        public int compareItems(FileObject o1, FileObject o2) {
                                            return kotlin.jvm.internal.Intrinsics.compare(o1 != null ? o1.getIndex() : 0,
                                                    o2 != null ? o2.getIndex() : 0);
                                        }

                                        public String toString() {
                                            return "SORTER_NATURAL/ORDER_ASC";
                                        }
                                    },
                                    // natural order descending
                                    new Comparator<FileObject>() {
                                        @Override
                                        public int compare(FileObject fileObject, FileObject fileObject2) {
                                            return compareItems(fileObject, fileObject2);
                                        }

                                        // Swaps the operands of the ascending version: items with
                                        // indices 3 and 7 give compare(7, 3) = 1, so the item with
                                        // index 7 comes first.
                                        public int compareItems(FileObject o1, FileObject o2) {
                                            return kotlin.jvm.internal.Intrinsics.compare(o2 != null ? o2.getIndex() : 0,
                                                    o1 != null ? o1.getIndex() : 0);
                                        }

                                        public String toString() {
                                            return "SORTER_NATURAL/ORDER_DESC";
                                        }
                                    }
                            }),
                    kotlin.TuplesKt.to(SORT_KEYS.getSortSize(),
                            new Comparator[]{
                                    // size ascending
                                    new Comparator<FileObject>() {
                                        @Override
                                        public int compare(FileObject fileObject, FileObject fileObject2) {
                                            return compareItems(fileObject, fileObject2);
                                        }

                                        // Compares getSize2 values with explicit less-than and
                                        // equality tests instead of subtracting, so very large or
                                        // negative longs cannot overflow into the wrong sign. Null
                                        // items count as size 0.
                                        public int compareItems(FileObject o1, FileObject o2) {
                                            long sz1 = (o1 != null) ? o1.getSize2() : 0;
                                            long sz2 = (o2 != null) ? o2.getSize2() : 0;

                                            return sz1 < sz2 ? -1 : (sz1 == sz2 ? 0 : 1);
                                        }

                                        public String toString() {
                                            return "SORTER_SIZE/ORDER_ASC";
                                        }
                                    },
                                    // size descending
                                    new Comparator<FileObject>() {
                                        @Override
                                        public int compare(FileObject fileObject, FileObject fileObject2) {
                                            return compareItems(fileObject, fileObject2);
                                        }

                                        // Reads the sizes in swapped order: sizes 10 and 20 become
                                        // sz1 = 20 and sz2 = 10, the result is 1, and the larger
                                        // item sorts first.
                                        public int compareItems(FileObject o1, FileObject o2) {
                                            long sz1 = (o2 != null) ? o2.getSize2() : 0;
                                            long sz2 = (o1 != null) ? o1.getSize2() : 0;

                                            return sz1 < sz2 ? -1 : (sz1 == sz2 ? 0 : 1);
                                        }

                                        public String toString() {
                                            return "SORTER_SIZE/ORDER_DESC";
                                        }
                                    }
                            }),
                    kotlin.TuplesKt.to(SORT_KEYS.getSortType(),
                            new Comparator[]{
                                    // type ascending
                                    new Comparator<FileObject>() {
                                        @Override
                                        public int compare(FileObject fileObject, FileObject fileObject2) {
                                            return compareItems(fileObject, fileObject2);
                                        }

                                        // Compares the text form of each FileType with
                                        // String.compareTo, so the order follows FileType.toString
                                        // rather than declaration order. A null item or null type
                                        // becomes the string "null", which then sorts
                                        // alphabetically among the real names.
                                        public int compareItems(FileObject o1, FileObject o2) {
                                            final String e1 = String.valueOf(o1 != null ? o1.getFileType() : null);
                                            final String e2 = String.valueOf(o2 != null ? o2.getFileType() : null);

                                            return e1.compareTo(e2);
                                        }

                                        public String toString() {
                                            return "SORTER_TYPE/ORDER_ASC";
                                        }
                                    },
                                    // type descending
                                    new Comparator<FileObject>() {
                                        @Override
                                        public int compare(FileObject fileObject, FileObject fileObject2) {
                                            return compareItems(fileObject, fileObject2);
                                        }

                                        // Reverses the ascending type order by reading o2's name
                                        // into e1 and o1's into e2.
                                        public int compareItems(FileObject o1, FileObject o2) {
                                            String e1 = String.valueOf(o2 != null ? o2.getFileType() : null);
                                            String e2 = String.valueOf(o1 != null ? o1.getFileType() : null);

                                            return e1.compareTo(e2);
                                        }

                                        public String toString() {
                                            return "SORTER_TYPE/ORDER_DESC";
                                        }
                                    }
                            }),
                    kotlin.TuplesKt.to(SORT_KEYS.getSortDate(),
                            new Comparator[]{
                                    // date ascending
                                    new Comparator<FileObject>() {
                                        @Override
                                        public int compare(FileObject fileObject, FileObject fileObject2) {
                                            return compareItems(fileObject, fileObject2);
                                        }

                                        // Orders by getRestoreTime with the same overflow-free
                                        // three-way test as the size comparators. Null items count
                                        // as time 0, so they come before any positive time.
                                        public int compareItems(FileObject o1, FileObject o2) {
                                            long t1 = (o1 != null) ? o1.getRestoreTime() : 0;
                                            long t2 = (o2 != null) ? o2.getRestoreTime() : 0;

                                            return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
                                        }

                                        public String toString() {
                                            return "SORTER_DATE/ORDER_ASC";
                                        }
                                    },
                                    // date descending
                                    new Comparator<FileObject>() {
                                        @Override
                                        public int compare(FileObject fileObject, FileObject fileObject2) {
                                            return compareItems(fileObject, fileObject2);
                                        }

                                        // Swaps the operands, so the larger restore time sorts
                                        // first and null items, read as 0, move behind every
                                        // positive time.
                                        public int compareItems(FileObject o1, FileObject o2) {
                                            long t1 = (o2 != null) ? o2.getRestoreTime() : 0;
                                            long t2 = (o1 != null) ? o1.getRestoreTime() : 0;

                                            return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
                                        }

                                        public String toString() {
                                            return "SORTER_DATE/ORDER_DESC";
                                        }
                                    }
                            })
            );
        }
    }
}
