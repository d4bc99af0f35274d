/*
 * Runs the image upload grid: owns the GridModel list shown by a GridAdapter and keeps an add
 * button cell at the end while there is room. It uploads pending items one at a time. startUpload
 * resets currentIndex to 0, and buildAndRun hands a status 0 item to doUpload or skips it. A
 * subclass's doUpload must end by calling onSigleComplete, or the chain stops. Delete and retry
 * taps return through OnGridAdapterClickListener and change the same list and index.
 */
package com.norrofen.library.widget.upload;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.norrofen.library.R;
import com.norrofen.library.widget.XConfirm;

import java.util.ArrayList;
import java.util.List;

public abstract class GridHelper {

    private Context mActivity;
    private GridAdapter adapter;
    private List<GridModel> list;
    private GridModel currentModel;
    /**
     * Index in list of the item being processed; deletes before it decrement it, so it stays on
     * the same model.
     */
    private int currentIndex = 0;
    /**
     * Cap on image cells; the add cell is appended again only while the list without it is shorter
     * than this.
     */
    private int max_Upload = 6;
    private GridUploadItemClickListener mClickListener;
    private GridHelpDelClickListener mDelClickListener;
    private GridModel addDefaultModel;
    private boolean addDefaultModelShow = false;

    /**
     * 构造函数
     *
     * @param gridView   gridview控件
     * @param maxUpload  最大上传文件数
     * @param defaultRes 默认的+号上传文件图标
     */
    public GridHelper(Context context, final XNoScrollBarGridView gridView, int maxUpload, int defaultRes, int picSize) {
        this.mActivity = context;
        this.max_Upload = maxUpload;

        addDefaultModel = new GridModel();
        addDefaultModel.setDefaultRes(defaultRes);
        // Status 1 makes the add cell count as finished, so getIsComplete never waits on it.
        addDefaultModel.setStatus(1);

        list = new ArrayList<GridModel>();
        adapter = new GridAdapter(context, list, R.layout.z_upload_grid_view_item_layout, new OnGridAdapterClickListener(), picSize);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new OnGridItemClickListener());

