package app.android.resource;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.StringIds;
import app.layout.LayoutPanel;
import app.locale.PlatformHolder;
import app.screen.AdRequestHelper;
import app.settings.Themeable;
import ui.widgets.AbstractButton;
import ui.widgets.BasicPanel;
import ui.widgets.Button;
import ui.widgets.ClickListener;
import ui.widgets.Component;
import ui.widgets.InfoLabel;

/**
 * The step of the recover storage page: saved games that the app kept in the shared Downloads
 * folder (its data path without app storage, see AndroidResourceAccessor.getDataPath) are copied
 * into the folder it uses now. Files the app's folder already holds are left as they are.
 */
public class SharedFolderStep implements Themeable, ClickListener {
  private static final String[] FOLDERS = { "Games", "GameStates" };
  private InfoLabel countLabel;

  /** Looks for the games to recover each time the page opens and shows their count; the look is then done. */
  @Override
  public boolean isEnabled() {
    countLabel.setText(String.format(GlobalContext.platform.getString(StringIds.recoverStorageCount), recover(false)));
    return true;
  }

  @Override
  public Component decorate(Component page) {
    LayoutPanel row = new LayoutPanel(page, true);
    countLabel = new InfoLabel(row);
    countLabel.setWordWrap(true);
    row.addChild(countLabel, -4, 2);
    row.addChild(new Button(row, StringIds.stringIdRecoverStorage, this), 40, 2);
    row.addChild(new BasicPanel(row, ColorPalette.colorWhite), 100, 1);
    return row;
  }

  /** The recover button: copies the games and shows what is left to recover. */
  @Override
  public void onClick(AbstractButton button) {
    recover(true);
    isEnabled();
    AdRequestHelper.instance.invalidateScreen();
  }

  /** Counts the saved games (.hgf) of the shared folder that the app's folder lacks, and with copy copies them. */
  private static int recover(boolean copy) {
    File shared = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AppFiles");
    File own = new File(PlatformHolder.platform.getDataPath(), "AppFiles");
    int games = 0;
    for (String folder : FOLDERS) {
      try {
        games += recover(new File(shared, folder), new File(own, folder), copy);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return games;
  }

  /**
   * Walks one folder. A file the target lacks is copied; the game id counter is copied over a
   * smaller one, so that new games do not take the ids of recovered ones.
   */
  private static int recover(File from, File to, boolean copy) throws IOException {
    int games = 0;
    File[] files = from.listFiles();
    if (files == null)
      return 0;
    for (File file : files) {
      File target = new File(to, file.getName());
      if (file.isDirectory()) {
        games += recover(file, target, copy);
      } else if (!target.exists() || file.getName().equals("NextGameId.txt") && readId(file) > readId(target)) {
        if (file.getName().endsWith(".hgf"))
          games++;
        if (copy) {
          to.mkdirs();
          try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
              out.write(buffer, 0, n);
          } catch (IOException e) {
            target.delete();
            throw e;
          }
        }
      }
    }
    return games;
  }

  /** The counter file's id, 0 when it can't be read (as GameStorageManager reads it). */
  private static int readId(File file) {
    try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
      return Integer.parseInt(reader.readLine());
    } catch (Exception e) {
      return 0;
    }
  }
}
