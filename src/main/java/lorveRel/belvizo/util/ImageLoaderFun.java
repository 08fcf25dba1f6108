/*
 * Decodes bitmaps from resources or files through one shared, process-wide set of decode options,
 * and can scale each result to a requested size. Requested sizes are first converted with
 * MySurfaceView.screenCorToView, then capped at limitRatio times the source size. Scaled and newly
 * created bitmaps go into a weak-reference table so that clear() can recycle them all at once.
 * adjustToPerformance sets config, limitRatio and limitSize, which every later decode and creation
 * reads; until it runs, the field defaults apply. The overloads that take an OOMHandler retry up
 * to three times, and BitmapHolder wraps a managed bitmap that is reloaded on demand when drawn.
 */
package lorveRel.belvizo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import lorveRel.belvizo.avatar.MySurfaceView;
import lorveRel.belvizo.avatar.math.MathUtils;
import lorveRel.belvizo.avatar.math.Vector2;
import lorveRel.belvizo.avatar.ui.Scene;
import lorveRel.belvizo.util.pools.Pools;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads, scales and keeps track of the bitmaps used by the app.
 */
public class ImageLoaderFun {
    /**
     * Wraps one bitmap fetched from a BitMapManager, keyed either by a resource ID or by a file
     * path, together with a target width and height; draw() reloads it whenever neither reference
     * yields a live, unrecycled bitmap.
     */
    public static class BitmapHolder implements Scene.LoadingResource {

        /**
         * Soft reference that outlives strongRef. It is replaced only when a load returns a
         * non-null bitmap, so a failed load leaves the previous reference in place.
         */
        SoftReference<Bitmap> ref;
        /**
         * Set by load(), and cleared by dispose() or by draw() once more than one second has
         * passed since loadTimeStamp.
         */
        private Bitmap strongRef = null;
        private long loadTimeStamp = 0;
        /** image position */
        private Vector2 pos = new Vector2(0, 0);

        /**
         * Null for holders built from a resource ID, while resId is 0 for holders built from a
         * path; load() and dispose() pick the key by testing resId > 0 before falling back to
         * path.
         */
        final String path;
        final int resId;

        final BitMapManager manager;
        final int width;
        final int height;

        public final String resName;

        public BitmapHolder(int resId, BitMapManager manager, int width,
                int height) {
            super();
            this.path = null;
            this.resId = resId;
            this.resName = manager.getResName(resId);
            this.manager = manager;
            this.width = width;
            this.height = height;
        }

        public BitmapHolder(String path, BitMapManager manager, int width,
                int height) {
            super();
            this.path = path;
            this.resId = 0;
            this.resName = path;
            this.manager = manager;
            this.width = width;
            this.height = height;
        }

        public void draw(Canvas canvas) {
            draw(canvas, pos.x, pos.y, null);
        }

        public void draw(Canvas canvas, Paint paint) {
            draw(canvas, pos.x, pos.y, paint);
        }

        /**
         * One rectangle shared by every holder and overwritten on each draw call.
         */
        private static RectF dst = new RectF();

        public void draw(Canvas canvas, float x, float y) {
            draw(canvas, x, y, null);
        }

        /**
         * If the current bitmap is missing or recycled, it is reloaded once before drawing; if the
         * reload also yields null, nothing is drawn, but the strong-reference timeout below is
         * still checked.
         */
        public void draw(Canvas canvas, float x, float y, Paint paint) {
            Bitmap b = getBitmap();
            if (b == null || b.isRecycled()) {
                loadBitmap();
                b = getBitmap();
            }
            if (b != null) {
                // The destination always spans width x height starting at (x, y), whatever the
                // bitmap's real pixel size.
                dst.set(x, y, width + x, height + y);
                try {
                    // While size limiting is on or a screenshot is being taken, the bitmap is
                    // stretched into dst, because its pixel size may differ from width x height;
                    // otherwise it is drawn unscaled at (x, y).
                    if (limitSize || MySurfaceView.isExecutingScreenShot)
                        canvas.drawBitmap(b, null, dst, paint);
                    else
                        canvas.drawBitmap(b, x, y, paint);
                } catch (RuntimeException e) {
                    Log.e(BitmapHolder.class, "exception occur when draw " + this.resName + ".info:" + e.getMessage());
                }
            }
            // drop the strong reference one second after loading
            float delta = (Watch.currentTimeMillis() - loadTimeStamp) / 1000.0f;
            // For example, a load at 5000 ms followed by a draw at 6200 ms gives delta 1.2, which
            // drops strongRef; after that, the bitmap stays alive only through the soft reference.
            if (delta > 1) {
                if (strongRef != null) {
                    strongRef = null;
                }
            }
        }

