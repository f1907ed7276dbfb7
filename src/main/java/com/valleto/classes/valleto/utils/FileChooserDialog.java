/*
 * Wraps a ListView in an AlertDialog and keeps the list's rows and the entries list in step, index
 * for index. The setters only store options and must run before show(). show() builds the adapter,
 * list and dialog once, then openDirectory refills both entries and adapter each time a folder
 * opens. Row taps go to onEntryClicked and the positive button to onPositive, and both report
 * through listeners that may be null. Each listing reads the file system afresh.
 */
package com.valleto.classes.valleto.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A dialog that browses the file system from a start directory. Tapping a folder opens it,
 * tapping ".." goes up; tapping a file selects it (or, with multi-select, checks it). The
 * positive button selects the open folder (or the checked files).
 */
public class FileChooserDialog {

    /** Only files can be selected. */
    public static final int SELECTION_FILES = 1;
    /** Only the open folder can be selected. */
    public static final int SELECTION_DIRECTORIES = 2;
    /** Files and the open folder can be selected. */
    public static final int SELECTION_FILES_AND_DIRECTORIES = 3;

    /**
     * Label of the row held as a null element in entries.
     */
    private static final String PARENT = "..";

    public interface OnFileSelectedListener {
        /**
         * @param file          the (first) selected file
         * @param selectedNames names of all selected files
         * @param selectedPaths absolute paths of all selected files
         */
        void onFileSelected(File file, String[] selectedNames, String[] selectedPaths);
    }

    public interface OnDirectorySelectedListener {
        /**
         * @param useThis       true when the user chose this folder with the positive button,
         *                      false when the user only opened it
         * @param directory     the folder
         * @param entryNames    names of the entries listed in it
         * @param entryPaths    absolute paths of those entries
         */
        void onDirectorySelected(boolean useThis, File directory, String[] entryNames, String[] entryPaths);
    }

    /** Dialog title; the open folder's path is shown when it is null. */
    public String title;

    private final Context context;
    private int selectionType = SELECTION_FILES_AND_DIRECTORIES;
    private boolean showHidden = false;
    private boolean showFiles = true;
    private boolean multiSelect = false;
    /**
     * Null until setInitialPath or show sets it; afterwards it always names the listed folder.
     */
    private File currentDirectory;
    private OnFileSelectedListener fileSelectedListener;
    private OnDirectorySelectedListener directorySelectedListener;

    /**
     * Dialog, list and adapter exist only after show(); the click paths that use them can only run
     * after that.
     */
    private AlertDialog dialog;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    /**
     * Row i of the adapter is entries.get(i). A null element is the parent row, and it is present
     * only at index 0 while the folder has a parent.
     */
    private final List<File> entries = new ArrayList<>();

    public FileChooserDialog(Context context) {
        this.context = context;
    }

    /**
     * One of SELECTION_FILES, SELECTION_DIRECTORIES, SELECTION_FILES_AND_DIRECTORIES.
     */
    public void setSelectionType(int selectionType) {
        this.selectionType = selectionType;
    }

    public void setShowHidden(boolean showHidden) {
        this.showHidden = showHidden;
    }

