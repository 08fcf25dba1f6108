/*
 * Caches one PorterDuffColorFilter per color int, in LRU order, building it on a miss with SRC_IN.
 * SRC_IN keeps the drawn image's alpha and replaces its colors with the key color. Each entry
 * counts as size 1, so maxSize is the number of filters kept.
 */
package lorveRel.belvizo.avatar.ui.portrait;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.util.LruCache;

import lorveRel.belvizo.util.Log;

public class ColorFilterCach extends LruCache<Integer, PorterDuffColorFilter>{
	public ColorFilterCach(int maxSize) {
		super(maxSize);
	}
	@Override
	protected PorterDuffColorFilter create(Integer key) {
		Log.d(ColorFilterCach.class, "PorterDuffColorFilter create :" + key);
		return new PorterDuffColorFilter(key, PorterDuff.Mode.SRC_IN);
	}
	@Override
	protected int sizeOf(Integer key, PorterDuffColorFilter value) {
		return 1;
	}
	@Override
	protected void entryRemoved(boolean evicted, Integer key,
			PorterDuffColorFilter oldValue, PorterDuffColorFilter newValue) {
		Log.d(ColorFilterCach.class, "PorterDuffColorFilter create :" + key);
	}
}