        private Bitmap getBitmap() {
            // Prefers strongRef unless it has been recycled, then falls back to the soft
            // reference; the result can still be null or recycled, which draw() checks for.
            return (strongRef != null && !strongRef.isRecycled()) ? strongRef :
                    ((ref == null) ? null : ref.get());
        }

        /**
         * Builds a description of why the cached bitmap is unusable and passes it to load() with
         * -1 counts.
         */
        private void loadBitmap() {
            String msg = "unkown reason....";
            if (ref == null)
                msg = "ref is null.";
            else {
                Bitmap oldBitmap = ref.get();
                if (oldBitmap == null)
                    msg = "oldBitmap is null.";
                else if (oldBitmap.isRecycled())
                    msg = "oldBitmap is recycled.";
            }
            load(msg, -1, -1);
        }

        @Override
        public void dispose(int count, int totalCount) {
            // Releases the strong reference and asks the manager to release the entry under the
            // same key and size; the soft reference is left untouched.
            strongRef = null;
            if (resId > 0)
                manager.quitBitMap(resId, width, height);
            if (path != null)
                manager.quitBitmap(path, width, height);
        }

        @Override
        public void load(String msg, int count, int totalCount) {
            // When used memory passes 90% of the maximum on a device at performance level 2 or
            // higher, every manager bitmap is disposed before this one is fetched.
            if (CommonUtils.getUsedMemory() / CommonUtils.getMaxMemory() > 0.9f
                    && CommonUtils.getPerformanceLevel() >= 2) {
                Log.d(ImageLoaderFun.class, "shit............oom is coming, dispose bitmap must execute.");
                manager.disposeAllBitmap();
            }
            Bitmap b = null;
            if (resId > 0)
                b = manager.getBitmap(resId, width, height);
            else
                b = manager.getBitmap(path, width, height);
            strongRef = b;
            loadTimeStamp = Watch.currentTimeMillis();
            if (strongRef != null)
                ref = new SoftReference<Bitmap>(b);
        }

        @Override
        public boolean equals(Object o) {
            BitmapHolder card = CommonUtils.cast(BitmapHolder.class, o);
            if (card == null)
                return false;
            if (card == this)
                return true;
            // Objects.equals lets two resource-based holders, whose paths are both null, compare
            // equal when their IDs and sizes match.
            return card.resId == resId && java.util.Objects.equals(card.path, path) &&
                    card.width == width && card.height == height;
        }

    }

    private static final boolean debugBitmapHolder = false;

    /**
     * implements this interface when you use the static method which
     * needs you to handle "OutOfMemoryError"
     */
    public interface OOMHandler {
        /**
         * return true to indicate that you HAVE BEEN KNOWN the error "OutOfMemoryError"
         * and you would like to try your best to make a fix for it.
         * otherwise return false. if doing so, the caller will stop trying to do
         * the things who make the error happened at the first place.
         * you had better do some cleanup work when an error has happened.
         * (e.g. dispose some bitmaps whose are not in use. it will be helpful.)
         *
         * @return the client has handled the error.
         */
        public boolean handleOOM();
    }

    /**
     * Per-image Config overrides, keyed by the decimal string of a resource ID or by a file path;
     * loadRawBitmap consults them.
     */
    private static HashMap<String, Config> speci = new HashMap<String, Config>();

    /**
     * Returns resID unchanged, so the call can wrap an ID inline wherever the ID is used.
     */
    public static int specifyConfig(int resID, Config config) {
        speci.put(Integer.toString(resID), config);
        return resID;
    }

    private static final BitmapFactory.Options decBoundOptions = new BitmapFactory.Options();

    {
        decBoundOptions.inJustDecodeBounds = true;
    }

    /**
     * Decodes the resource with decBoundOptions and copies the reported outWidth and outHeight
     * into outSize.
     */
    public static void getSize(Context context, int resourceID, Vector2 outSize) {
        BitmapFactory.decodeResource(context.getResources(), resourceID, decBoundOptions);
        outSize.x = decBoundOptions.outWidth;
        outSize.y = decBoundOptions.outHeight;
    }


    /**
     * Device types that keep ARGB_8888 even at the lowest performance level.
     */
    private static final String[] argb8888Devices = {
            "hwc8650",
            "umts_sholes",
            "hwu8800Pro",
    };

    private static boolean isARGB8888Device(String device) {
        for (int i = 0; i < argb8888Devices.length; i++)
            if (argb8888Devices[i].equals(device))
                return true;
        return false;
    }

