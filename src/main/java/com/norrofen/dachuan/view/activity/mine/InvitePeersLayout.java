/*
 * Shows a two-tab invitation screen, with a description pane and an invite record list, and sends
 * peer invitations through several share channels. The base activity's init hooks find the views,
 * build the list adapter and tabs, load the records and then wire the listeners. Each XTaskHelper
 * here writes a model field in doThread that its onSuccess then reads. Every share option first
 * fetches share info by type code into shareModel. The success handler then either posts a web
 * link through the Umeng ShareAction or opens the SMS or face-to-face dialog, and both of those
 * dialogs read that same shareModel.
 */
package com.norrofen.dachuan.view.activity.mine;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.DoctorDao;
import com.norrofen.dachuan.entity.InviteDoctorEntity;
import com.norrofen.dachuan.entity.ShareInviteEntity;
import com.norrofen.dachuan.utils.KeyBoardUtils;
import com.norrofen.dachuan.view.adapter.InviteAdapter;
import com.norrofen.dachuan.view.widget.dialog.FaceInviteDialog;
import com.norrofen.dachuan.view.widget.dialog.MessageInviteDialog;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XDelay;
import com.norrofen.library.widget.adapter.DividerLine;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.zackratos.ultimatebar.UltimateBar;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * @ Describe 邀请统计
 */

public class InvitePeersLayout extends MXBaseActivity {

    //　返回
    private Button backBtn;

    // Tablayout
    private TabLayout tabLayout;

    // 说明简介
    private LinearLayout descLayout;

    // 记录列表
    private LinearLayout listLayout;

    // 暂无记录
    private RelativeLayout noDataLayout;

    // 列表
    private LRecyclerView recyclerView;

    // 邀请好友
    private TextView confirmTv;

    // 说明
    private TextView descOneTv;
    private TextView descTwoTv;
    private TextView descThreeTv;
    private TextView descFourTv;

    // 最后说明
    private TextView adviceTv;

    // 数据源
    private List<InviteDoctorEntity> mList;
    /**
     * inviteAdapter renders the rows, and the LRecyclerViewAdapter wraps it for the LRecyclerView;
     * change notifications go to the wrapper.
     */
    private InviteAdapter inviteAdapter;
    private LRecyclerViewAdapter adapter;


    // 数据中心
    private DoctorDao doctorDao;

    /**
     * Written by the record task's doThread and read by its onSuccess.
     */
    private Model<InviteDoctorEntity> listModel;

    /**
     * Holds the most recent share info; the SMS, face and media share paths all read its bean
     * after getShareInfo has filled it.
     */
    private Model<ShareInviteEntity> shareModel;

    /**
     * Holds the registration check result for getRegisterInfo; its bean is compared against the
     * string "1".
     */
    private Model<String> statusModel;

