// Stand-in for Album (com.yanzhenjie.album): lists the pictures in the device's Pictures folder in a dialog and hands the checked ones to onResult.
package com.yanzhenjie.album.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImageMultipleWrapper {

    private final Context context;
    private Widget widget;
    private int requestCode;
    private int selectCount = Integer.MAX_VALUE;
    private Action<ArrayList<AlbumFile>> result;
    private Action<String> cancel;

    public ImageMultipleWrapper(Context context) {
        this.context = context;
    }

    public ImageMultipleWrapper widget(Widget widget) {
        this.widget = widget;
        return this;
    }

    public ImageMultipleWrapper requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** Whether a camera entry is offered; the stand-in never offers one. */
    public ImageMultipleWrapper camera(boolean hasCamera) {
        return this;
    }

    /** Columns of the picture grid; the stand-in shows one list. */
    public ImageMultipleWrapper columnCount(int count) {
        return this;
    }

    /** At most this many pictures can be checked. */
    public ImageMultipleWrapper selectCount(int count) {
        this.selectCount = count;
        return this;
    }

    public ImageMultipleWrapper onResult(Action<ArrayList<AlbumFile>> result) {
        this.result = result;
        return this;
    }

    public ImageMultipleWrapper onCancel(Action<String> cancel) {
        this.cancel = cancel;
        return this;
    }

    public void start() {
        final List<File> pictures = new ArrayList<>();
        // Only image files under the public Pictures folder, matched by file extension, are
        // listed, whereas the library reads the device's images through MediaStore.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), pictures);
        // Newest first.
        Collections.sort(pictures, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        String[] names = new String[pictures.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = pictures.get(i).getName();
        }
        final boolean[] checked = new boolean[names.length];

        // A plain dialog list stands in for the library's own album activity and picture grid.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(widget != null ? widget.getTitle() : "图片选择")
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelled();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelled();
                    }
                });
        if (names.length == 0) {
            builder.setMessage("相册里没有图片");
        } else {
            builder.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    int count = 0;
                    for (boolean c : checked) {
                        count += c ? 1 : 0;
                    }
                    if (isChecked && count > selectCount) {
                        checked[which] = false;
                        ((AlertDialog) dialog).getListView().setItemChecked(which, false);
                        Toast.makeText(context, "最多选择" + selectCount + "张", Toast.LENGTH_SHORT).show();
                    }
                }
            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ArrayList<AlbumFile> chosen = new ArrayList<>();
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            chosen.add(new AlbumFile(pictures.get(i).getAbsolutePath()));
                        }
                    }
                    if (chosen.isEmpty()) {
                        cancelled();
                    } else if (result != null) {
                        result.onAction(requestCode, chosen);
                    }
                }
            });
        }
        builder.show();
    }

    private void cancelled() {
        if (cancel != null) {
            cancel.onAction(requestCode, "未选择图片");
        }
    }

    /** Picture files in the folder and its subfolders. */
    private static void collect(File folder, List<File> into) {
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collect(file, into);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp")) {
                into.add(file);
            }
        }
    }
}