    /**
     * Default pixel format for decoding and creation; it stays ARGB_4444 until adjustToPerformance
     * changes it.
     */
    private static Config config = Config.ARGB_4444;

    /**
     * Levels 1 and 2 differ only in the mpp threshold below which size limiting turns on (80
     * versus 40); below level 1, size limiting is always on and limitRatio is capped at 1.0
     * instead of 1.5.
     */
    public static void adjustToPerformance(int level, int windowW, int windowH /* for size limit */) {
        String device = CommonUtils.getDeviceType();
        Log.d(ImageLoaderFun.class, device);
        float mpp = CommonUtils.getMaxMemory() * 1000 * 1000 / (windowW * windowH);
        if (level >= 2) {
            config = Config.ARGB_8888;
            // For example, a maximum memory of 90 gives sqrt(2.25) = 1.5, and a maximum of 40
            // gives 1.0.
            limitRatio = Math.min((float) Math.sqrt(CommonUtils.getMaxMemory() / 40.0f), 1.5f);
            limitSize = (mpp < 40);
            Log.d(CommonUtils.class,
                    "rgb8888 and sampleSize 1 is using .......very good performance."
                            + "mpp:" + mpp);
        } else if (level >= 1) {
            config = Config.ARGB_8888;
            limitRatio = Math.min((float) Math.sqrt(CommonUtils.getMaxMemory() / 40.0f), 1.5f);
            limitSize = (mpp < 80);
            Log.d(CommonUtils.class,
                    "rgb8888 and sampleSize 1 is using .......good performance."
                            + "mpp:" + mpp);
        } else {
            config = Config.ARGB_4444;
            if (isARGB8888Device(device))
                config = Config.ARGB_8888;
            limitRatio = Math.min((float) Math.sqrt(CommonUtils.getMaxMemory() / 40.0f), 1.0f);
            limitSize = true;
            Log.w(CommonUtils.class, config + " and sampleSize 2 is using .......bad performance." +
                    device + " mpp:" + mpp);
        }
    }

    /**
     * The single decode-options object used by all decodes; initOption resets it before every
     * load.
     */
    private final static Options options = new Options();

    /**
     * When true, requested sizes pass through MySurfaceView.screenCorToView before a bitmap is
     * scaled or created.
     */
    public static boolean varyingSize = true;
    /**
     * Enables the limitRatio cap in postProcessBitmap and the stretched drawing path in
     * BitmapHolder.draw.
     */
    public static boolean limitSize = true;
    /**
     * The largest scale factor relative to the source size; adjustToPerformance sets it and
     * oomHappened lowers it.
     */
    private static float limitRatio = 1.5f;

    public static Bitmap getBitMap(Context context, int resourceID)
            throws OutOfMemoryError, Exception {
        // With -1 sizes, postProcessBitmap skips scaling, so the decoded bitmap is returned as is
        // and is not registered.
        return getBitMap(context, resourceID, -1, -1);
    }

    /**
     * Tries up to three times. An OutOfMemoryError stops the loop unless handler.handleOOM()
     * returns true. Any other exception is logged and retried. Returns null if every
     * attempt fails.
     */
    public static Bitmap getBitMap(Context context, int resourceID,
                                   int reqWidth, int reqHeight, OOMHandler handler) {
        Bitmap ret = null;
        // The handler is consulted only on OutOfMemoryError, so it must be non-null by then; a
        // true result retries with the same arguments.
        for (int handleCount = 0; handleCount < 3 && ret == null; handleCount++)
            try {
                ret = getBitMap(context, resourceID, reqWidth, reqHeight);
            } catch (OutOfMemoryError e) {
                if (!handler.handleOOM()) {
                    e.printStackTrace();
                    ret = null;
                    break;
                }
            } catch (Exception e) {
                Log.d(ImageLoaderFun.class, resourceID + " load failed at try " + (handleCount + 1) + ": " + e);
            }
        return ret;
    }

    public static Bitmap getBitMap(Context context, int resourceID,
                                   int reqWidth, int reqHeight)
            throws OutOfMemoryError, Exception {
        // The options must be reset first, because an earlier loadRawBitmap may have left a
        // per-image config in them.
        initOption();
        Bitmap original = null, ret = null;
        try {
            original = loadRawBitmap(context, resourceID);
            ret = postProcessBitmap(reqWidth, reqHeight, original);
            return ret;
        } catch (OutOfMemoryError exp) {
            recycleBitmap(original);
            recycleBitmap(ret);
            oomHappened();
            throw exp;
        }
    }

