/*
 * Lists three fixed titles and, on a tap, prepares and opens the chosen one. The tap first copies
 * the title's asset folder to external storage under Down, keeping any file already there, then
 * starts a FileDecryptTask that decrypts that copy into the app cache under Highlights. When
 * decryption succeeds, the listener parses sync.txt into SyncManager and starts VideoSVGActivity
 * with the title, the storage path and the media file name. The sourceFilePath field is set by
 * decryptAndPlay and read later by that listener.
 */
package com.quavevik.highlights;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.quavevik.sync.SyncManager;
import com.quavevik.crypto.FileDecryptTask;
import com.quavevik.highlights.category.CategoryAdapter;

public class QuavevikActivity extends Activity {
    ListView listView;
    private HashMap<String, String> selectedItem;
    public Context context = null;
    /**
     * Each title is both a list label and the name of an asset folder and of the folders built
     * from it, so it must match the asset folder name exactly.
     */
    private String[] titles = {"A Cup of Tea", "Whose Dinner is This", "A Garden Grows"};

    private ArrayList<HashMap<String, String>> items;
    private HashMap<String, String> currentItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = this;
        setContentView(R.layout.activity_list);

        SharedPreferences settings = this.getSharedPreferences("Highlights", 0);
        // provides the sharedPreferences file

        String bID = settings.getString("ID", "none");

        // Each row is a map with a single "title" key; the click listener reads the same key back.
        items = new ArrayList<>();
        for (int index = 0; index < titles.length; index++) {
            // Fill the items with the titles
            currentItem = new HashMap<>();
            currentItem.put("title", titles[index]);
            Log.i("title", currentItem.get("title"));
            items.add(currentItem);
        }

        listView = (ListView) findViewById(R.id.listview);
        final CategoryAdapter adapter = new CategoryAdapter(QuavevikActivity.this, R.layout.item_extensive, items);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { // Listener for listing items
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The unchecked cast holds because every item put in the adapter's list is a
                // HashMap.
                selectedItem = (HashMap<String, String>) listView.getItemAtPosition(position);
                String selectedTitle = selectedItem.get("title");
                Log.i("title", selectedTitle);
                // Both calls run in order on the UI thread, so the copy is complete before the
                // decryption task is started and the task sees the copied files.
                copyAssetFolder(selectedTitle);
                decryptAndPlay(selectedTitle);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc(); // Request a garbage collection
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }


    /**
     * Copies only the top-level entries of the asset folder named folderName into Down/folderName
     * on external storage, creating both folders when absent.
     */
    public void copyAssetFolder(final String folderName) {

        String destPath = Environment.getExternalStorageDirectory().getPath() + "/Down";
        File folderDirectory = new File(destPath);
        if (!folderDirectory.exists()) {
            folderDirectory.mkdirs();
        }

        try {
            AssetManager assetManager = getAssets();
            File subfolderDirectory = new File(destPath, folderName);
            if (!subfolderDirectory.exists()) {
                subfolderDirectory.mkdirs();
            }
            destPath = subfolderDirectory.getAbsolutePath();
            String[] files = assetManager.list(folderName);

            // A file that already exists is skipped whatever its size or content, so repeated taps
            // copy nothing new; any IOException stops the loop and leaves the later entries
            // uncopied.
            for (int index = 0; index < files.length; index++) {
                String newDestPath = destPath + "/" + files[index];
                File file = new File(newDestPath);
                if (!file.exists()) {
                    InputStream inputStream = assetManager.open(folderName + "/" + files[index]);
                    FileOutputStream outputStream = new FileOutputStream(newDestPath);
                    byte[] buffer = new byte[1024];
                    int bufferedLength;
                    while ((bufferedLength = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bufferedLength);
                    }
                    inputStream.close();
                    outputStream.flush();
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void decryptAndPlay(final String title) {
        // Kept in a field because the listener below reads it after the task ends; the trailing
        // slash lets the title be appended directly.
        sourceFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Down/";

        File sourceFile = new File(sourceFilePath + title);
        // Declare the source file directory

        File destinationFile = new File(getCacheDir().getAbsolutePath() + "/Highlights/" + title);
        // Declare cache directory

        Log.i("onListening filepath", sourceFile + ", " + destinationFile);

        // This listener runs on the UI thread and only after a successful decryption; a failure
        // opens no screen.
        FileDecryptTask fileDecryptionTask = new FileDecryptTask(new FileDecryptTask.OnDecryptListener() {
            @Override
            public void onDecryptSuccess() {
                // Open Video SVG Activity
                // sync.txt is read from the decrypted copy, where the SVG pages are too.
                final String pathToSVG = getCacheDir().getAbsolutePath() + "/Highlights/";
                File json = new File(String.format(pathToSVG + "%s/sync.txt", title));
                try {
                    InputStream inputStream = new FileInputStream(json);
                    String content = readStream(inputStream);

                    JSONObject data;
                    data = new JSONObject(content);
                    SyncManager.getInstance().init(data); // Initialize sync manager
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The player is started even when sync.txt is missing or not valid JSON, in which
                // case SyncManager.init is not called for this title.
                Intent intent = new Intent(getApplicationContext(), VideoSVGActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("sourceFilePath", QuavevikActivity.this.sourceFilePath);
                // The media is the title's file that is no page, sync or json file.
                for (String name : new File(sourceFilePath + title).list()) {
                    // Names are tested by substring, so a name with "png" anywhere is excluded; if
                    // more than one name passes, the last one in list order wins.
                    if (!name.contains("png") && !name.contains(".svg") && !name.contains(".json") && !name.contains(".txt")) {
                        intent.putExtra("bookName", name);
                    }
                }
                startActivity(intent);
            }
        });
        fileDecryptionTask.execute(new File[]{sourceFile, destinationFile});
    }

    /**
     * Reads the stream as lines in the platform default charset, drops lines that are empty or a
     * single space, and ends each kept line with a newline; the stream is closed in every case,
     * and a read error returns what was read so far.
     */
    private String readStream(InputStream is) throws UnsupportedEncodingException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                if (!line.equals("") && !line.equals(" ")) {
                    sb.append(line + "\n");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    private String sourceFilePath;
    private int index;
}
