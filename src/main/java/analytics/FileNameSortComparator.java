/*
 * Sorts File objects by getName() with case-sensitive String ordering; arguments must be Files or
 * the cast fails.
 */
package analytics;

import java.io.File;
import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class FileNameSortComparator implements Comparator {
    @Override
    public final int compare(Object left, Object right) {
        return ComparisonsKt.compareValues(((File) left).getName(), ((File) right).getName());
    }
}
