/*
 * Uploads either one firmware image or a set of files named in a JSON recipe to a connected device
 * on a background thread, and reports progress and status codes back through the device.
 * doInBackground calls runUpload, which calls uploadFiles. In file-list mode uploadFiles first
 * parses the recipe into fileEntries, then buildUploadList turns the entries into UploadEntry
 * items with request summaries and fills requestInfo, totalBytes and fileCount. For each item it
 * sends a request command on the data port, streams the file bytes over device.commandSocket and
 * reads the framed reply. Any step may set the shared device.cancelled flag, which stops the loop.
 */
package app.media;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Raw AsyncTask: the result is always a Boolean and every progress value is a one-element String
 * array, so both are cast back in the callbacks.
 */
public class FileUploadTask extends AsyncTask {
    private static final String TAG = FileUploadTask.class.getSimpleName();
    /**
     * Supplies the data-port commands, the command socket, the keep-alive handler, the message
     * sink, and the cancelled and externalDeviceRemoved flags that this task reads and writes.
     */
    private DeviceConnection device;
    /**
     * Holds a firmware file path when isFirmware is true; otherwise it holds the recipe JSON
     * string that parseFileList reads.
     */
    private String firmwarePath;
    /**
     * Batch announcement sent with command 2004; for 3 files totalling 1500 bytes it becomes
     * "3>>>>1500>>>>1". It stays empty in firmware mode.
     */
    private String requestInfo;
    private int progress = 0;
    private boolean isFirmware;      //True means firmware update , false means file list upload

    /**
     * Sum of the sizes of all listed files, used as the denominator for file-list progress.
     */
    private long totalBytes = 0;
    /**
     * Raw '|'-separated recipe entries, appended by parseFileList and cleared only after a
     * successful run in onPostExecute.
     */
    private List<String> fileEntries;
    private int fileCount = 0;

    /**
     * The second argument is read as a path or as a recipe depending on isFirmware.
     */
    public FileUploadTask(DeviceConnection device,String firmwarePathOrRecipe, boolean isFirmware) {
        Log.d(TAG, "@disconnectToDevice");
        this.device = device;
        this.firmwarePath = firmwarePathOrRecipe;
        this.requestInfo = "";
        this.isFirmware = isFirmware;
        fileEntries = new ArrayList<String>();
    }

    /**
     * Returns true when fileEntries holds at least one entry after parsing. A JSONException,
     * including an unsupported device type, returns false. Each non-empty string in the array
     * chosen for the device type is appended.
     */
    private boolean parseFileList(String recipe) {
        boolean hasFiles = false;
        try {
            // The recipe arrives as a quoted JSON string, whose escapes are read here. Anything
            // else throws: a JSONException, or a ClassCastException that propagates out to
            // runUpload.
            recipe = (String) new JSONTokener(recipe.trim()).nextValue();
            // The unwrapped text must itself be a JSON object with an "exportfile" object inside
            // it, or a JSONException is thrown.
            JSONObject importFile = new JSONObject(recipe).getJSONObject("exportfile");
            JSONObject obj = new JSONObject(importFile.toString());

            JSONArray files = null;
            // Upper-casing lets a stored type of "0x04" match "0X04" and select uploadFiles_S3;
            // any unlisted type throws and is caught below.
            switch (FirmwareState.getInstance().deviceType.toUpperCase()) {
                case "0X01":
                    files = obj.getJSONArray("uploadFiles_E");
                    break;
                case "0X04":
                    files = obj.getJSONArray("uploadFiles_S3");
                    break;
                case "0X05":
                    files = obj.getJSONArray("uploadFiles_S4");
                    break;
                case "0X06":
                    files = obj.getJSONArray("uploadFiles_S5");
                    break;
                case "0X07":
                    files = obj.getJSONArray("uploadFiles_S6");
                    break;
                default:
                    throw new JSONException("Connected device type not supported: " + FirmwareState.getInstance().deviceType);
            }

            for (int i = 0; i < files.length(); i++) {
                // Empty strings in the array are skipped, so a trailing "" adds nothing.
                if (files.getString(i).length() > 0) {
                    fileEntries.add(files.getString(i));
                }
            }
            hasFiles = fileEntries.size() > 0;
        } catch (JSONException ex) {
            ex.printStackTrace();
            hasFiles = false;
        }
        return hasFiles;
    }

