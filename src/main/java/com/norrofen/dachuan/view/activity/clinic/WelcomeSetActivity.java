/*
 * Lets the user edit a welcome message as HTML in a rich-text editor and submit it through
 * ClinicDao. The editor is preloaded from the "welcome" intent extra, and after a successful save
 * the current HTML is returned to the caller under that same key. Each toolbar button flips its
 * own icon flag and runs the matching editor command. The text-colour button slides a colour
 * picker panel open or shut with a height animation, guarded by isAnimating. Picked images are
 * cropped to a square, uploaded on a worker thread and inserted into the editor through a
 * main-thread Handler.
 */
package com.norrofen.dachuan.view.activity.clinic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MUri;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.ClinicDao;
import com.norrofen.dachuan.view.widget.ColorPickerView;
import com.norrofen.dachuan.view.widget.RichEditor;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.UploadUtil;
import com.norrofen.library.util.XDelay;
import com.norrofen.library.util.XFile;
import com.norrofen.library.util.XString;
import com.norrofen.library.widget.actionsheet.OptionButton;
import com.norrofen.library.widget.actionsheet.SheetOnClickListener;
import com.norrofen.library.widget.actionsheet.SheetPopWindow;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;
import com.yanzhenjie.durban.Controller;
import com.yanzhenjie.durban.Durban;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Implements View.OnClickListener so that one onClick method can serve every formatting button
 * that initClickListener registers with this activity.
 */
public class WelcomeSetActivity extends MXBaseActivity implements View.OnClickListener {

    /**
     * The editor's HTML is the one value behind the character counter, the empty check before
     * submitting, the upload payload and the returned result extra.
     */
    private RichEditor mEditor;

    private ImageView mBold;
    /**
     * A TextView used as a colour swatch: its background takes each picked colour, and tapping it
     * opens or closes llColorView.
     */
    private TextView mTextColor;
    /**
     * The colour panel. Its visibility is the open/closed state (GONE means closed), and its
     * layout height is what the drop animation changes.
     */
    private LinearLayout llColorView;
    private TextView mPreView;
    private ImageView mUnderline;
    private ImageView mListOL;
    private ImageView mListUL;
    private ImageView mItalic;
    private ImageView mAlignLeft;
    private ImageView mAlignRight;
    private ImageView mAlignCenter;
    private ImageView mIndent;
    private ImageView mOutdent;
    private ImageView mBlockquote;
    private ImageView mStrikethrough;
    private ImageView mSuperscript;
    private ImageView mSubscript;

    private TextView mImage;

    private Button backBtn;
    private TextView confirmTv;

    /**
     * Shows the length of the editor's HTML, markup included, so "<b>Hi</b>" counts as 9
     * characters, not 2.
     */
    private TextView nowCountTv;

    /**
     * Each of these flags records which of two icons its button shows. All start false and flip on
     * every click of their button, whatever the editor content is.
     */
    boolean isClickBold = false;
    /**
     * Set to true just before an open or close animation starts and cleared in that animation's
     * onAnimationEnd, so taps on the colour button during an animation are ignored.
     */
    boolean isAnimating = false;//是否动画执行中
    boolean isListOl = false;
    boolean isListUL = false;
    boolean isUnderline = false;
    boolean isItalic = false;
    boolean isAlignLeft = false;
    boolean isAlignRight = false;
    boolean isAlignCenter = false;
    boolean isIndent = false;
    boolean isOutdent = false;
    boolean isBlockquote = false;
    boolean isStrikethrough = false;
    boolean isSuperscript = false;
    boolean isSubscript = false;

    private Context mContext;
    /**
     * The panel's natural height in pixels, measured once in getViewMeasureHeight; it is the end
     * value of every opening animation.
     */
    private int mFoldedViewMeasureHeight;
    /**
     * Receives the "welcome" intent extra in initObject and is used only to preload the editor.
     */
    private String introduction = "";

