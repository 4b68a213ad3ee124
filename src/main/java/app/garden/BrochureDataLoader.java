/*
 * Decodes a fixed-size raw resource into a table of integer pairs on the atlas and into 51
 * preallocated page records. attach stores the atlas, points its mapResource at the data resource
 * and then calls load, which needs that atlas to be set.
 */
package app.garden;

import android.content.res.Resources;

import como.lake.gardens.R;

import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BrochureDataLoader {
    public BrochureDataLoader(Resources res) {
        resources = res;
        pages = new PageData[51];
        for (int i = 0; i < 51; ++i)
            pages[i] = new PageData();
    }
    public PageData[] pages;
    private TextureAtlas parent;
    private Resources resources;

    /**
     * Fixed 2100-byte record: four floats, four 256-short fields, a count and two four-int arrays.
     */
    public class PageData {
        int pictureCount;
        float mapX, mapY, latitude, longitude;
        short[] name = new short[256];
        short[] phone = new short[256];
        short[] website = new short[256];
        short[] email = new short[256];
        int[] pictureIds = new int[4];
        int[] captions = new int[4];
    }

    void attach(TextureAtlas p) {
        parent = p;
        parent.mapResource = R.raw.gardensdata;
        load();
    }

    public void load() {
        try {
            // 234 pairs of 8 bytes (1872) plus 51 records of 2100 bytes (107100) make exactly
            // 108972; readFully throws if the resource is shorter.
            byte[] buf = new byte[108972];
            InputStream stream = resources.openRawResource(parent.mapResource);
            new DataInputStream(stream).readFully(buf);
            stream.close();
            ByteBuffer bb = ByteBuffer.wrap(buf);
            // Values are read in the device's native byte order.
            bb.order(ByteOrder.nativeOrder());
            for (int i = 0; i < 234; ++i) {
                Point2 e = parent.fileEntries[i];
                e.horizontal = bb.getInt();
                e.vertical = bb.getInt();
            }
            for (int i = 0; i < 51; ++i) {
                PageData pg = pages[i];
                pg.mapX = bb.getFloat();
                pg.mapY = bb.getFloat();
                pg.latitude = bb.getFloat();
                pg.longitude = bb.getFloat();
                for (int j = 0; j < 256; ++j) pg.name[j] = bb.getShort();
                for (int j = 0; j < 256; ++j) pg.phone[j] = bb.getShort();
                for (int j = 0; j < 256; ++j) pg.website[j] = bb.getShort();
                for (int j = 0; j < 256; ++j) pg.email[j] = bb.getShort();
                pg.pictureCount = bb.getInt();
                for (int j = 0; j < 4; ++j) pg.pictureIds[j] = bb.getInt();
                for (int j = 0; j < 4; ++j) pg.captions[j] = bb.getInt();
            }
        } catch(Exception e) {
            // A failure is only printed; entries decoded before it keep their new values.
            e.printStackTrace();
        }
    }

}
