/*
 * Crops a fixed top-left rectangle out of an image read from a URL, a file path or a stream, and
 * slices grid cells out of a larger bitmap. Each public crop path builds a BitmapRegionDecoder and
 * hands it to the private cropBitmap(Rect, decoder). That method decodes the region as ARGB_8888,
 * copies it to a mutable bitmap and turns pure white pixels transparent. getCellBitmap maps a cell
 * index to a row and column in a grid MapConstants.RADAR_COLS cells wide.
 */
package com.cyvoria.lightning.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;

import com.cyvoria.lightning.app.configs.MapConstants;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.IOException;
import java.io.InputStream;

public class BitmapHelper {

    public static Bitmap cropBitmapFromUrl(Context context, String imageurl) {
        Bitmap bitmap = null;
        // Both timeouts are 15000 ms; any Exception or Error while downloading or decoding yields
        // null, and the stream is closed in every case.
        BaseImageDownloader downloader = new BaseImageDownloader(context, 15000, 15000);
        InputStream is = null;
        try {
            is = downloader.getStream(imageurl, null);
            bitmap = cropBitmap(is);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        } catch (Error er) {
            er.printStackTrace();
            bitmap = null;
        } finally {
            IoUtils.closeSilently(is);
        }
        return bitmap;
    }

    public static Bitmap cropBitmap(InputStream is) {
        Rect cropRect = getCropRect();
        return cropBitmap(is, cropRect);
    }

    public static Bitmap cropBitmap(String filePath) {
        Rect cropRect = getCropRect();
        return cropBitmap(filePath, cropRect);
    }

    private static Rect getCropRect() {
        // crop only single image
        int width = MapConstants.CROP_IMAGE_WIDTH;
        int height = MapConstants.CROP_IMAGE_HEIGHT;
        // The rectangle starts at the origin, so only the top-left CROP_IMAGE_WIDTH by
        // CROP_IMAGE_HEIGHT area of the source is ever decoded.
        Rect cropRect = new Rect(0, 0, width, height);
        return cropRect;
    }

    public static Bitmap cropBitmap(String filePath, Rect rect) {
        BitmapRegionDecoder brd = null;
        try {
            brd = BitmapRegionDecoder.newInstance(filePath, false);
        } catch (IOException e) {
            return null;
        }
        return cropBitmap(rect, brd);
    }

    public static Bitmap cropBitmap(InputStream is, Rect rect) {
        BitmapRegionDecoder brd = null;
        try {
            brd = BitmapRegionDecoder.newInstance(is, false);
        } catch (Exception e) {
            return null;
        }
        return cropBitmap(rect, brd);
    }

    private static Bitmap cropBitmap(Rect rect, BitmapRegionDecoder brd) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            opt.inMutable = true;
        }
        Bitmap bm = brd.decodeRegion(rect, opt);
        // The decoder is recycled as soon as its region is decoded, so each decoder serves exactly
        // one crop.
        brd.recycle();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            bm.setHasAlpha(true);
        }
        // do this to convert back to transparent bitmap
        Bitmap newBM = bm.copy(Bitmap.Config.ARGB_8888, true);
        // If the copy fails, the decoded bitmap is returned as is, without the
        // white-to-transparent pass.
        if (newBM != null) {
            bm.recycle();
            // this will make the outside transparent
            for (int i = 0; i < newBM.getWidth(); i++) {
                for (int j = 0; j < newBM.getHeight(); j++) {
                    // Only exact opaque white is cleared; near-white pixels keep their colour.
                    if (newBM.getPixel(i, j) == Color.WHITE) {
                        newBM.setPixel(i, j, Color.TRANSPARENT);
                    }
                }
            }
            return newBM;
        } else {
            return bm;
        }
    }

    public static Bitmap getCellBitmap(Bitmap oriBitmap, int position) {
        Bitmap bitmap = null;
        // A null or immutable source gives null instead of a cell.
        if (oriBitmap != null && oriBitmap.isMutable()) {
            // For example, if RADAR_COLS were 4, position 6 would give row 1 and column 2, so the
            // cell would start two cell widths across and one cell height down.
            int row = position / MapConstants.RADAR_COLS;
            int col = position % MapConstants.RADAR_COLS;
            int x = col * MapConstants.RADAR_IMAGE_CELL_WIDTH;
            int y = row * MapConstants.RADAR_IMAGE_CELL_HEIGHT;
            bitmap = Bitmap.createBitmap(oriBitmap, x, y, MapConstants.RADAR_IMAGE_CELL_WIDTH, MapConstants.RADAR_IMAGE_CELL_HEIGHT);
        }
        return bitmap;
    }
}