    /**
     * Whether files are listed at all; folders always are.
     */
    public void setShowFiles(boolean showFiles) {
        this.showFiles = showFiles;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /**
     * The folder the dialog opens in; a file path opens its folder.
     */
    public void setInitialPath(String path) {
        // A null path leaves the current start folder unchanged.
        if (path == null) {
            return;
        }
        File file = new File(path);
        // A path that does not exist is not a directory, so its parent is used; "/x/a.pdf" opens
        // "/x". A bare name has no parent, which leaves null here, so show() falls back to the app
        // files folder.
        currentDirectory = file.isDirectory() ? file : file.getParentFile();
    }

    public void setOnFileSelectedListener(OnFileSelectedListener listener) {
        this.fileSelectedListener = listener;
    }

    public void setOnDirectorySelectedListener(OnDirectorySelectedListener listener) {
        this.directorySelectedListener = listener;
    }

    /**
     * Any value other than SELECTION_DIRECTORIES allows files, and canSelectDirectory allows
     * folders for anything but SELECTION_FILES. An unknown type therefore behaves like
     * SELECTION_FILES_AND_DIRECTORIES.
     */
    private boolean canSelectFiles() {
        return selectionType != SELECTION_DIRECTORIES;
    }

    private boolean canSelectDirectory() {
        return selectionType != SELECTION_FILES;
    }

    public void show() {
        if (currentDirectory == null) {
            currentDirectory = context.getFilesDir();
        }
        // Layout, choice mode and the positive button are fixed here, so changing multiSelect or
        // selectionType takes effect only on the next show().
        adapter = new ArrayAdapter<>(context, multiSelect
                ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView = new ListView(context);
        listView.setAdapter(adapter);
        // With no choice mode in single select, a tap leaves no checked state behind.
        listView.setChoiceMode(multiSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEntryClicked(position);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title != null ? title : currentDirectory.getAbsolutePath())
                .setView(listView)
                .setNegativeButton(android.R.string.cancel, null);
        // With SELECTION_FILES and no multi-select, only Cancel exists, and a file is chosen by
        // tapping it.
        if (canSelectDirectory() || multiSelect) {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    onPositive();
                }
            });
        }
        dialog = builder.create();
        dialog.show();
        // Runs after dialog.show() because it sets the dialog's title. notify is false so the
        // start folder does not fire the directory listener.
        openDirectory(currentDirectory, false);
    }

    private void onEntryClicked(int position) {
        File entry = entries.get(position);
        // The parent row; the null check on getParentFile guards the root.
        if (entry == null) {
            File parent = currentDirectory.getParentFile();
            if (parent != null) {
                openDirectory(parent, true);
            }
            return;
        }
        // In multi-select a file tap only toggles its check, which ListView does itself, and under
        // SELECTION_DIRECTORIES a file tap does nothing.
        if (entry.isDirectory()) {
            openDirectory(entry, true);
        } else if (!multiSelect && canSelectFiles()) {
            // Dismisses first, then reports the single file as one-element name and path arrays.
            dialog.dismiss();
            if (fileSelectedListener != null) {
                fileSelectedListener.onFileSelected(entry, new String[]{entry.getName()},
                        new String[]{entry.getAbsolutePath()});
            }
        }
    }

    private void onPositive() {
        // Collects checked rows in list order, skipping the parent row and folders even when
        // checked.
        if (multiSelect && canSelectFiles()) {
            List<File> checked = new ArrayList<>();
            for (int i = 0; i < entries.size(); i++) {
                File entry = entries.get(i);
                if (entry != null && entry.isFile() && listView.isItemChecked(i)) {
                    checked.add(entry);
                }
            }
            // With nothing checked, control falls through to folder selection. Under
            // SELECTION_FILES that reports nothing, yet the button still closes the dialog.
            if (!checked.isEmpty()) {
                if (fileSelectedListener != null) {
                    fileSelectedListener.onFileSelected(checked.get(0), names(checked), paths(checked));
                }
                return;
            }
        }
        if (canSelectDirectory() && directorySelectedListener != null) {
            List<File> listed = listedEntries();
            // The parent row is left out of the names and paths.
            directorySelectedListener.onDirectorySelected(true, currentDirectory, names(listed), paths(listed));
        }
    }

    private void openDirectory(File directory, boolean notify) {
        currentDirectory = directory;
        entries.clear();
        // The parent row is added first, so it is always row 0 when present.
        if (directory.getParentFile() != null) {
            entries.add(null);
        }
        // listFiles gives null for an unreadable folder, which then lists only "..".
        File[] children = directory.listFiles();
        if (children != null) {
            // Folders come before files, then names are compared ignoring case; "b.txt", "A",
            // "a.pdf" sorts to "A", "a.pdf", "b.txt".
            Arrays.sort(children, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File child : children) {
                // Hidden means a name starting with a dot.
                if (!showHidden && child.getName().startsWith(".")) {
                    continue;
                }
                if (!showFiles && !child.isDirectory()) {
                    continue;
                }
                entries.add(child);
            }
        }
        adapter.clear();
        for (File entry : entries) {
            // Folder names get a trailing "/" so they can be told apart from files.
            adapter.add(entry == null ? PARENT : entry.isDirectory() ? entry.getName() + "/" : entry.getName());
        }
        adapter.notifyDataSetChanged();
        // Without this, checks from the previous folder would stay on the same row positions in
        // the new one.
        listView.clearChoices();
        if (title == null) {
            dialog.setTitle(directory.getAbsolutePath());
        }
        // A folder opened by a tap is reported with useThis false.
        if (notify && directorySelectedListener != null) {
            List<File> listed = listedEntries();
            directorySelectedListener.onDirectorySelected(false, directory, names(listed), paths(listed));
        }
    }

    private List<File> listedEntries() {
        List<File> listed = new ArrayList<>();
        for (File entry : entries) {
            if (entry != null) {
                listed.add(entry);
            }
        }
        return listed;
    }

    /**
     * names() and paths() keep list order, so names[i] and paths[i] describe the same file.
     */
    private static String[] names(List<File> files) {
        String[] names = new String[files.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = files.get(i).getName();
        }
        return names;
    }

    private static String[] paths(List<File> files) {
        String[] paths = new String[files.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = files.get(i).getAbsolutePath();
        }
        return paths;
    }
}