    public static Bitmap getBitMap(Context context, String resourecePath,
                                   int reqWidth, int reqHeight)
            throws OutOfMemoryError, Exception {
        initOption();
        Bitmap original = null, ret = null;
        try {
            original = loadRawBitmap(context, resourecePath);
            ret = postProcessBitmap(reqWidth, reqHeight, original);
            return ret;
        } catch (OutOfMemoryError exp) {
            recycleBitmap(original);
            recycleBitmap(ret);
            oomHappened();
            throw exp;
        }
    }

    /**
     * Restores the global config on every load; without this reset, an override from specifyConfig
     * would carry over to the next image.
     */
    private static void initOption() {
        options.inDither = true;
        options.inScaled = false;
        options.inSampleSize = 1;
        options.inPreferredConfig = config;
    }

    private static Bitmap loadRawBitmap(Context context, int resourceID) {
        Config c = speci.get(Integer.toString(resourceID));
        if (c != null)
            options.inPreferredConfig = c;
        return BitmapFactory.decodeResource(context.getResources(), resourceID,
                options);
    }

    private static Bitmap loadRawBitmap(Context context, String resourecePath) {
        Config c = speci.get(resourecePath);
        if (c != null)
            options.inPreferredConfig = c;
        return BitmapFactory.decodeFile(resourecePath, options);
    }


    /**
     * Returns null for a null input; negative sizes return the decoded bitmap unscaled and
     * unregistered.
     */
    private static Bitmap postProcessBitmap(int reqWidth, int reqHeight, Bitmap b) {
        Bitmap ret = null;
        if (b == null) return ret;
        b.setDensity(0); // we have handle "setDestity" by ourself.

        // scale image to reqWidth and reqHeight
        if (reqWidth >= 0 && reqHeight >= 0) {
            Vector2 v = Pools.obtain(Vector2.class);

            v.set(reqWidth, reqHeight);
            if (varyingSize)
                MySurfaceView.screenCorToView(v);

            reqWidth = (int) v.x;
            reqHeight = (int) v.y;

            Pools.free(v);
            int actualWidth = reqWidth;
            int actualHeight = reqHeight;
            if (limitSize) {
                // keep the requested aspect ratio while not exceeding limitRatio times the source size
                actualWidth = (int) MathUtils.clamp(reqWidth, 1, b.getWidth() * limitRatio);
                actualHeight = (int) MathUtils.clamp(reqHeight, 1, b.getHeight() * limitRatio);
                if (reqWidth != actualWidth || reqHeight != actualHeight) {
                    float ratioX = (float) actualWidth / (float) reqWidth;
                    float ratioY = (float) actualHeight / (float) reqHeight;
                    float minRatio = Math.min(ratioX, ratioY);
                    actualWidth = Math.round(reqWidth * minRatio);
                    actualHeight = Math.round(reqHeight * minRatio);
                    Log.w(ImageLoaderFun.class, "ignore reqSize(w:" + reqWidth + " h:" + reqHeight + ")");
                    Log.w(ImageLoaderFun.class, "actual    size(w:" + actualWidth + " h:" + actualHeight + ")");
                }
            }
            Bitmap resize = null;
            // Only a size mismatch triggers the filtered copy, after which the source is recycled,
            // so callers must not keep it.
            if (b.getWidth() != actualWidth
                    || b.getHeight() != actualHeight) {
                resize = Bitmap.createBitmap(actualWidth, actualHeight,
                        b.getConfig());
                Canvas can = new Canvas(resize);
                Paint p = new Paint();
                p.setFilterBitmap(true);
                can.drawBitmap(b, null, new Rect(0, 0, actualWidth,
                        actualHeight), p);// src and dst
                b.recycle();
            } else
                resize = b;
            // Only bitmaps that went through the sizing path are registered for clear().
            ret = registerBitmap(resize);
        } else
            ret = b;
        return ret;
    }

    public static Bitmap createBitmap(Bitmap srcOrNull) throws OutOfMemoryError, Exception {
        return createBitmap(srcOrNull, true);
    }

    /**
     * Allocates a registered bitmap with the source's size and config, and when drawSrc is set,
     * draws the source at the origin with filtering.
     */
    public static Bitmap createBitmap(Bitmap source, boolean drawSrc) throws OutOfMemoryError, Exception {
        Bitmap ret = createBitmap(
                source.getWidth(), source.getHeight(), source.getConfig());
        if (drawSrc) {
            Canvas canvas = new Canvas(ret);
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setDither(true);
            p.setFilterBitmap(true);
            canvas.drawBitmap(source, 0, 0, p);
        }
        return ret;
    }

