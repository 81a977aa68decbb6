package app.media;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipExtractor {

  private static String logTag = "Decompress";

  private String zipPath;
  private String destDir;

  private InputStream inputStream = null;

  public ZipExtractor(String zipMediaPath, String destDir, InputStream inputStream) {

    this.zipPath = zipMediaPath;
    this.destDir = destDir;
    this.inputStream = inputStream;
  }

  private static void copyStream(InputStream in,
                                 OutputStream out) throws IOException {
    int len;
    byte[] buffer = new byte[1024 * 32];
    while ((len = in.read(buffer)) != -1) {
      out.write(buffer, 0, len);
    }
  }

  public final void extract() throws IOException {
    InputStream in = null;
    ZipInputStream zin = null;
    OutputStream out = null;
    try {

      if (zipPath.equals("")) {
        zin = new ZipInputStream(inputStream);
      } else {
        in = new FileInputStream(zipPath);
        zin = new ZipInputStream(in);
      }
      ZipEntry entry;
      String name;
      String destRoot = new File(destDir).getCanonicalPath() + File.separator;
      // Iterate over entries
      while ((entry = zin.getNextEntry()) != null) {
        Log.v(logTag, new StringBuilder("Unzipping ").append(entry.getName()).toString());

        // Skip entries that would land outside the target folder
        if (!new File(new StringBuilder().append(destDir).append(entry.getName()).toString())
            .getCanonicalPath().startsWith(destRoot)) {
          continue;
        }

        if (entry.isDirectory()) {
          name = entry.getName();
          File file = new File(new StringBuilder().append(destDir).append(name).toString());

          boolean isFile = file.isFile();
          boolean exists = file.exists();
          boolean missing = (!isFile && !exists);
          if (missing) {
            file.mkdirs();
          }

        } else {
          String filename = new StringBuilder().append(destDir).append(entry.getName()).toString();

          File fTmp = new File(filename);
          String nameTmp = fTmp.getName();
          String path = filename.substring(0, filename.length() - nameTmp.length());
          StorageUtils.createDirectories(path);
          out = new FileOutputStream(fTmp);
          copyStream(zin, out);
          zin.closeEntry();
          out.close();
        }
      }
    } catch (Exception e) {
      Log.e(logTag, new StringBuilder().append(e.getMessage()).toString());
      throw e;
    } finally {
      IoUtils.closeQuietly(zin);
      IoUtils.closeQuietly(in);
      IoUtils.closeQuietly(out);
    }

  }
}
