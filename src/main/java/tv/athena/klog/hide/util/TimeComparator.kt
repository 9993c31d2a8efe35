/*
 * Sorting with this comparator puts the most recently modified file first, because compare swaps
 * its arguments. A missing file has a lastModified of 0, so it sorts last.
 */
package tv.athena.klog.hide.util

import java.io.File

/**
 * Orders log files newest first, by their last-modified time.
 */
class TimeComparator : Comparator<File> {
    override fun compare(f1: File, f2: File): Int = f2.lastModified().compareTo(f1.lastModified())
}
