/*
 * Shows a doctor's own profile page: the header details, the specialties, the clinic schedules,
 * the follow, thanks and review counts, and the latest reviews and thank-you notes. On every
 * resume it starts six separate XTaskHelper tasks. In each task, doThread stores a DAO result in
 * one of the Model fields, and onSuccess reads that same field to fill or rebuild its views. The
 * overridden init methods look up the views, create the inflater and DAO, and attach click
 * handlers that close the page, expand the introduction, open the list screens or hand the loaded
 * profile to the edit screen. The fetch tasks use inflater and doctorDao, so initObject must have
 * run before onResume.
 */
package com.norrofen.dachuan.view.activity.doctor;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.DoctorDao;
import com.norrofen.dachuan.entity.doctor.DiseaseEntity;
import com.norrofen.dachuan.entity.doctor.DoctorInfoEntity;
import com.norrofen.dachuan.entity.doctor.DoctorInquiryEntity;
import com.norrofen.dachuan.entity.inquiry.ThanksItemEntity;
import com.norrofen.dachuan.entity.inquiry.ThanksNumEntity;
import com.norrofen.dachuan.view.adapter.InquiryAdapter;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XSize;
import com.norrofen.library.util.XString;
import com.example.xlhratingbar_lib.XLHRatingBar;
import com.github.jdsjlzx.ItemDecoration.GridItemDecoration;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.zhy.autolayout.utils.AutoUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class DoctorMainActivity extends MXBaseActivity {

    private Button backBtn;//返回按钮
    private Button editBtn;//修改按钮
    private ImageView doctorIcon;//用户头像
    private ImageView introduesIcon;//个人简介向下指针按钮
    private TextView doctorName;//用户名称
    private TextView profession;//用户职业
    private TextView goodAt;//用户擅长
    private TextView city;//用户所在地
    private TextView guanZhu;//用户关注人数
    private TextView daXie;//用户答谢人数

    private TextView introduesTitle;//个人简介
    private TextView noticeTitle;//就诊须知
    private TextView inquiryTitle;//我的门诊
    private TextView pingjiaTitle;//最新评价
    private TextView pingjiaMore;//最新评价更多
    private TextView daXieTitle;//最新答谢
    private TextView daXieMore;//最新答谢更多
    private TextView introduesDesc;//个人简介内容
    private TextView noticeDesc;//就诊须知内容
    private TextView inquiryDesc;//我的门诊内容
    private TextView pingjiaDesc;//评价内容
    private TextView daXieDesc;//答谢内容
    private View pingJiaDescLine;//评价description横线
    private View daXieDescLine;//答谢description横线

    private LinearLayout inquiryLayout;//我的门诊layout
    private LinearLayout pingJiaLayout;//评价layout
    private LinearLayout daXieLayout;//答谢layout
    private LinearLayout pingJiaTitleLayout;//评价title
    private LinearLayout daXieTitleLayout;//答谢title

    private LayoutInflater inflater;//布局加载
    private DoctorDao doctorDao;
    /**
     * Whether the introduction is currently expanded. The arrow click flips it, and rotateIcon
     * reads it to choose the arrow's angle.
     */
    private boolean isFull = false;

    /**
     * These six fields are filled by the tasks started in onResume and stay null until each first
     * fetch completes. The edit button also reads infoModel and goodAtModel, so it null-checks
     * them before use.
     */
    private Model<DoctorInfoEntity> infoModel;//个人信息model
    private Model<DiseaseEntity> goodAtModel;//个人添加的所擅长的疾病model
    private Model<DoctorInquiryEntity> inquiryModel;//我的门诊列表集合
    private Model<ThanksNumEntity> countModel;//个人信息的数量model
    private Model<ThanksItemEntity> thanksListModel;//个人答谢列表model
    private Model<ThanksItemEntity> evaluateListModel;//个人评价列表model

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_doctor_main_layout);
    }

    @Override
    protected void initElements() {
        // Each cast must match the widget type in activity_doctor_main_layout, or the lookup fails
        // with ClassCastException when the page is built.
        backBtn = (Button) findViewById(R.id.back_btn);
        editBtn = (Button) findViewById(R.id.edit_btn);
        doctorIcon = (ImageView) findViewById(R.id.user_icon);
        introduesIcon = (ImageView) findViewById(R.id.doctor_desc_sel);
        doctorName = (TextView) findViewById(R.id.doctor_name);
        profession = (TextView) findViewById(R.id.doctor_profession);
        goodAt = (TextView) findViewById(R.id.doctor_good_at);
        city = (TextView) findViewById(R.id.doctor_city);
        guanZhu = (TextView) findViewById(R.id.doctor_guanzhu);
        daXie = (TextView) findViewById(R.id.doctor_daxie);

        introduesTitle = (TextView) findViewById(R.id.doctor_desc);
        noticeTitle = (TextView) findViewById(R.id.doctor_notice_title);
        inquiryTitle = (TextView) findViewById(R.id.doctor_inquiry_title);
        pingjiaTitle = (TextView) findViewById(R.id.doctor_pingjia_title);
        // pingjiaMore and daXieMore hold the review and thanks totals that getThanksCount writes,
        // not a fixed label.
        pingjiaMore = (TextView) findViewById(R.id.doctor_pingjia_count);
        daXieTitle = (TextView) findViewById(R.id.doctor_daxie_title);
        daXieMore = (TextView) findViewById(R.id.doctor_daxie_time);
        introduesDesc = (TextView) findViewById(R.id.doctor_desc_tv);
        noticeDesc = (TextView) findViewById(R.id.doctor_notice_tv);
        inquiryDesc = (TextView) findViewById(R.id.doctor_inquiry_tv);
        pingjiaDesc = (TextView) findViewById(R.id.doctor_pingjia_tv);
        daXieDesc = (TextView) findViewById(R.id.doctor_daxie_tv);
        pingJiaDescLine = findViewById(R.id.doctor_pingjia_line);
        daXieDescLine = findViewById(R.id.doctor_daxie_line);

        inquiryLayout = (LinearLayout) findViewById(R.id.inquiry_layout);
        pingJiaLayout = (LinearLayout) findViewById(R.id.pingjia_layout);
        daXieLayout = (LinearLayout) findViewById(R.id.daxie_layout);
        pingJiaTitleLayout = (LinearLayout) findViewById(R.id.pingjia_title_layout);
        daXieTitleLayout = (LinearLayout) findViewById(R.id.daxie_title_layout);

        // Typeface.defaultFromStyle gives the default font family in bold, so the five section
        // titles keep the system font and only change weight.
        introduesTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        noticeTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        inquiryTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        pingjiaTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        daXieTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    @Override
    protected void initObject() {
        inflater = LayoutInflater.from(this);
        // Every task's doThread calls this DAO, so it has to exist before onResume starts the
        // fetches.
        doctorDao = new DoctorDao(this, this);
    }

    @Override
    protected void initInterFace() {
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        introduesIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When collapsed, the introduction shows at most 4 lines. When expanded, it allows
                // up to 100 lines, so very long text is still cut at 100.
                if (isFull) {
                    introduesDesc.setMaxLines(4);
                } else {
                    introduesDesc.setMaxLines(100);
                }
                // The flag is flipped before rotateIcon runs, so the animation reads the new state
                // rather than the old one.
                isFull = !isFull;
                rotateIcon();
            }
        });

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DoctorMainActivity.this, DoctorMainEditActivity.class);

                // Profile extras are added only after a successful info fetch has set a bean.
                // Before that, the edit screen opens without them.
                if (infoModel != null && infoModel.getBean() != null) {
                    intent.putExtra("introduction", infoModel.getBean().getIntroduction());
                    intent.putExtra("notice", infoModel.getBean().getNotice());
                    intent.putExtra("province", infoModel.getBean().getProvince());
                    intent.putExtra("city", infoModel.getBean().getCity());
                    intent.putExtra("name", infoModel.getBean().getDoctorName());
                    intent.putExtra("profession", infoModel.getBean().getProfession());
                    intent.putExtra("picture", infoModel.getBean().getHeadPic());
                }
                if (goodAtModel != null && goodAtModel.getListDatas() != null
                        && goodAtModel.getListDatas().size() > 0) {
                    // Specialties are sent in two forms: the entity list serialised to JSON with
                    // fastjson, and the already formatted text of the goodAt view, such as '擅长:
                    // Flu Cold'. Both are skipped when the list is missing or empty.
                    intent.putExtra("beGoodAt", JSON.toJSONString(goodAtModel.getListDatas()));
                    intent.putExtra("beGoodAtString", goodAt.getText().toString());
                }

                startActivity(intent);

            }
        });

        pingJiaTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DoctorMainActivity.this, EvaluateListActivity.class));
            }
        });

        daXieTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DoctorMainActivity.this, ThankListActivity.class));
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // All six fetches run again on every resume, so edits saved in DoctorMainEditActivity show
        // up when the user comes back. They are started one after another without waiting, and
        // each result updates only its own views.
        getDoctorInfo();
        getDoctorGoodAt();
        getInquiryList();
        getThanksCount();
        getEvaluateList();
        getThanksList();
    }

    /**
     * 获取个人信息
     */
    private void getDoctorInfo() {
        // This is the only fetch that shows the loading indicator. Its onSuccess calls
        // closeLoading before anything else.
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                // Failures come at two levels. If getHttpSuccess is false, the HTTP-level message
                // from getHttpMsg is shown. If getSuccess is false, the message from getMsg is
                // shown. A successful response with a null bean leaves the header unchanged.
                if (infoModel.getHttpSuccess()) {
                    if (infoModel.getSuccess()) {
                        if (infoModel.getBean() != null) {

                            // Glide loads the head picture with the doctor_default placeholder and
                            // rounds all four corners. The radius is 5 dp converted to pixels, and
                            // the 0 is the margin argument of RoundedCornersTransformation.
                            Glide.with(DoctorMainActivity.this).load(infoModel.getBean().getHeadPic())
                                    .apply(new RequestOptions().placeholder(R.mipmap.doctor_default))
                                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(XSize.dp2Px(DoctorMainActivity.this, 5.0f), 0, RoundedCornersTransformation.CornerType.ALL)))
                                    .into(doctorIcon);

                            doctorName.setText(infoModel.getBean().getDoctorName());
                            // Any audit status other than 3 shows the unverified label in place of
                            // the profession.
                            if (UserData.getInstance(DoctorMainActivity.this).getAuditStatus() != 3) {
                                profession.setText("未认证");
                            } else {
                                profession.setText(infoModel.getBean().getProfession());
                            }
                            // Province and city are joined with one space, so Zhejiang and
                            // Hangzhou display as 'Zhejiang Hangzhou'.
                            city.setText(infoModel.getBean().getProvince() + " " + infoModel.getBean().getCity());
                            if (!XString.isEmpty(infoModel.getBean().getIntroduction())) {
                                // The introduction is rendered as HTML through Html.fromHtml,
                                // while the notice below is set as plain text. An empty value
                                // keeps whatever the view already showed.
                                introduesDesc.setText(Html.fromHtml(infoModel.getBean().getIntroduction()));
                            }
                            if (!XString.isEmpty(infoModel.getBean().getNotice())) {
                                noticeDesc.setText(infoModel.getBean().getNotice());
                            }
                        }
                    } else {
                        showError(infoModel.getMsg());
                    }
                } else {
                    showError(infoModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                infoModel = doctorDao.getDoctorMainInfo();
            }
        };
    }

    /**
     * 获取个人擅长
     */
    private void getDoctorGoodAt() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                // Follows the same two-level success check as getDoctorInfo. This fetch shows no
                // loading indicator.
                if (goodAtModel.getHttpSuccess()) {
                    if (goodAtModel.getSuccess()) {
                        // A missing or empty list leaves the goodAt text unchanged, unlike the
                        // clinic, review and thanks lists, which switch to an empty state.
                        if (goodAtModel.getListDatas() != null && goodAtModel.getListDatas().size() > 0) {
                            String good = "";
                            for (DiseaseEntity entity : goodAtModel.getListDatas()) {
                                // Each name gets a leading space, so the names Flu and Cold build
                                // ' Flu Cold' and the label reads '擅长: Flu Cold'.
                                good = good + " " + entity.getName();
                            }
                            if (!XString.isEmpty(good)) {
                                goodAt.setText("擅长:" + good);
                            }
                        }
                    } else {
                        showError(goodAtModel.getMsg());
                    }
                } else {
                    showError(goodAtModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                goodAtModel = doctorDao.getDoctorBeGoodAt();
            }
        };
    }

    /**
     * 获取关注、答谢、评价数量
     */
    private void getThanksCount() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (countModel.getHttpSuccess()) {
                    if (countModel.getSuccess()) {
                        if (countModel.getBean() != null) {
                            // All four counts come from one response. The follow and thanks-person
                            // totals go in the header, and the review and thanks totals go on the
                            // two section title rows.
                            guanZhu.setText(countModel.getBean().getFollowNum() + " 人关注");
                            daXie.setText(countModel.getBean().getThanksCount() + " 人答谢");
                            pingjiaMore.setText(countModel.getBean().getDisNum() + " 条");
                            daXieMore.setText(countModel.getBean().getThanksNum() + " 次");
                        }
                    } else {
                        showError(countModel.getMsg());
                    }
                } else {
                    showError(countModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                countModel = doctorDao.getThanksCount();
            }
        };
    }

    /**
     * 获取门诊时间列表
     */
    private void getInquiryList() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (inquiryModel.getHttpSuccess()) {
                    if (inquiryModel.getSuccess()) {
                        if (inquiryModel.getListDatas() != null && inquiryModel.getListDatas().size() > 0) {
                            // Old clinic cards are removed before rebuilding, so repeated resumes
                            // do not stack duplicate cards.
                            if (inquiryLayout.getChildCount() > 0)
                                inquiryLayout.removeAllViews();
                            for (int i = 0; i < inquiryModel.getListDatas().size(); i++) {
                                DoctorInquiryEntity entity = inquiryModel.getListDatas().get(i);
                                View view = inflater.inflate(R.layout.doctor_main_inquiry_item, null, false);

                                TextView name = (TextView) view.findViewById(R.id.hospital_name);
                                TextView address = (TextView) view.findViewById(R.id.hospital_address);
                                TextView phone = (TextView) view.findViewById(R.id.hospital_phone);
                                LRecyclerView recyclerView = (LRecyclerView) view.findViewById(R.id.recycler_view);

                                name.setText(entity.getHospital());
                                address.setText(entity.getCity() + " " + entity.getStreet());
                                phone.setText(entity.getPhoneNumber());

                                // Each card's grid has 28 cells in 7 columns. The first row holds
                                // the weekday headers Monday to Sunday. Rows two to four are 21
                                // blank cells for morning, afternoon and evening, which
                                // paseVisitDate fills in.
                                List<String> contentItems = new ArrayList<String>();
                                contentItems.add("周一");
                                contentItems.add("周二");
                                contentItems.add("周三");
                                contentItems.add("周四");
                                contentItems.add("周五");
                                contentItems.add("周六");
                                contentItems.add("周日");
                                for (int k = 0; k < 21; k++) {
                                    contentItems.add("");
                                }

                                // visitDate is a comma-separated list of codes such as 'A1,B2'. A
                                // code carrying a space, like ' B2' from 'A1, B2', has length 3
                                // and is ignored by paseVisitDate.
                                String[] visits = entity.getVisitDate().split(",");
                                for (String time : visits) {
                                    paseVisitDate(time, contentItems);
                                }

                                InquiryAdapter adapter = new InquiryAdapter(DoctorMainActivity.this, contentItems, R.layout.adapter_inquiry_gridview_item);
                                LRecyclerViewAdapter lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
                                GridItemDecoration divider = new GridItemDecoration.Builder(DoctorMainActivity.this)
                                        .setHorizontal(R.dimen.m_dp_1)
                                        .setVertical(R.dimen.m_dp_1)
                                        .setColorResource(R.color.m_description_text_color)
                                        .build();
                                // Seven columns line each blank cell up under its weekday header,
                                // so index 15 lands in row three under Tuesday.
                                GridLayoutManager gridLayoutManager = new GridLayoutManager(DoctorMainActivity.this, 7);
                                // With nested scrolling off, the grid does not scroll on its own
                                // inside the page. Pull refresh and load more are disabled because
                                // the grid's 28 cells are fixed.
                                recyclerView.setNestedScrollingEnabled(false);
                                recyclerView.setLayoutManager(gridLayoutManager);
                                recyclerView.addItemDecoration(divider);
                                recyclerView.setAdapter(lRecyclerViewAdapter);
                                recyclerView.setBackgroundResource(R.drawable.inquiry_shape_bg);
                                recyclerView.setPullRefreshEnabled(false);
                                recyclerView.setLoadMoreEnabled(false);
                                // The 'no clinic' placeholder is hidden as soon as any card is
                                // built.
                                inquiryDesc.setVisibility(View.GONE);

                                inquiryLayout.addView(view);
                            }
                        } else {
                            // An empty list clears the old cards and brings the placeholder back.
                            inquiryLayout.removeAllViews();
                            inquiryDesc.setVisibility(View.VISIBLE);
                        }
                    } else {
                        showError(inquiryModel.getMsg());
                    }
                } else {
                    showError(inquiryModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                inquiryModel = doctorDao.getInquiryList();
            }
        };
    }

    /**
     * 解析就诊时间
     *
     * @param time        编号（如A1 , A2, A3）
     * @param contentItem 示例列表集合
     */
    private void paseVisitDate(String time, List<String> contentItem) {
        //time == A1 -> 周一上午
        //time == B2 -> 周二下午
        //time == A3 -> 周一晚上
        if (time.length() == 2) {
            // Only two-character codes are parsed. The letter A to G, matched case-insensitively,
            // gives the column i, with A as Monday. The digit 1, 2 or 3 picks the row that starts
            // at index 7, 14 or 21. Tracing B2: i is 1, and case 2 writes '下午' at 14 + 1 = 15, the
            // Tuesday cell of the afternoon row. The highest index, G3, is 21 + 6 = 27, the last
            // of the 28 cells.
            try {
                String[] days = {"A", "B", "C", "D", "E", "F", "G"};
                String xStr = time.substring(0, 1);
                String yStr = time.substring(1);
                for (int i = 0; i < days.length; i++) {
                    if (xStr.equalsIgnoreCase(days[i])) {
                        // A digit outside 1 to 3 matches no case and changes nothing. A non-digit
                        // second character makes parseInt throw NumberFormatException, which the
                        // catch below handles.
                        switch (Integer.parseInt(yStr)) {
                            case 1:
                                contentItem.set(7 + i, "上午");
                                break;
                            case 2:
                                contentItem.set(14 + i, "下午");
                                break;
                            case 3:
                                contentItem.set(21 + i, "晚上");
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                // Catching here keeps one malformed code from stopping the loop in getInquiryList
                // over the remaining codes.
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取患者评价
     */
    private void getEvaluateList() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (evaluateListModel.getHttpSuccess()) {
                    if (evaluateListModel.getSuccess()) {
                        if (evaluateListModel.getListDatas() != null && evaluateListModel.getListDatas().size() > 0) {
                            // Cleared when new rows arrive and when the list is empty. The empty-state text and line
                            // below are toggled by whether the list has items.
                            if (pingJiaLayout.getChildCount() > 0)
                                pingJiaLayout.removeAllViews();
                            for (ThanksItemEntity entity : evaluateListModel.getListDatas()) {
                                View view = inflater.inflate(R.layout.doctor_main_pingjia_item, null, false);
                                // AutoUtils.autoSize applies the autolayout library's scaling to
                                // each inflated review row. The clinic cards in getInquiryList are
                                // added without this call.
                                AutoUtils.autoSize(view);

                                CircleImageView icon = (CircleImageView) view.findViewById(R.id.pingjia_icon);
                                TextView name = (TextView) view.findViewById(R.id.pingjia_name);
                                TextView time = (TextView) view.findViewById(R.id.pingjia_time);
                                TextView desc = (TextView) view.findViewById(R.id.pingjia_desc);
                                XLHRatingBar bar = (XLHRatingBar) view.findViewById(R.id.pingjia_ratingbar);

                                // The reviewer's avatar loads through Glide into a
                                // CircleImageView, with patient_default as the placeholder.
                                Glide.with(DoctorMainActivity.this).load(entity.getUserPic())
                                        .apply(new RequestOptions().placeholder(R.mipmap.patient_default)).into(icon);

                                name.setText(entity.getUserName());
                                time.setText(entity.getCreattime());
                                desc.setText(entity.getContent());
                                // The entity's level sets how many stars the rating bar shows as
                                // selected.
                                bar.setCountSelected(entity.getLevel());

                                pingJiaLayout.addView(view);
                            }
                            // The empty-state text and its divider line are hidden once at least
                            // one review row has been added.
                            pingjiaDesc.setVisibility(View.GONE);
                            pingJiaDescLine.setVisibility(View.GONE);
                        } else {
                            pingJiaLayout.removeAllViews();
                            pingjiaDesc.setVisibility(View.VISIBLE);
                            pingJiaDescLine.setVisibility(View.VISIBLE);
                        }
                    } else {
                        showError(evaluateListModel.getMsg());
                    }
                } else {
                    showError(evaluateListModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // Reviews and thanks both come from the DAO's getThanksList call. Only the last
                // argument differs: 1 here and 2 in the thanks fetch.
                evaluateListModel = doctorDao.getThanksList(0, 3, 1);
            }
        };
    }

    /**
     * 获取患者答谢列表
     */
    private void getThanksList() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (thanksListModel.getHttpSuccess()) {
                    if (thanksListModel.getSuccess()) {
                        if (thanksListModel.getListDatas() != null && thanksListModel.getListDatas().size() > 0) {
                            // Rebuilt the same way as the review list. Old rows are cleared when
                            // new rows arrive, and the empty branch clears them and shows the
                            // placeholder and line.
                            if (daXieLayout.getChildCount() > 0)
                                daXieLayout.removeAllViews();
                            for (ThanksItemEntity entity : thanksListModel.getListDatas()) {
                                View view = inflater.inflate(R.layout.doctor_main_daxie_item, null, false);
                                // Each thanks row is scaled by autolayout, the same as the review
                                // rows.
                                AutoUtils.autoSize(view);

                                CircleImageView icon = (CircleImageView) view.findViewById(R.id.daxie_icon);
                                TextView name = (TextView) view.findViewById(R.id.daxie_name);
                                TextView time = (TextView) view.findViewById(R.id.daxie_time);
                                TextView money = (TextView) view.findViewById(R.id.daxie_money);
                                TextView desc = (TextView) view.findViewById(R.id.daxie_desc);

                                Glide.with(DoctorMainActivity.this).load(entity.getUserPic())
                                        .apply(new RequestOptions().placeholder(R.mipmap.patient_default)).into(icon);
                                name.setText(entity.getUserName());
                                time.setText(entity.getCreattime());
                                // The amount is wrapped in fixed text, so a money value of 50
                                // displays as '答谢 50 元'.
                                money.setText("答谢 " + entity.getMoney() + " 元");
                                desc.setText(entity.getContent());

                                daXieLayout.addView(view);
                            }
                            daXieDesc.setVisibility(View.GONE);
                            daXieDescLine.setVisibility(View.GONE);
                        } else {
                            daXieLayout.removeAllViews();
                            daXieDesc.setVisibility(View.VISIBLE);
                            daXieDescLine.setVisibility(View.VISIBLE);
                        }
                    } else {
                        showError(thanksListModel.getMsg());
                    }
                } else {
                    showError(thanksListModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // The result replaces thanksListModel, and onSuccess above reads it to build the
                // rows.
                thanksListModel = doctorDao.getThanksList(0, 3, 2);
            }
        };
    }

    /**
     * 旋转图标实现方法
     */
    private void rotateIcon() {
        // The start and end angles always resolve to the same value: 180 when expanded and 0 when
        // collapsed. The arrow is therefore set straight to that angle, not swept through the
        // turn. Rotation is around the icon's own centre, at 0.5 of its width and height.
        Animation rotateAnimation = new RotateAnimation(isFull ? 180f : 0f, !isFull ? 0f : 180f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // fillAfter keeps the final angle once the 50 ms run ends. Without it, the arrow would
        // return to its unrotated state after each click.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(50);
        rotateAnimation.setRepeatCount(0);

        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);

        introduesIcon.startAnimation(rotateAnimation);
    }


}