    /**
     * Each entry is split on '|' as folder|subfolder|local path, with an optional fourth field
     * giving the name on the device. The first pass totals the sizes so the 2004 request can
     * announce the count and byte total before any header is built. A missing or empty file sets
     * device.cancelled; the first pass then returns an empty list and the second returns a partial
     * one. Any exception is swallowed, sets device.cancelled and also yields the list built so far.
     */
    private List<UploadEntry> buildUploadList() {
        List<UploadEntry> uploadFilePaths = new ArrayList<>();
        try {
            // Resets the batch totals so a rebuild does not add to the values left from an earlier
            // run.
            requestInfo = "";
            totalBytes = 0;
            fileCount = 0;
            if (isFirmware) {       //single (firmware) file
                File firmwareFile = new File(firmwarePath);
                // A missing or empty firmware file returns an empty list without setting
                // cancelled, so uploadFiles publishes 8023.
                if (!firmwareFile.exists() || (firmwareFile.length() <= 0))
                    return uploadFilePaths;
                // For a 1048576-byte image the summary is
                // "FirmwareFile>>>>upgrade.msd>>>>1048576".
                String fileInfoRequest = "FirmwareFile>>>>upgrade.msd>>>>" + firmwareFile.length();
                uploadFilePaths.add(new UploadEntry(firmwareFile.getAbsolutePath(), fileInfoRequest));
            } else {
                for (int i = 0; i < fileEntries.size(); i++) {
                    File file = resolveFile(fileEntries.get(i).split("\\|")[2].trim().replace("file://", ""));
                    /*If any listed file is missing or empty, the upload is cancelled*/
                    if (!file.exists() || file.length() <= 0) {
                        device.cancelled = true;
                        break;
                    }
                    totalBytes += file.length();
                    fileCount++;
                }
                // This is also true if cancelled was already set before this call, which also
                // returns an empty list.
                if (device.cancelled) {
                    return uploadFilePaths;
                }
                requestInfo = fileCount + ">>>>" + totalBytes + ">>>>1";
                for (int i = 0; i < fileEntries.size(); i++) {
                    String[] file = fileEntries.get(i).split("\\|");
                    File fileObj = resolveFile(file[2].trim().replace("file://", ""));
                    /*If any listed file is missing or empty, the upload is cancelled*/
                    if (!fileObj.exists() || (fileObj.length() <= 0)) {
                        device.cancelled = true;
                        break;
                    }
                    String fileName;
                    // A fourth field overrides the device-side name; otherwise the local file name
                    // is used.
                    if (file.length > 3) {
                        fileName = file[3];
                    } else {
                        fileName = fileObj.getName();
                    }
                    int fileType = StorageUtils.getFileType(fileObj.getAbsolutePath());
                    // For type 5 the name is cut at its last '_' and ".LFD" is appended, so
                    // "show_1.zip" becomes "show.LFD". A name without '_' makes substring throw,
                    // which cancels the upload through the catch below.
                    if (fileType == 5) {
                        int indx = fileName.lastIndexOf('_');
                        fileName = fileName.substring(0, indx) + ".LFD";
                    }
                    fileName = fileName.trim();
                    String destinationPath = file[0] + "/" + file[1];
                    // For example "2048>>>>3>>>>Media/Videos>>>>clip.mp4>>>>" followed by the
                    // modification time in milliseconds.
                    String fileProperties = fileObj.length() + ">>>>" + fileType + ">>>>" + destinationPath + ">>>>" + fileName + ">>>>" + fileObj.lastModified();
                    uploadFilePaths.add(new UploadEntry(fileObj.getAbsolutePath(), fileProperties));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            device.cancelled = true;
        }
        return uploadFilePaths;
    }

    /**
     * A path containing "www/" is resolved under the hidden .ETabletAuthor folder on external
     * storage. If it is absent, the parent folders are created and the asset with the same
     * relative name is copied there first. Any other path is used as given.
     */
    private File resolveFile(String fileName) {
        File file;
        if (fileName.contains("www/")) {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ETabletAuthor/", fileName);
            if (!file.exists()) {
                StorageUtils.createDirectories(file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf("/")));
                StorageUtils.copyAssetsToStorage(device.getApplicationContext(), fileName);
            }
        } else {
            file = new File(fileName);
        }
        return file;
    }

    /**
     * Returns true only when every entry is sent without cancellation. Failures are reported by
     * publishing a status code rather than by throwing, except for IOExceptions raised outside the
     * per-file try.
     */
    private boolean uploadFiles() throws IOException {
        boolean uploaded = false;
        InputStream inputStream = null, inFromInner = null;
        // Firmware mode skips recipe parsing because of the short-circuit; a recipe that yields no
        // entries falls to the final else and publishes 8007.
        if (isFirmware || parseFileList(firmwarePath)) {
            List<UploadEntry> uploadFiles = buildUploadList();
            String[] requestResult;
            if (!uploadFiles.isEmpty() && !device.cancelled) {
                if (!isFirmware) {
                    //Send upload request to the device
                    requestResult = device.performDataPortCommunication("2004", requestInfo);
                    Log.d(TAG, "UploadRequestResult: " + requestResult[2]);
                    if (requestResult[2].equalsIgnoreCase("0X6009")) {
                        //External device not connected
                        Log.e(TAG, "USB not connected: " + requestResult[2]);
                        publishProgress(new String[]{"0X6009"});
                        return false;
                    } else if (requestResult[2].equalsIgnoreCase("0X6001")) {
                        //No space available on the target drive
                        Log.e(TAG, "No space available on LFD: " + requestResult[2]);
                        // The status published for a full target drive depends on FirmwareState's
                        // source: USB, SDCARD or any other value each map to a different code.
                        if (FirmwareState.getInstance().source.equalsIgnoreCase("USB")) {
                            publishProgress(new String[]{"0x6016"});
                        } else if (FirmwareState.getInstance().source.equalsIgnoreCase("SDCARD")) {
                            publishProgress(new String[]{"0x6017"});
                        } else {
                            publishProgress(new String[]{"0x6015"});
                        }
                        return false;
                    }
                }
                Iterator<UploadEntry> iterator = uploadFiles.iterator();
                // uploadedBytes is not reset per file, so in file-list mode progress spans the
                // whole batch.
                progress = 0;
                int lastProgress = 0;
                int uploadedBytes = 0;
                // The cancelled flag is checked before each file is requested.
                while (iterator.hasNext() && !device.cancelled) {
                    UploadEntry fileEntry = iterator.next();
                    // Each file gets its own request carrying the summary from buildUploadList:
                    // 4008 for firmware, 2001 for each list entry.
                    if (isFirmware) {
                        //Request the device to start upgrade
                        requestResult = device.performDataPortCommunication("4008", fileEntry.summary);
                    } else {
                        //Request the device to upload
                        requestResult = device.performDataPortCommunication("2001", fileEntry.summary);
                    }
                    // Element 2 of the reply is matched against status codes case-insensitively. A
                    // null value skips every check and the file is sent anyway.
                    String fileName = requestResult[2];
                    if (fileName != null) {
                        fileName = fileName.trim();
                        Log.d(TAG, "File to be upload:  "+fileName);
                        // This accepts the bare code or the code followed by ">>>>" and further
                        // fields.
                        if (fileName.equalsIgnoreCase("0X6008")
                                || fileName.contains("0X6008" + ">>>>")) {
                            Log.e(TAG, "File Not Supported:  "+fileName);
                            publishProgress(new String[]{"8007"});
                            device.cancelled = true;
                            break;
                        }
                        if (fileName.equalsIgnoreCase("0X6009")) {
                            //External device not connected
                            Log.e(TAG, "USB not connected: " + fileName);
                            publishProgress(new String[]{"0X6009"});
                            device.cancelled = true;
                            break;
                        }
                        if (fileName.equalsIgnoreCase("0X6001")) {
                            //No space available on the target drive
                            Log.e(TAG, "No space available on LFD: " + fileName);
                            device.cancelled = true;
                            if (FirmwareState.getInstance().source.equalsIgnoreCase("USB")) {
                                publishProgress(new String[]{"0x6016"});
                            } else if (FirmwareState.getInstance().source.equalsIgnoreCase("SDCARD")) {
                                publishProgress(new String[]{"0x6017"});
                            } else {
                                publishProgress(new String[]{"0x6015"});
                            }
                            break;
                        }
                        // Leaves the loop without sending this file or any later one, so the
                        // upload is reported as failed.
                        if (fileName.equalsIgnoreCase("0X6010")) {
                            //Restart the monitoring callback
                            device.handler.removeCallbacks(device.keepAliveRunnable);
                            // Removing first drops any pending run, so the keep-alive runnable is
                            // queued exactly once.
                            device.handler.post(device.keepAliveRunnable);
                            publishProgress(new String[]{"8007"});
                            device.cancelled = true;
                            break;
                        }
                    }
                    // Declared outside the try so the finally block can close them.
                    BufferedInputStream bis = null;
                    DataOutputStream os = null;
                    try {
                        File file = new File(fileEntry.path);
                        int oneByte;
                        // The same 2048-byte buffer length also caps how much of the reply body is
                        // read below.
                        byte[] buffer = new byte[2048];
                        inputStream = new FileInputStream(file);
                        bis = new BufferedInputStream(inputStream);
                        // os is not closed in finally. Closing a socket's output stream closes the
                        // socket, which the reply read below also uses.
                        os = new DataOutputStream(device.commandSocket.getOutputStream());
                        // oneByte holds the number of bytes read into buffer, up to 2048, not a
                        // single byte.
                        while ((oneByte = bis.read(buffer)) != -1) {
                            try {
                                os.write(buffer, 0, oneByte);
                                Log.d(TAG, "Uploading :  "+fileName);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                throw ex;
                            }
                            // Cancellation is checked after each chunk. Written data is flushed,
                            // and 0X6025 is reported, clearing the flag, when the external device
                            // was removed; otherwise 8007 is reported.
                            if (device.cancelled) {
                                os.flush();
                                Log.e(TAG, "Upload cancelled with inner");
                                if (device.externalDeviceRemoved) {
                                    device.externalDeviceRemoved = false;
                                    publishProgress(new String[]{"0X6025"});
                                }else{
                                    publishProgress(new String[]{"8007"});
                                }
                                return false;
                            }
                            if (isFirmware) {
                                uploadedBytes += oneByte;
                                // The float division avoids integer truncation to 0. Firmware
                                // progress is mapped onto 50–100: 512 of 2048 bytes gives 25, then
                                // 50 + 12 = 62.
                                progress = (int) (((float) uploadedBytes / file.length()) * 100);
                                progress = 50 + (progress / 2);
                                String progressText;
                                // A value is published only when the integer percent changes,
                                // which limits the number of messages.
                                if (lastProgress != progress) {
                                    StringBuilder progressInfo = new StringBuilder();
                                    String totalSize = StorageUtils.formatFileSize(file.length());
                                    String uploadedSize = StorageUtils.formatFileSize(uploadedBytes);
                                    progressInfo.append(progress).append(">>>>").append(uploadedSize).append("/").append(totalSize);
                                    progressText = progressInfo.toString();
                                    lastProgress = progress;
                                    publishProgress(new String[]{progressText});
                                }
                            } else {
                                uploadedBytes += oneByte;
                                // 3000 bytes sent of a 12000-byte batch gives 25.
                                progress = (int) (((float) uploadedBytes / totalBytes) * 100);
                                if (lastProgress != progress) {
                                    lastProgress = progress;
                                    publishProgress(new String[]{String.valueOf(lastProgress)});
                                }
                            }
                            Log.d(TAG, "Progress : " + progress
                                    + "%    ,  UploadedSize: " + uploadedBytes
                                    + " Bytes");
                        }
                        // Catches a cancellation raised after the last chunk, which the in-loop
                        // check cannot see once read returns -1.
                        if (device.cancelled) {
                            Log.e(TAG, "Upload cancelled with outter");
                            publishProgress(new String[]{"8007"});
                            return false;
                        }
                        //Read the device's response to the uploaded file
                        inFromInner = device.commandSocket.getInputStream();
                        // The reply frame has a 12-byte header: a two-byte command id at offset 2
                        // and a four-byte body length at offset 6.
                        byte[] start = new byte[12];
                        try {
                            Log.d(TAG, "@ Start reading response stream...");
                            int byteCount = 0, n;
                            // read may return fewer bytes than asked for, so it loops until 12
                            // bytes arrive or the stream ends. After a timeout the unread header
                            // bytes stay zero and processing continues.
                            while (byteCount < 12 && (n = inFromInner.read(start, byteCount, 12 - byteCount)) > 0)
                                byteCount += n;
                            Log.d(TAG, "Bytes Read = " + byteCount + "  @ Read Success");
                        } catch (SocketTimeoutException ex) {
                            Log.e(TAG, " Exception : " + ex.getMessage());
                            ex.printStackTrace();
                            Log.e(TAG, " @ Response: Agent response failed to retreive. ");
                        }

                        final int indOfCmdId = 2; // start index of two byte command id field
                        final int indOfMsgLen = 6; // start index of four byte command message length field

                        byte[] commandId = new byte[2];
                        byte[] messageLen = new byte[4];

                        System.arraycopy(start, indOfCmdId, commandId, 0, 2);
                        System.arraycopy(start, indOfMsgLen, messageLen, 0, 4);
                        // ByteBuffer reads big-endian, so bytes 00 00 01 00 give 256.
                        int commandMessageLength = ByteBuffer.wrap(messageLen).getInt(); //no of bytes in body (message)
                        Log.d(TAG, "Message Length " + commandMessageLength);
                        // A negative length becomes an IOException, handled below with 8007 and a
                        // false result.
                        if (commandMessageLength < 0) {
                            throw new IOException("Invalid message length: " + commandMessageLength);
                        }

                        // Read next (Message Length) -> Remaining data
                        byte[] response = new byte[Math.min(commandMessageLength, buffer.length)];
                        int byteRead = 0;
                        int count;
                        while (byteRead < response.length
                                && (count = inFromInner.read(response, byteRead, response.length - byteRead)) > 0) {
                            byteRead += count;
                        }
                        long remaining = (long) commandMessageLength - byteRead;
                        while (remaining > 0) {
                            long skipped = inFromInner.skip(remaining);
                            // A skip of zero or less ends the loop instead of spinning at end of
                            // stream.
                            if (skipped <= 0) {
                                break;
                            }
                            remaining -= skipped;
                        }
                        Log.d(TAG, "BYtes Read=" + byteRead);

                        // The command id and message are only logged; the reply content does not
                        // affect whether the upload succeeds.
                        byte[] message = new byte[Math.max(byteRead, 0)];
                        System.arraycopy(response, 0, message, 0, message.length);
                        String cmdIdStr = FrameCodec.toHex(commandId);
                        Log.d(TAG, "Command Id : " + cmdIdStr);
                        String responseMsg = new String(message, "UTF-8");
                        Log.d(TAG, "Response Message :" + responseMsg);
                    } catch (FileNotFoundException ex) {
                        ex.printStackTrace();
                        device.cancelled = true;
                        publishProgress(new String[]{"8007"});
                        continue;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        device.cancelled = true;
                        publishProgress(new String[]{"8007"});
                        return uploaded;
                    } catch (OutOfMemoryError memoryError) {
                        memoryError.printStackTrace();
                        device.cancelled = true;
                        publishProgress(new String[]{"8007"});
                        Log.e(TAG, "Upload Error : Out of Memory Error");
                        return uploaded;
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                        if (bis != null) {
                            try {
                                bis.close();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
                // True only if no step set cancelled during the loop.
                uploaded = true;
                if (device.cancelled) {
                    uploaded = false;
                }
            } else {//Nothing to upload
                Log.e(TAG, "In consistent upload info");
                publishProgress(new String[]{"8023"});
            }
        } else {
            // Reached when the recipe produced no entries.
            uploaded = false;
            publishProgress(new String[]{"8007"});
        }
        return uploaded;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return runUpload();
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute((Boolean) result);

        // On success 8006 is published and the parsed entries are dropped.
        if ((Boolean) result) {
            publishProgress(new String[]{"8006"});
            fileEntries.clear();
        }
    }

    /**
     * Any exception escaping uploadFiles, including a ClassCastException from parsing a recipe
     * that is not a JSON string, sets cancelled, publishes 8007 and yields false.
     */
    private Boolean runUpload() {
        boolean uploaded = false;
        try {
            uploaded = uploadFiles();
        } catch (Exception ex) {
            device.cancelled = true;
            publishProgress(new String[]{"8007"});
            ex.printStackTrace();
        }
        return uploaded;
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate((String[]) values);
        String[] msg = (String[]) values;
        // Only the first string is forwarded, always tagged with 1004.
        device.sendMessage(msg[0], 1004);
    }
}