    public static Bitmap createBitmap(Bitmap srcOrNull, boolean drawSrc, OOMHandler handler) {
        Bitmap ret = null;
        // Same retry scheme as getBitMap with a handler, except that other exceptions are
        // swallowed without logging and retried.
        for (int handleCount = 0; handleCount < 3 && ret == null; handleCount++)
            try {
                ret = createBitmap(srcOrNull, drawSrc);
            } catch (OutOfMemoryError e) {
                if (!handler.handleOOM()) {
                    e.printStackTrace();
                    ret = null;
                    break;
                }
            } catch (Exception e) {

            }
        return ret;
    }

    public static float getLimitRatio() {
        return limitRatio;
    }

    /** caps the upscale ratio at 1 after an out-of-memory error. */
    private static void oomHappened() {
        // Ratios already below 1 are left unchanged.
        if (limitRatio >= 1.0f)
            limitRatio = 1.0f;
    }

    public static Bitmap createBitmap(float w, float h, OOMHandler handler) {
        return createBitmap(w, h, config, handler);
    }

    public static Bitmap createBitmap(float w, float h, Config c, OOMHandler handler) {
        Bitmap ret = null;
        // A null config falls back to the global config set by adjustToPerformance.
        c = c == null ? config : c;
        for (int handleCount = 0; handleCount < 3 && ret == null; handleCount++)
            try {
                ret = createBitmap(w, h, c);
            } catch (OutOfMemoryError e) {
                if (!handler.handleOOM()) {
                    e.printStackTrace();
                    ret = null;
                    break;
                }
            } catch (Exception e) {

            }
        return ret;
    }

    public static Bitmap createBitmap(float w, float h, Config c) throws OutOfMemoryError, Exception {
        Vector2 v = Pools.obtain(Vector2.class);
        v.set(w, h);
        if (varyingSize)
            MySurfaceView.screenCorToView(v);
        // The converted coordinates are truncated to ints, so 99.7 becomes 99.
        Bitmap ret = createBitmap((int) v.x, (int) v.y, c);
        Pools.free(v);
        return ret;
    }

    /**
     * Weak references, so being registered never keeps a bitmap alive on its own.
     */
    private static ArrayList<WeakReference<Bitmap>> createBitmaps = new ArrayList<WeakReference<Bitmap>>();

    private static Bitmap createBitmap(int w, int h, Config c)
            throws OutOfMemoryError, Exception {
        Bitmap b = Bitmap.createBitmap(w, h, c);
        return registerBitmap(b);
    }

    /**
     * keeps a weak reference to every created bitmap so that all of them can be
     * recycled at once. dead entries are pruned when the table grows past 300.
     */
    private static Bitmap registerBitmap(Bitmap b) {
        synchronized (createBitmaps) {
            createBitmaps.add(new WeakReference<Bitmap>(b));
            if (createBitmaps.size() > 300) {
                Log.d(ImageLoaderFun.class, "begin clear create table." + createBitmaps.size());
                WeakReference<Bitmap> rf;
                Bitmap bb;
                // Walks backwards so that remove(i) never shifts entries not yet visited; pruning
                // first happens at the 301st registration.
                for (int i = createBitmaps.size() - 1; i >= 0; i--) {
                    rf = createBitmaps.get(i);
                    bb = rf.get();
                    if (bb == null || bb.isRecycled())
                        createBitmaps.remove(i);
                }
                Log.d(ImageLoaderFun.class, "end clear create table." + createBitmaps.size());
            }
            return b;
        }
    }

    public static void clear() {
        recycleAllBitmaps();
    }

    /**
     * Recycles every registered bitmap that is still reachable, including ones already handed to
     * callers, empties the table, requests garbage collection and logs memory before and after.
     */
    private static void recycleAllBitmaps() {
        float max = CommonUtils.getMaxMemory();
        float total = CommonUtils.getTotalMemory();
        float used = CommonUtils.getUsedMemory();
        Log.d(ImageLoaderFun.class, "before:max:" + max + " total:" + total + " used:" + used);
        synchronized (createBitmaps) {
            for (WeakReference<Bitmap> b : createBitmaps)
                recycleBitmap(b.get());
            createBitmaps.clear();
        }
        System.gc();
        max = CommonUtils.getMaxMemory();
        total = CommonUtils.getTotalMemory();
        used = CommonUtils.getUsedMemory();
        Log.d(ImageLoaderFun.class, "after: max:" + max + " total:" + total + " used:" + used);
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // Skips null and already-recycled bitmaps, so repeated calls do no harm.
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
    }

}
