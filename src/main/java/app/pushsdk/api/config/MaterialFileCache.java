/*
 * Declares one getter that returns the cached material files as a list.
 */
package app.pushsdk.api.config;

import java.io.File;
import java.util.List;

/** Locally cached material pictures that material pushes may show. */
public interface MaterialFileCache {
    List<File> getFiles();
}
