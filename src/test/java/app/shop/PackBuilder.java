package app.shop;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.crossword.CrosswordPuzzle;
import app.crossword.GamePreferences;
import app.generator.GridGenerator;
import app.keyboard2.AppContext;
import app.screen.AdRequestHelper;
import app.settings.DataBuffer;
import puzzle.Grid;
import puzzle.GridGenerationType;

/**
 * Test helper that writes the US crossword's puzzle packs: the built-in ones of
 * src/main/assets/csv/pack_list_UC.csv (src/main/assets/packs/p&lt;id&gt;.zip) and the one the
 * download test serves (src/test/resources/downloads/p0000003.zip). A pack is a zip of game files
 * named by game id (the pack's id, then one more for each puzzle), each written unencoded as the
 * app writes a generated grid (GameStorage.recordGrid: two pieces, the config with the grid's
 * record, then its words): 5x5 US grids of the built-in English dictionary, clues included.
 * Run once: mvn -B test -Dtest=PackBuilder (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class PackBuilder {

    @Test
    public void write() throws Exception {
        new AppDriver(29, false);
        GridGenerator generator = (GridGenerator) AdRequestHelper.instance.getConfig();
        for (int i = 0; generator.isBusy() && i < 1500; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        pack(generator, 1001000, 2, "src/main/assets/packs/p1001000.zip");
        pack(generator, 1002000, 2, "src/main/assets/packs/p1002000.zip");
        pack(generator, 1003000, 2, "src/test/resources/downloads/p0000003.zip");
    }

    private static void pack(GridGenerator generator, int id, int count, String path) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path))) {
            for (int i = 0; i < count; i++) {
                GamePreferences settings = (GamePreferences) AdRequestHelper.instance.getGameContext();
                CrosswordPuzzle config = (CrosswordPuzzle) settings.createStatusRecord(false);
                config.setTitle(AppContext.getLanguage());
                config.setLanguage(GridGenerationType.US);
                config.setColumns(5);
                config.setRows(5);
                config.setScore(1);
                Grid grid = generator.generate("UC", config, true, 0);
                DataBuffer head = new DataBuffer();
                config.write(head);
                grid.writeRecord(head);
                DataBuffer words = new DataBuffer();
                grid.writeScore(words);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeInt(2);
                for (byte[] piece : new byte[][] {head.toByteArray(), words.toByteArray()}) {
                    out.writeInt(piece.length);
                    out.write(piece);
                }
                zip.putNextEntry(new ZipEntry(String.format("%07d.hgf", id + i)));
                zip.write(bytes.toByteArray());
                zip.closeEntry();
            }
        }
    }
}
