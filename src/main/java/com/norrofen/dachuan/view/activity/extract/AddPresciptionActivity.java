/*
 * Lets the user build a named prescription from a list of medicines, either as a new one or by
 * editing the PrescriptionEntity passed in under the "common" extra, and saves it through
 * MedicineDao. Chosen medicines live in selectList and are shown in an LRecyclerView whose footer
 * holds a search box and a horizontal row of suggestions backed by list. Typed search text goes to
 * OptionSearch, which calls back getKeyword, which loads matches into list. Tapping a suggestion,
 * importing a classic prescription or loading the edited one merges medicines into selectList. A
 * custom letter and number keyboard and the system keyboard are swapped using the flags
 * isCustomKeyBoard, customKeyBoardShow and systemKeyBoardShow. The save button is enabled or
 * disabled after each change by checks on the name, the list and the dosages.
 */
package com.norrofen.dachuan.view.activity.extract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.MedicineDao;
import com.norrofen.dachuan.entity.inquiry.PrescriptionEntity;
import com.norrofen.dachuan.entity.medicine.MedicineEntity;
import com.norrofen.dachuan.utils.KeyBoardUtils;
import com.norrofen.dachuan.utils.search.OptionSearch;
import com.norrofen.dachuan.view.adapter.AddMedicineAdapter;
import com.norrofen.dachuan.view.adapter.AddSearchMedicineAdapter;
import com.norrofen.dachuan.view.adapter.CustomKeyOneAdapter;
import com.norrofen.dachuan.view.adapter.CustomKeyThreeAdapter;
import com.norrofen.dachuan.view.adapter.CustomKeyTwoAdapter;
import com.norrofen.dachuan.view.widget.MGridView;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XApp;
import com.norrofen.library.util.XDelay;
import com.norrofen.library.util.XSize;
import com.norrofen.library.util.XString;
import com.norrofen.library.widget.adapter.RMCommandAdapter;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.woodys.tools.keyboard.KeyboardWatcher;
import com.woodys.tools.keyboard.callback.OnKeyboardStateChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OptionSearch.IFinishListener so that the delayed search keyword comes back through
 * getKeyword.
 */
public class AddPresciptionActivity extends MXBaseActivity implements OptionSearch.IFinishListener {
    /**
     * Request code used to start ClassicPresciptionActivity; onActivityResult reads the chosen
     * prescription only when this code comes back.
     */
    public static final int ADD_COMMON_REQUEST_CODE = 10010;

    private TextView titleTv;
    private Button backBtn, saveBtn;
    private LinearLayout bottomLayout;
    private TextView importClassicTv;
    private EditText inputNameEdit;
    private View footView;
    private LRecyclerView medicineReclerView;
    private LinearLayoutManager linearLayoutManager;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private EditText inputSearchEdit;
    private RecyclerView recyclerView;
    private LinearLayout selectKeyLayout;
    private TextView selectKeyTv;
    private RelativeLayout customKayLayout;
    private LinearLayout abcKeyBoardLayout;
    private MGridView oneGridView, twoGridView, threeGridView;
    private CustomKeyOneAdapter oneKeyAdapter;
    private CustomKeyTwoAdapter twoKeyAdapter;
    private CustomKeyThreeAdapter threeKeyAdapter;
    private List<String> oneKeyList, twoKeyList, threeKeyList;
    private ImageView hideAbcKeyIcon, deleteAbcKeyIcon;
    private LinearLayout numKeyBoardLayout;
    private TextView zeroNumTv, oneNumTv, twoNumTv, threeNumTv, fourNumTv, fiveNumTv, sixNumTv, sevenNumTv, eightNumTv, nineNumTv;
    private LinearLayout hideNumLayout;
    private LinearLayout deleteNumLayout;

    /**
     * Results of the background DAO calls, stored in fields in each task's doThread and read in
     * that task's onSuccess.
     */
    private Model<MedicineEntity> listModel;
    private Model saveModel, modifyModel;

    private MedicineDao medicineDao;
    private Context mContext;
    private KeyboardWatcher keyboardWatcher;
    private LayoutInflater inflater;
    private OptionSearch optionSearch;

    /**
     * Dosage field that the medicine adapter last handed over. It is set to null when the search
     * box is touched, and the keyboard toggle checks it to decide which field gets the system
     * keyboard.
     */
    private EditText currentNumEdit;

    private AddSearchMedicineAdapter adapter;
    /**
     * Suggestion data shown by adapter. It is cleared and refilled in place, never replaced,
     * because the adapter was built over this same list object.
     */
    private List<MedicineEntity> list;

    private AddMedicineAdapter addMedicineAdapter;
    /**
     * Medicines chosen so far, in display order. addMedicineAdapter holds this object, so every
     * change clears or edits it in place.
     */
    private List<MedicineEntity> selectList;
    private Model<MedicineEntity> modifyListModel;