        addDefaultModelShow = true;
        list.add(addDefaultModel);
        adapter.notifyDataSetChanged();
    }

    /**
     * do upload
     */
    public void doUpload(GridModel item) {
    }

    /**
     * 添加自定义图片
     */
    public void addList(GridModel gridModel) {
        // Finds the add cell (the last one with defaultRes > 0) and removes it, so the new image
        // goes before it. With max 6, five images plus the add cell become six images and no add
        // cell. With six images already shown, the model is not added.
        int index = -1;
        for (int i = 0; i < this.list.size(); i++) {
            if (this.list.get(i).getDefaultRes() > 0) {
                index = i;
            }
        }
        if (index > -1) {
            addDefaultModelShow = false;
            this.list.remove(index);
        }

        if (this.list.size() < this.max_Upload) {
            this.list.add(gridModel);
        }
        if (this.list.size() < this.max_Upload) {
            addDefaultModelShow = true;
            this.list.add(addDefaultModel);
        }
        // Nothing is uploaded here; the new model keeps its status, 0 by default, until
        // startUpload runs.
        adapter.notifyDataSetChanged();
    }

    /**
     * start upload
     */
    public void startUpload() {

        if (this.list.size() > 0) {
            this.currentIndex = 0;
            buildAndRun();
        }
    }

    /**
     * set click event
     */
    public void setOnClickListener(GridUploadItemClickListener listener) {
        mClickListener = listener;
    }

    public void setmDelClickListener(GridHelpDelClickListener mDelClickListener) {
        this.mDelClickListener = mDelClickListener;
    }

    /**
     * do upload callback
     */
    public void onSigleComplete(Boolean isSuccess, String fileName) {
        // currentModel is the item handed to doUpload, and the result is written to it in place,
        // so a delete during the upload moves no other item.
        if (isSuccess) {
            this.currentModel.setStatus(1);
            this.currentModel.setUploadName(fileName);
        } else {
            this.currentModel.setStatus(2);
        }
        adapter.notifyDataSetChanged();

        // The chain advances one item per completion and, after the last index, restarts only if items are still pending.
        if (this.currentIndex < this.list.size() - 1) {
            this.currentIndex++;
            buildAndRun();
        } else if (!this.getIsComplete()) {
            this.startUpload();
        }
    }

    /**
     * build and run upload
     */
    private void buildAndRun() {
        // currentModel is set before any branch so that onSigleComplete writes to this item. The
        // add cell passes through onSigleComplete(true, ""), and items not at status 0 are
        // skipped; each of these is one more nested call.
        this.currentModel = list.get(this.currentIndex);
        if (this.currentModel.getDefaultRes() > 0) {
            onSigleComplete(true, "");
        } else {
            if (this.currentModel.getStatus() == 0) {
                this.doUpload(this.currentModel);
            } else {
                if (this.currentIndex < this.list.size() - 1) {
                    this.currentIndex++;
                    buildAndRun();
                } else if (!this.getIsComplete()) {
                    this.startUpload();
                }
            }
        }
    }

    /**
     * 获取成功的列表
     */
    public List<GridModel> getSuccessList() {
        List<GridModel> gs = new ArrayList<>();
        for (GridModel item : this.list) {
            // The add cell also has status 1, so the defaultRes check keeps it out; failed items
            // (status 2) are left out as well.
            if (item.getStatus() == 1 && item.getDefaultRes() <= 0) {
                gs.add(item);
            }
        }
        return gs;
    }

    /**
     * 获取列表大小
     */
    public int getListSize() {
        int index = -1;
        for (int i = 0; i < this.list.size(); i++) {
            if (this.list.get(i).getDefaultRes() > 0) {
                index = i;
            }
        }
        if (index > -1) {
            return this.list.size() - 1;
        } else {
            return this.list.size();
        }
    }

    /**
     * 是否上传完成
     */
    public Boolean getIsComplete() {
        // Only status 0 counts as unfinished, so failed items and the add cell leave the result
        // true; an empty list also gives true.
        Boolean com = true;
        for (GridModel item : this.list) {
            if (item.getStatus() == 0) {
                com = false;
                break;
            }
        }
        return com;
    }

    /**
     * Grid Adapter 的删除和重新上传回调
     */
    private class OnGridAdapterClickListener implements GridUploadListener {

        @Override
        public void onClickReUpload(final int position) {
            GridModel item = list.get(position);
            if (item != null) {
                // Idleness is read before the item goes back to 0. A pass still running reaches
                // the item by advancing or through the restart at its end, so startUpload is
                // called only when idle.
                Boolean com1 = GridHelper.this.getIsComplete();
                item.setStatus(0);
                GridHelper.this.list.set(position, item);
                adapter.notifyDataSetChanged();
                if (com1) {
                    GridHelper.this.startUpload();
                }
            }
        }

        @Override
        public void onClickDel(final int position) {

            XConfirm r = new XConfirm(mActivity, "提示", "确定要删除吗？") {
                @Override
                public void onClickOK() {
                    super.onClickOK();
                    GridHelper.this.list.remove(position);
                    // Keeps currentIndex on the same model: if index 3 is in progress, deleting
                    // index 1 makes it 2. Deleting the current item leaves the index on its
                    // successor.
                    if (position < currentIndex) {
                        currentIndex--;
                    }

                    // A full grid has no add cell; a delete frees room, so the add cell is
                    // appended at the end.
                    if (!addDefaultModelShow) {
                        addDefaultModelShow = true;
                        GridHelper.this.list.add(addDefaultModel);
                    }
                    adapter.notifyDataSetChanged();
                    if (mDelClickListener != null) {
                        mDelClickListener.onDelClick();
                    }
                }
            };
            r.showDialog();
        }
    }

    private class OnGridItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // mClickListener is called without a null check, so setOnClickListener must run before
            // the grid can be tapped.
            GridModel item = list.get(position);
            if (item.getDefaultRes() > 0) {
                mClickListener.onClickAddResource(position);
            } else {
                mClickListener.onClickPicItem(position);
            }
        }
    }

}
