/*
 * Decrypts a file, or a whole folder tree, with AES in CBC mode on a background thread and reports
 * success to a listener. doInBackground casts its two arguments to source and destination files
 * and hands them to runDecryption. runDecryption calls decryptFiles and turns any thrown crypto or
 * I/O exception into the string "FALSE". decryptFiles walks folders recursively and writes each
 * plain file as it is read through a CipherInputStream. onPostExecute then runs on the UI thread
 * and calls the listener only on "TRUE", so the constructor must be given a non-null listener
 * before execute is called.
 */
package com.quavevik.crypto;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FileDecryptTask extends AsyncTask {

    /**
     * Initialization vector for every decryption; it is static, so all instances share it, and its
     * 16 bytes match the AES block size that CBC needs.
     */
    public static byte[] iv = new byte[16];
    private ProgressDialog progressDialog;
    private int maxProgress = 100;

    public FileDecryptTask(OnDecryptListener listener) {

        this.listener = listener;
    }

    /**
     * Mirrors a source folder under the destination, or decrypts a single file; exceptions
     * propagate to runDecryption, so a failure on one file ends the whole walk.
     */
    public void decryptFiles(File sourceFile, File destinationFile) throws IOException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException,InvalidAlgorithmParameterException {

        if (sourceFile.isDirectory()) {

            if (!destinationFile.exists()) {

                destinationFile.mkdir();
            }

            String[] fileNameList = sourceFile.list();

            // Entries are handled from last to first in the order list() returned them.
            for (int loop = fileNameList.length - 1; loop >= 0; loop--) {

                File sourceFileName = new File(sourceFile, fileNameList[loop]);
                File destinationFileName = new File(destinationFile, fileNameList[loop]);
                String fileExtension="";
                // The extension is taken from the last dot only for names that contain one of
                // these tags, so "song.mp3" gives ".mp3"; a name with no tag and no "png" keeps an
                // empty extension.
                if((fileNameList[loop].contains(".mp3")) || (fileNameList[loop].contains(".jpg")) || (fileNameList[loop].contains(".svg")) || (fileNameList[loop].contains(".json")) || (fileNameList[loop].contains(".wav")) || (fileNameList[loop].contains(".zip"))){
                    fileExtension=fileNameList[loop].substring(fileNameList[loop].lastIndexOf("."),fileNameList[loop].length());

                }
                else if(fileNameList[loop].contains("png")||fileNameList[loop].contains("jpg")){
                    // Reached for names holding "png" but no listed tag; the last three characters
                    // are used, so "page1.png" gives "png", which later matches the png branch.
                    fileExtension=fileNameList[loop].substring(fileNameList[loop].length()-3);
                }
                Log.i("extension", fileExtension);
                // Every outcome except the .wav, .zip and .json case recurses; a subfolder with no
                // tag in its name gets an empty extension and reaches the final branch, where it
                // is walked as a folder.
                if(fileExtension.equals(".mp3")){
                        decryptFiles(sourceFileName, destinationFileName);

                }
                else if(fileExtension.equals(".jpg")){
                    decryptFiles(sourceFileName, destinationFileName);
                }

                else if (fileExtension.equals(".wav")||fileExtension.equals(".zip")||fileExtension.contains(".json")) {
                    // These files are neither decrypted nor copied
                } else {
                    if(fileExtension.contains("jpg")){
                        decryptFiles(sourceFileName, destinationFileName);
                    }
                    else if(fileExtension.contains(".svg")){
                        decryptFiles(sourceFileName, destinationFileName);
                    }
                    else if (fileExtension.contains("png")){
                        decryptFiles(sourceFileName, destinationFileName);
                    }
                    else if(fileExtension.contains(".txt")){
                        decryptFiles(sourceFileName, destinationFileName);
                    }
                    else {
                        decryptFiles(sourceFileName, destinationFileName);
                    }

                }

            }
        }

        else {

            // Only a missing destination is written, so an already decrypted file is not
            // overwritten; a missing file has length 0, so the size test just requires a non-empty
            // source.
            if (sourceFile.exists() && !destinationFile.exists() && sourceFile.length()>destinationFile.length()) {

                // Missing parent folders are created first, because FileOutputStream does not
                // create them and would throw.
                File parentDirectory = destinationFile.getParentFile();
                if (parentDirectory != null) {
                    if (!parentDirectory.exists()) {
                        if (!parentDirectory.mkdirs()) {
                            throw new IOException("Cannot create dir " + parentDirectory.getAbsolutePath());
                        }
                    }
                }

                int slashIndex = destinationFile.getAbsolutePath().lastIndexOf("/");
                String filename = destinationFile.getAbsolutePath().substring(slashIndex + 1, destinationFile.getAbsolutePath().length());
                int dotIndex = filename.lastIndexOf(".");
                String extension = filename.substring(dotIndex + 1, filename.length());
                long totalFileLength =sourceFile.length();

                FileInputStream instream = new FileInputStream(sourceFile);
                FileOutputStream outstream = new FileOutputStream(destinationFile);

                IvParameterSpec ivSpec = new IvParameterSpec(iv);
                // The key is this string's bytes in the platform default charset; their count must
                // be a valid AES key size of 16, 24 or 32 bytes, or init throws
                // InvalidKeyException.
                SecretKeySpec keySpec = new SecretKeySpec("YOUR_32_BYTE_AES_KEY_PLACEHOLDER".getBytes(), "AES");
                // PKCS5 padding is removed from the last block when the stream reaches its end, so
                // the output is 1 to 16 bytes shorter than the source.
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
                CipherInputStream cis = new CipherInputStream(instream, cipher);

                byte[] buffer = new byte[4096];
                int len = 0;
                int count = 0;

                // Decrypted bytes arrive in chunks of up to 4096 and each chunk is written at
                // once, so the whole file is never held in memory.
                while ((len = cis.read(buffer)) != -1) {
                    count += len;
                    outstream.write(buffer, 0, len);

                }

                // Closing the cipher stream also closes the file input stream it wraps.
                outstream.flush();
                outstream.close();
                cis.close();
                instream.close();

            }

        }

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public interface OnDecryptListener{
        void onDecryptSuccess();
    }
    private OnDecryptListener listener;

    /**
     * Returns "TRUE" only when the full walk finishes; each checked exception is printed and
     * becomes "FALSE". fileArray needs at least two elements, source first and destination second.
     */
    protected String runDecryption(File... fileArray) {
        try {

            decryptFiles(fileArray[0], fileArray[1]);
            return "TRUE";

        } catch (IOException e) {

            e.printStackTrace();

        } catch (InvalidKeyException e) {

            e.printStackTrace();

        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();

        } catch (NoSuchPaddingException e) {

            e.printStackTrace();

        } catch (InvalidAlgorithmParameterException e) {

            e.printStackTrace();

        }
        return "FALSE";
    }

    @Override
    protected Object doInBackground(Object[] params) {

        // Runs off the UI thread; params must hold the source File then the destination File, in
        // that order, or the casts fail.
        return runDecryption((File) params[0], (File) params[1]);
    }

    protected void onDecryptResult(String fileEncryptionResult) {
        // Only a success reaches the listener; a "FALSE" result ends without a callback, since the
        // cause was already printed in runDecryption.
        if(fileEncryptionResult.equals("TRUE")){
            listener.onDecryptSuccess();
        }

        super.onPostExecute(fileEncryptionResult);
    }

    @Override
    protected void onPostExecute(Object o) {
        // Runs on the UI thread once doInBackground returns, so the listener may update views.
        onDecryptResult((String)o);
    }
}
