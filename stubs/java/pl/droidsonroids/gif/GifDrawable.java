// Replacement for android-gif-drawable's GifDrawable, whose native decoder can't load here. It
// reads the GIF itself: getDuration is the sum of the frame delays, getLoopCount the NETSCAPE2.0
// loop count (0 = forever, 1 without that block), and it shows the first frame.
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows only the first frame, as a still BitmapDrawable decoded by BitmapFactory, and never
 * animates, unlike android-gif-drawable's GifDrawable, which plays the frames in turn; getDuration
 * and getLoopCount come from reading the file's extension blocks in parse, not from a decoder.
 */
public class GifDrawable extends BitmapDrawable {

    private int duration;
    private int loopCount = 1;

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        this(null, read(assets.open(assetName)));
    }

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        this(res, read(res.openRawResource(id)));
    }

    private GifDrawable(Resources res, byte[] gif) throws IOException {
        super(res, BitmapFactory.decodeByteArray(gif, 0, gif.length));
        parse(gif);
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static int u16(byte[] b, int i) {
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8;
    }

    private static int skipSubBlocks(byte[] b, int i) {
        while (b[i] != 0) {
            i += (b[i] & 0xff) + 1;
        }
        return i + 1;
    }

    private void parse(byte[] b) throws IOException {
        if (b.length < 13 || !new String(b, 0, 3, "US-ASCII").equals("GIF"))
            throw new IOException("Not a GIF");
        int i = 13;
        if ((b[10] & 0x80) != 0)
            i += 3 * (1 << ((b[10] & 7) + 1));
        while (i < b.length && b[i] != 0x3B) {
            if (b[i] == 0x21) {
                int label = b[i + 1] & 0xff;
                if (label == 0xF9) {
                    duration += u16(b, i + 4) * 10;
                } else if (label == 0xFF && new String(b, i + 3, 11, "US-ASCII").equals("NETSCAPE2.0")) {
                    loopCount = u16(b, i + 16);
                }
                i = skipSubBlocks(b, i + 2);
            } else if (b[i] == 0x2C) {
                int flags = b[i + 9] & 0xff;
                i += 10;
                if ((flags & 0x80) != 0)
                    i += 3 * (1 << ((flags & 7) + 1));
                i = skipSubBlocks(b, i + 1);
            } else {
                throw new IOException("Broken GIF at byte " + i);
            }
        }
    }

    public int getDuration() {
        return duration;
    }

    public int getLoopCount() {
        return loopCount;
    }
}
