/*
 * Shows a payment confirmation screen for one order. The fee lines and patient name come from the
 * launching intent, and a payment QR code URL is fetched by square id and loaded with Glide. Two
 * taps pass the order on to the patient: one sends a text message through the DAO, the other
 * fetches a share URL and shares it to WeChat through the Umeng share API. Each request follows
 * the same steps: show loading, store the DAO result in a field in doThread, then read that field
 * in onSuccess and report any HTTP or server error. Every exit sets result code 200 before
 * finishing.
 */
package com.norrofen.dachuan.view.activity.car;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MUri;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.PatientDao;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XString;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 确认支付界面
 */
public class ConfirmQuicyPayActivity extends MXBaseActivity {

	private Button backBtn, finishBtn;
	private TextView medicineTv, inquiryMoneyTv, makeMoneyTv, kuaiDiTv, orderTitleTv, statusTv;
	private LinearLayout makeMoneyLayout, sendMessageLayout,sendWeChatLayout;
	private TextView nameTv,payMoneyTv;
	private ImageView payCodeIcon;
	private Context mContext;
	/**
	 * Each model field holds one request's result from doThread until onSuccess reads it.
	 * getShareUrl shares its name with the method that fills it.
	 */
	private Model<String> codeModel,getShareUrl;
	/**
	 * Every DAO request passes this key. It starts empty but is replaced by an intent extra, which
	 * is null when the extra is absent, because getStringExtra returns null for missing keys.
	 */
	private String squareId = "";
	private String money = "", name = "";
	private PatientDao patientDao;
	private Model sendMessageModel;

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_confirm_quick_pay_layout);
	}

	@Override
	protected boolean enableSliding() {
		return false;
	}

	@Override
	protected void initElements() {
		backBtn = (Button) findViewById(R.id.back_btn);
		finishBtn = (Button) findViewById(R.id.confirm_btn);
		medicineTv = (TextView) findViewById(R.id.medicine_money);
		inquiryMoneyTv = (TextView) findViewById(R.id.inquiry_money);
		makeMoneyTv = (TextView) findViewById(R.id.medicine_make_money);
		makeMoneyLayout = (LinearLayout) findViewById(R.id.medicine_make_money_layout);
		kuaiDiTv = (TextView) findViewById(R.id.logistics_money);
		orderTitleTv = (TextView) findViewById(R.id.order_num);
		statusTv = (TextView) findViewById(R.id.status_total_money);
		nameTv = (TextView) findViewById(R.id.patient_name_tv);
		payMoneyTv = (TextView) findViewById(R.id.pay_money_tv);
		payCodeIcon = (ImageView) findViewById(R.id.pay_qrcode_icon);
		sendMessageLayout = (LinearLayout) findViewById(R.id.pay_send_message);
		sendWeChatLayout = (LinearLayout) findViewById(R.id.pay_send_wechat);
	}

	@Override
	protected void initObject() {
		mContext = this;
		// The DAO must exist before initData starts the QR code request, which calls it.
		patientDao = new PatientDao(mContext,this);
	}

	@Override
	protected void initInterFace() {
		// squareId must be set here before any request runs, since each DAO call passes it.
		squareId = getIntent().getStringExtra("squareId");
		money = getIntent().getStringExtra("money");
		name = getIntent().getStringExtra("name");
		medicineTv.setText(getIntent().getStringExtra("medicine"));
		// With an inquiry extra of 30, the label reads 已支付: 30 元.
		inquiryMoneyTv.setText("已支付: " + getIntent().getStringExtra("inquiry") + " 元");
		// The processing fee row appears only when a non-empty make extra is given. Otherwise its
		// layout keeps the visibility set in the XML.
		if (!XString.isEmpty(getIntent().getStringExtra("make"))) {
			makeMoneyTv.setText(getIntent().getStringExtra("make"));
			makeMoneyLayout.setVisibility(View.VISIBLE);
		}
		kuaiDiTv.setText(getIntent().getStringExtra("logistics"));
		orderTitleTv.setText(getIntent().getStringExtra("order"));
		statusTv.setText(getIntent().getStringExtra("status"));
		nameTv.setText(name);
		// The money extra must be present, because trim() is called on it directly.
		payMoneyTv.setText(money.trim()+"");
	}

	@Override
	protected void initData() {
		getPayCodeUrl();
	}

	@Override
	protected void initEvent() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button, the confirm button and the hardware back key all return code
				// 200, so the caller sees the same result on every exit.
				setResult(200);
				finish();
			}
		});
		sendMessageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  //发送短信
                sendMessage();
			}
		});
		sendWeChatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//获取客户端支付分享地址
                getShareUrl();
			}
		});
		finishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(200);
				finish();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(200);
			finish();
			// Returning true consumes the key, so the default back handling does not run a second
			// time.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


	// 微信扫描的二维码支付
	private void getPayCodeUrl(){
		showLoading();
		new XTaskHelper() {
			@Override
			public void onSuccess() {
				super.onSuccess();
				// Loading is closed before branching, so every outcome, success or failure,
				// dismisses it.
				closeLoading();
				// There are two checks. An HTTP failure shows the HTTP message, and a reply that
				// arrives but reports failure shows the server's message.
				if (codeModel.getHttpSuccess()) {
					if (codeModel.getSuccess()) {
						// The bean is an image URL, which Glide loads into the QR code view.
						String url = codeModel.getBean();
						//加载二维码图片,显示出来
						Glide.with(mContext)
								.load(url)
								.into(payCodeIcon);
					} else {
						showError(codeModel.getMsg());
					}
				} else {
					showError(codeModel.getHttpMsg());
				}
			}

			@Override
			public void doThread() {
				super.doThread();
				codeModel = patientDao.getQuickPayCode(squareId);
			}
		};
	}

	// 发送短信
	private void sendMessage(){
		showLoading();
		new XTaskHelper() {
			@Override
			public void onSuccess() {
				super.onSuccess();
				closeLoading();
				// This uses the same two-level check as the QR code request, and success shows a
				// confirmation instead of loading data.
				if (sendMessageModel.getHttpSuccess()) {
					if (sendMessageModel.getSuccess()) {
						showSuccess("短信已发送成功");
					} else {
						showError(sendMessageModel.getMsg());
					}
				} else {
					showError(sendMessageModel.getHttpMsg());
				}
			}

			@Override
			public void doThread() {
				super.doThread();
				sendMessageModel = patientDao.sendMessage(squareId);
			}
		};
	}

	// 获取分享的URL
	private void getShareUrl(){
		showLoading();
		new XTaskHelper() {
			@Override
			public void onSuccess() {
				super.onSuccess();
				closeLoading();
				if (getShareUrl.getHttpSuccess()) {
					if (getShareUrl.getSuccess()) {
						// A successful reply with a null URL closes loading and shares nothing,
						// with no message shown.
						if (getShareUrl.getBean() != null){
							//分享的URL
							shareToMedia(SHARE_MEDIA.WEIXIN,getShareUrl.getBean());
						}
					} else {
						showError(getShareUrl.getMsg());
					}
				} else {
					showError(getShareUrl.getHttpMsg());
				}
			}

			@Override
			public void doThread() {
				super.doThread();
				getShareUrl = patientDao.getShareUrl(squareId);
			}
		};
	}


	/**
	 * 分享到微信
	 * @param type 微信好友还是朋友圈
	 * @param url 分享URL
	 */
	private void shareToMedia(SHARE_MEDIA type, String url){
		//新建一个UMImage
		UMImage image = new UMImage(mContext,MUri.ROOT_URL+"/upload/headPic/logo200.jpg");
		//新建一个UMWeb，并对其新建实例设置链接地址、标题、缩略图、描述
		UMWeb  web = new UMWeb(url);
		// The title and the description join the logged-in user's name with the patient name from
		// the intent. For user A and patient B, the title is A医生的诊断开方订单.
		web.setTitle(UserData.getInstance(mContext).getUserName() + "医生的诊断开方订单");//标题
		web.setThumb(image);  //缩略图
		web.setDescription(UserData.getInstance(mContext).getUserName() + "医生给"+ name +"患者制定了一份诊断开方订单，点击查看详情>>");//描述
		// Only WEIXIN is passed in from this screen, and shareListener reports the outcome.
		new ShareAction(this).setPlatform(type).withMedia(web)
				.setCallback(shareListener).share();
	}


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
			// String.valueOf logs a null message as the text null instead of throwing.
			Log.i("share_log", String.valueOf(t.getMessage()));
			showInfo(getPlatform(platform) + "分享失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			showInfo(getPlatform(platform) + "分享取消了");
		}
	};

	private String getPlatform(SHARE_MEDIA platform) {
		// Platforms outside the five cases map to the empty string, so their result messages read
		// just 分享成功, 分享失败 or 分享取消了.
		String temp = "";
		switch (platform) {
			case WEIXIN:
				temp = "微信好友";
				break;
			case WEIXIN_CIRCLE:
				temp = "朋友圈";
				break;
			case QQ:
				temp = "QQ好友";
				break;
			case QZONE:
				temp = "QQ空间";
				break;
			case SINA:
				temp = "新浪微博";
				break;
		}
		return temp;
	}



}
