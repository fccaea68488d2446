/*
 * Accepts only files whose lowercased name starts with image_t, so the cleaner ignores all other
 * files; a null file is rejected.
 */
package ee.lannorix.android.cache;

import java.io.File;
import java.io.FileFilter;

class ImageFileFilter implements FileFilter {

	final StorageCleaner cleaner;

	ImageFileFilter(StorageCleaner cleaner) {
		this.cleaner = cleaner;
	}

	@Override
	public boolean accept(File f) {
		if (f != null) {
			// Lowercasing first means a name such as IMAGE_T1.png also matches.
			String fName = f.getName().toLowerCase();
			return fName.startsWith("image_t");
		}
		return false;
	}
}
