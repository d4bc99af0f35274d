/*
 * Binds the editable rows of an herbal prescription: name, usage, an editable count, a delete
 * icon, and markers for grain items and for counts above sybxl. Count edits, focus loss and
 * touches are sent to an OnTextChangeListener, which also shows or hides a custom keyboard when
 * isCustomKeyBoard is true. The TextWatcher for each row is kept in the EditText tag, so a
 * recycled view drops the old watcher before it gets a new one. Most callbacks report holder or
 * bound position minus one, but delete reports the bound position as it is.
 * setOnTextChangeListener must be called before rows are bound or touched.
 */
package com.norrofen.dachuan.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.medicine.MedicineEntity;
import com.norrofen.dachuan.utils.KeyBoardUtils;
import com.norrofen.dachuan.view.widget.dialog.MedicineTypeDialog;
import com.norrofen.library.util.XDelay;
import com.norrofen.library.util.XString;
import com.norrofen.library.widget.adapter.RCommandAdapter;
import com.norrofen.library.widget.adapter.RViewHolder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加中草药处方adapter
 */
public class SuggestAddMedicineAdapter extends RCommandAdapter<MedicineEntity> {

    /**
     * When true, touches hide the system keyboard and ask the listener to show the custom one;
     * when false, the system keyboard is opened.
     */
    private boolean isCustomKeyBoard = true;// 自定义键盘
    private OnDeleteItemListener mListener;
    private OnTextChangeListener mTextChangeListener;
    private int mGrainula;

    public SuggestAddMedicineAdapter(Context context, List<MedicineEntity> list, int layoutId) {
        super(context, list, layoutId);
    }

    public void setGrainula(int grainula) {
        mGrainula = grainula;
    }

