/*
 * Answers a screen's gallery and camera requests. install() registers MediaStoreProvider under the
 * media authority and clears its static FILES list. pick() and pickWithoutFile() append a path (or
 * null) to FILES and answer the pending gallery intent with a content URI whose last segment is
 * that entry's index. The provider's query turns the index back into the path. shoot() writes the
 * image to the file the camera intent named in EXTRA_OUTPUT. FILES is shared across tests, so
 * install() must run first for the indices to restart at 0.
 */
package com.seldavik.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The host's gallery and camera, as the screens that add photos meet them: a test answers their intents. */
public final class Device {
    private Device() {
    }

    /** The device's media store as far as the screens read it: a picked image's _data column (its file). */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Index i holds the path served for the URI ending in i; a null entry stands for a picture
         * with no file.
         */
        static final List<String> FILES = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The projection, selection and sort are ignored: the cursor always has the one DATA
            // column and one row.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // The URI's last segment is parsed as an index into FILES, so …/media/2 gives the
            // third entry added; a non-numeric segment throws NumberFormatException and an index
            // past the end throws IndexOutOfBoundsException.
            c.addRow(new Object[]{FILES.get(Integer.parseInt(uri.getLastPathSegment()))});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** An empty media store, installed under the media authority. */
    public static void install() {
        MediaStoreProvider.FILES.clear();
        // Creating the provider under MediaStore.AUTHORITY makes content-resolver queries on media
        // URIs reach it.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
    }

    /** A small one-colour PNG written to f. */
    public static void png(File f, int rgb) throws Exception {
        f.getParentFile().mkdirs();
        // 40 by 30 pixels, each set to rgb as 0xRRGGBB; TYPE_INT_RGB keeps no alpha.
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(img, "png", f);
    }

    /** The user picks a new picture in the gallery asked for by pick; returns its file. */
    public static File pick(Activity a, ShadowActivity.IntentForResult pick, int rgb) throws Exception {
        // The name carries the index the entry will get (pick0.png, pick1.png, ...), so repeated
        // picks do not overwrite each other.
        File f = new File(a.getCacheDir(), "pick" + MediaStoreProvider.FILES.size() + ".png");
        png(f, rgb);
        // The size is read before the add below, so the URI's index and the new FILES entry agree.
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + MediaStoreProvider.FILES.size());
        MediaStoreProvider.FILES.add(f.getAbsolutePath());
        // Delivers RESULT_OK with the URI as data to the activity's onActivityResult for the
        // request that pick recorded.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return f;
    }

    /** The camera asked for by shot writes the photo to its EXTRA_OUTPUT file and answers with no data (as AOSP's does). */
    public static File shoot(Activity a, ShadowActivity.IntentForResult shot, int rgb) throws Exception {
        // The camera intent the screen started must carry a file URI in EXTRA_OUTPUT; its path is
        // where the photo is written.
        File f = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        png(f, rgb);
        // The result carries no data, so the screen has to read the photo from the URI it chose
        // itself.
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
        return f;
    }

    /** As shoot, but the camera answers with this intent (nothing in it, or a thumbnail in "data"). */
    public static File shoot(Activity a, ShadowActivity.IntentForResult shot, int rgb, Intent answer) throws Exception {
        File f = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        png(f, rgb);
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, answer);
        return f;
    }

    /** The user picks a picture that has no file on the device (its _data is null, as a cloud photo's). */
    public static void pickWithoutFile(Activity a, ShadowActivity.IntentForResult pick) {
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + MediaStoreProvider.FILES.size());
        // The query then returns null in DATA for this index.
        MediaStoreProvider.FILES.add(null);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }
}
