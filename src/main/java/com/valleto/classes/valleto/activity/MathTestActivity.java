/*
 * Test screen that renders a MathML formula in a WebView and offers a file browser dialog, over
 * external storage, from a floating button. loadFileList reads the non-hidden entries of
 * currentDir into files and wraps them in fileAdapter; onCreateDialog shows that list. Choosing a
 * directory pushes its name onto pathStack and descends into it. Choosing the Up entry pops the
 * last name and trims it from the path. atRootDir decides whether Up is listed, and after each
 * move the cached dialog is removed and built again so it shows the new listing.
 */
package com.valleto.classes.valleto.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.utils.AppUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class MathTestActivity extends AppCompatActivity {

    private static final String LOG_TAG = "F_PATH";
    private String selectedName;
    /**
     * Names of the directories descended into, with the innermost last. Up removes the last name,
     * and the list is empty at the starting directory.
     */
    ArrayList<String> pathStack = new ArrayList<>(); 	//classic stack let's us keep
    //track of where we are
    private FileEntry[] files;
    /**
     * True only while no directory has been entered, and it suppresses the Up entry. It goes false
     * on descending and back to true once pathStack empties.
     */
    private Boolean atRootDir = true;
    ListAdapter fileAdapter;
    /**
     * Starts at the external storage root; concatenating with the empty string gives the path as a
     * string.
     */
    private File currentDir = new File(""+Environment.getExternalStorageDirectory());
    private static final int FILE_DIALOG_ID = 1000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_math_test);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list must be loaded before showDialog so that onCreateDialog finds files
                // set.
                loadFileList();
                showDialog(FILE_DIALOG_ID);
                currentDir.getAbsolutePath();
            }
        });
        WebView webView = (WebView) findViewById(R.id.wbvw);
        // JavaScript is enabled for the script the page below includes.
        webView.getSettings().setJavaScriptEnabled(true);  // 打开js支持
        AppUtils.secureWebView(webView);
        String equ = "<!DOCTYPE html>"+
                "<html>"+
                "<head>"+
                "<script type='text/javascript' src='https://cdn.mathjax.org/mathjax/latest/MathJax.js?config=TeX-AMS-MML_HTMLorMML'></script>"+
                "</head>"+
                "<body>"+
                "<math  display='block'><semantics><mrow><mi>x</mi><mo>=</mo><msqrt>"+
                "<mrow><msup><mi>b</mi><mn>2</mn></msup><mo>&#x2212;</mo><mn>4</mn><mi>a</mi><mi>c</mi>"+
                "</mrow></msqrt>"+
                "</mrow></semantics></math>"+
                "</body>"+
                "</html>";
        webView.loadDataWithBaseURL(null, equ,
                "text/html", "UTF-8", null);
    }

    /**
     * toString returns the name, so the ArrayAdapter shows names, and iconRes holds the drawable
     * placed beside each one.
     */
    private class FileEntry {

        public String name;
        public int iconRes;

        public FileEntry(String name, Integer iconInt){
            this.name = name;
            this.iconRes = iconInt;
        }

        @Override
        public String toString(){
            return name;
        }
    }

    private void loadFileList() {
        try {

            // Creates the directory if it is missing. A SecurityException is only logged and
            // listing goes on.
            currentDir.mkdirs();
        }
        catch(SecurityException e) {
            Log.e(LOG_TAG, "unable to write on the sd card " );
        }


        if (currentDir.exists()) {

            FilenameFilter filter = new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    File sel = new File(dir, filename);

                    // Keeps files and directories that are not hidden.
                    return (sel.isFile() || sel.isDirectory()) && !sel.isHidden();
                }
            };

            String[] fileList = currentDir.list(filter);
            // list returns null when the directory cannot be read, and that case is treated as
            // empty.
            if (fileList == null) {
                fileList = new String[0];
            }
            files = new FileEntry[fileList.length];
            for (int i = 0; i < fileList.length; i++) {
                files[i] = new FileEntry(fileList[i], R.drawable.file_icon);

                File sel = new File(currentDir, fileList[i]);
                if (sel.isDirectory()) {
                    files[i].iconRes = R.drawable.directory_icon;

                }
            }
            // Below the root, the array grows by one and Up takes index 0: 3 entries become 4,
            // with Up at 0 and the originals at 1 to 3.
            if (!atRootDir) {
                FileEntry temp[] = new FileEntry[files.length + 1];

                for (int i = 0; i < files.length; i++) {
                    temp[i + 1] = files[i];
                }

                temp[0] = new FileEntry("Up", R.drawable.directory_up);
                files = temp;
            }
        } else {
            // When currentDir does not exist, files keeps whatever it held before.
            Log.e(LOG_TAG, "path does not exist");
        }

        fileAdapter = new ArrayAdapter<FileEntry>(this,
                android.R.layout.select_dialog_item, android.R.id.text1, files ) {

            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {

                //adding an icon to the view
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);

                int dps = 5;
                final float scale = getResources().getDisplayMetrics().density;
                // Converts 5 dp to pixels, rounding to nearest: density 2.0 gives 10.5, which
                // truncates to 10. The entry's icon is drawn to the left of its text.
                int pixels = (int) (dps * scale + 0.5f);tv.setCompoundDrawablesWithIntrinsicBounds(files[position].iconRes, 0, 0, 0);
                tv.setCompoundDrawablePadding(pixels);

                return view;
            }
        };

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // With no listing loaded, an empty dialog is returned.
        if (files == null) {
            Log.e(LOG_TAG, "No files loaded");
            dialog  = builder.create();
            return dialog;
        } else {
            switch (id) {

                case FILE_DIALOG_ID:
                    builder.setTitle("Choose your file");

                    builder.setAdapter(fileAdapter, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectedName = files[which].name;
                            File sel = new File(currentDir + "/" + selectedName);

                            // A selected file changes only selectedName; only directories and Up
                            // change the listing.
                            if (sel.isDirectory()) {
                                atRootDir = false;
                                pathStack.add(selectedName);
                                files = null;
                                currentDir = new File("" + sel);
                                loadFileList();
                                //reload menu with new contents
                                removeDialog(FILE_DIALOG_ID);
                                showDialog(FILE_DIALOG_ID);
                                currentDir.getAbsolutePath();
                            }
                            else if (selectedName.equalsIgnoreCase("up") && !sel.exists()) {
                                String s = pathStack.remove(pathStack.size() - 1);
                                // Cuts the path at the last occurrence of the popped name:
                                // "/storage/a/b" with "b" popped becomes "/storage/a/".
                                currentDir = new File(currentDir.toString().substring(0, currentDir.toString().lastIndexOf(s)));
                                files = null;
                                if (pathStack.isEmpty()) {
                                    atRootDir = true;
                                }
                                loadFileList();
                                // removeDialog drops the cached dialog so that showDialog calls
                                // onCreateDialog again with the new adapter.
                                removeDialog(FILE_DIALOG_ID);
                                showDialog(FILE_DIALOG_ID);
                                currentDir.getAbsolutePath();
                            }
                        }
                    });


                    break;
            }
            // show() both creates and displays the dialog, which is then handed back to
            // showDialog.
            dialog = builder.show();
            return dialog;
        }

    }
}