    /**
     * 是否使用自定义键盘
     */
    public void setKeyBoard(boolean isCustom) {
        isCustomKeyBoard = isCustom;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void convert(final RViewHolder holder, MedicineEntity entity, final int position) {
        ImageView deleteIv = (ImageView) holder.getView(R.id.item_delete);
        ImageView grainIcon = (ImageView) holder.getView(R.id.item_grain);
        TextView medicineNameTv = (TextView) holder.getView(R.id.item_name);
        TextView medicineTypeTv = (TextView) holder.getView(R.id.item_type);
        final EditText medicineCountTv = (EditText) holder.getView(R.id.item_count);
        TextView medicineMoreTv = (TextView) holder.getView(R.id.medicine_more_tv);

        // The grain icon shows only for entries whose medicineId is 0.
        if (entity.getMedicineId() == 0) {
            grainIcon.setVisibility(View.VISIBLE);
        } else {
            grainIcon.setVisibility(View.GONE);
        }

        // A recycled EditText still carries the watcher from its last bind. Removing it first
        // stops edits on this row from being reported for an earlier entity.
        if (medicineCountTv.getTag() instanceof TextWatcher) {
            medicineCountTv.removeTextChangedListener((TextWatcher) medicineCountTv.getTag());
        }

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A lone "0" is cleared, so a count can never start with zero. clear() fires this
                // callback again with empty text, and that call reports "0".
                if (editable.toString().length() == 1 && editable.toString().equals("0")) {
                    editable.clear();
                }

                // Reports the count using the holder's current adapter position minus one, so it
                // stays correct after rows move. Empty or non-positive text is sent as "0". A
                // value that does not parse, such as one past the int range, is caught and nothing
                // is sent.
                try {
                    if (!XString.isEmpty(medicineCountTv.getText().toString())
                            && Integer.parseInt(medicineCountTv.getText().toString()) > 0) {
                        mTextChangeListener.onCountChanged(holder.getAdapterPosition() - 1, medicineCountTv.getText().toString(), medicineCountTv);
                    } else {
                        mTextChangeListener.onCountChanged(holder.getAdapterPosition() - 1, "0", medicineCountTv);
                    }
                    mTextChangeListener.onStartAction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        medicineCountTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the field loses focus and is empty or not positive, onStartAction is called
                // so the listener can react to the missing count.
                if (!hasFocus) {
                    try {
                        if (XString.isEmpty(medicineCountTv.getText().toString())
                                || Integer.parseInt(medicineCountTv.getText().toString()) <= 0) {
                            mTextChangeListener.onStartAction();
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        medicineCountTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the EditText still handle the touch itself, including focus
                // and cursor placement.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (isCustomKeyBoard) {
                        KeyBoardUtils.hideSystemSoftKeyboard(medicineCountTv);
                        mTextChangeListener.onShowCustomKeyBoard(holder.getAdapterPosition() - 1, medicineCountTv);
                    } else {
                        KeyBoardUtils.showKeyBoard(mContext, medicineCountTv);// 开启键盘
                    }
                }
                return false;
            }
        });

        // An entry with a count fills the field and puts the cursor at the end. An entry without a
        // count gets an empty field, and after XDelay(200) the keyboard is opened for this row.
        if (entity.getMaximal() > 0) {
            medicineCountTv.setText(String.valueOf(entity.getMaximal()));
            medicineCountTv.setSelection(medicineCountTv.getText().toString().length());// 将光标移至文字末尾
        } else {
            medicineCountTv.setText("");
            new XDelay(200) {
                @Override
                public void doThread() {
                    super.doThread();
                    if (isCustomKeyBoard) {
                        KeyBoardUtils.hideSystemSoftKeyboard(medicineCountTv);
                        mTextChangeListener.onShowCustomKeyBoard(holder.getAdapterPosition() - 1, medicineCountTv);
                    } else {
                        KeyBoardUtils.showKeyBoard(mContext, medicineCountTv);// 开启键盘
                    }
                }
            };

        }

        // 绑定监听
        medicineCountTv.addTextChangedListener(textWatcher);
        // 将TextWatcher绑定到EditText的tag上
        medicineCountTv.setTag(textWatcher);

        // The extra marker shows when the count exceeds sybxl. INVISIBLE keeps its space in the
        // layout.
        if (entity.getMaximal() > entity.getSybxl()) {
            medicineMoreTv.setVisibility(View.VISIBLE);
        } else {
            medicineMoreTv.setVisibility(View.INVISIBLE);
        }

        medicineNameTv.setText(entity.getMedicinename());

        medicineTypeTv.setText(entity.getMedicineMethod());

        // Delete reports the bound position without subtracting one, and only when a delete
        // listener is set.
        deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onClick(position);
            }
        });

        medicineTypeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Usage cannot be picked until the row has a positive count.
                if (entity.getMaximal() <= 0) return;
                // Splits the comma-separated usage into an insertion-ordered map whose keys and
                // values are the same text. Order is kept and duplicates are dropped, so "a,b,a"
                // gives two entries.
                Map<String, String> checks = new LinkedHashMap<>();
                if (!XString.isEmpty(entity.getMedicineMethod())) {
                    String[] types = entity.getMedicineMethod().split(",");
                    for (String str : types) {
                        checks.put(str, str);
                    }
                }

                // The custom keyboard is hidden first, and the dialog opens after XDelay(200).
                mTextChangeListener.onHideCustomKeyBoard();

                new XDelay(200) {
                    @Override
                    public void doThread() {
                        super.doThread();
                        choiceType(position, checks);
                    }
                };
            }
        });

    }

    /**
     * 选择用法
     */
    private void choiceType(final int position, Map<String, String> checks) {
        // Opens the usage dialog with the current choices; on confirm the chosen text goes to
        // onTypeChanged for position minus one.
        MedicineTypeDialog dialog = new MedicineTypeDialog(mContext);
        dialog.setOnConfirmClickListener(new MedicineTypeDialog.OnConfirmClickListener() {
            @Override
            public void onClick(String str) {
                mTextChangeListener.onTypeChanged(position - 1, str);
            }
        });
        dialog.showDialog(checks);
    }

    public void setOnDeleteListener(OnDeleteItemListener listener) {
        mListener = listener;
    }

    public void setOnTextChangeListener(OnTextChangeListener mListener) {
        this.mTextChangeListener = mListener;
    }

    public interface OnDeleteItemListener {
        void onClick(int position);
    }

    /**
     * Row callbacks: count and usage changes with the row index, a general onStartAction trigger,
     * and requests to show or hide the custom keyboard for a given EditText.
     */
    public interface OnTextChangeListener {
        void onStartAction();

        void onCountChanged(int position, String s, EditText editText);

        void onTypeChanged(int position, String type);

        void onShowCustomKeyBoard(int position, EditText editText);

        void onHideCustomKeyBoard();
    }


}