    /**
     * Width in pixels of one letter key, set in initAbcCustomKey and passed to all three key
     * adapters.
     */
    private int keyAbcWidth;
    /**
     * True when the custom keyboard is the chosen input mode, which is the default; the switch bar
     * flips it.
     */
    private boolean isCustomKeyBoard = true;
    /**
     * True while the custom keyboard panel is on screen. The keyboard watcher reads it so it does
     * not restore the bottom buttons over the panel.
     */
    private boolean customKeyBoardShow = false;
    /**
     * Last state reported by KeyboardWatcher, used to decide whether the system keyboard has to be
     * shown or hidden.
     */
    private boolean systemKeyBoardShow = false;
    /**
     * Null means a new prescription. Otherwise it is the prescription being edited, and its id is
     * sent with the modify call.
     */
    private PrescriptionEntity modifyEntity = null;

    /**
     * Last keyboard height difference seen, so the scroll to the footer runs only when the height
     * actually changes.
     */
    private int currentHeightDifference = 0;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_common_add_layout);
        isAutoVisibleKeyBord = false;
    }

    @Override
    protected void initElements() {
        mContext = this;
        inflater = LayoutInflater.from(mContext);
        backBtn = (Button) findViewById(R.id.back_btn);
        saveBtn = (Button) findViewById(R.id.save_btn);
        titleTv = (TextView) findViewById(R.id.title_tv);
        importClassicTv = (TextView) findViewById(R.id.import_classic_tv);
        inputNameEdit = (EditText) findViewById(R.id.prescription_name_edit);
        medicineReclerView = (LRecyclerView) findViewById(R.id.recycler_view);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_btn_layout);

        // The footer is inflated without a parent, so its search box and suggestion row must be
        // looked up through footView. initInterFace attaches it to the list later.
        footView = inflater.inflate(R.layout.add_medicine_bottom_item, null, false);
        inputSearchEdit = (EditText) footView.findViewById(R.id.input_search_edit);
        recyclerView = (RecyclerView) footView.findViewById(R.id.recycler_view);
        selectKeyLayout = (LinearLayout) findViewById(R.id.select_key_layout);
        selectKeyTv = (TextView) findViewById(R.id.select_key_tv);

        customKayLayout = (RelativeLayout) findViewById(R.id.custom_key_root);
        abcKeyBoardLayout = (LinearLayout) findViewById(R.id.custom_key_abc_layout);
        oneGridView = (MGridView) findViewById(R.id.one_key_grid);
        twoGridView = (MGridView) findViewById(R.id.two_key_grid);
        threeGridView = (MGridView) findViewById(R.id.three_key_grid);
        hideAbcKeyIcon = (ImageView) findViewById(R.id.hide_icon);
        deleteAbcKeyIcon = (ImageView) findViewById(R.id.delete_icon);

        numKeyBoardLayout = (LinearLayout) findViewById(R.id.custom_key_num_layout);
        zeroNumTv = (TextView) findViewById(R.id.zero_tv);
        oneNumTv = (TextView) findViewById(R.id.one_tv);
        twoNumTv = (TextView) findViewById(R.id.two_tv);
        threeNumTv = (TextView) findViewById(R.id.three_tv);
        fourNumTv = (TextView) findViewById(R.id.four_tv);
        fiveNumTv = (TextView) findViewById(R.id.five_tv);
        sixNumTv = (TextView) findViewById(R.id.six_tv);
        sevenNumTv = (TextView) findViewById(R.id.seven_tv);
        eightNumTv = (TextView) findViewById(R.id.eight_tv);
        nineNumTv = (TextView) findViewById(R.id.nine_tv);
        hideNumLayout = (LinearLayout) findViewById(R.id.hide_num_layout);
        deleteNumLayout = (LinearLayout) findViewById(R.id.delete_num_layout);

        // 获取传递的参数
        modifyEntity = (PrescriptionEntity) getIntent().getSerializableExtra("common");
    }

    /**
     * Builds the two lists and their adapters. It relies on the views bound in initElements
     * already being set, because recyclerView and the grid views are used here.
     */
    @Override
    protected void initObject() {
        optionSearch = new OptionSearch(getMainLooper());
        initAbcCustomKey();
        list = new ArrayList<>();
        selectList = new ArrayList<>();
        medicineDao = new MedicineDao(mContext, this);
        adapter = new AddSearchMedicineAdapter(mContext, list, R.layout.adapter_add_medicine_item_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Suggestions scroll sideways in a single row inside the footer.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        addMedicineAdapter = new AddMedicineAdapter(mContext, selectList, R.layout.item_add_medicine_layout);
        // Wrapping in LRecyclerViewAdapter allows the footer view. The same wrapper shifts adapter
        // positions against selectList indexes, as the position - 1 in the delete handler shows.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(addMedicineAdapter);
        linearLayoutManager = new LinearLayoutManager(this);
        medicineReclerView.setLayoutManager(linearLayoutManager);
        medicineReclerView.setAdapter(lRecyclerViewAdapter);
    }

    /**
     * Sizes and fills the three-row QWERTY keyboard and wires its letter, delete and hide keys.
     * The number keys are wired separately in initNumCustomKeyBoard.
     */
    private void initAbcCustomKey() {
        KeyBoardUtils.hideSystemSoftKeyboard(inputSearchEdit);
        // Ten keys share the screen width after 16dp of padding and 45dp, which equals nine of the
        // 5dp gaps used below. For example, a 1080px screen at density 3 gives (1080 - 48 - 135) /
        // 10 = 89px per key.
        keyAbcWidth = (XSize.screenWidth(mContext) - XSize.dp2Px(mContext, 16) - XSize.dp2Px(mContext, 45)) / 10;
        // Row two has nine keys and eight gaps and is centred with equal side margins. With the
        // same numbers: (1080 - 801 - 120) / 2 = 79px on each side.
        int twoMargin = (XSize.screenWidth(mContext) - keyAbcWidth * 9 - XSize.dp2Px(mContext, 5) * 8) / 2;
        LinearLayout.LayoutParams twoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        twoParams.leftMargin = twoMargin;
        twoParams.rightMargin = twoMargin;
        twoParams.topMargin = XSize.dp2Px(mContext, 10);
        twoParams.bottomMargin = XSize.dp2Px(mContext, 10);
        twoGridView.setLayoutParams(twoParams);

        // Row three has seven keys and six gaps, and also leaves out 80dp and 16dp of the row.
        // With the same numbers: (1080 - 240 - 48 - 623 - 90) / 2 = 39px on each side. A negative
        // result would appear on a very narrow screen.
        int threeMargin = (XSize.screenWidth(mContext) - XSize.dp2Px(mContext, 80) - XSize.dp2Px(mContext, 16) - keyAbcWidth * 7 - XSize.dp2Px(mContext, 5) * 6) / 2;
        // Weight 1 with width 0 makes this grid take whatever width the row has left beside its
        // siblings.
        LinearLayout.LayoutParams threeParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        threeParams.leftMargin = threeMargin;
        threeParams.rightMargin = threeMargin;
        threeGridView.setLayoutParams(threeParams);

        String[] keys = {"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P",
                "A", "S", "D", "F", "G", "H", "J", "K", "L",
                "Z", "X", "C", "V", "B", "N", "M"};
        oneKeyList = new ArrayList<>();
        twoKeyList = new ArrayList<>();
        threeKeyList = new ArrayList<>();
        // Indexes 0–9 go to row one (10 keys), 10–18 to row two (9 keys) and 19–25 to row three (7
        // keys).
        for (int i = 0; i < keys.length; i++) {
            if (i < 10) {
                oneKeyList.add(keys[i]);
            }
            if (i >= 10 && i < 19) {
                twoKeyList.add(keys[i]);
            }
            if (i >= 19) {
                threeKeyList.add(keys[i]);
            }
        }
        oneKeyAdapter = new CustomKeyOneAdapter(mContext, oneKeyList, R.layout.custom_key_item_layout, keyAbcWidth);
        twoKeyAdapter = new CustomKeyTwoAdapter(mContext, twoKeyList, R.layout.custom_key_item_layout, keyAbcWidth);
        threeKeyAdapter = new CustomKeyThreeAdapter(mContext, threeKeyList, R.layout.custom_key_item_layout, keyAbcWidth);
        oneGridView.setAdapter(oneKeyAdapter);
        twoGridView.setAdapter(twoKeyAdapter);
        threeGridView.setAdapter(threeKeyAdapter);
        // Each grid's click position indexes its own key list, so the order of the key lists must
        // match the order of the adapters.
        oneGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                inputChar(oneKeyList.get(position));
            }
        });
        twoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                inputChar(twoKeyList.get(position));
            }
        });
        threeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                inputChar(threeKeyList.get(position));
            }
        });

        // Hiding the letter keyboard scrolls to the footer, clears customKeyBoardShow and brings
        // back the bottom buttons in place of the switch bar and the panel.
        hideAbcKeyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                medicineReclerView.scrollToPosition(selectList.size() + 1);
                customKeyBoardShow = false;
                selectKeyLayout.setVisibility(View.GONE);
                customKayLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });

        deleteAbcKeyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteChar();
            }
        });
        // The number keyboard's hide key does the same as the letter keyboard's hide icon.
        hideNumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                medicineReclerView.scrollToPosition(selectList.size() + 1);
                customKeyBoardShow = false;
                selectKeyLayout.setVisibility(View.GONE);
                customKayLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Inserts one letter at the search box cursor and moves the cursor past it. Inserting into a
     * field whose cursor is at 3 puts the letter at 3 and sets the cursor to 4.
     */
    private void inputChar(String text) {
        String searchStr = inputSearchEdit.getText().toString();
        if (!XString.isEmpty(searchStr)) {
            int index = inputSearchEdit.getSelectionStart();
            Editable editable = inputSearchEdit.getText();
            editable.insert(index, text);
            inputSearchEdit.setSelection(index + 1);
        } else {
            inputSearchEdit.setText(text);
            inputSearchEdit.setSelection(1);
        }
    }

    /**
     * Removes the character just before the cursor. Nothing happens when the box is empty or the
     * cursor is at 0.
     */
    private void deleteChar() {
        String searchStr = inputSearchEdit.getText().toString();
        if (!XString.isEmpty(searchStr)) {
            int index = inputSearchEdit.getSelectionStart();
            if (index >= 1) {
                Editable editable = inputSearchEdit.getText();
                editable.delete(index - 1, index);
                inputSearchEdit.setSelection(index - 1);
            }
        }
    }

    /**
     * Called each time a dosage field asks for the keyboard. Each call replaces the click
     * listeners, so the digit and delete keys write into the field from the latest call.
     */
    private void initNumCustomKeyBoard(EditText editText) {
        deleteNumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteNumChar(editText);
            }
        });
        zeroNumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputNumChar(editText, "0");
            }
        });
        oneNumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputNumChar(editText, "1");
            }
        });
        twoNumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputNumChar(editText, "2");
            }
        });
        threeNumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputNumChar(editText, "3");
            }
        });
        fourNumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputNumChar(editText, "4");
            }
        });
        fiveNumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputNumChar(editText, "5");
            }
        });
        sixNumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputNumChar(editText, "6");
            }
        });
        sevenNumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputNumChar(editText, "7");
            }
        });
        eightNumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputNumChar(editText, "8");
            }
        });
        nineNumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputNumChar(editText, "9");
            }
        });
    }

    /**
     * Same insert-at-cursor logic as inputChar, but for the given dosage field.
     */
    private void inputNumChar(EditText editText, String value) {
        String searchStr = editText.getText().toString();
        if (!XString.isEmpty(searchStr)) {
            int index = editText.getSelectionStart();
            Editable editable = editText.getText();
            editable.insert(index, value);
            editText.setSelection(index + 1);
        } else {
            // A leading 0 is never typed into an empty field. Pressing 0 there only re-runs
            // checkMedicineNumber, so a dosage cannot start with zero.
            if (!value.equals("0")) {
                editText.setText(value);
                editText.setSelection(1);
            } else {
                checkMedicineNumber();
            }
        }
    }

    /**
     * Backspace for a dosage field; no effect on an empty field or with the cursor at 0.
     */
    private void deleteNumChar(EditText editText) {
        String searchStr = editText.getText().toString();
        if (!XString.isEmpty(searchStr)) {
            int index = editText.getSelectionStart();
            if (index >= 1) {
                Editable editable = editText.getText();
                editable.delete(index - 1, index);
                editText.setSelection(index - 1);
            }
        }
    }

    /**
     * Enables save only when there is at least one medicine, a non-empty name and every dosage
     * (maximal) above 0. A single medicine with dosage 0 keeps save disabled.
     */
    private void checkMedicineNumber() {
        if (selectList.size() == 0 || XString.isEmpty(inputNameEdit.getText().toString())) {
            setSaveBtnState(false);
        } else {
            boolean flag = true;
            for (MedicineEntity entity : selectList) {
                if (entity.getMaximal() <= 0) {
                    flag = false;
                    break;
                }
            }
            setSaveBtnState(flag);
        }
    }

    /**
     * The list is a fixed editor, so pull-to-refresh and load-more are turned off. The footer with
     * the search box becomes the last row.
     */
    @Override
    protected void initInterFace() {
        medicineReclerView.setPullRefreshEnabled(false);
        medicineReclerView.setLoadMoreEnabled(false);
        lRecyclerViewAdapter.addFooterView(footView);
    }

    /**
     * Picks the title text from modifyEntity. In edit mode it fills the name and loads the saved
     * medicines.
     */
    @Override
    protected void initData() {
        if (modifyEntity == null) {
            titleTv.setText("新增常用方");
        } else {
            titleTv.setText("修改常用方");
            inputNameEdit.setText(modifyEntity.getName());
            // Loaded medicines arrive through mergeMedicines, which also sets the save button
            // state.
            getPresciptionMedicines(modifyEntity.getId());
        }
    }

    /**
     * Wires every listener that coordinates the two keyboards, the switch bar (selectKeyLayout)
     * and the bottom button bar.
     */
    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XApp.hideKeyboard(AddPresciptionActivity.this);
                customKeyBoardShow = false;
                selectKeyLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                customKayLayout.setVisibility(View.GONE);
                finish();
            }
        });
        // From here on, finished search keywords are delivered to getKeyword.
        optionSearch.setListener(this);
        medicineReclerView.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrollUp() {

            }

            @Override
            public void onScrollDown() {

            }

            @Override
            public void onScrolled(int distanceX, int distanceY) {

            }

            // Starting a drag on the list collapses both keyboards and the switch bar, and shows
            // the bottom buttons again.
            @Override
            public void onScrollStateChanged(int state) {
                if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
                    selectKeyLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    customKayLayout.setVisibility(View.GONE);
                    XApp.hideKeyboard(AddPresciptionActivity.this);
                    customKeyBoardShow = false;
                }
            }
        });

        // Tracks the system keyboard. When it opens, the footer is kept in view and the switch bar
        // replaces the bottom buttons. When it closes, the bottom buttons come back unless the
        // custom panel is showing.
        keyboardWatcher = KeyboardWatcher.get().init(this, getWindow().getDecorView(), new OnKeyboardStateChangeListener() {
            @Override
            public void onKeyboardStateChange(boolean isShow, int heightDifference) {
                systemKeyBoardShow = isShow;
                // The footer scroll runs only when the keyboard height difference changes, not on
                // every repeated callback with the same height.
                if (currentHeightDifference != heightDifference) {
                    currentHeightDifference = heightDifference;
                    if (isShow) {
                        if (!inputSearchEdit.hasFocus()) {
                            // Scrolling to the footer happens only when the last medicine row is
                            // the last visible item, i.e. when the keyboard has just covered the
                            // footer while a dosage field has focus.
                            if (linearLayoutManager.findLastVisibleItemPosition() == selectList.size()) {
                                medicineReclerView.scrollToPosition(selectList.size() + 1);
                            }
                        }
                    }
                }
                // The name field takes no part in keyboard switching, so the switch bar is not
                // shown while it has focus.
                if (isShow) {
                    if (!inputNameEdit.hasFocus()) {
                        selectKeyLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.GONE);
                    }
                } else {
                    // If the custom panel is up, the system keyboard closing must not bring back
                    // the bottom buttons underneath it.
                    if (!customKeyBoardShow) {
                        selectKeyLayout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // 名称编辑框焦点改变
        inputNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // When the name field gains focus, the keyboard is hidden, the custom panel and the
            // switch bar are dropped, and the bottom buttons are shown.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    XApp.hideKeyboard(AddPresciptionActivity.this);
                    customKeyBoardShow = false;
                    selectKeyLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    customKayLayout.setVisibility(View.GONE);
                }
            }
        });

        //监听方剂名称输入
        inputNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save can only be enabled if the name is non-empty and a medicine exists; the
                // dosage rules are then checked by checkMedicineNumber.
                if (!XString.isEmpty(s.toString()) && selectList.size() > 0) {
                    checkMedicineNumber();
                } else {
                    setSaveBtnState(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Flips between the custom and the system keyboard, then shows the right one for the field
        // that has focus. If neither the search box nor the current dosage field has focus,
        // everything is collapsed.
        selectKeyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter receives the new mode, which is the negation of the flag before it
                // is flipped below.
                addMedicineAdapter.setKeyBoard(!isCustomKeyBoard);
                if (isCustomKeyBoard) {
                    isCustomKeyBoard = false;
                    customKeyBoardShow = false;
                    selectKeyTv.setText("切换至专用键盘");
                    bottomLayout.setVisibility(View.GONE);
                    customKayLayout.setVisibility(View.GONE);
                    // 判断当前系统键盘是否显示
                    if (!systemKeyBoardShow) {
                        if (inputSearchEdit.hasFocus()) {
                            inputSearchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                            KeyBoardUtils.showKeyBoard(mContext, inputSearchEdit);
                        } else if (currentNumEdit != null && currentNumEdit.hasFocus()) {
                            currentNumEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                            KeyBoardUtils.showKeyBoard(mContext, currentNumEdit);
                        } else {
                            XApp.hideKeyboard(AddPresciptionActivity.this);
                            customKeyBoardShow = false;
                            selectKeyLayout.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.VISIBLE);
                            customKayLayout.setVisibility(View.GONE);
                        }
                    } else if (!inputSearchEdit.hasFocus() && (currentNumEdit == null || !currentNumEdit.hasFocus())) {
                        XApp.hideKeyboard(AddPresciptionActivity.this);
                        customKeyBoardShow = false;
                        selectKeyLayout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.VISIBLE);
                        customKayLayout.setVisibility(View.GONE);
                    }
                } else {
                    isCustomKeyBoard = true;
                    customKeyBoardShow = true;
                    selectKeyTv.setText("切换至系统键盘");
                    bottomLayout.setVisibility(View.GONE);
                    customKayLayout.setVisibility(View.VISIBLE);
                    // The letter panel is shown for the search box; any other focused field gets
                    // the number panel.
                    if (inputSearchEdit.hasFocus()) {
                        abcKeyBoardLayout.setVisibility(View.VISIBLE);
                        numKeyBoardLayout.setVisibility(View.GONE);
                    } else {
                        abcKeyBoardLayout.setVisibility(View.GONE);
                        numKeyBoardLayout.setVisibility(View.VISIBLE);
                    }
                    // 判断当前系统键盘是否显示
                    if (systemKeyBoardShow) {
                        if (inputSearchEdit.hasFocus()) {
                            KeyBoardUtils.hideKeyBoard(mContext, inputSearchEdit);
                        } else if (currentNumEdit != null && currentNumEdit.hasFocus()) {
                            KeyBoardUtils.hideKeyBoard(mContext, currentNumEdit);
                        } else {
                            XApp.hideKeyboard(AddPresciptionActivity.this);
                            customKeyBoardShow = false;
                            selectKeyLayout.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.VISIBLE);
                            customKayLayout.setVisibility(View.GONE);
                        }
                    }
                    // Keeps the system keyboard from opening for the search box while the custom
                    // panel handles it.
                    KeyBoardUtils.hideSystemSoftKeyboard(inputSearchEdit);
                }
            }
        });

        // Touching the search box makes it the active field and opens the keyboard that matches
        // the current mode.
        inputSearchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Clearing currentNumEdit makes the keyboard toggle treat the search box,
                        // not a dosage field, as the active field.
                        currentNumEdit = null;
                        bottomLayout.setVisibility(View.GONE);
                        selectKeyLayout.setVisibility(View.VISIBLE);
                        // 判断是否使用专用键盘
                        if (isCustomKeyBoard) {
                            if (systemKeyBoardShow) {
                                XApp.hideKeyboard(AddPresciptionActivity.this);
                            }
                            KeyBoardUtils.hideSystemSoftKeyboard(inputSearchEdit);
                            customKeyBoardShow = true;
                            customKayLayout.setVisibility(View.VISIBLE);
                            abcKeyBoardLayout.setVisibility(View.VISIBLE);
                            numKeyBoardLayout.setVisibility(View.GONE);
                            inputSearchEdit.requestFocus();
                        } else {
                            customKeyBoardShow = false;
                            customKayLayout.setVisibility(View.GONE);
                            if (!systemKeyBoardShow) {
                                KeyBoardUtils.showKeyBoard(mContext, inputSearchEdit);
                            }
                        }
                        break;
                    default:
                        break;
                }

                // This is built on every touch event, not only on ACTION_DOWN; its doThread
                // scrolls to the footer so the search box stays visible.
                XDelay xDelay = new XDelay(200) {
                    @Override
                    public void doThread() {
                        super.doThread();
                        medicineReclerView.scrollToPosition(selectList.size() + 1);
                    }
                };
                // Returning false leaves the event unconsumed, so the EditText still handles it,
                // for example to place the cursor.
                return false;
            }
        });

        inputSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty and clears the suggestions at once instead
                // of starting a search.
                if (!XString.isEmpty(s.toString().trim())) {
                    optionSearch.optionSearch(s.toString().trim()); // 使用handle刷新延迟进行搜索
                } else {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Tapping a suggestion adds that medicine to the prescription.
        adapter.setOnItemClickListener(new RMCommandAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                addMedicine(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        // Collapses the keyboards, then opens the classic prescription picker; the result comes
        // back in onActivityResult.
        importClassicTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XApp.hideKeyboard(AddPresciptionActivity.this);
                customKeyBoardShow = false;
                selectKeyLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                customKayLayout.setVisibility(View.GONE);
                Intent intent = new Intent(mContext, ClassicPresciptionActivity.class);
                intent.putExtra("title", "选择经典药方");
                startActivityForResult(intent, ADD_COMMON_REQUEST_CODE);
            }
        });
        //保存常用方/修改常用方
        saveBtn.setOnClickListener(new View.OnClickListener() {
            // modifyEntity decides between updating the prescription being edited and creating a
            // new one.
            @Override
            public void onClick(View v) {
                XApp.hideKeyboard(AddPresciptionActivity.this);
                if (modifyEntity != null) {
                    modifyPrescription();
                } else {
                    savePrescription();
                }
            }
        });
        // Removes a medicine row and re-evaluates the save button.
        addMedicineAdapter.setOnDeleteListener(new AddMedicineAdapter.OnDeleteItemListener() {
            @Override
            public void onClick(int position) {
                // The adapter's position is one ahead of the selectList index, so position - 1 is
                // removed.
                selectList.remove(position - 1);
                addMedicineAdapter.notifyDataSetChanged();
                if (selectList.size() > 0) {
                    // When medicines remain, the check runs after a 200 ms delay. It uses the same
                    // rules as checkMedicineNumber: a non-empty name and every dosage above 0.
                    XDelay delay = new XDelay(200) {
                        @Override
                        public void doThread() {
                            super.doThread();
                            boolean flag = !XString.isEmpty(inputNameEdit.getText().toString());
                            for (MedicineEntity entity : selectList) {
                                if (entity.getMaximal() <= 0) {
                                    flag = false;
                                    break;
                                }
                            }
                            setSaveBtnState(flag);
                        }
                    };
                } else {
                    setSaveBtnState(false);
                }
            }
        });

        // Callbacks from the medicine rows, covering keyboard requests for dosage fields and edits
        // to dosage and method.
        addMedicineAdapter.setOnTextChangeListener(new AddMedicineAdapter.OnTextChangeListener() {
            @Override
            public void onShowCustomKeyBoard(int position, EditText editText) {
                // The dosage field that asked for the keyboard becomes the target for the number
                // keys and the toggle.
                currentNumEdit = editText;
                bottomLayout.setVisibility(View.GONE);
                selectKeyLayout.setVisibility(View.VISIBLE);
                // 判断是否使用专用键盘
                if (isCustomKeyBoard) {
                    if (systemKeyBoardShow) {
                        XApp.hideKeyboard(AddPresciptionActivity.this);
                    }
                    KeyBoardUtils.hideSystemSoftKeyboard(editText);
                    customKeyBoardShow = true;
                    customKayLayout.setVisibility(View.VISIBLE);
                    abcKeyBoardLayout.setVisibility(View.GONE);
                    numKeyBoardLayout.setVisibility(View.VISIBLE);
                    editText.requestFocus();
                } else {
                    customKeyBoardShow = false;
                    customKayLayout.setVisibility(View.GONE);
                    if (!systemKeyBoardShow) {
                        KeyBoardUtils.showKeyBoard(mContext, editText);
                    }
                }
                // Points the number keys at this field, whichever keyboard is showing.
                initNumCustomKeyBoard(editText);
            }

            @Override
            public void onHideCustomKeyBoard() {
                if (customKeyBoardShow) {
                    customKeyBoardShow = false;
                    selectKeyLayout.setVisibility(View.GONE);
                    customKayLayout.setVisibility(View.GONE);
                }
                if (systemKeyBoardShow) {
                    XApp.hideKeyboard(AddPresciptionActivity.this);
                    customKeyBoardShow = false;
                    selectKeyLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    customKayLayout.setVisibility(View.GONE);
                }
                bottomLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCountChanged(int position, String value, EditText editText) {
                currentNumEdit = editText;
                updateSelectListCount(position, value);
            }

            @Override
            public void onTypeChanged(int position, String value) {
                updateSelectListType(position, value);
            }

            // A row reports that editing has started; the save button state is re-checked.
            @Override
            public void onStartAction() {
                checkMedicineNumber();
            }
        });
    }

    /**
     * Called by OptionSearch with the trimmed keyword once its delay has passed.
     */
    @Override
    public void getKeyword(String keyword) {
        queryMedicineList(keyword);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-null result with this request code and result code 200 loads the chosen
        // classic prescription. Any other result changes nothing.
        if (data != null) {
            switch (requestCode) {
                case ADD_COMMON_REQUEST_CODE:
                    if (resultCode == 200) {
                        PrescriptionEntity choiceEntity = (PrescriptionEntity) data.getSerializableExtra("classic");
                        // The classic prescription's medicines are merged by id into the current
                        // list through getPresciptionMedicines.
                        getPresciptionMedicines(choiceEntity.getId());
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the keyboard watcher set up in initEvent.
        keyboardWatcher.release();
    }

    /**
     * The background drawable and the enabled state always change together.
     */
    private void setSaveBtnState(boolean state) {
        if (state) {
            saveBtn.setBackgroundResource(R.drawable.login_btn_select_corner);
            saveBtn.setEnabled(true);
        } else {
            saveBtn.setBackgroundResource(R.drawable.login_btn_normal_corner);
            saveBtn.setEnabled(false);
        }
    }

    private void addMedicine(int position) {
        // Positions in the suggestion row match list, which is the data the suggestion adapter
        // shows.
        mergeMedicine(list.get(position));
    }

    /**
     * Adds one medicine unless its medicineId is already listed, in which case an error is shown
     * and the list stays unchanged.
     */
    private void mergeMedicine(MedicineEntity entity) {
        List<MedicineEntity> exchange = new ArrayList<>();
        exchange.addAll(selectList);
        if (checkSelectList(entity.getMedicineId()) != -1) {
            showError("药物列表中已存在" + entity.getMedicinename());
        } else {
            /**清除焦点*/
            inputSearchEdit.clearFocus();
            inputSearchEdit.setText("");
            list.clear();
            adapter.notifyDataSetChanged();
            selectList.add(entity);
            // With the adapter offset, the new last item, at index size - 1, sits at adapter
            // position size. The scroll then targets the row after it, the footer.
            lRecyclerViewAdapter.notifyItemInserted(selectList.size());
            medicineReclerView.scrollToPosition(selectList.size() + 1);
        }
    }

    /**
     * Linear scan returning the index of the first entry with the given medicineId, or -1 if none
     * matches.
     */
    private int checkSelectList(long id) {
        int flag = -1;
        for (int i = 0; i < selectList.size(); i++) {
            if (id == selectList.get(i).getMedicineId()) {
                flag = i;
                break;
            }
        }
        return flag;
    }

    /**
     * Writes a new dosage into the row at index; indexes outside selectList are ignored.
     */
    private void updateSelectListCount(int index, String value) {
        if (index <= selectList.size() - 1 && index >= 0) {
            MedicineEntity entity = selectList.get(index);
            // value must parse as an int; the parsed number becomes the entity's maximal.
            entity.setMaximal(Integer.parseInt(value));
            selectList.set(index, entity);
            // The refresh is posted to run after the current callback. getAdapterPosition maps the
            // data index to the wrapped adapter's position.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    lRecyclerViewAdapter.notifyItemChanged(lRecyclerViewAdapter.getAdapterPosition(false, index), "");
                }
            });
        }
    }

    /**
     * Writes the method text into the row at index; only the upper bound of the index is checked.
     */
    private void updateSelectListType(int index, String value) {
        if (index <= selectList.size() - 1) {
            MedicineEntity entity = selectList.get(index);
            entity.setMedicineMethod(value);
            selectList.set(index, entity);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    lRecyclerViewAdapter.notifyItemChanged(lRecyclerViewAdapter.getAdapterPosition(false, index), "");
                }
            });
        }
    }

    /**
     * Merges a loaded list into selectList by medicineId. New medicines are appended in order; for
     * a medicine already present the larger dosage is kept.
     */
    private void mergeMedicines(List<MedicineEntity> mergeList) {
        List<MedicineEntity> exchange = new ArrayList<>();
        exchange.addAll(selectList);
        for (MedicineEntity entity : mergeList) {
            // Matches are looked up in selectList, which is not changed during this loop, so only
            // medicines present before the merge are matched.
            int index = checkSelectList(entity.getMedicineId());
            if (index != -1) {
                // 已存在的药物保留较大的用量
                if (entity.getMaximal() > selectList.get(index).getMaximal()) {
                    // The replacement is a new entity with seven fields copied from the loaded
                    // one; any other fields keep MedicineEntity's defaults.
                    MedicineEntity newEntity = new MedicineEntity();
                    newEntity.setId(entity.getId());
                    newEntity.setMaximal(entity.getMaximal());
                    newEntity.setMedicineId(entity.getMedicineId());
                    newEntity.setMedicineMethod(entity.getMedicineMethod());
                    newEntity.setMedicinename(entity.getMedicinename());
                    newEntity.setSybxl(entity.getSybxl());
                    newEntity.setGranula(entity.getGranula());
                    // exchange starts as a copy of selectList and only appends after it, so index
                    // points at the same medicine in both lists.
                    exchange.set(index, newEntity);
                }
            } else {
                exchange.add(entity);
            }
        }
        // selectList is refilled in place so the adapter keeps showing the same list object.
        selectList.clear();
        selectList.addAll(exchange);
        lRecyclerViewAdapter.notifyDataSetChanged();
        medicineReclerView.scrollToPosition(selectList.size() + 1);

        // Unlike checkMedicineNumber, this enables save from the name and list size alone, without
        // checking dosages.
        if (!XString.isEmpty(inputNameEdit.getText().toString()) && selectList.size() > 0) {
            setSaveBtnState(true);
        } else {
            setSaveBtnState(false);
        }

    }

    /**
     * Serialises each chosen medicine's name, id, dosage, granula and method into a JSON array
     * string for the save and modify calls.
     */
    private String getMedicines() {
        JSONArray array = new JSONArray();
        for (MedicineEntity entity : selectList) {
            JSONObject object = new JSONObject();
            object.put("medicinename", entity.getMedicinename());
            object.put("medicineId", entity.getMedicineId());
            object.put("maximal", entity.getMaximal());
            object.put("granula", entity.getGranula());
            object.put("medicineMethod", entity.getMedicineMethod());
            array.add(object);
        }
        return array.toString();
    }

    /**
     * 保存常用方
     */
    private void savePrescription() {
        showLoading();
        // The DAO call runs in doThread and stores its model; onSuccess reads that model, clears
        // the loading state and reports the result.
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                saveModel = medicineDao.savePrescription(inputNameEdit.getText().toString(), 0, 0, getMedicines());
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                // A failed HTTP request shows the HTTP message. A reply that is received but
                // unsuccessful shows the server's message.
                if (saveModel.getHttpSuccess()) {
                    if (saveModel.getSuccess()) {
                        showSuccess("添加药方成功");
                        // After the success message, the screen finishes after a 1200 ms delay.
                        new XDelay(1200) {
                            @Override
                            public void doThread() {
                                super.doThread();
                                finish();
                            }
                        };
                    } else {
                        showError(saveModel.getMsg());
                    }
                } else {
                    showError(saveModel.getHttpMsg());
                }
            }
        };
    }

    /**
     * 修改常用方
     */
    private void modifyPrescription() {
        showLoading();
        // Same flow as savePrescription, but sends modifyEntity's id so the existing prescription
        // is updated.
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                modifyModel = medicineDao.modifyPrescription(modifyEntity.getId(), inputNameEdit.getText().toString(),
                        0, 0, getMedicines());
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (modifyModel.getHttpSuccess()) {
                    if (modifyModel.getSuccess()) {
                        showSuccess("修改药方成功");
                        new XDelay(1200) {
                            @Override
                            public void doThread() {
                                super.doThread();
                                finish();
                            }
                        };
                    } else {
                        showError(modifyModel.getMsg());
                    }
                } else {
                    showError(modifyModel.getHttpMsg());
                }
            }
        };
    }

    /**
     * Loads the medicines of the prescription with this id and merges them into selectList. Edit
     * mode and classic import both use it.
     */
    private void getPresciptionMedicines(long id) {
        showLoading();
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                modifyListModel = medicineDao.getPresciptionMedicines(id, 0);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (modifyListModel.getHttpSuccess()) {
                    if (modifyListModel.getSuccess()) {
                        // An empty or null result leaves selectList and the save button unchanged.
                        if (modifyListModel.getListDatas() != null && modifyListModel.getListDatas().size() > 0) {
                            mergeMedicines(modifyListModel.getListDatas());
                        }
                    } else {
                        showError(modifyListModel.getMsg());
                    }
                } else {
                    showError(modifyListModel.getHttpMsg());
                }
            }
        };
    }

    /**
     * Loads medicines whose names match the keyword into the suggestion row; no loading indicator
     * is shown.
     */
    private void queryMedicineList(String likeName) {
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                listModel = medicineDao.getMedicine(likeName, 0);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                if (listModel.getHttpSuccess()) {
                    if (listModel.getSuccess()) {
                        // Old suggestions are always cleared on success, so a search with no
                        // matches shows an empty row.
                        list.clear();
                        if (listModel.getListDatas() != null && listModel.getListDatas().size() > 0) {
                            list.addAll(listModel.getListDatas());
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        showError(listModel.getMsg());
                    }
                } else {
                    showError(listModel.getHttpMsg());
                }
            }
        };
    }
}
