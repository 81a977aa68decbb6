/*
 * Uploads either one firmware image or a list of media files to a device in the background, using
 * the AsyncTask lifecycle. buildUploadList turns the configured paths into UploadEntry items, each
 * with a ">>>>"-separated summary line. uploadFiles then handles each entry in turn: it sends the
 * summary over the connection, in firmware mode reads a resume offset from the reply, streams the
 * file over the data socket and reads one framed reply from the command socket. The shared
 * connection.cancelled flag is both read and set here, and any failure sets it so that the loops
 * stop. Progress strings and status codes go through publishProgress to onProgressUpdate, which
 * forwards them to connection.sendMessage.
 */
package app.media;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FirmwareUploadTask extends AsyncTask<String, String, Boolean> {

    private static final String LOG_TAG = FirmwareUploadTask.class.getSimpleName();
    /**
     * Shared with the caller; its cancelled flag is checked after every 2048-byte chunk and set on
     * any failure.
     */
    private DeviceConnection connection;
    /**
     * Sum of all media file lengths, set by buildUploadList; it is the denominator for media-mode
     * progress.
     */
    private long totalSize = 0;
    private String firmwarePath;
    /**
     * In media mode buildUploadList sets this to "count>>>>totalSize", so two files of 100 and 300
     * bytes give "2>>>>400".
     */
    private String summary;
    private int progress = 0;
    /**
     * When true, only firmwarePath is uploaded; when false, the files described in entry are
     * uploaded.
     */
    private boolean firmwareMode;
    private List<String> entry;
    private int fileCount = 0;

    public FirmwareUploadTask(DeviceConnection connection, String firmwarePath,
                              boolean firmwareMode) {
        Log.d(LOG_TAG, "@disconnectToDevice");
        this.connection = connection;
        this.firmwarePath = firmwarePath;
        summary = "";
        this.firmwareMode = firmwareMode;
        entry = new ArrayList<String>();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Uploads each scheduled file to the device.
     */
    private boolean uploadFiles() throws IOException {
        // An empty list, from a missing or zero-length file or from an exception while building,
        // leads to the else branch, which publishes 8023 and returns false.
        List<UploadEntry> entries = buildUploadList();
        if (!entries.isEmpty() && !connection.cancelled) {
            Iterator<UploadEntry> iterator = entries.iterator();
            // offset and uploadedSize persist across files; offset changes only when a
            // firmware-mode reply supplies one.
            int offset = 0;
            int uploadedSize = 0;
            this.progress = 0;
            // Holds the last published percent, so publishProgress fires only when the integer
            // percent changes.
            int tempProgress = 0;
            while (iterator.hasNext() && !connection.cancelled) {
                UploadEntry upload = iterator.next();

                String[] result = null;
                // Only firmware mode sends this command and inspects its reply; in media mode
                // result stays null and no offset is parsed.
                if (firmwareMode)
                    result = this.connection.performDataPortCommunication(
                            "4008",
                            upload.summary);

                String oReturn = null;
                if (result != null)
                    oReturn = result[2];

                if (oReturn != null) {
                    oReturn = oReturn.trim();
                    Log.e(LOG_TAG, "Tizen Response : " + oReturn);
                    Log.d(LOG_TAG, "File to be upload:  " + oReturn);
                    // Each of the three recognised reply codes publishes a status, sets cancelled
                    // and breaks the file loop, so the final check returns false.
                    if (oReturn
                            .equalsIgnoreCase("0X6008")
                            || oReturn.contains("0X6008>>>>")) {
                        Log.e(LOG_TAG, "File Not Supported:  " + oReturn);
                        publishProgress("8007");
                        connection.cancelled = true;
                        break;
                    } else if (oReturn.equalsIgnoreCase("0X6009")) {
                        Log.e(LOG_TAG, "USB not connected: " + oReturn);
                        publishProgress("0X6009");
                        connection.cancelled = true;
                        break;
                    } else if (oReturn.equalsIgnoreCase("0X6001")) {
                        Log.e(LOG_TAG, "No space available on LFD: " + oReturn);
                        connection.cancelled = true;
                        // The published code depends on FirmwareState.source: "USB" gives 0x6016,
                        // "SDCARD" gives 0x6017 and any other value gives 0x6015.
                        if (FirmwareState.getInstance().source.equalsIgnoreCase("USB"))
                            publishProgress("0x6016");
                        else if (FirmwareState.getInstance().source.equalsIgnoreCase("SDCARD"))
                            publishProgress("0x6017");
                        else
                            publishProgress("0x6015");
                        break;
                    }
                    // Otherwise the reply is read as ">>>>"-separated fields whose third field is
                    // the byte offset to resume from. A reply with fewer fields or a non-numeric
                    // offset throws here, and runUpload reports it as 8007.
                    String summary = oReturn.split(
                            ">>>>")[2];
                    offset = Integer.parseInt(summary);
                }

                // In both modes the summary goes out through this call before the file bytes are
                // streamed.
                connection.performTizenSWUpgradeDataPortCommunication("4008",
                        upload.summary);
                FileInputStream fileToUpload = null;
                InputStream fileInputStream = null;
                try {
                    File file = new File(upload.path);
                    fileToUpload = new FileInputStream(file);
                    fileInputStream = new BufferedInputStream(fileToUpload);
                    // Only the two file streams are closed in finally; this socket stream is left
                    // open for later files.
                    OutputStream outStream = new DataOutputStream(
                            connection.dataSocket.getOutputStream());
                    byte[] buffer = new byte[2048];
                    int bytesRead = -1;
                    if (offset > 0) {
                        // skip may return fewer bytes than requested; a mismatch is only logged,
                        // and uploadedSize still grows by the full offset.
                        long byteSkipped = fileInputStream.skip(offset);
                        if (byteSkipped != offset)
                            Log.d(LOG_TAG, "There is diff in byte skipped = "
                                    + byteSkipped + ", OFFSET = " + offset);
                        uploadedSize = uploadedSize + offset;
                    }
                    while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                        try {
                            outStream.write(buffer, 0, bytesRead);
                            Log.d(LOG_TAG, "Uploading :  " + oReturn);
                        } catch (IOException e) {
                            Log.d(LOG_TAG, "Firmawre Upload Fails !! ");
                            e.printStackTrace();
                            // The rethrown write failure reaches the IOException handler below,
                            // which cancels and publishes 8007.
                            throw e;
                        }
                        // After each chunk a cancellation flushes what was written, publishes 8007
                        // and returns false at once; finally still closes the file streams.
                        if (connection.cancelled) {
                            outStream.flush();
                            Log.e(LOG_TAG, "Upload cancelled with inner");
                            publishProgress("8007");
                            return false;
                        }

                        if (firmwareMode) {
                            uploadedSize += bytesRead;
                            // Firmware progress is mapped onto 50–100: 512 of 1024 bytes gives 50,
                            // then 50 / 2 + 50 = 75, published as "75>>>>" plus the formatted
                            // uploaded and total sizes.
                            progress = (int) (((float) uploadedSize / (float) file
                                    .length()) * 100);
                            progress = progress / 2 + 50;

                            if (tempProgress != progress) {
                                String totalFileSize = StorageUtils
                                        .formatFileSize(file.length());
                                String uploadedFileSize = StorageUtils
                                        .formatFileSize(uploadedSize);

                                String progressStatus = "" + progress
                                        + ">>>>"
                                        + uploadedFileSize + "/" + totalFileSize;

                                tempProgress = progress;
                                publishProgress(progressStatus);
                            }
                        } else {
                            uploadedSize += bytesRead;
                            // Media progress is measured against all files together: after 100 of
                            // 400 total bytes it is 25.
                            progress = (int) (((float) uploadedSize / (float) totalSize) * 100);

                            if (tempProgress != progress) {
                                tempProgress = progress;
                                publishProgress(String.valueOf(tempProgress));
                            }
                        }
                        Log.d(LOG_TAG, "Progress : " + progress
                                + "%    ,  UploadedSize: " + uploadedSize
                                + " Bytes");

                    }

                    // A cancellation set outside the chunk loop, after the last chunk, still
                    // publishes 8007 and returns false.
                    if (connection.cancelled) {
                        Log.e(LOG_TAG, "Upload cancelled with outter");
                        publishProgress("8007");
                        return false;
                    }

                    // The reply comes from the command socket, not from the data socket the file
                    // went through.
                    InputStream in = connection.commandSocket.getInputStream();
                    byte[] responseHeader = new byte[12];
                    try {
                        Log.d(LOG_TAG, "@ Start reading response stream...");
                        int bytesReads = 0, got;
                        // Fills up to 12 header bytes and stops early at end of stream; after a
                        // timeout the unread header bytes stay zero.
                        while (bytesReads < responseHeader.length && (got = in.read(responseHeader, bytesReads,
                                responseHeader.length - bytesReads)) > 0)
                            bytesReads += got;
                        Log.d(LOG_TAG, "Bytes Read = " + bytesReads
                                + "  @ Read Success");
                    } catch (SocketTimeoutException e) {
                        Log.e(LOG_TAG, " Exception : " + e.getMessage());
                        e.printStackTrace();
                        Log.e(LOG_TAG, " @ Response: Agent response failed to retreive. ");
                    }
                    byte[] sigBytes = new byte[2];
                    byte[] lengthBytes = new byte[4];
                    // Header bytes 2–3 hold the command id and bytes 6–9 hold the body length as a
                    // big-endian int, ByteBuffer's default order; 00 00 01 00 gives 256.
                    System.arraycopy(
                            responseHeader,
                            2,
                            sigBytes, 0,
                            2);
                    System.arraycopy(responseHeader,
                            6, lengthBytes, 0,
                            4);
                    int length = ByteBuffer.wrap(lengthBytes).getInt();
                    Log.d(LOG_TAG, "Message Length " + length);
                    // The thrown IOException is caught below, which cancels the upload and
                    // publishes 8007.
                    if (length < 0)
                        throw new IOException("Invalid message length " + length);
                    // The buffer is never larger than the declared length, and past 2048 bytes
                    // only as large as what is already available. For a length of 10000 with
                    // nothing available it is 2048 bytes, and the rest of the body is read and
                    // discarded.
                    byte[] data = new byte[Math.min(length,
                            Math.max(in.available(), buffer.length))];
                    int read = 0;
                    int n;
                    // Reads until data is full or the stream ends.
                    while (read < data.length
                            && (n = in.read(data, read, data.length - read)) != -1)
                        read += n;
                    // Drains the rest of the declared body through buffer, so the next file's
                    // reply starts at a header; this also stops at end of stream.
                    int remaining = length - read;
                    while (remaining > 0
                            && (n = in.read(buffer, 0, Math.min(remaining, buffer.length))) != -1)
                        remaining -= n;
                    Log.d(LOG_TAG, "BYtes Read=" + read);
                    // The id is converted to hex only for the log.
                    String messageId = FrameCodec.toHex(sigBytes);
                    Log.d(LOG_TAG, "Command Id : " + messageId);
                    // Only the bytes actually read into data are decoded.
                    String returnMessage = new String(data, 0, Math.max(read, 0), "UTF-8");
                    Log.d(LOG_TAG, "Response Message :" + returnMessage);


                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    connection.cancelled = true;
                    publishProgress("8007");
                } catch (IOException e) {
                    e.printStackTrace();
                    connection.cancelled = true;
                    publishProgress("8007");
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    connection.cancelled = true;
                    publishProgress("8007");
                    Log.e(LOG_TAG, "Upload Error : Out of Memory Error");
                } finally {
                    // Both the buffered stream and its underlying file stream are closed; a failed
                    // close is only printed.
                    if (fileToUpload != null) {
                        try {
                            fileToUpload.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        } else {
            // Reached when the list is empty or the upload was already cancelled before the first
            // file.
            Log.e(LOG_TAG, "In consistent upload info");
            publishProgress("8023");
            return false;
        }

        // succeeds only if nothing cancelled the upload
        return !connection.cancelled;
    }

    /**
     * Builds the list of files to upload, each with its summary line.
     */
    private List<UploadEntry> buildUploadList() {
        List<UploadEntry> fileSchedule = new ArrayList<UploadEntry>();
        try {
            // Resets the totals so that a repeated call does not add to earlier values.
            summary = "";
            totalSize = 0;
            fileCount = 0;
            // Media mode makes two passes: the first checks every path and sums lengths, and any
            // missing or empty file sets cancelled and returns the empty list.
            if (!firmwareMode) {
                for (int i = 0; i < this.entry.size(); i++) {
                    String[] contetData = this.entry.get(i).split("\\|");
                    String path = contetData[2].trim().replace("file://", "");
                    File file = new File(path);
                    if (file.exists() && file.length() > 0) {
                        totalSize = totalSize + file.length();
                        fileCount++;
                    } else {
                        connection.cancelled = true;
                        break;
                    }
                }

                if (connection.cancelled)
                    return fileSchedule;

                // Built only after all files are known to exist, so the count and the total match
                // the list.
                summary = fileCount + ">>>>" + totalSize;
                for (int i = 0; i < this.entry.size(); i++) {
                    String[] contetData = this.entry.get(i).split("\\|");
                    String path = contetData[2].replace("file://", "");

                    File file = new File(path.trim());

                    if (file.exists() && file.length() > 0) {
                        String title;
                        // Field 3 is used as the title when present; otherwise the file name is
                        // used.
                        if (contetData.length > 3)
                            title = contetData[3].trim();
                        else
                            title = file.getName();

                        String playTime = contetData[0] + "/" + contetData[1];
                        // The per-file summary is length>>>>file
                        // type>>>>playTime>>>>title>>>>lastModified.
                        String summary = file.length()
                                + ">>>>"
                                + StorageUtils.getFileType(file
                                .getAbsolutePath())
                                + ">>>>" + playTime
                                + ">>>>"
                                + title
                                + ">>>>"
                                + file.lastModified();

                        UploadEntry msg = new UploadEntry(
                                file.getAbsolutePath(), summary);
                        fileSchedule.add(msg);
                    } else {
                        // A file that disappears between passes returns the partial list with
                        // cancelled set, so uploadFiles publishes 8023.
                        connection.cancelled = true;
                        return fileSchedule;
                    }
                }

            } else {
                // Firmware mode yields at most one entry; a missing or empty image leaves the list
                // empty.
                File file = new File(firmwarePath);
                if (file.exists() && file.length() > 0) {

                    String fw_name = FirmwareState.getInstance().productId;
                    String fw_ver = FirmwareState.getInstance().version;
                    // Gives "FirmwareFile>>>>swuimage.bem>>>>" then the length, then the product
                    // id and version separated by a space.
                    String fileStr = "FirmwareFile>>>>swuimage.bem>>>>"
                            + file.length()
                            + ">>>>"
                            + fw_name
                            + " " + fw_ver;
                    Log.e("TAG", "FirmwareInfo : " + fileStr);
                    Log.e("TAG", "file.getAbsolutePath() : "
                            + file.getAbsolutePath());
                    UploadEntry msg = new UploadEntry(file.getAbsolutePath(),
                            fileStr);
                    fileSchedule.add(msg);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileSchedule;
    }

    @Override
    protected Boolean doInBackground(String... str) {
        return runUpload();
    }

    /**
     * Any exception from uploadFiles, for example an offset that does not parse, sets cancelled,
     * publishes 8007 and yields false.
     */
    private Boolean runUpload() {

        boolean result = false;
        try {
            result = uploadFiles();
        } catch (Exception e) {
            connection.cancelled = true;
            publishProgress("8007");
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(String... deviceState) {
        super.onProgressUpdate(deviceState);
        // Every status code and progress string reaches the connection this way on the UI thread,
        // always tagged 1004.
        connection.sendMessage(deviceState[0],
                1004);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // On success, 8006 is published through the same path and the entry list is cleared.
        if (result) {
            publishProgress("8006");
            this.entry.clear();
        }
    }
}