    /**
     * isOpenStatusBarColor is cleared before UltimateBar sets up the immersive bar with statusDark
     * true and both navigation options false.
     */
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invite_peers_layout);
        isOpenStatusBarColor = false;

        UltimateBar
                .Companion.
                with(this)
                .statusDark(true)
                .applyNavigation(false)
                .navigationDark(false)
                .create()
                .immersionBar();
    }

    /**
     * Fills every view field. This must run before initObject and initEvent, which use
     * recyclerView, tabLayout, backBtn and confirmTv without null checks.
     */
    @Override
    protected void initElements() {
        // 返回
        backBtn = (Button) findViewById(R.id.back_btn);

        // TabLayout
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        // 说明简介
        descLayout = (LinearLayout) findViewById(R.id.desc_layout);

        // 记录列表
        listLayout = (LinearLayout) findViewById(R.id.list_layout);

        // 暂无记录
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);

        // 列表
        recyclerView = (LRecyclerView) findViewById(R.id.recycler_view);

        // 邀请
        confirmTv = (TextView) findViewById(R.id.invite_text);

        // 说明
        descOneTv = (TextView) findViewById(R.id.desc_one_text);
        // The four description lines and the advice line all get bold drawn through their Paint.
        descOneTv.getPaint().setFakeBoldText(true);

        descTwoTv = (TextView) findViewById(R.id.desc_two_text);
        descTwoTv.getPaint().setFakeBoldText(true);

        descThreeTv = (TextView) findViewById(R.id.desc_three_text);
        descThreeTv.getPaint().setFakeBoldText(true);

        descFourTv = (TextView) findViewById(R.id.desc_four_text);
        descFourTv.getPaint().setFakeBoldText(true);

        adviceTv = (TextView) findViewById(R.id.advice_tv);
        adviceTv.getPaint().setFakeBoldText(true);
    }

    /**
     * Creates the DAO, builds the list and adds the two tabs. recyclerView must already be found
     * at this point.
     */
    @Override
    protected void initObject() {
        // 数据中心
        doctorDao = new DoctorDao(this, this);

        // 初始化列表
        mList = new ArrayList<>();
        // The adapter receives mList itself; getInviteList later refills that list in place and
        // never swaps it for a new one.
        inviteAdapter = new InviteAdapter(this, mList, R.layout.adapter_doctor_invite_item);
        adapter = new LRecyclerViewAdapter(inviteAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Adds a divider of 5 in the white colour between rows.
        recyclerView.addItemDecoration(DividerLine.getLine(this,5, R.color.white));
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh and load-more are both off, so the records change only through
        // getInviteList.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);


        // Tab positions 0 and 1 are the cases in the initEvent switch; adding or reordering tabs
        // means changing that switch as well.
        tabLayout.addTab(tabLayout.newTab().setText("邀请说明"));
        tabLayout.addTab(tabLayout.newTab().setText("邀请记录"));
    }

    /**
     * Left empty; this screen has nothing to set up in this hook.
     */
    @Override
    protected void initInterFace() {

    }

    /**
     * Loads the records once at startup; selecting tab 1 fetches them again.
     */
    @Override
    protected void initData() {

        // 获取邀请记录
        getInviteList();
    }

    /**
     * Wires the back, invite and tab listeners; the views must already be set by initElements.
     */
    @Override
    protected void initEvent() {
        // 返回
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 邀请
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });

        // The listener is added after both tabs exist, so the selection made while adding them
        // does not reach it. Reselecting tab 1 goes to the empty onTabReselected and does not
        // reload.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 shows the description and hides the list, and position 1 does the
                // reverse and reloads. Any other position changes nothing.
                switch (tab.getPosition()) {
                    case 0:
                        descLayout.setVisibility(View.VISIBLE);
                        listLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        descLayout.setVisibility(View.GONE);
                        listLayout.setVisibility(View.VISIBLE);
                        // 获取列表数据
                        getInviteList();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * @ Describe 获取邀请记录
     */
    private void getInviteList() {
        // The helper is created and not kept; the data call sits in doThread and the view update
        // in onSuccess.
        new XTaskHelper() {

            @Override
            public void onSuccess() {
                super.onSuccess();
                // There are two levels of check. A transport failure shows getHttpMsg, and a
                // business failure shows getMsg; only when both pass are the rows touched.
                if (listModel.getHttpSuccess()) {
                    if (listModel.getSuccess()) {
                        // The list is cleared only on full success, so a failed request leaves the
                        // rows from the previous load on screen.
                        mList.clear();
                        // A null list and an empty list both show noDataLayout. For example, 0
                        // records shows the empty view and 3 records hides it.
                        if (listModel.getListDatas() != null && listModel.getListDatas().size() > 0) {
                            mList.addAll(listModel.getListDatas());

                            noDataLayout.setVisibility(View.GONE);
                        } else {

                            noDataLayout.setVisibility(View.VISIBLE);
                        }

                        // Runs in both branches so the list view matches the list after it was
                        // cleared.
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

                // Assigns the field that onSuccess reads.
                listModel = doctorDao.getAllInvite();
            }
        };
    }

    /**
     * @ Describe 显示分享对话框
     */
    private void showShareDialog() {
        // Builds the share sheet as a plain Dialog with a transparent style.
        final Dialog dialog = new Dialog(this, R.style.x_dialogTransparent);
        dialog.setContentView(R.layout.share_invite_peers_dialog_layout);

        final AutoRelativeLayout rootLayout = (AutoRelativeLayout) dialog.findViewById(R.id.root_layout);
        AutoLinearLayout weChatLayout = (AutoLinearLayout) dialog.findViewById(R.id.weixin_haoyou_layout);
        AutoLinearLayout pengYouQuanLayout = (AutoLinearLayout) dialog.findViewById(R.id.pengyouquan_layout);
        AutoLinearLayout qqHaoYouLayout = (AutoLinearLayout) dialog.findViewById(R.id.qq_haoyou_layout);
        AutoLinearLayout sinaWeiBoLayout = (AutoLinearLayout) dialog.findViewById(R.id.sina_weibo_layout);
        AutoLinearLayout messageLayout = (AutoLinearLayout) dialog.findViewById(R.id.message_layout);
        AutoLinearLayout faceLayout = (AutoLinearLayout) dialog.findViewById(R.id.face_layout);
        TextView cancelTv = (TextView) dialog.findViewById(R.id.cancel_tv);

        // 设置窗口
        Window dialogWindow = dialog.getWindow();
        // Width and height are set to MATCH_PARENT so rootLayout covers the screen and touches
        // outside the option rows reach it.
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(params);
        dialogWindow.setWindowAnimations(R.style.x_PopupAnimation);
        dialog.show();

        // Any touch event that reaches the root dismisses the sheet, including the first down
        // event, and returning true consumes it. Clicks on the option rows are handled by those
        // rows.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                return true;
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The type codes passed to getShareInfo are 2, 4, 6, 7, 3 and 5, following the key in its
        // doc comment.
        weChatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享微信好友
                getShareInfo(2);
            }
        });

        pengYouQuanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 朋友圈
                getShareInfo(4);
            }
        });

        qqHaoYouLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShareInfo(6);
            }
        });

        sinaWeiBoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShareInfo(7);
            }
        });

        // Only the SMS and face options dismiss the sheet here; the other options leave it showing
        // while the share runs.
        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // 手机短信
                getShareInfo(3);
            }
        });

        faceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 当面邀请
                getShareInfo(5);
            }
        });

    }

    /**
     * @ Describe 输入手机号码对话框
     */
    private void showMessageDialog() {
        // The phone dialog cannot be closed by back or by touching outside it.
        final MessageInviteDialog dialog = new MessageInviteDialog(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnPrositiveClickListener(new MessageInviteDialog.OnPrositiveClickListener() {
            @Override
            public void onConfirmClick(final String phone) {
                // Hides the keyboard first, then opens the SMS screen after an XDelay of 300.
                KeyBoardUtils.hideKeyBoard(InvitePeersLayout.this, dialog.getPhoneEdit());

                new XDelay(300) {

                    @Override
                    public void doThread() {
                        super.doThread();
                        // 调用发送短信
                        //使用系统发送信息接口，分享功能
                        Uri smsToUri = Uri.parse("smsto:");
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
                        sendIntent.putExtra("address", phone);
                        // Reads the shareModel field at the moment the delayed task runs, not when
                        // the dialog was opened.
                        sendIntent.putExtra("sms_body", shareModel.getBean().getTitle());
                        sendIntent.setType("vnd.android-dir/mms-sms");
                        startActivity(sendIntent);
                    }
                };
            }
        });
        // Undoes the dimming applied below by setting alpha back to 1 and clearing
        // FLAG_DIM_BEHIND.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });

        // Dims the activity window to alpha 0.6 before the dialog shows; the dismiss listener
        // above reverses this.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.6f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);

        dialog.show();

        // Width and height are set after show, making the dialog full width and as tall as its
        // content.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);

        // After the delay, places the cursor at the end of the field and raises the keyboard. With
        // 5 characters already typed, the selection goes to index 5.
        new XDelay(300) {

            @Override
            public void doThread() {
                super.doThread();
                dialog.getPhoneEdit().setSelection(dialog.getPhoneEdit().getText().length());
                KeyBoardUtils.showKeyBoard(InvitePeersLayout.this, dialog.getPhoneEdit());
            }
        };
    }

    /**
     * @ Describe 显示当面邀请对话框
     */
    private void showFaceDialog() {

        // Passes the share URL from shareModel; getShareInfo has already checked that the bean is
        // non-null.
        final FaceInviteDialog dialog = new FaceInviteDialog(this, shareModel.getBean().getUrl());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });

        // Uses the same dim-and-restore pairing as the phone dialog: alpha 0.6 now, and back to 1
        // on dismiss.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.6f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);

        dialog.show();

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * @param type 类型(2:微信好友，3:手机短信，4:微信朋友圈，5:当面邀请,6:QQ好友,7:微博)
     *             Describe 获取分享信息
     */
    private void getShareInfo(final int type) {
        // The first step of onSuccess is closeLoading, so every branch, including a null bean,
        // clears this indicator.
        showLoading();
        new XTaskHelper() {

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();

                if (shareModel.getHttpSuccess()) {
                    if (shareModel.getSuccess()) {
                        // A null bean ends silently after the loading indicator closes, with no
                        // message.
                        if (shareModel.getBean() != null) {
                            // Maps the type code to an action. For example, 4 shares to
                            // WEIXIN_CIRCLE and 5 opens the face dialog; codes outside 2 to 7 do
                            // nothing.
                            switch (type) {
                                case 2:
                                    shareToMedia(SHARE_MEDIA.WEIXIN);
                                    break;
                                case 3:

                                    showMessageDialog();

                                    break;
                                case 4:
                                    shareToMedia(SHARE_MEDIA.WEIXIN_CIRCLE);
                                    break;
                                case 5:
                                    // 当面邀请
                                    showFaceDialog();
                                    break;
                                case 6:

                                    shareToMedia(SHARE_MEDIA.QQ);
                                    break;
                                case 7:
                                    shareToMedia(SHARE_MEDIA.SINA);
                                    break;
                            }
                        }
                    } else {
                        showError(shareModel.getMsg());
                    }
                } else {
                    showError(shareModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // The type is sent to the DAO so the share info returned matches the chosen
                // channel.
                shareModel = doctorDao.getInviteShareInfo(type);
            }
        };
    }

    /**
     * @param phone
     * @ Describe 校验手机号码是否已经注册
     */
    private void getRegisterInfo(final String phone) {
        // Reads shareModel when sending, so a getShareInfo call must have filled it first.
        showLoading();
        new XTaskHelper() {

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();

                if (statusModel.getHttpSuccess()) {
                    if (statusModel.getSuccess()) {
                        // A bean of "1" opens the SMS screen; any other value shows an info notice
                        // instead.
                        if (statusModel.getBean().equals("1")) {
                            // 调用发送短信，提供URL
                            //使用系统发送信息接口，分享功能
                            Uri smsToUri = Uri.parse("smsto:");
                            Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
                            sendIntent.putExtra("address", phone);
                            // The title and URL are joined with no separator. A title "Join " and
                            // a URL "u" give the body "Join u".
                            sendIntent.putExtra("sms_body", shareModel.getBean().getTitle() + shareModel.getBean().getUrl());
                            sendIntent.setType("vnd.android-dir/mms-sms");
                            startActivity(sendIntent);
                        } else {
                            showInfo("该手机号已注册");
                        }
                    } else {
                        showError(statusModel.getMsg());
                    }
                } else {
                    showError(statusModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();

                // Assigns the field that onSuccess checks.
                statusModel = doctorDao.getRegisterStats(phone);
            }
        };
    }

    /**
     * Builds a UMWeb from the shareModel bean; the bean must be non-null, which getShareInfo
     * checks before calling this.
     */
    private void shareToMedia(SHARE_MEDIA media) {

        UMWeb web = new UMWeb(shareModel.getBean().getUrl());
        // The thumbnail is loaded from the bean's pic value.
        UMImage thumb = new UMImage(this, shareModel.getBean().getPic());  //缩略图
        web.setTitle(shareModel.getBean().getTitle());//标题
        web.setDescription(shareModel.getBean().getSubTitle());//描述
        web.setThumb(thumb);
        // The share result comes back through shareListener, which reports it using the platform
        // label.
        new ShareAction(this).setPlatform(media).withMedia(web).setCallback(shareListener).share();
    }

    /**
     * Each outcome except onStart shows the platform label from getPlatform followed by a status
     * text; onStart does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            showInfo(getPlatform(platform) + "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            showInfo(getPlatform(platform) + "分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            showInfo(getPlatform(platform) + "分享取消了");
        }
    };

    /**
     * Maps the five handled SHARE_MEDIA constants to display labels, and QZONE is among them even
     * though shareToMedia is never given it.
     */
    private String getPlatform(SHARE_MEDIA platform) {
        String shareType = "";
        switch (platform) {
            case WEIXIN:
                shareType = "微信好友";
                break;
            case WEIXIN_CIRCLE:
                shareType = "朋友圈";
                break;
            case QZONE:
                shareType = "QQ空间";
                break;
            case QQ:
                shareType = "QQ好友";
                break;
            case SINA:
                shareType = "新浪微博";
                break;
            // Unlisted platforms keep the initial empty label, so the message carries only the
            // status text.
            default:
                break;
        }
        return shareType;
    }
}