    private ClinicDao clinicDao;
    /**
     * Written by the task helper's doThread and read by its onSuccess, so onSuccess depends on
     * doThread having run first.
     */
    private Model commitModel;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // The layout must contain every view id that the init methods below look up, or the casts
        // and listener calls will fail.
        setContentView(R.layout.activity_welcome_set);
    }

    @Override
    protected void initElements() {
        // initObject and initEvent use mEditor and the menu views found here, so these lookups
        // must be done before either of them runs.
        backBtn = (Button) findViewById(R.id.back_btn);
        confirmTv = (TextView) findViewById(R.id.confirm_tv);
        nowCountTv = (TextView) findViewById(R.id.edit_free_count);

        initEditor();
        initMenu();
        // Needs mTextColor and mEditor, so it must come after initEditor and initMenu.
        initColorPicker();
    }

    @Override
    protected void initObject() {
        mContext = this;
        clinicDao = new ClinicDao(mContext, this);
        // When the extra is missing or empty, the editor keeps its blank content and the counter
        // keeps its layout text.
        introduction = getIntent().getStringExtra("welcome");
        if (!XString.isEmpty(introduction)) {
            mEditor.setHtml(introduction);
            // Uses the same measure as the text-change listener, the length of the editor's HTML,
            // so the count stays consistent once editing begins.
            nowCountTv.setText(mEditor.getHtml().length() + "");
        }
    }

    @Override
    protected void initInterFace() {
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        // Back closes the screen without calling setResult, so the caller gets no welcome extra.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission only starts when the editor has HTML; otherwise a prompt is shown and
                // nothing is sent.
                String content = mEditor.getHtml();
                if (!XString.isEmpty(content)) {
                    commitInfo();
                } else {
                    showInfo("请填写欢迎语");
                }
            }
        });
        // Registered after initElements has found the views, because every listener target must
        // already be assigned.
        initClickListener();
    }

    //------------------文本编辑相关
    // 点击事件初始化
    private void initClickListener() {
        // 粗体
        mBold.setOnClickListener(this);
        // 文字颜色开关
        mTextColor.setOnClickListener(this);
        // 预览
        mPreView.setOnClickListener(this);
        // 插入图片
        mImage.setOnClickListener(this);
        // 有序列表
        mListOL.setOnClickListener(this);
        // 无序列表
        mListUL.setOnClickListener(this);
        // 下划线
        mUnderline.setOnClickListener(this);
        // 斜体
        mItalic.setOnClickListener(this);
        // 居左
        mAlignLeft.setOnClickListener(this);
        // 居右
        mAlignRight.setOnClickListener(this);
        // 居中
        mAlignCenter.setOnClickListener(this);
        // 缩进
        mIndent.setOnClickListener(this);
        // 缩出
        mOutdent.setOnClickListener(this);
        // 引用
        mBlockquote.setOnClickListener(this);
        // 删除线
        mStrikethrough.setOnClickListener(this);
        // 上标
        mSuperscript.setOnClickListener(this);
        // 下标
        mSubscript.setOnClickListener(this);
    }

    /**
     * 编辑框初始化
     */
    private void initEditor() {
        mEditor = (RichEditor) findViewById(R.id.re_main_editor);
        // The editor's base style: 14 size, black text on white, with 10 padding on each side.
        mEditor.setEditorFontSize(14);//字体大小
        mEditor.setEditorFontColor(Color.BLACK);//字体颜色
        mEditor.setEditorBackgroundColor(Color.WHITE);//背景颜色
        mEditor.setPadding(10, 10, 10, 10);//内边距
        // Fires as the user edits and keeps the counter in step with the HTML length.
        mEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                Log.d("mEditor","html文本："+  text);
                nowCountTv.setText(text.length() + "");
            }
        });
    }

    /**
     * 颜色选择器初始化
     */
    private void initColorPicker() {
        // Only the change callback does anything; the touch start and stop callbacks are empty.
        ColorPickerView colorPicker = (ColorPickerView) findViewById(R.id.cpv_main_color);
        colorPicker.setOnColorPickerChangeListener(new ColorPickerView.OnColorPickerChangeListener() {
            @Override
            public void onColorChanged(ColorPickerView picker, int color) {
                // Each colour change updates both the swatch and the editor's text colour, so the
                // swatch always shows the colour last applied.
                mTextColor.setBackgroundColor(color);
                mEditor.setTextColor(color);
            }

            @Override
            public void onStartTrackingTouch(ColorPickerView picker) {
            }

            @Override
            public void onStopTrackingTouch(ColorPickerView picker) {

            }
        });
    }

    /**
     * 菜单初始化
     */
    private void initMenu() {
        // 粗体按钮
        mBold = (ImageView) findViewById(R.id.button_bold);
        // 文字颜色按钮
        mTextColor = (TextView) findViewById(R.id.button_text_color);
        // 颜色菜单可见性控制
        llColorView = (LinearLayout) findViewById(R.id.ll_main_color);
        // 预览
        mPreView = (TextView) findViewById(R.id.tv_main_preview);
        // 插入图片
        mImage = (TextView) findViewById(R.id.button_image);
        // 有序列表
        mListOL = (ImageView) findViewById(R.id.button_list_ol);
        // 无序列表
        mListUL = (ImageView) findViewById(R.id.button_list_ul);
        // 下划线
        mUnderline = (ImageView) findViewById(R.id.button_underline);
        // 斜体
        mItalic = (ImageView) findViewById(R.id.button_italic);
        // 居左
        mAlignLeft = (ImageView) findViewById(R.id.button_align_left);
        // 居右
        mAlignRight = (ImageView) findViewById(R.id.button_align_right);
        // 居中
        mAlignCenter = (ImageView) findViewById(R.id.button_align_center);
        // 缩进
        mIndent = (ImageView) findViewById(R.id.button_indent);
        // 缩出
        mOutdent = (ImageView) findViewById(R.id.button_outdent);
        // 引用
        mBlockquote = (ImageView) findViewById(R.id.action_blockquote);
        // 删除线
        mStrikethrough = (ImageView) findViewById(R.id.action_strikethrough);
        // 上标
        mSuperscript = (ImageView) findViewById(R.id.action_superscript);
        // 下标
        mSubscript = (ImageView) findViewById(R.id.action_subscript);
        // Measures the panel right after it is found, so mFoldedViewMeasureHeight is ready before
        // the first tap on the colour button.
        getViewMeasureHeight();
    }

    private void getViewMeasureHeight() {
        // An UNSPECIFIED spec with size 0 lets the panel report its full natural height, even
        // while it is hidden or not yet laid out.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        llColorView.measure(w, h);
        int height = llColorView.getMeasuredHeight();//颜色菜单的测量高度
        // The measured height is already in pixels and is used as is. The result is
        // the open height for the colour menu, and it is computed only once, here.
        mFoldedViewMeasureHeight = height;
    }

    /**
     * Shows a loading indicator, saves the editor's HTML through ClinicDao in doThread, then
     * handles the reply in onSuccess.
     */
    private void commitInfo() {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                // A transport-level failure shows getHttpMsg. A request that reached the server
                // but was rejected shows getMsg. Only when both checks pass does the screen close.
                if (commitModel.getHttpSuccess()) {
                    if (commitModel.getSuccess()) {
                        showSuccess("修改成功");
                        // The 1200 ms delay leaves the success notice on screen before the result
                        // is set and the activity finishes.
                        new XDelay(1200) {
                            @Override
                            public void doThread() {
                                super.doThread();
                                Intent intent = new Intent();
                                intent.putExtra("welcome", mEditor.getHtml());
                                // The caller gets result code 200 with the saved HTML in the
                                // "welcome" extra, the same key this screen reads on entry.
                                setResult(200, intent);
                                finish();
                            }
                        };
                    } else {
                        showError(commitModel.getMsg());
                    }
                } else
                    showError(commitModel.getHttpMsg());
            }

            @Override
            public void doThread() {
                super.doThread();
                // The HTML is read again here rather than reusing the copy checked in the confirm
                // listener, so any edits made in between are what gets saved.
                String content = mEditor.getHtml();
                commitModel = clinicDao.setWelcome(content);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Every formatting case follows one pattern: choose an icon from the current flag, flip
        // the flag, then run the editor command once per click.
        switch (v.getId()) {
            case R.id.button_bold: {//加粗
                // The flag is read before it flips. On the first click it is false, so the active
                // bold_ icon is shown and the flag becomes true; the second click restores the
                // plain icon and sets it back to false.
                if (isClickBold) {//是否是原来的
                    mBold.setImageResource(R.drawable.bold);//原来的图片
                } else {
                    mBold.setImageResource(R.drawable.bold_);
                }
                isClickBold = !isClickBold;
                mEditor.setBold();
                break;
            }
            case R.id.button_text_color: {//选择颜色
                // Taps that arrive while an animation runs fall through with no effect; the
                // animation's end listener later clears the flag.
                if (!isAnimating) {
                    isAnimating = true;
                    //切换颜色菜单
                    if (llColorView.getVisibility() == View.GONE) {
                        animateOpen(llColorView);
                    } else {
                        animateClose(llColorView);
                    }
                }
                break;
            }
            case R.id.button_image: {//图片获取
                // The crop output folder is chosen at tap time: the pics folder on external
                // storage, a year folder, then a month-and-day folder, from the device's current
                // date and locale.
                photoPath = XFile.getSdDir("bzc/pics/" + new SimpleDateFormat("yyyy/MMdd", Locale.getDefault())
                                .format(new Date()) + "/");
                // photoPath is set before the sheet opens, so cropImage, reached later from the
                // sheet, always has an output directory.
                showPopupWindow();
                break;
            }
            case R.id.button_list_ol: {//有序列表
                if (isListOl) {
                    mListOL.setImageResource(R.drawable.list_ol);
                } else {
                    mListOL.setImageResource(R.drawable.list_ol_);
                }
                isListOl = !isListOl;
                mEditor.setNumbers();
                break;
            }
            case R.id.button_list_ul: {//无序列表
                if (isListUL) {
                    mListUL.setImageResource(R.drawable.list_ul);
                } else {
                    mListUL.setImageResource(R.drawable.list_ul_);
                }
                isListUL = !isListUL;
                mEditor.setBullets();
                break;
            }
            case R.id.button_underline: {//下划线
                if (isUnderline) {
                    mUnderline.setImageResource(R.drawable.underline);
                } else {
                    mUnderline.setImageResource(R.drawable.underline_);
                }
                isUnderline = !isUnderline;
                mEditor.setUnderline();
                break;
            }
            case R.id.button_italic: {//斜体
                if (isItalic) {
                    mItalic.setImageResource(R.drawable.lean);
                } else {
                    mItalic.setImageResource(R.drawable.lean_);
                }
                isItalic = !isItalic;
                mEditor.setItalic();
                break;
            }
            case R.id.button_align_left: {
                if (isAlignLeft) {
                    mAlignLeft.setImageResource(R.drawable.align_left);
                } else {
                    mAlignLeft.setImageResource(R.drawable.align_left_);
                }
                isAlignLeft = !isAlignLeft;
                mEditor.setAlignLeft();
                break;
            }
            case R.id.button_align_right: {
                if (isAlignRight) {
                    mAlignRight.setImageResource(R.drawable.align_right);
                } else {
                    mAlignRight.setImageResource(R.drawable.align_right_);
                }
                isAlignRight = !isAlignRight;
                mEditor.setAlignRight();
                break;
            }
            case R.id.button_align_center: {
                if (isAlignCenter) {
                    mAlignCenter.setImageResource(R.drawable.align_center);
                } else {
                    mAlignCenter.setImageResource(R.drawable.align_center_);
                }
                isAlignCenter = !isAlignCenter;
                mEditor.setAlignCenter();
                break;
            }
            case R.id.button_indent: {
                if (isIndent) {
                    mIndent.setImageResource(R.drawable.indent);
                } else {
                    mIndent.setImageResource(R.drawable.indent_);
                }
                isIndent = !isIndent;
                mEditor.setIndent();
                break;
            }
            case R.id.button_outdent: {
                if (isOutdent) {
                    mOutdent.setImageResource(R.drawable.outdent);
                } else {
                    mOutdent.setImageResource(R.drawable.outdent_);
                }
                isOutdent = !isOutdent;
                mEditor.setOutdent();
                break;
            }
            case R.id.action_blockquote: {
                if (isBlockquote) {
                    mBlockquote.setImageResource(R.drawable.blockquote);
                } else {
                    mBlockquote.setImageResource(R.drawable.blockquote_);
                }
                isBlockquote = !isBlockquote;
                mEditor.setBlockquote();
                break;
            }
            case R.id.action_strikethrough: {
                if (isStrikethrough) {
                    mStrikethrough.setImageResource(R.drawable.strikethrough);
                } else {
                    mStrikethrough.setImageResource(R.drawable.strikethrough_);
                }
                isStrikethrough = !isStrikethrough;
                mEditor.setStrikeThrough();
                break;
            }
            case R.id.action_superscript: {
                if (isSuperscript) {
                    mSuperscript.setImageResource(R.drawable.superscript);
                } else {
                    mSuperscript.setImageResource(R.drawable.superscript_);
                }
                isSuperscript = !isSuperscript;
                mEditor.setSuperscript();
                break;
            }
            case R.id.action_subscript: {
                if (isSubscript) {
                    mSubscript.setImageResource(R.drawable.subscript);
                } else {
                    mSubscript.setImageResource(R.drawable.subscript_);
                }
                isSubscript = !isSubscript;
                mEditor.setSubscript();
                break;
            }
            default:
                break;
        }
    }

    private void animateOpen(final LinearLayout view) {
        view.setVisibility(View.VISIBLE);
        // The panel is made visible first, then grows from 0 to the measured height; at 0 height
        // it takes no space when it first appears.
        ValueAnimator animator = createDropAnimator(view, 0, mFoldedViewMeasureHeight);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }
        });
        animator.start();
    }

    private void animateClose(final LinearLayout view) {
        // Closing starts from the panel's current on-screen height instead of the stored one, so
        // the shrink begins at the exact size shown.
        int origHeight = view.getHeight();
        ValueAnimator animator = createDropAnimator(view, origHeight, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE is set only once the height reaches 0, so the next tap on the colour button
                // finds GONE and opens the panel again.
                view.setVisibility(View.GONE);
                isAnimating = false;
            }
        });
        animator.start();
    }

    private ValueAnimator createDropAnimator(final View view, int start, int end) {
        // Animates integer pixel heights. Every frame writes the value into the view's layout
        // params and reapplies them, which makes the view re-layout at that height.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * The output directory for cropped images, written in the image-button case of onClick and
     * read by cropImage.
     */
    private String photoPath = "";

    private void showPopupWindow() {
        // Builds a two-option sheet. Index 0 is the album and index 1 is the camera, matching the
        // order in which addChildren is called; other indexes do nothing.
        SheetPopWindow popWindow = new SheetPopWindow(this);
        OptionButton photo = new OptionButton(mContext);
        photo.initView("相册");
        OptionButton camera = new OptionButton(mContext);
        camera.initView("拍照");
        popWindow.addChildren(photo);
        popWindow.addChildren(camera);
        popWindow.setOnSheetClickListener(new SheetOnClickListener() {
            @Override
            public void onClick(View v, int index) {
                switch (index) {
                    case 0:
                        albumImage();
                        break;
                    case 1:
                        albumCamera();
                        break;
                }
            }
        });
        popWindow.showSheet();
    }

    private void albumCamera() {
        // The camera returns one file path, which is wrapped in a list because cropImage takes a
        // list.
        Album.camera(this)
                .image()
                .requestCode(REQUEST_CAMERA)
                .onResult(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, @NonNull String result) {
                        ArrayList<String> pictures = new ArrayList<>();
                        pictures.add(result);
                        cropImage(pictures);
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, @NonNull String result) {

                    }
                })
                .start();
    }

    private void albumImage() {
        // Multiple-choice mode with selectCount(1) limits the pick to one image, shown in a
        // two-column grid with the in-album camera turned off. The selected files' paths are
        // collected and passed on to be cropped.
        Album.image(mContext)
                .multipleChoice()
                .widget(Widget.newDarkBuilder(mContext)
                        .title("图片选择")
                        .statusBarColor(ContextCompat.getColor(mContext,
                                                               R.color.colorPrimaryDark))
                        .toolBarColor(ContextCompat.getColor(mContext,
                                                             R.color.colorPrimaryDark))
                        // Checked mark color.
                        .mediaItemCheckSelector(Color.WHITE,
                                                ContextCompat.getColor(mContext,
                                                                       R.color.album_ColorPrimary))
                        .build())
                .requestCode(REQUEST_ALBUM)
                .camera(false)
                .columnCount(2)
                .selectCount(1)
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                        ArrayList<String> pictures = new ArrayList<>();
                        for (AlbumFile albumFile : result) {
                            pictures.add(albumFile.getPath());
                        }
                        cropImage(pictures);
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, @NonNull String result) {

                    }
                })
                .start();
    }

    private void cropImage(ArrayList<String> paths) {
        // Crops to a 1:1 image no larger than 500 by 500, saved in photoPath at quality 90.
        // Rotation and scale are enabled in the controller, and the result returns to
        // onActivityResult under REQUEST_CROP_IMAGE.
        Durban.with(this)
                .title("裁剪图片")
                .statusBarColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark))
                .toolBarColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                .inputImagePaths(paths)
                .outputDirectory(photoPath)
                .maxWidthHeight(500, 500)
                .aspectRatio(1, 1)
                .compressFormat(0)
                .compressQuality(90)
                .gesture(3)
                .controller(Controller.newBuilder()
                                    .enable(false)
                                    .rotation(true)
                                    .rotationTitle(true)
                                    .scale(true)
                                    .scaleTitle(true)
                                    .build())
                .requestCode(REQUEST_CROP_IMAGE)
                .start();
    }

    /**
     * Only REQUEST_CROP_IMAGE is checked in onActivityResult. Camera and album picks are delivered
     * to their onResult actions instead.
     */
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_ALBUM = 1100;
    private static final int REQUEST_CROP_IMAGE = 200;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only a successful crop. Cancelled crops and other request codes fall through
        // without action.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CROP_IMAGE:
                if (resultCode == RESULT_OK) {
                    // After Crop.
                    ArrayList<String> mImageList = Durban.parseResult(data);
                    // Only the first cropped path is used, even if the list holds more than one.
                    // An empty or null list skips the upload.
                    if (mImageList != null && mImageList.size() > 0) {
                        //获取截图后的图片
                        lastFileName = mImageList.get(0);
                        // Must come after lastFileName is assigned, because the upload thread
                        // reads that field to find the file to send.
                        uploadPicToService();
                    }
                }
                break;
        }
    }

    /**
     * Shared between onActivityResult, which writes the cropped file path, and the upload thread,
     * which reads it.
     */
    private String lastFileName = "";
    /**
     * Created on the thread that builds the activity and bound to that thread's looper, so
     * handleMessage runs there. Message what 1 carries the upload response string in obj; what 0
     * means failure; any other code is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {//上传成功
                String path = (String) msg.obj;
                // The response string is passed unchanged as the image source, so the upload must
                // return a usable image URL for the picture to appear.
                mEditor.insertImage(path, "dachshund");
            } else if (msg.what == 0) {
                showError("图片上传失败");
            }
        }
    };

    private void uploadPicToService() {
        // The upload runs on its own thread. Its callbacks only post messages, so the editor and
        // the error display are touched only from the handler's thread.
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
                        msg.obj = data;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                        handler.sendEmptyMessage(0);
                    }
                };
                // Sends the cropped file to the image upload URL together with the current user's
                // uid; the result comes back through the onSuccess or onFail override above.
                uploadUtil.uploadFile(MUri.IMAGE_UPLOAD_URL,
                                      UserData.getInstance(mContext)
                                              .getUid(),
                                      lastFileName,
                                      1);
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        // The editor is destroyed before super.onDestroy. The null check covers the case where
        // initElements never assigned it.
        if (mEditor != null) {
            mEditor.destroy();
        }
        super.onDestroy();
    }
}
