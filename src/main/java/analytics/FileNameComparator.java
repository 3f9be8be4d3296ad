/*
 * Orders File objects by name through plain String comparison, which is case-sensitive. Passing a
 * non-File argument throws ClassCastException.
 */
package analytics;

import java.io.File;
import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class FileNameComparator implements Comparator {
    @Override
    public final int compare(Object left, Object right) {
        return ComparisonsKt.compareValues(((File) left).getName(), ((File) right).getName());
    }
}
