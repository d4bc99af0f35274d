/*
 * Builds the list of medicines for an order. A search field in the list footer sends each typed
 * keyword through OptionSearch to MedicineDao, a tapped result is appended to selectList, and each
 * selected row's quantity and method are edited through adapter callbacks. onResume loads the
 * order from UserData and onPause writes selectList back, so the selection survives leaving the
 * screen. A custom letter and digit keyboard can replace the system one, with panel visibility
 * driven by three shared flags. The next button runs checks, an incompatibility query, an optional
 * signature upload and confirmation, then opens DecoctingTypeActivity.
 */
package com.norrofen.dachuan.view.activity.extract;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MUri;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.MedicineDao;
import com.norrofen.dachuan.entity.inquiry.PrescriptionEntity;
import com.norrofen.dachuan.entity.inquiry.SaveOrderEntity;
import com.norrofen.dachuan.entity.medicine.MedicineEntity;
import com.norrofen.dachuan.utils.KeyBoardUtils;
import com.norrofen.dachuan.utils.search.OptionSearch;
import com.norrofen.dachuan.view.adapter.CustomKeyOneAdapter;
import com.norrofen.dachuan.view.adapter.CustomKeyThreeAdapter;
import com.norrofen.dachuan.view.adapter.CustomKeyTwoAdapter;
import com.norrofen.dachuan.view.adapter.SearchMedicineAdapter;
import com.norrofen.dachuan.view.adapter.SuggestAddMedicineAdapter;
import com.norrofen.dachuan.view.widget.MGridView;
import com.norrofen.dachuan.view.widget.dialog.MedicineMoreDialog;
import com.norrofen.dachuan.view.widget.dialog.MedicineSignConfirmDialog;
import com.norrofen.dachuan.view.widget.dialog.MedicineSignDialog;
import com.norrofen.dachuan.view.widget.dialog.MedicineTabooDialog;
import com.norrofen.dachuan.view.widget.dialog.SetCommonNameDialog;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.UploadUtil;
import com.norrofen.library.util.XApp;
import com.norrofen.library.util.XDelay;
import com.norrofen.library.util.XSize;
import com.norrofen.library.util.XString;
import com.norrofen.library.widget.XConfirm;
import com.norrofen.library.widget.adapter.RMCommandAdapter;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.woodys.tools.keyboard.KeyboardWatcher;
import com.woodys.tools.keyboard.callback.OnKeyboardStateChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MedicineSuggestActivityBack extends MXBaseActivity implements OptionSearch.IFinishListener {

    /**
     * uploadPicToService uploads the file at this path on external storage. The path is built
     * once, when the class loads, and nothing in this class writes the file.
     */
    public static String signaturePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "signature.png";

    private static final String TAG = "MedicineSuggestActivity";

    /**
     * Request code for the common-prescription import. onActivityResult reads the "common" extra
     * only for this code.
     */
    public static final int IMPORT_COMMON_REQUEST_CODE = 10010;

    /**
     * Request code for the classic-prescription import. onActivityResult reads the "classic" extra
     * only for this code.
     */
    public static final int IMPORT_CLASSIC_REQUEST_CODE = 10020;

    /**
     * Request code for DecoctingTypeActivity. A result of 200 for this code finishes this screen
     * with 200 as well.
     */
    public static final int REQUEST_DECOCT_CODE = 10030;

    private Context mContext;

    private Button backBtn;

    private Button nextBtn;

    private Button saveBtn;

    private TextView titleTv;

    private TextView importCommonTv;

    private TextView importClassicTv;

    private TextView clearTv;

    //选中的药材列表
    private List<MedicineEntity> selectList;

    //底部搜索结果列表
    private RecyclerView recyclerView;

    //下拉的药材列表
    private List<MedicineEntity> list;

    private MGridView oneGridView;

    private List<String> oneKeyList;

    private MGridView twoGridView;

    private List<String> twoKeyList;

    private MGridView threeGridView;

    private List<String> threeKeyList;

    private LinearLayout abcKeyBoardLayout;

    private ImageView hideAbcKeyIcon;

    private ImageView deleteAbcKeyIcon;

    private LinearLayout numKeyBoardLayout;

    private TextView zeroNumTv;

    private TextView oneNumTv;

    private TextView twoNumTv;

    private TextView threeNumTv;

    private TextView fourNumTv;

    private TextView fiveNumTv;

    private TextView sixNumTv;

    private TextView sevenNumTv;

    private TextView eightNumTv;

    private TextView nineNumTv;

    private LinearLayout hideNumLayout;

    private LinearLayout deleteNumLayout;

    private MedicineDao medicineDao;

    /**
     * Written by queryMedicineList on the worker side in doThread and read back in onSuccess, so
     * it only holds data for the query that finished last.
     */
    private Model<MedicineEntity> listModel;

    private SearchMedicineAdapter adapter;

    /**
     * Holds the medicines of an imported prescription. It is filled in doThread and merged into
     * selectList in onSuccess.
     */
    private Model<MedicineEntity> modifyListModel;

    /**
     * Holds the server's incompatibility answer. Its bean string is parsed by getIncompatibility.
     */
    private Model<String> incompatibilityModel;

    /**
     * The quantity field that last asked for a keyboard. It is set to null when the search field
     * is touched and after an import or a clear, so null means the search field owns input.
     */
    private EditText currentNumEdit;

    private RelativeLayout customKayLayout;

    private LinearLayout bottomLayout;

    private LinearLayout selectKeyLayout;

    private EditText inputSearchEdit;

    private TextView selectKeyTv;

    //已选药材列表适配器
    private SuggestAddMedicineAdapter addMedicineAdapter;

    private LRecyclerViewAdapter lRecyclerViewAdapter;

    private LRecyclerView medicineReclerView;

    private LinearLayoutManager linearLayoutManager;

    /**
     * Inflated without a parent and attached as the LRecyclerView footer in initInterFace. The
     * scroll calls treat it as adapter position selectList.size() + 1.
     */
    private View footView;

    private LayoutInflater inflater;

    /**
     * Pixel width of one letter key. It is computed in initAbcCustomKey and passed to all three
     * key adapters so every row uses the same key size.
     */
    private int keyAbcWidth;

    /**
     * Read from the "jianyi" intent extra. It selects which UserData order slot initOrder loads
     * and saveInfos writes, and it is forwarded to DecoctingTypeActivity.
     */
    private boolean isJianYi = false;

    /**
     * Dosage-form code copied from the saved order in initOrder. The switch there handles 1 to 5.
     * Value 2 turns on grain mode in the row adapter, value 4 adds a suffix to saved names, and
     * the value is passed to the import screens.
     */
    private int flag = 0;

    /**
     * Reloaded on every onResume. Every DAO call reads its granula value, so those calls rely on
     * initOrder having run first.
     */
    private SaveOrderEntity saveOrderEntity;

    /**
     * Created on the main looper. It reports the keyword to search through getKeyword once
     * initEvent registers this activity as its listener.
     */
    private OptionSearch optionSearch;

    /**
     * Result of the save-to-common request. It is written in doThread and read in onSuccess of
     * savePrescription.
     */
    private Model saveModel;

    private KeyboardWatcher keyboardWatcher;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_medicine_suggest_layout);
        isAutoVisibleKeyBord = false;
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }

    @Override
    protected void initElements() {
        mContext = this;
        inflater = LayoutInflater.from(mContext);

        backBtn = (Button) findViewById(R.id.back_btn);
        nextBtn = (Button) findViewById(R.id.next_btn);
        saveBtn = (Button) findViewById(R.id.add_common_btn);

        titleTv = (TextView) findViewById(R.id.title_tv);
        importCommonTv = (TextView)findViewById(R.id.import_common_tv);
        importClassicTv = (TextView)findViewById(R.id.import_classic_tv);
        clearTv = (TextView)findViewById(R.id.clear_tv);

        medicineReclerView = (LRecyclerView) findViewById(R.id.recycler_view);
        // The footer is inflated here but only attached in initInterFace, after initObject has
        // created lRecyclerViewAdapter.
        footView = inflater.inflate(R.layout.add_medicine_bottom_item, null, false);

        inputSearchEdit = (EditText) footView.findViewById(R.id.input_search_edit);
        recyclerView = (RecyclerView) footView.findViewById(R.id.recycler_view);

        bottomLayout = (LinearLayout) findViewById(R.id.bottom_btn_layout);
        selectKeyLayout = (LinearLayout) findViewById(R.id.select_key_layout);
        selectKeyTv = (TextView)findViewById(R.id.select_key_tv);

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
    }

    @Override
    protected void initObject() {
        // Must exist before initEvent calls setListener on it.
        optionSearch = new OptionSearch(getMainLooper());
        isJianYi = getIntent().getBooleanExtra("jianyi", false);

        // Needs mContext and the key grids from initElements, so initElements has to run before
        // initObject.
        initAbcCustomKey();

        list = new ArrayList<>();
        selectList = new ArrayList<>();

        medicineDao = new MedicineDao(mContext, this);

        // The adapter keeps this same list instance. queryMedicineList and mergeMedicine change it
        // in place and then notify, so the field must never be reassigned.
        adapter = new SearchMedicineAdapter(mContext, list, R.layout.adapter_add_medicine_item_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Bound to the selectList instance. Every change to selections is made in place so this
        // adapter sees it.
        addMedicineAdapter = new SuggestAddMedicineAdapter(mContext, selectList, R.layout.suggest_item_add_medicine_layout);
        // The wrapper shifts positions by one. The code treats list index i as adapter position i
        // + 1 and the footer as selectList.size() + 1, which is why delete subtracts one and
        // inserts notify at selectList.size().
        lRecyclerViewAdapter = new LRecyclerViewAdapter(addMedicineAdapter);

        linearLayoutManager = new LinearLayoutManager(this);
        medicineReclerView.setLayoutManager(linearLayoutManager);
        medicineReclerView.setAdapter(lRecyclerViewAdapter);
    }

    /**
     * Sizes and fills the three letter-key grids and wires the letter, delete and hide buttons.
     * The delete and hide buttons of the digit pad are bound here too, except its delete key,
     * which initNumCustomKeyBoard binds per field.
     */
    private void initAbcCustomKey() {
        // Stops the system keyboard from opening when the search field takes focus, so the custom
        // letter keys can be used instead.
        KeyBoardUtils.hideSystemSoftKeyboard(inputSearchEdit);

        // Sizes ten keys across the screen width after 16dp of padding and nine 5dp gaps. Example:
        // a 1080px screen at density 3 gives (1080 - 48 - 135) / 10 = 89px, rounded down by
        // integer division.
        keyAbcWidth = (XSize.screenWidth(mContext) - XSize.dp2Px(mContext, 16) - XSize.dp2Px(mContext, 9 * 5)) / 10;
        // Centres the nine-key row, which has eight 5dp gaps. With the 1080px example: (1080 -
        // 89*9 - 15*8) / 2 = 159 / 2 = 79px on each side.
        int twoMargin = (XSize.screenWidth(mContext) - keyAbcWidth * 9 - XSize.dp2Px(mContext, 5) * 8) / 2;
        LinearLayout.LayoutParams twoParams = new LinearLayout.LayoutParams(-1, -1);
        twoParams.leftMargin = twoMargin;
        twoParams.rightMargin = twoMargin;
        twoParams.topMargin = XSize.dp2Px(mContext, 10);
        twoParams.bottomMargin = XSize.dp2Px(mContext, 10);
        twoGridView.setLayoutParams(twoParams);

        // Centres the seven-key row after reserving 80dp and 16dp. With the same example: (1080 -
        // 240 - 48 - 623 - 90) / 2 = 79 / 2 = 39px on each side.
        int threeMargin = (XSize.screenWidth(mContext) - XSize.dp2Px(mContext, 80) - XSize.dp2Px(mContext, 16) - keyAbcWidth * 7 - XSize.dp2Px(mContext, 5) * 6) / 2;
        // Zero width with weight 1 lets this grid take the row space left after its siblings.
        LinearLayout.LayoutParams threeParams = new LinearLayout.LayoutParams(0, -1, 1);
        threeParams.leftMargin = threeMargin;
        threeParams.rightMargin = threeMargin;
        threeGridView.setLayoutParams(threeParams);

        // Keys in QWERTY order. The loop below splits them by index into rows of 10 (0 to 9), 9
        // (10 to 18) and 7 (19 to 25), matching the key counts used in the margin sums above.
        String[] keys = {"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", "A", "S", "D", "F", "G", "H", "J", "K", "L", "Z", "X", "C", "V", "B", "N", "M"};
        oneKeyList = new ArrayList<>();
        twoKeyList = new ArrayList<>();
        threeKeyList = new ArrayList<>();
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

        // Each grid resolves the tapped letter from its own row list by position.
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

        // Hiding scrolls to the footer so the search field stays in view, clears
        // customKeyBoardShow and brings back the bottom button bar.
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

        // The digit pad's hide button does the same as the letter pad's hide icon.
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
     * Inserts at the cursor and moves the cursor past the new letter. Example: "AB" with the
     * cursor at 1 and "C" gives "ACB" with the cursor at 2. An empty field is set outright with
     * the cursor at 1. Either way the TextWatcher fires and starts a search.
     */
    private void inputChar(String str) {
        String searchStr = inputSearchEdit.getText().toString();
        if (!XString.isEmpty(searchStr)) {
            int index = inputSearchEdit.getSelectionStart();
            Editable editable = inputSearchEdit.getText();
            editable.insert(index, str);
            inputSearchEdit.setSelection(index + 1);
        } else {
            inputSearchEdit.setText(str);
            inputSearchEdit.setSelection(1);
        }
    }

    /**
     * Removes the character before the cursor and steps the cursor back. An empty field or a
     * cursor at 0 leaves the text unchanged.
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
     * Points all ten digit keys and the delete key at the given field. Called each time a quantity
     * field asks for the keyboard; setOnClickListener keeps one listener per view, so earlier
     * bindings are replaced.
     */
    private void initNumCustomKeyBoard(final EditText editText) {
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
     * Works like inputChar, with one difference: a "0" typed into an empty field is not inserted.
     * That press only reruns checkMedicineNumber to refresh the buttons. Once the field has text,
     * zero is inserted like any digit, so "1" then "0" gives "10".
     */
    private void inputNumChar(EditText editText, String str) {
        String searchStr = editText.getText().toString();
        if (!XString.isEmpty(searchStr)) {
            int index = editText.getSelectionStart();
            Editable editable = editText.getText();
            editable.insert(index, str);
            editText.setSelection(index + 1);
        } else {
            if(!str.equals("0")) {
                editText.setText(str);
                editText.setSelection(1);
            }else {
                checkMedicineNumber();
            }
        }

    }

    /**
     * Same cursor rule as deleteChar, applied to the bound quantity field.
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
     * Enables the next and save buttons only when at least one medicine is selected and every
     * selection has a quantity above zero. Example: quantities 10 and 0 disable both buttons, and
     * an empty list disables them too.
     */
    private void checkMedicineNumber() {
        if (selectList.size() != 0) {
            boolean flag = true;
            for (MedicineEntity entity : selectList) {
                if (entity.getMaximal() <= 0) {
                    flag = false;
                    break;
                }
            }

            setSaveBtnState(flag);
        } else {
            setSaveBtnState(false);
        }
    }

    @Override
    protected void initInterFace() {
        // Pull-to-refresh and load-more are off, so the list only changes through this screen's
        // own edits.
        medicineReclerView.setPullRefreshEnabled(false);
        medicineReclerView.setLoadMoreEnabled(false);
        // Attaches the footer holding the search field and results, which puts it after the last
        // selected row.
        lRecyclerViewAdapter.addFooterView(footView);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the order on every resume. Changes that other screens save through UserData show
        // up here, and selectList is rebuilt from storage.
        initOrder();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Persists the current selections whenever the screen leaves the foreground, which pairs
        // with initOrder in onResume.
        saveInfos();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initEvent() {
        // Back closes any keyboard, restores the bottom bar and finishes with result code 300.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XApp.hideKeyboard(MedicineSuggestActivityBack.this);
                customKeyBoardShow = false;
                selectKeyLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                customKayLayout.setVisibility(View.GONE);
                setResult(300);
                finish();
            }
        });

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

            // Starting a drag hides both keyboards and the switch bar, so the bottom buttons
            // return while the list is scrolled.
            @Override
            public void onScrollStateChanged(int state) {
                if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
                    selectKeyLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    customKayLayout.setVisibility(View.GONE);
                    XApp.hideKeyboard(MedicineSuggestActivityBack.this);
                    customKeyBoardShow = false;
                }
            }
        });

        //软键盘状态变化监听事件
        keyboardWatcher = KeyboardWatcher.get().init(MedicineSuggestActivityBack.this, getWindow().getDecorView(), new OnKeyboardStateChangeListener() {
            @Override
            public void onKeyboardStateChange(boolean isShow, int heightDifference) {
                systemKeyBoardShow = isShow;
                if (currentHeightDifference != heightDifference) {
                    currentHeightDifference = heightDifference;
                    if (isShow) {
                        if (!inputSearchEdit.hasFocus()) {
                            if (linearLayoutManager.findLastVisibleItemPosition() == selectList.size()) {
                                medicineReclerView.scrollToPosition(selectList.size() + 1);
                            }
                        }
                    }
                }
                // While the system keyboard is up, the keyboard-switch bar replaces the bottom
                // bar. When it closes, the bottom bar returns unless the custom keyboard is still
                // showing.
                if(isShow){
                    selectKeyLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
            }else {
                    if(!customKeyBoardShow){
                        selectKeyLayout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Toggles between the custom and the system keyboard. The row adapter gets the new mode
        // before isCustomKeyBoard flips.
        selectKeyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMedicineAdapter.setKeyBoard(!isCustomKeyBoard);
                // Switching to the system keyboard: the custom panel is hidden and the system
                // keyboard opens for whichever field has focus, with text input for search and
                // number input for quantities. With neither field focused, all input UI is closed.
                if(isCustomKeyBoard) {
                    isCustomKeyBoard = false;

                    customKeyBoardShow = false;
                    selectKeyTv.setText("切换至专用键盘");
                    bottomLayout.setVisibility(View.GONE);
                    customKayLayout.setVisibility(View.GONE);

                    if (!systemKeyBoardShow) {
                        if (inputSearchEdit.hasFocus()) {
                            inputSearchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                            KeyBoardUtils.showKeyBoard(mContext, inputSearchEdit);
                        } else if (currentNumEdit != null && currentNumEdit.hasFocus()) {
                            currentNumEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                            KeyBoardUtils.showKeyBoard(mContext, currentNumEdit);
                        } else {
                            XApp.hideKeyboard(MedicineSuggestActivityBack.this);
                            customKeyBoardShow = false;
                            selectKeyLayout.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.VISIBLE);
                            customKayLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // The system keyboard is already up, so it is only closed when neither the
                        // search field nor the current quantity field has focus.
                        if (!inputSearchEdit.hasFocus() && (currentNumEdit == null || !currentNumEdit.hasFocus())) {
                            XApp.hideKeyboard(MedicineSuggestActivityBack.this);
                            customKeyBoardShow = false;
                            selectKeyLayout.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.VISIBLE);
                            customKayLayout.setVisibility(View.GONE);
                        }
                    }
                }else {
                    // Switching to the custom keyboard: the search field gets the letter pad and
                    // any other focus gets the digit pad.
                    isCustomKeyBoard = true;

                    customKeyBoardShow = true;
                    selectKeyTv.setText("切换至系统键盘");
                    bottomLayout.setVisibility(View.GONE);
                    customKayLayout.setVisibility(View.VISIBLE);
                    if (inputSearchEdit.hasFocus()) {
                        abcKeyBoardLayout.setVisibility(View.VISIBLE);
                        numKeyBoardLayout.setVisibility(View.GONE);
                    } else {
                        abcKeyBoardLayout.setVisibility(View.GONE);
                        numKeyBoardLayout.setVisibility(View.VISIBLE);
                    }

                    // If the system keyboard is open, it is closed for the focused field. With no
                    // field focused, all input UI is closed instead.
                    if (systemKeyBoardShow) {
                        if (inputSearchEdit.hasFocus()) {
                            KeyBoardUtils.hideKeyBoard(mContext, inputSearchEdit);
                        } else if (currentNumEdit != null && currentNumEdit.hasFocus()) {
                            KeyBoardUtils.hideKeyBoard(mContext, currentNumEdit);
                        } else {
                            XApp.hideKeyboard(MedicineSuggestActivityBack.this);
                            customKeyBoardShow = false;
                            selectKeyLayout.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.VISIBLE);
                            customKayLayout.setVisibility(View.GONE);
                        }
                    }

                    // Runs in the custom branch so that a later focus on the search field does not
                    // reopen the system keyboard.
                    KeyBoardUtils.hideSystemSoftKeyboard(inputSearchEdit);
                }
            }
        });

        // Touching the search field makes it the input target by clearing currentNumEdit. It then
        // shows the custom letter pad or the system keyboard depending on isCustomKeyBoard.
        inputSearchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    currentNumEdit = null;
                    bottomLayout.setVisibility(View.GONE);
                    selectKeyLayout.setVisibility(View.VISIBLE);
                    if(isCustomKeyBoard){
                        if (systemKeyBoardShow) {
                            XApp.hideKeyboard(MedicineSuggestActivityBack.this);
                        }
                        KeyBoardUtils.hideSystemSoftKeyboard(inputSearchEdit);
                        customKeyBoardShow = true;
                        customKayLayout.setVisibility(View.VISIBLE);
                        abcKeyBoardLayout.setVisibility(View.VISIBLE);
                        numKeyBoardLayout.setVisibility(View.GONE);
                        inputSearchEdit.requestFocus();
                    }else {
                        customKeyBoardShow = false;
                        customKayLayout.setVisibility(View.GONE);

                        if(!systemKeyBoardShow){
                            KeyBoardUtils.showKeyBoard(mContext, inputSearchEdit);
                        }
                    }
                }
                // Runs for every touch event, not only ACTION_DOWN, and scrolls to the footer
                // through XDelay(200) so the field stays visible once the keyboard is laid out.
                new XDelay(200) {
                    @Override
                    public void doThread() {
                        super.doThread();
                        medicineReclerView.scrollToPosition(selectList.size() + 1);
                    }
                };
                // Returning false lets the EditText still handle the touch itself, such as placing
                // the cursor.
                return false;
            }
        });

        inputSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // A trimmed, non-blank text is handed to optionSearch, which calls back getKeyword.
            // Blank text such as "  " clears the results right away without a query.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!XString.isEmpty(s.toString().trim())) {
                    optionSearch.optionSearch(s.toString().trim());
                } else {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Tapping a search result adds it to the selection through addMedicine.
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

        // Before opening the common-prescription picker, the input target is dropped and every
        // keyboard is closed. The dosage flag and comeType 1 are passed along.
        importCommonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentNumEdit = null;
                    XApp.hideKeyboard(MedicineSuggestActivityBack.this);
                    customKeyBoardShow = false;
                    selectKeyLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    customKayLayout.setVisibility(View.GONE);

                Intent intent = new Intent(mContext, CommonPresciptionActivity.class);
                intent.putExtra("flag", flag);
                intent.putExtra("comeType", 1);
                startActivityForResult(intent, IMPORT_COMMON_REQUEST_CODE);
            }
        });

        importClassicTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentNumEdit = null;
                    XApp.hideKeyboard(MedicineSuggestActivityBack.this);
                    customKeyBoardShow = false;
                    selectKeyLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    customKayLayout.setVisibility(View.GONE);

                Intent intent = new Intent(mContext, ClassicPresciptionActivity.class);
                // The title depends on flag 1. The type extra is 1 only for flag 2 and 0 for every
                // other form.
                intent.putExtra("title", flag == 1 ? "导入丸剂药方" : "导入经典药方");
                intent.putExtra("type", flag == 2 ? 1 : 0);
                startActivityForResult(intent, IMPORT_CLASSIC_REQUEST_CODE);
            }
        });

        // Clearing asks for confirmation only when something is selected. Confirming empties
        // selectList in place, closes input UI and disables the buttons. An empty list just shows
        // a toast.
        clearTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectList.size() > 0) {
                    final XConfirm xConfirm = new XConfirm(mContext, "确定要清空所选药材吗?") {
                        @Override
                        public void onClickOK() {
                            super.onClickOK();
                            currentNumEdit = null;
                            XApp.hideKeyboard(MedicineSuggestActivityBack.this);
                            customKeyBoardShow = false;
                            selectKeyLayout.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.VISIBLE);
                            customKayLayout.setVisibility(View.GONE);

                            selectList.clear();
                            lRecyclerViewAdapter.notifyDataSetChanged();
                            setSaveBtnState(false);
                        }
                    };
                    xConfirm.showDialog();
                }else {
                    showToast("还未选择药材");
                }
            }
        });

        // Asks for a name and saves the selection as a common prescription. The window is dimmed
        // to alpha 0.6 while the dialog is up, and its dismiss listener restores alpha 1.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final SetCommonNameDialog dialog = new SetCommonNameDialog(mContext);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.alpha = 1f;
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        getWindow().setAttributes(params);
                    }
                });

                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 0.6f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
                dialog.show();
                dialog.setOnPrositiveClickListener(new SetCommonNameDialog.OnPrositiveClickListener() {
                    @Override
                    public void onConfirmClick(String name) {
                        dialog.dismiss();
                        // Names saved while flag is 4 get a fixed suffix appended. Every other
                        // form keeps the typed name as is.
                        savePrescription(name + (flag == 4 ? " (膏方)" : ""));
                    }
                });

                // The dialog size is applied after show().
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.width = XSize.dp2Px(mContext, 270);
                lp.height = XSize.dp2Px(mContext, 186);
                dialog.getWindow().setAttributes(lp);

                // After XDelay(300), the cursor moves to the end of the name field and the
                // keyboard opens for it.
                new XDelay(300) {
                    @Override
                    public void doThread() {
                        super.doThread();
                        dialog.getNameEdit().setSelection(dialog.getNameEdit().getText().length());
                        KeyBoardUtils.showKeyBoard(mContext, dialog.getNameEdit());
                    }
                };
            }
        });

        // Continues to the next step. A medicine with id 0 blocks it with an error. Otherwise any
        // over-limit medicines are listed in MedicineMoreDialog, whose confirm goes on to the
        // incompatibility check. With none, the check starts right away.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkGrain()) {
                    showError("处方中有药厂没有的药物，请删除调整");
                } else {
                    List<MedicineEntity> medicineEntityList = checkMedicineCount();
                    if (medicineEntityList.size() > 0) {
                        final MedicineMoreDialog dialog = new MedicineMoreDialog(mContext, medicineEntityList);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                WindowManager.LayoutParams params = getWindow().getAttributes();
                                params.alpha = 1f;
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                getWindow().setAttributes(params);
                            }
                        });

                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.alpha = 0.6f;
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        getWindow().setAttributes(params);
                        dialog.show();

                        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                        lp.width = XSize.dp2Px(mContext, 266);
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        dialog.getWindow().setAttributes(lp);

                        dialog.setOnPrositiveClickListener(new MedicineMoreDialog.OnPrositiveClickListener() {
                            @Override
                            public void onConfirmClick() {
                                checkMedicineSecurity();
                            }
                        });
                    } else {
                        checkMedicineSecurity();
                    }
                }
            }
        });

        // The delete callback gives an adapter position, so one is subtracted to get the list
        // index. After the removal, the buttons are rechecked through XDelay(200), or disabled
        // directly if the list is now empty.
        addMedicineAdapter.setOnDeleteListener(new SuggestAddMedicineAdapter.OnDeleteItemListener() {
            @Override
            public void onClick(int position) {
                selectList.remove(position - 1);
                addMedicineAdapter.notifyDataSetChanged();
                if (selectList.size() > 0) {
                    new XDelay(200) {
                        @Override
                        public void doThread() {
                            super.doThread();
                            checkMedicineNumber();
                        }
                    };
                } else {
                    setSaveBtnState(false);
                }
            }
        });

        // Callbacks from the selected-medicine rows.
        addMedicineAdapter.setOnTextChangeListener(new SuggestAddMedicineAdapter.OnTextChangeListener() {
            @Override
            public void onShowCustomKeyBoard(int position, EditText editText) {
                    currentNumEdit = editText;
                    bottomLayout.setVisibility(View.GONE);
                    selectKeyLayout.setVisibility(View.VISIBLE);
                    if(isCustomKeyBoard) {
                        if (systemKeyBoardShow) {
                            XApp.hideKeyboard(MedicineSuggestActivityBack.this);
                        }
                        KeyBoardUtils.hideSystemSoftKeyboard(editText);
                        customKeyBoardShow = true;
                        customKayLayout.setVisibility(View.VISIBLE);
                        abcKeyBoardLayout.setVisibility(View.GONE);
                        numKeyBoardLayout.setVisibility(View.VISIBLE);
                        editText.requestFocus();
                    }else {
                        customKeyBoardShow = false;
                        customKayLayout.setVisibility(View.GONE);

                        if(!systemKeyBoardShow){
                            KeyBoardUtils.showKeyBoard(mContext, editText);
                        }
                    }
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
                    XApp.hideKeyboard(MedicineSuggestActivityBack.this);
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
                if (selectList.size() > 0) {
                    setSaveBtnState(true);
                } else {
                    setSaveBtnState(false);
                }
            }

            @Override
            public void onTypeChanged(int position, String value) {
                updateSelectListType(position, value);
            }

            @Override
            public void onStartAction() {
                checkMedicineNumber();
            }
        });
    }

    /**
     * OptionSearch callback. The keyword it delivers is queried against the server.
     */
    @Override
    public void getKeyword(String keyword) {
        queryMedicineList(keyword);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Imports only on result 200 with data. The prescription is read from the extra that
        // matches the request code, and its medicines are then fetched by id and merged.
        if (data != null && resultCode == 200) {
            PrescriptionEntity choiceEntity = null;
            if (requestCode == IMPORT_COMMON_REQUEST_CODE) {
                choiceEntity = (PrescriptionEntity) data.getSerializableExtra("common");
            }

            if (requestCode == IMPORT_CLASSIC_REQUEST_CODE) {
                choiceEntity = (PrescriptionEntity) data.getSerializableExtra("classic");
            }

            if (choiceEntity != null) {
                getPresciptionMedicines(choiceEntity.getId());
            }
        }

        // A finished decocting step closes this screen too and passes 200 up.
        if (requestCode == REQUEST_DECOCT_CODE && resultCode == 200) {
            setResult(200);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the keyboard watcher registered in initEvent.
        keyboardWatcher.release();
    }

    //软键盘高度差
    private int currentHeightDifference = 0;

    /**
     * Created without a looper while the activity is built on the main thread, so messages from
     * the upload thread are handled on the main thread. what 1 carries the text and the uploaded
     * path for signConfirm, and what 0 reports a failed upload.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                String str = bundle.getString("str");
                String path = bundle.getString("path");
                signConfirm(str, path);
            } else if (msg.what == 0) {
                showError("图片上传失败");
            }
        }
    };

    /**
     * Loads the order from the slot chosen by isJianYi, then sets flag, the row adapter's grain
     * mode (1 only for flag 2), the title and the classic-import label. A flag outside 1 to 5
     * leaves the title and label unchanged.
     */
    private void initOrder() {
        if (isJianYi) {
            saveOrderEntity = UserData.getInstance(mContext).getAdviseOrder();
        } else {
            saveOrderEntity = UserData.getInstance(mContext).getOrder();
        }
        flag = saveOrderEntity.getFlag();
        addMedicineAdapter.setGrainula(flag == 2 ? 1 : 0);

        switch (flag) {
            case 1:
                titleTv.setText("用药建议 (丸剂)");
                importClassicTv.setText("导入丸剂药方");
                break;
            case 2:
                titleTv.setText("用药建议 (颗粒剂)");
                importClassicTv.setText("导入经典药方");
                break;
            case 3:
                titleTv.setText("用药建议 (汤剂)");
                importClassicTv.setText("导入经典药方");
                break;
            case 4:
                titleTv.setText("用药建议 (四季膏方)");
                importClassicTv.setText("导入经典药方");
                break;
            case 5:
                titleTv.setText("用药建议 (粉剂)");
                importClassicTv.setText("导入经典药方");
                break;
        }

        // A stored non-empty list replaces the selection. Clearing first makes mergeMedicines copy
        // it and keep the larger quantity when an id repeats. An empty or missing stored list
        // leaves selectList as it was.
        if(saveOrderEntity.getMedicineList() != null && saveOrderEntity.getMedicineList().size() > 0){
            selectList.clear();
            mergeMedicines(saveOrderEntity.getMedicineList());
        }
    }

    /**
     * Puts selectList on the order entity and stores it as fastjson text in the slot that
     * initOrder reads from.
     */
    private void saveInfos(){
        saveOrderEntity.setMedicineList(selectList);
        if(isJianYi){
            UserData.getInstance(mContext).saveAdviseExtractOrder(JSON.toJSONString(saveOrderEntity));
        }else {
            UserData.getInstance(mContext).saveExtractOrder(JSON.toJSONString(saveOrderEntity));
        }
    }

    //安全检查
    private void checkMedicineSecurity() {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (incompatibilityModel.getHttpSuccess()) {
                    if (incompatibilityModel.getSuccess()) {
                        if (!XString.isEmpty(incompatibilityModel.getBean())) {
                            showTabooDialog(getIncompatibility(incompatibilityModel.getBean()));
                        } else {
                            goToDecoctingType();
                        }
                    } else {
                        showInfo(incompatibilityModel.getMsg());
                    }
                } else {
                    showInfo(incompatibilityModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                incompatibilityModel = medicineDao.getIncompatibility(JSON.toJSONString(selectList), saveOrderEntity.getGranula());
            }
        };
    }

    /**
     * Splits the bean on commas and rewrites each "left:right" piece as a line "right 反 left",
     * then strips quotes and the first newline. Example: "\"A\":\"B\",\"C\":\"D\"" gives "B 反 A\nD
     * 反 C". Pieces without a colon are skipped and an empty input returns "".
     */
    private String getIncompatibility(String params) {
        String result = "";
        String[] strs = params.split(",");
        for (String str : strs) {
            if (str.contains(":")) {
                result = result + "\n" + str.split(":")[1] + " 反 " + str.split(":")[0];
            }
        }
        return result.replace("\"", "").replaceFirst("\n", "");
    }

    //十八反十九畏弹出框Dialog
    private void showTabooDialog(final String str) {
        final MedicineTabooDialog dialog = new MedicineTabooDialog(mContext, str);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.6f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        dialog.show();

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = XSize.dp2Px(mContext, 266);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);

        dialog.setOnPrositiveClickListener(new MedicineTabooDialog.OnPrositiveClickListener() {
            @Override
            public void onConfirmClick() {
                if (XString.isEmpty(saveOrderEntity.getAutographPic())) {
                    new XDelay(200) {
                        @Override
                        public void doThread() {
                            super.doThread();
                            signName(str);
                        }
                    };
                } else {
                    signConfirm(str, saveOrderEntity.getAutographPic());
                }
            }
        });
    }

    /**
     * 签名
     **/
    private void signName(final String str) {
        final MedicineSignDialog dialog = new MedicineSignDialog(mContext);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.6f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        dialog.show();

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = XSize.screenWidth(mContext) - XSize.dp2Px(mContext, 30);
        lp.height = XSize.screenHeight(mContext) - XSize.dp2Px(mContext, 60);
        dialog.getWindow().setAttributes(lp);
        dialog.setOnPrositiveClickListener(new MedicineSignDialog.OnPrositiveClickListener() {
            @Override
            public void onConfirmClick() {
                //上传签名图片
                uploadPicToService(str);
            }

            @Override
            public void onConfirmNoSign() {
                showInfo("签名不能为空");
            }
        });
    }

    /**
     * Shows the text with the signature at path. Confirming stores path as the order's signature
     * and opens the decocting screen, while signing again reopens the pad with the same text.
     */
    private void signConfirm(final String str, final String path) {
        final MedicineSignConfirmDialog dialog = new MedicineSignConfirmDialog(mContext, str, path);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.6f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        dialog.show();

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = XSize.dp2Px(mContext, 266);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);

        dialog.setOnPrositiveClickListener(new MedicineSignConfirmDialog.OnPrositiveClickListener() {
            @Override
            public void onConfirmClick() {
                saveOrderEntity.setAutographPic(path);
                goToDecoctingType();
            }

            @Override
            public void onSignAgainClick() {
                signName(str);
            }
        });
    }

    /**
     * Uploads the signature file on a new thread so the network call stays off the main thread.
     * Both results are posted to handler, which calls signConfirm with the returned path or shows
     * an error.
     */
    private void uploadPicToService(final String str) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                UploadUtil uploadUtil = new UploadUtil() {
                    @Override
                    public void onSuccess(String data) {
                        super.onSuccess(data);
                        Message msg = new Message();
                        msg.what = 1;
                        Bundle b = new Bundle();
                        b.putString("str", str);
                        b.putString("path", data);
                        msg.setData(b);
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                        handler.sendEmptyMessage(0);
                    }
                };

                uploadUtil.uploadFile(MUri.IMAGE_UPLOAD_URL, UserData.getInstance(mContext).getUid(),
                        MedicineSuggestActivityBack.signaturePath, 1);
            }
        }.start();
    }

    /**
     * The result returns through onActivityResult under REQUEST_DECOCT_CODE.
     */
    private void goToDecoctingType() {
        Intent intent = new Intent(mContext, DecoctingTypeActivity.class);
        intent.putExtra("jianyi", isJianYi);
        startActivityForResult(intent, REQUEST_DECOCT_CODE);
    }

    /**
     * Returns true if any selection has medicineId 0. The next button then refuses to continue.
     * The loop checks every entry instead of stopping at the first match.
     */
    private boolean checkGrain() {
        boolean check = false;
        for (MedicineEntity entity : selectList) {
            if (entity.getMedicineId() == 0) {
                check = true;
            }
        }

        return check;
    }

    /**
     * The position comes from the search-result adapter.
     */
    private void addMedicine(int position) {
        // Positions outside the displayed result list are ignored.
        if (position < list.size()) {
            mergeMedicine(list.get(position));
        }
    }

    /**
     * Rejects a medicine whose medicineId is already selected and shows its name in the error.
     * Otherwise it clears the search text, which also clears the results through the TextWatcher,
     * and appends the entity. Because of the header offset, the new row's adapter position equals
     * the new selectList.size().
     */
    private void mergeMedicine(MedicineEntity entity) {
        List<MedicineEntity> exchange = new ArrayList<>();
        exchange.addAll(selectList);
        if (checkSelectList(entity.getMedicineId()) != -1) {
            showError("药物列表中已存在" + entity.getMedicinename());
        } else {
            inputSearchEdit.setText("");
            inputSearchEdit.clearFocus();
            list.clear();
            adapter.notifyDataSetChanged();

            selectList.add(entity);
            lRecyclerViewAdapter.notifyItemInserted(selectList.size());
        }
    }

    /**
     * Collects selections whose quantity is above their sybxl value. Example: maximal 30 with
     * sybxl 20 is included, while 20 with 20 is not.
     */
    private List<MedicineEntity> checkMedicineCount() {
        List<MedicineEntity> list = new ArrayList<>();
        for (MedicineEntity medicineEntity : selectList) {
            if (medicineEntity.getMaximal() > medicineEntity.getSybxl()) {
                list.add(medicineEntity);
            }
        }

        return list;
    }

    /**
     * Linear search by medicineId. Returns the first matching index, or -1 if none matches.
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
     * Stores the parsed quantity. An empty or non-numeric value makes Integer.parseInt throw
     * NumberFormatException. The row refresh is posted to the main looper, not run inside the
     * adapter callback, and the list index is mapped to its adapter position first.
     */
    private void updateSelectListCount(final int index, String value) {
        if (index <= selectList.size() - 1 && index >= 0) {
            MedicineEntity entity = selectList.get(index);
            entity.setMaximal(Integer.parseInt(value));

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
     * Same deferred refresh as updateSelectListCount, but it stores the method text and only
     * checks the upper bound of the index.
     */
    private void updateSelectListType(final int index, String value) {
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
     * Merges into a copy of selectList. An id already selected is replaced by a fresh entity only
     * when the incoming quantity is larger, and new ids are appended in order. Example: selected A
     * 10, merged A 15 and B 5 gives A 15 and B 5, while merging A 8 leaves A at 10.
     */
    private void mergeMedicines(List<MedicineEntity> mergeList) {
        List<MedicineEntity> exchange = new ArrayList<>();
        exchange.addAll(selectList);

        for (MedicineEntity entity : mergeList) {
            int index = checkSelectList(entity.getMedicineId());
            if (index != -1) {
                if (entity.getMaximal() > selectList.get(index).getMaximal()) {
                    // Only these seven fields are carried into the replacement entity.
                    MedicineEntity newEntity = new MedicineEntity();
                    newEntity.setId(entity.getId());
                    newEntity.setMaximal(entity.getMaximal());
                    newEntity.setMedicineId(entity.getMedicineId());
                    newEntity.setMedicineMethod(entity.getMedicineMethod());
                    newEntity.setMedicinename(entity.getMedicinename());
                    newEntity.setSybxl(entity.getSybxl());
                    newEntity.setGranula(entity.getGranula());

                    exchange.set(index, newEntity);
                }
            } else {
                exchange.add(entity);
            }
        }

        // Copies back in place so both adapters keep their shared list. It then scrolls to the
        // footer and rechecks the buttons.
        selectList.clear();
        selectList.addAll(exchange);
        lRecyclerViewAdapter.notifyDataSetChanged();
        medicineReclerView.scrollToPosition(selectList.size() + 1);
        checkMedicineNumber();
    }

    /**
     * Builds the save payload from five fields per selection, in selection order. The
     * incompatibility check sends the whole list through JSON.toJSONString instead.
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
     * Saves the named prescription with the order's granula value. Success and each failure show
     * their own message.
     */
    private void savePrescription(final String name) {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (saveModel.getHttpSuccess()) {
                    if (saveModel.getSuccess()) {
                        showSuccess("添加到常用方成功");
                    } else {
                        showError(saveModel.getMsg());
                    }
                } else {
                    showError(saveModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                saveModel = medicineDao.savePrescription(name, 0, saveOrderEntity.getGranula(), getMedicines());
            }
        };
    }

    /**
     * Fetches the medicines of the chosen prescription. A non-empty result is merged into the
     * selection, and an empty one changes nothing.
     */
    private void getPresciptionMedicines(final long id) {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (modifyListModel.getHttpSuccess()) {
                    if (modifyListModel.getSuccess()) {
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

            @Override
            public void doThread() {
                super.doThread();
                modifyListModel = medicineDao.getPresciptionMedicines(id, saveOrderEntity.getGranula());
            }
        };
    }

    /**
     * Queries by partial name for the order's granula value. On success it replaces the result
     * list in place, including when it becomes empty. Unlike the other requests, no loading
     * indicator is shown.
     */
    private void queryMedicineList(final String likeName) {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (listModel.getHttpSuccess()) {
                    if (listModel.getSuccess()) {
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

            @Override
            public void doThread() {
                super.doThread();
                listModel = medicineDao.getMedicine(likeName, saveOrderEntity.getGranula());
            }
        };
    }

    private CustomKeyOneAdapter oneKeyAdapter;

    private CustomKeyTwoAdapter twoKeyAdapter;

    private CustomKeyThreeAdapter threeKeyAdapter;

    /**
     * True while the custom keyboard panel is visible. It keeps the switch bar shown after the
     * system keyboard closes.
     */
    private boolean customKeyBoardShow = false;

    /**
     * Mirrors the keyboard watcher's last reported state of the system keyboard.
     */
    private boolean systemKeyBoardShow = false;

    /**
     * The user's keyboard choice. It starts as the custom keyboard and is flipped by the switch
     * bar.
     */
    private boolean isCustomKeyBoard = true;

    /**
     * Keeps the next and save buttons in step, setting enabled state, background and save text
     * color together.
     */
    private void setSaveBtnState(boolean state) {
        if (state) {
            nextBtn.setBackgroundResource(R.drawable.login_btn_select_corner);
            nextBtn.setEnabled(true);

            saveBtn.setBackgroundResource(R.drawable.import_classic_prescription_corner);
            saveBtn.setEnabled(true);
            saveBtn.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
        } else {
            nextBtn.setBackgroundResource(R.drawable.login_btn_normal_corner);
            nextBtn.setEnabled(false);

            saveBtn.setBackgroundResource(R.drawable.save_common_corner);
            saveBtn.setEnabled(false);
            saveBtn.setTextColor(ContextCompat.getColor(mContext, R.color.m_placeholder_color));
        }
    }
}
