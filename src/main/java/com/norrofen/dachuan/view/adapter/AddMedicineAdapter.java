/*
 * Binds each MedicineEntity row in a list of medicines being added: a name, a comma-separated
 * usage-method label, a quantity EditText and a delete icon. Quantity edits, focus loss and
 * keyboard requests go to OnTextChangeListener with holder.getAdapterPosition() - 1 as the index.
 * isCustomKeyBoard decides whether a touch on the quantity field hides the system keyboard and
 * asks the listener for a custom one, or shows the system keyboard instead. mTextChangeListener is
 * called without a null check, so it must be set before any row binds. The delete listener is
 * optional.
 */
package com.norrofen.dachuan.view.adapter;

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
 * 添加药品
 */
public class AddMedicineAdapter extends RCommandAdapter<MedicineEntity> {

    /**
     * The flag is read when a touch or delayed callback runs, not when the row binds, so calling
     * setKeyBoard also changes rows that are already bound.
     */
    private boolean isCustomKeyBoard = true;
    private OnTextChangeListener mTextChangeListener;


    public AddMedicineAdapter(Context context, List<MedicineEntity>
            list, int layoutId) {
        super(context, list, layoutId);
    }

    public void setKeyBoard(boolean isCustom) {
        isCustomKeyBoard = isCustom;
    }

    @Override
    protected void convert(final RViewHolder holder, final MedicineEntity entity, final int position) {
        final ImageView deleteIcon = holder.getView(R.id.item_delete);
        TextView name = holder.getView(R.id.item_name);
        TextView type = holder.getView(R.id.item_type);
        final EditText count = holder.getView(R.id.item_count);
        // A recycled EditText still carries the previous row's watcher in its tag. That watcher is
        // removed here; otherwise edits would be reported for the old row as well.
        if (count.getTag() instanceof TextWatcher) {
            count.removeTextChangedListener((TextWatcher) count.getTag());
        }
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A lone "0" is cleared. Clearing re-enters this watcher with empty text, so
                // typing "0" reports "0" and calls onStartAction in the nested call, then once
                // more when the outer call continues.
                if (s.toString().length() == 1 && s.toString().equals("0")) {
                    s.clear();
                }
                try {
                    if (!XString.isEmpty(count.getText().toString())) {
                        // Non-numeric text, or a value past int range such as "99999999999", makes
                        // parseInt throw. The catch below then swallows it and nothing is reported
                        // for that keystroke.
                        if (Integer.parseInt(count.getText().toString()) > 0) {
                            mTextChangeListener.onCountChanged(holder.getAdapterPosition() - 1, count.getText().toString(), count);
                        } else {
                            mTextChangeListener.onCountChanged(holder.getAdapterPosition() - 1, "0", count);

                        }
                    } else {
                        mTextChangeListener.onCountChanged(holder.getAdapterPosition() - 1, "0", count);
                    }
                    mTextChangeListener.onStartAction();

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        };

        count.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                // When the field loses focus while it is empty or not positive, onStartAction
                // fires. A valid positive count triggers nothing here.
                if (!b) {
                    try {
                        if ((XString.isEmpty(count.getText().toString()) || Integer.parseInt(count.getText().toString()) <= 0)) {
                            mTextChangeListener.onStartAction();
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        count.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (isCustomKeyBoard) {
                        KeyBoardUtils.hideSystemSoftKeyboard(count);
                        mTextChangeListener.onShowCustomKeyBoard(holder.getAdapterPosition() - 1, count);
                    } else {
                        KeyBoardUtils.showKeyBoard(mContext, count);
                    }
                }
                // Returning false lets the EditText still handle the touch itself, so focus and
                // cursor placement keep working.
                return false;
            }
        });
        // A row with a positive maximal gets that value and a cursor at the end. A row without one
        // is left empty, and after the delay the keyboard for that row is opened.
        if (entity.getMaximal() > 0) {
            count.setText(String.valueOf(entity.getMaximal()));
            count.setSelection(count.getText().toString().length());
        } else {
            count.setText("");
            XDelay xDelay = new XDelay(200) {
                @Override
                public void doThread() {
                    super.doThread();
                    if (isCustomKeyBoard) {
                        KeyBoardUtils.hideSystemSoftKeyboard(count);
                        mTextChangeListener.onShowCustomKeyBoard(holder.getAdapterPosition() - 1, count);
                    } else {
                        KeyBoardUtils.showKeyBoard(mContext, count);
                    }
                }
            };
        }
        // The watcher is attached only after the setText calls above, so filling the field during
        // binding does not report a change.
        count.addTextChangedListener(watcher);
        count.setTag(watcher);

        name.setText(entity.getMedicinename());
        type.setText(entity.getMedicineMethod());
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener) {
                    // Deleting a row whose maximal is not positive calls onStartAction first.
                    // mListener receives the raw bind position, not the minus-one index used by
                    // the other callbacks.
                    if (entity.getMaximal() <= 0) {
                        mTextChangeListener.onStartAction();
                    }
                    mListener.onClick(position);
                }
            }
        });

        type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The method list is offered only for rows with a positive maximal. A value such
                // as "a,b" becomes the ordered map {a=a, b=b}, and an empty value gives an empty
                // map.
                if (entity.getMaximal() > 0) {
                    final Map<String, String> checks = new LinkedHashMap<>();
                    if (!XString.isEmpty(entity.getMedicineMethod())) {
                        String[] types = entity.getMedicineMethod().split(",");
                        for (String str : types) {
                            checks.put(str, str);
                        }
                    }
                    // The custom keyboard is hidden first, and the dialog opens from the delayed
                    // callback.
                    mTextChangeListener.onHideCustomKeyBoard();
                    XDelay xDelay = new XDelay(200) {
                        @Override
                        public void doThread() {
                            super.doThread();
                            choiceType(position, checks);
                        }
                    };
                }
            }
        });

    }

    /**
     * The chosen value is reported with position - 1, which matches the index the count callbacks
     * use.
     */
    private void choiceType(final int position, Map<String, String> checks) {
        MedicineTypeDialog typeDialog = new MedicineTypeDialog(mContext);
        typeDialog.setOnConfirmClickListener(new MedicineTypeDialog.OnConfirmClickListener() {
            @Override
            public void onClick(String value) {
                mTextChangeListener.onTypeChanged(position - 1, value);
            }
        });

        typeDialog.showDialog(checks);
    }

    private OnDeleteItemListener mListener;

    public interface OnDeleteItemListener {

        public void onClick(int position);
    }

    public void setOnDeleteListener(OnDeleteItemListener listener) {

        this.mListener = listener;
    }

    /**
     * Every method is called unguarded from the row listeners, so any implementation set through
     * setOnTextChangeListener must handle all five.
     */
    public interface OnTextChangeListener {
        void onCountChanged(int position, String data, EditText editText);

        void onShowCustomKeyBoard(int position, EditText editText);

        void onHideCustomKeyBoard();

        void onStartAction();

        void onTypeChanged(int position, String type);
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.mTextChangeListener = listener;
    }
}
