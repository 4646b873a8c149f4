/*
 * Runs the account registration screen: it binds the form fields, checks the input locally, shows
 * a recheck dialog and then registers on a worker thread. Clicking the accept button runs the
 * local checks in a fixed order and stops at the first failure with a message; passing all of them
 * opens a dialog whose confirm button calls sendRegisterRequest. The worker thread asks the server
 * whether the account name and the e-mail are free, then submits the registration and reports back
 * through handler, which hides the progress indicator and shows the outcome. A second handler,
 * licenseHandler, opens the terms and privacy dialogs when the two underlined labels are clicked.
 * isPause, kept by onResume and onPause, stops those dialogs from being shown while the screen is
 * paused.
 */
package com.welvizo.angelcare;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.method.PasswordTransformationMethod;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welvizo.angelcare.definition.GlobalTextSize;
import com.welvizo.angelcare.http.ApiHandler;
import com.welvizo.angelcare.util.Util;
import com.welvizo.angelcare_cn_kiss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 帳號註冊

public class LoginRegisterAcActivity extends SuperActivity {

	/*---------------------------
	R.layout.activity_login_register_ac
	 ---------------------------*/
	private EditText register_account_edittext;
	private EditText register_password_edittext;
	private EditText register_realname_edittext;
	private EditText register_password_check_edittext;
	private EditText register_phone_number_edittext;
	private EditText register_e_mail_edittext;
	private TextView register_member_license_textview;
	private TextView register_private_license_textview;
	private CheckBox register_license_checkbox;
	private Button register_cancel_btn;
	private Button register_accept_btn;

	/*---------------------------
	 * onCreate & onDestory
	 ---------------------------*/
	private final int ACTION_SHOW_MSG = 88;
	/**
	 * Message codes that handler reads from msg.what: ACTION_SHOW_MSG (88) carries the text to
	 * show in msg.obj, and ACTION_REGIST_SUCCESS carries nothing.
	 */
	private final int ACTION_REGIST_SUCCESS = 2;
	
	/**
	 * Created with the no-argument constructor inside onCreate, so it is bound to the main
	 * thread's looper and lets the registration worker thread show results on the UI.
	 */
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// prepare handler
		
		handler = new Handler(){
			@Override 
			public void handleMessage(Message msg){
				// Runs first for every message, because each message ends a request that
				// sendRegisterRequest started with showProgress.
				hideProgress();
				if(msg != null){
					switch(msg.what){
					case ACTION_REGIST_SUCCESS:
						// The screen closes only when the user clicks the success message, so the
						// message is read before finish() runs.
						showMsg(getString(R.string.alert_check_active_mail), new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								LoginRegisterAcActivity.this.finish();
							}
						});
						break;
					case ACTION_SHOW_MSG:
						// msg.obj holds the text the poster built, either a string resource or the
						// result of parseErrorCodeMessage; toString() hands it to showMsg.
						showMsg(msg.obj.toString());
						break;
					}
				}
			}
		};
		
		// Turns clicks on the two labels into dialogs; each message carries POP_MEMBER_LICESE or
		// POP_PRIVATE_LICESE boxed in msg.obj, not in msg.what.
		licenseHandler = new Handler(){
			@Override 
			public void handleMessage(Message msg){
				if(msg != null){
					// The cast works because the click listeners store an int constant in obj,
					// which autoboxes to Integer; any other obj type would throw
					// ClassCastException here.
					switch((Integer)msg.obj){
					case POP_MEMBER_LICESE:
						AlertDialog.Builder alert = new AlertDialog.Builder(LoginRegisterAcActivity.this);
						alert.setTitle(R.string.register_member_license);
						// The terms go into a WebView inside the dialog so that the HTML headings
						// and line breaks in the text below render.
						WebView wv = new WebView(LoginRegisterAcActivity.this);
					
						String language = LoginRegisterAcActivity.this.getResources().getConfiguration().locale.toString();
						// The terms text is kept inline as one HTML string, so this dialog needs
						// no network access.
						String licenseHtml = "<html><body><h1>银发安心天使 AngelCare服务条款</h1>上次修改日期： 2012年10月25日<p>"+
					    		"<h3>欢迎使用 安心天使 AngelCare！</h3>感谢您使用我们的产品和服务 (以下共同简称「服务」)。「服务」是由 示例企业"+
					    		"EXAMPLE CORP. (地址为10000 示例市示例路1号) (以下简称「AngelCare」) 提供。" +
					    		"<br>只要您使用「服务」，即表示您同意本条款，故请详阅本条款内容。" +
					    		"<br>由于「服务」种类繁多，因此某些「服务」可能会有附加条款或产品规定。附加条款将与相关「服务」一并提供；当您使用该「服务」时，该等附加条款即成为您与我们所订协议的一部分。"+
					    		"<br><h3>使用「服务」</h3>您必须遵守「服务」中向您提供的所有政策。"+
					    		"<br>请勿滥用「服务」。举例来说，您不应干扰「服务」运作，亦不得试图透过我们所提供的接口和操作说明以外的方法存取「服务」。您仅可于法律 (包括适用的出口及再出口管制法律和法规) 允许范围内使用「服务」。如果您未遵守我们的条款或政策，或是如果我们正在调查疑似违规行为，我们可能会暂停或终提供「服务」。" +
					    		"<br>使用「服务」并不会将「服务」或您所存取内容的任何知识产权授予您。除非相关内容的拥有者同意或法律允许，否则您一律不得使用「服务」中的内容。本条款并未授权您可使用「服务」中所采用的任何品牌标示或标志。请勿移除、遮盖或变造「服务」所显示或随附显示的任何法律声明。"+
					    		"<br>「服务」中显示的部分内容并非 AngelCare 所有，这类内容应由其提供实体承担全部责任。我们可对内容进行审查，以判断其是否违法或违反 AngelCare 政策，并可移除或拒绝显示我们合理确信违反 我们政策或法律的内容。不过，这不表示我们一定会对内容进行审查，因此请勿如此认定。"+
					    		"<br>有关您对「服务」的使用，我们会向您发送服务公告、行政管理讯息和其他信息；您可取消接收其中某些通讯内容。"+
					    		"<br><h3>您的 AngelCare  账户</h3>您可能需有「AngelCare账户」才能使用我们的某些「服务」。透过购买AngelCare产品后，本公司将为您指派「AngelCare  账户」。如果您使用的是管理人指派给您的「AngelCare  账户」，可能需适用不同条款或附加条款，而且您的管理人可能可以存取或停用您的账户。"+
					    		"<br>如果您发现密码或帐户遭人盗用，请按与AngelCare客服中心(00-0000-0000)联络。"+
					    		"<br><h3>隐私权与著作权保护</h3>AngelCare  的《隐私权政策》说明当您使用「服务」时，我们如何处理您的个人资料并保护您的隐私权。您使用「服务」，即表示您同意 AngelCare  可依据我们的隐私权政策的规定使用这类数据。"+
					    		"<br><h3>您储存在「服务」中的内容</h3>部分「服务」可让您提交内容；您仍保有提交内容的『知识产权』。简而言之，属于您的依旧是您的。" +
					    		"<br>当您将内容上传或以其他方式提交至「服务」，即表示您授予 AngelCare  (及我们的合作伙伴) 全球通用的授权，可使用、代管、储存、重制、修改、制作衍生作品 (例如健康报告、关心服务或变更您的内容，使其更加配合我们的「服务」)这类内容。您于本项授权授予的权利仅限用于营运、宣传与改善「服务」，以及开发新的服务。即使您停止使用「服务」，本项授权仍持续具有效力。部分「服务」可让您存取与移除先前提交至该「服务」的内容。此外，某些「服务」会有条款或设定缩限我们对提交至该类「服务」之内容的使用范围。请确认您拥有必要权利，可就您提交至「服务」的任何内容授予我们本项授权。"+
					    		"<br>如要进一步了解 AngelCare  使用与储存内容的方式，请参阅相关「服务」的隐私权政策或附加条款。如果您就「服务」提供意见或建议，我们可使用您的意见或建议，但对您不负任何义务。"+
					    		"<br><h3>有关「服务」所含软件</h3>如果「服务」需有或内含可下载软件，该软件可能会在提供新版或新功能时，在您的装置上自动更新。部分「服务」可以让您调整您的自动更新设定。"+
					    		"<br>AngelCare  授予您全球通用、免权利金、不得转让、非专属的个人用户许可证，让您使用 AngelCare  提供给您的、包含在「服务」中的软件。本授权仅供您以这些条款允许之方式，使用 AngelCare  提供之「服务」并享用其利益。除非您已事先取得我们的书面许可，否则您不得复制、修改、散布、销售或出租「服务」的任何部分或其中包含的软件，也不得对该软件进行逆向工程或试图撷取其源代码。"+
					    		"<br><h3>修改与终止「服务」</h3>我们会持续不断变更并改进「服务」。我们可能会新增或移除功能或特性，也可能会完全暂停或停止某项「服务」。"+
					    		"<br>您随时都可以停止使用「服务」，不过我们并不希望您这么做。AngelCare  也可能随时停止向您提供「服务」，或对「服务」附加或设定新的限制。" +
					    		"<br>我们认为您的数据是属于您所有，因此有必要维护您对这类数据的存取。当我们中止某项「服务」时，只要合理可行，我们都会给您合理的事先通知，让您有时间能将信息自该「服务」汇出。"+
					    		"<br><h3>我们的担保与免责声明</h3>我们会以商业上合理的技术与注意程度提供「服务」，希望您尽情使用。但关于「服务」，有些事情我们不予保证。"+
					    		"<br>除本条款或额外条款中明示规定者外，AngelCare  或其供货商或经销商均不对「服务」做出任何特定保证。例如，我们不会就「服务」中的内容、「服务」之特定功能及其可靠性、可用性和符合您的需求的能力，做出任何承诺。我们仅以「现状」提供「服务」。"+
					    		"<br>部分司法管辖区会规定应提供特定担保，例如对适销性、特殊用途适用性及未侵权之默示担保。凡法律准许时，我们均排除一切担保责任。"+
					    		"<br><h3>对「服务」的责任</h3>凡法律准许时，AngelCare  与 AngelCare  的供货商和经销商对所失利益、收入或资料、财务损失或间接、特殊、衍生性、惩戒性或处罚性损害赔偿均不负责。"+
					    		"<br>在法律准许范围内，AngelCare  与其供货商和经销商对依本条款所提出任何请求之总责任 (包括对任何默示担保之责任)，均不超过您就使用「服务」而向 AngelCare  支付的金额 (或者 AngelCare  亦可选择再向您提供该「服务」)。"+
					    		"<br>不论在任何情况下，AngelCare  与其供货商和经销商对无法合理预见之任何损失或损害均不负责。"+
					    		"<br><h3>公司行号使用 AngelCare  服务</h3>如果您是代表某公司使用「服务」，即表示该公司接受本条款。该公司必须就任何因使用「服务」或违反本条款而引起或相关的请求、诉讼或法律行动 (包括承担所有因请求、损失、损害、诉讼、判决、诉讼费用和律师费用而产生的任何责任或费用)，向 AngelCare  及其关系企业、主管人员、代理人和员工做出补偿，并使其不受损害（此部分声请合约需以公司名义签订方能代表公司）。"+
					    		"<br><h3>有关本条款的说明</h3>我们可能会修改本条款或适用于某「服务」之任何额外条款，以 (例如)反映法律之变更或「服务」之变动。您应定期查阅本条款内容。这些条款如有修订，我们会在本网页发布通知。我们会在相关「服务」中公布已修订额外条款的通知。变更不会回溯适用，并将于公布变更起十四天或更长时间后方始生效。不过，针对某项「服务」新功能的变更，或基于法律理由而为之变更，将立即生效。如果您不同意某项「服务」之修订条款，则请停止使用该「服务」。"+
					    		"<br>如果本条款与额外条款抵触时，就该抵触项目而言，应以额外条款为准。"+
					    		"<br>本条款规范 AngelCare  与您之间的关系，并不会衍生任何第三人受益权。"+
					    		"<br>如果您不遵守本条款，而我们并未立即采取行动，这并不表示我们要放弃任何原本即有的权利 (例如未来再采取行动的权利)。"+
					    		"<br>发生特定条款无法执行的情况时，并会影响任何其他条款。"+
					    		"<br>因本条款或「服务」所生或与其相关之任何争议适用中华民国法律。且因本条款或「服务」所生或与其相关之所有主张涉讼时双方合意由台湾台北地方法院为第一审管辖法院。"+
					    		"<br>如需 AngelCare  的联络信息，请造访我们的 连络网页。"+
					    		"<br>";
						// An empty base URL with an explicit "utf-8" encoding makes the WebView
						// decode the Chinese text straight from the string.
						wv.loadDataWithBaseURL("", licenseHtml, "text/html", "utf-8", "");
						alert.setView(wv);
						// The single button only closes the dialog; reading the terms does not
						// tick register_license_checkbox.
						alert.setNegativeButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
						});
						// Skipped while paused, so a click handled after onPause does not open a
						// dialog over a screen that is no longer in front.
						if(!isPause){
							alert.show();
						}
						break;
					case POP_PRIVATE_LICESE:
						AlertDialog.Builder palert = new AlertDialog.Builder(LoginRegisterAcActivity.this);
						palert.setTitle(R.string.register_private_license);
						WebView pwv = new WebView(LoginRegisterAcActivity.this);
					
						String mlanguage = LoginRegisterAcActivity.this.getResources().getConfiguration().locale.toString();
						
						// Unlike the terms, the privacy text is loaded from a remote page, so it
						// appears only when the device can reach that server.
						pwv.loadUrl("http://privacy.example:8080/angelcare/PrivacyPolicy.html");
					
						palert.setView(pwv);
						palert.setNegativeButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
						});
						// Same pause guard as the terms dialog.
						if(!isPause){
							palert.show();
						}
						break;
					}
				}
			}
		};
		
		// Order matters: both handlers exist before setAction attaches listeners that post to
		// them, and setLayout must fill the view fields before setAction calls methods on them, or
		// those calls would hit null.
		setLayout();
		setAction();
		initActivity(this.getIntent().getExtras());
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared here and set in onPause, so the license and recheck dialogs appear only while
		// the screen is in front.
		isPause = false;
		// Text sizes are applied on every resume rather than once in onCreate. The three link and
		// checkbox views get TEXT_LIST_ITEM, and the two buttons and six input fields get
		// TEXT_LIST_ITEM_SUB.
		setTitleTextSize(R.id.register_license_checkbox, R.id.register_private_license_textview,
				R.id.register_member_license_textview);
		setTextSubSize(R.id.register_cancel_btn, R.id.register_accept_btn, R.id.register_account_edittext,
				R.id.register_password_edittext, R.id.register_password_check_edittext,
				R.id.register_realname_edittext, R.id.register_phone_number_edittext, R.id.register_e_mail_edittext);
	}
	/**
	 * Looks up each id in the current layout and passes the view to MyApplication.setTextSize; it
	 * relies on setContentView having already run in onCreate.
	 */
	private void setTitleTextSize(int... resId) {
		View textview;
		
		for (int i = 0; i < resId.length; i++) {
			textview = this.findViewById(resId[i]);
			MyApplication.setTextSize(textview, GlobalTextSize.TEXT_LIST_ITEM);
		}
	}
	/**
	 * Same loop as setTitleTextSize, but applies the smaller sub-item size.
	 */
	private void setTextSubSize(int... resId) {
		View textview;
		
		for (int i = 0; i < resId.length; i++) {
			textview = this.findViewById(resId[i]);
			MyApplication.setTextSize(textview, GlobalTextSize.TEXT_LIST_ITEM_SUB);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// From here until the next onResume, the guarded dialogs are neither shown nor dismissed.
		isPause = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/*---------------------------
	 * initActivity
	 ---------------------------*/
	private void initActivity(Bundle bundle){
		
	}
	
	/*---------------------------
	 * setLayout
	 ---------------------------*/
	private void setLayout(){
		// Inflates the layout first, since every findViewById below depends on it.
		setContentView(R.layout.activity_login_register_ac);
		
		register_account_edittext = (EditText) this.findViewById(R.id.register_account_edittext);
		register_realname_edittext = (EditText) this.findViewById(R.id.register_realname_edittext);
		register_password_edittext = (EditText) this.findViewById(R.id.register_password_edittext);
		register_password_check_edittext = (EditText) this.findViewById(R.id.register_password_check_edittext);
		register_phone_number_edittext = (EditText) this.findViewById(R.id.register_phone_number_edittext);
		register_e_mail_edittext = (EditText) this.findViewById(R.id.register_e_mail_edittext);
		
		// The typeface is reset to the default before masking, so both password fields keep the
		// normal font while their characters show as dots.
		register_password_edittext.setTypeface(Typeface.DEFAULT);
		register_password_edittext.setTransformationMethod(new PasswordTransformationMethod());
		register_password_check_edittext.setTypeface(Typeface.DEFAULT);
		register_password_check_edittext.setTransformationMethod(new PasswordTransformationMethod());
			
		register_member_license_textview = (TextView) this.findViewById(R.id.register_member_license_textview);
		// Rebuilds the label from its layout text with underline, bold and italic spans covering
		// the whole range (0 to span.length()), so it reads as a link; the click itself is
		// attached in setAction.
		SpannableString span = new SpannableString(register_member_license_textview.getText().toString());
		span.setSpan(new UnderlineSpan(), 0, span.length(), 0);
		span.setSpan(new StyleSpan(Typeface.BOLD), 0, span.length(), 0);
		span.setSpan(new StyleSpan(Typeface.ITALIC), 0, span.length(), 0);
		register_member_license_textview.setText(span);
		
		register_private_license_textview = (TextView) this.findViewById(R.id.register_private_license_textview);
		// Same link styling for the privacy label.
		SpannableString span2 = new SpannableString(register_private_license_textview.getText().toString());
		span2.setSpan(new UnderlineSpan(), 0, span2.length(), 0);
		span2.setSpan(new StyleSpan(Typeface.BOLD), 0, span2.length(), 0);
		span2.setSpan(new StyleSpan(Typeface.ITALIC), 0, span2.length(), 0);
		register_private_license_textview.setText(span2);
		
		register_license_checkbox = (CheckBox) this.findViewById(R.id.register_license_checkbox);
		register_cancel_btn = (Button) this.findViewById(R.id.register_cancel_btn);
		register_accept_btn = (Button) this.findViewById(R.id.register_accept_btn);
	
	}
	
	/*---------------------------
	 * setListener
	 ---------------------------*/
	
	private boolean checkAccountAvailable(){
		// Runs on the worker thread from sendRegisterRequest and returns true only when the server
		// reports status "0" and duplicate "0". Every false return first posts ACTION_SHOW_MSG,
		// which also hides the progress indicator. With no network it returns before sending any
		// request.
		if(!Util.hasNet(this)){
			handler.sendMessage(handler.obtainMessage(ACTION_SHOW_MSG, getString(R.string.alert_no_network)));
			return false;
		}
		// A blocking server call; the reply is parsed as a JSON array whose first object holds
		// status, duplicate and msg.
		String result = ApiHandler.checkAccountAvailable(getApplicationContext(), register_account_edittext.getText().toString());
		try{
			JSONArray array = new JSONArray(result);
			JSONObject obj = array.getJSONObject(0);
			// status "0" means the check itself succeeded, and only then does duplicate decide:
			// "0" means the name is free, and any other value means it is taken, including a
			// missing key, which optString reads as "".
			if(obj.optString("status").equals("0")){
				String flag = obj.optString("duplicate");
				if(flag.equals("0")){
					return true;
				}
				else{
					handler.sendMessage(handler.obtainMessage(ACTION_SHOW_MSG, getString(R.string.alert_account_has_been_registered)));
					return false;
				}
			}
			else{
				// A non-zero status carries an error code in msg, which MyApplication turns into
				// display text.
				handler.sendMessage(handler.obtainMessage(ACTION_SHOW_MSG, ((MyApplication)getApplication()).parseErrorCodeMessage(obj.optString("msg"))));
				return false;
			}
		}
		catch(JSONException e){
			// Replies that cannot be parsed are reported as a lost connection; this includes an
			// empty array, because getJSONObject(0) then throws.
			if(MyApplication.inDebug)e.printStackTrace();
			handler.sendMessage(handler.obtainMessage(ACTION_SHOW_MSG, getString(R.string.alert_lost_connection)));
			return false;
		}
	}
	
	/**
	 * Same request and reply handling as checkAccountAvailable, applied to the e-mail field, with
	 * the e-mail message shown on a duplicate.
	 */
	private boolean checkEmailAvailable(){
		if(!Util.hasNet(this)){
			handler.sendMessage(handler.obtainMessage(ACTION_SHOW_MSG, getString(R.string.alert_no_network)));
			return false;
		}
		String result = ApiHandler.checkEmailAvailable(getApplicationContext(), register_e_mail_edittext.getText().toString());
		try{
			JSONArray array = new JSONArray(result);
			JSONObject obj = array.getJSONObject(0);
			if(obj.optString("status").equals("0")){
				String flag = obj.optString("duplicate");
				if(flag.equals("0")){
					return true;
				}
				else{
					handler.sendMessage(handler.obtainMessage(ACTION_SHOW_MSG, getString(R.string.alert_email_has_been_registered)));
					return false;
				}
			}
			else{
				handler.sendMessage(handler.obtainMessage(ACTION_SHOW_MSG, ((MyApplication)getApplication()).parseErrorCodeMessage(obj.optString("msg"))));
				return false;
			}
		}
		catch(JSONException e){
			if(MyApplication.inDebug)e.printStackTrace();
			handler.sendMessage(handler.obtainMessage(ACTION_SHOW_MSG, getString(R.string.alert_lost_connection)));
			return false;
		}
	}
	/**
	 * Shared by the lifecycle methods and the UI callbacks: true from onPause until onResume, and
	 * checked before the license and recheck dialogs are shown or dismissed.
	 */
	boolean isPause = false;
	private Handler licenseHandler;
	/**
	 * Codes that the two label listeners put into msg.obj and that licenseHandler switches on.
	 */
	public static final int POP_MEMBER_LICESE = 0;
	public static final int POP_PRIVATE_LICESE = 1;
	private void setAction(){
		register_member_license_textview.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				// A fresh Message carries the code in obj; licenseHandler reads obj, not what.
				Message msg = new Message();
				msg.obj = POP_MEMBER_LICESE;
				licenseHandler.sendMessage(msg);
			}
		});
		
		register_private_license_textview.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.obj = POP_PRIVATE_LICESE;
				licenseHandler.sendMessage(msg);
			}
		});
		
		// Closes the screen without sending anything.
		register_cancel_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				LoginRegisterAcActivity.this.finish();
			}
		});
		
		register_accept_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// The checks run in this order and stop at the first failure, so only one message
				// shows at a time. The empty-field checks come before the length checks, so an
				// empty field gets its own prompt.
				if(register_account_edittext.getText().toString().equals("")){
					showMsg(getString(R.string.register_account));
					return;
				}
				
				if(register_password_edittext.getText().toString().equals("")){
					showMsg(getString(R.string.register_password));
					return;
				}
				
				// The length must be 8 to 12 characters inclusive: "abc1234" (7) and
				// "abcdefgh12345" (13) fail, while "abcd1234" (8) passes.
				if (register_account_edittext.getText().length()>12 || register_account_edittext.getText().length()<8){
					showMsg(getString(R.string.alert_account_length_description));
					return;
				}
				
				if (register_password_edittext.getText().length()>12 || register_password_edittext.getText().length()<8){
					showMsg(getString(R.string.alert_pw_length_description));
					return;
				}
				
				// Any difference between the two password fields stops here, before the character
				// check.
				if (!register_password_edittext.getText().toString().equals(register_password_check_edittext.getText().toString())){
					showMsg(getString(R.string.alert_pw_check_error));
					return;
				}
				
				
				// verify account not contain illeage character
				if(!register_account_edittext.getText().toString().matches("[a-zA-Z0-9]*")){
					// matches() requires the whole text to fit the pattern, so "abcd_123" is
					// refused; the * would accept empty text, but that case has already been
					// stopped above.
					showMsg(getString(R.string.alert_char_error_account));
					return;
				}
				
				// verify password not contain illeage character
				if(!register_password_edittext.getText().toString().matches("[a-zA-Z0-9]*")){
					showMsg(getString(R.string.alert_char_error_pw));
					return;
				}
				
				if(register_phone_number_edittext.getText().toString().equals("")){
					showMsg(getString(R.string.register_phone_number));
					return;
				}
				
				// verify phone number has only digits, optionally after a leading '+'
				if(!register_phone_number_edittext.getText().toString().matches("[0-9]+")&& !register_phone_number_edittext.getText().toString().matches("[+][0-9]+")){
					// "0123456" and "+123456" pass; "+" alone, "12-34" and "12 34" fail.
					showMsg(getString(R.string.alert_char_error_phone));
					return;
				}						
				
				
				if(!register_e_mail_edittext.getText().toString().matches("^[_a-zA-Z0-9-]+([.][_a-zA-Z0-9-]+)*@[a-z0-9-]+([.][a-zA-Z0-9-]+)*$")){
					showMsg(getString(R.string.alert_format_error_email));
					return;
				}
				
				// Any non-empty real name is accepted.
				if(register_realname_edittext.getText().toString().equals("")){
					showMsg(getString(R.string.register_realname));
					return;
				}
				
				// Checked only after every field passes, so an unticked box is reported last.
				if(!register_license_checkbox.isChecked()){
					showMsg(getString(R.string.alert_not_check_accept));
					return;
				}
				
				// Shows the five entered values back to the user for a final check before anything
				// is sent.
				AlertDialog.Builder dialog = new AlertDialog.Builder(LoginRegisterAcActivity.this);
				
				dialog.setTitle(R.string.register_recheck);
				dialog.setMessage(getString(R.string.register_account_dialog)+":"+register_account_edittext.getText().toString()+"\n"
								 +getString(R.string.register_password_dialog)+":"+register_password_edittext.getText().toString()+"\n"
								 +getString(R.string.name)+":"+register_realname_edittext.getText().toString()+"\n"
								 +getString(R.string.register_phone_number_dialog)+":"+register_phone_number_edittext.getText().toString()+"\n"
								 +getString(R.string.register_e_mail_dialog)+":"+register_e_mail_edittext.getText().toString()
									);
				
				// The negative button carries the confirm label and starts the request; the
				// positive button below carries the cancel label and only closes the dialog.
				dialog.setNegativeButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Starts the progress indicator and the worker thread before the dialog is
						// dismissed.
						sendRegisterRequest();
						if(!isPause){
							dialog.dismiss();
						}
					}
				});
				
				dialog.setPositiveButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if(!isPause){
							dialog.dismiss();
						}
					}
				});
				// While paused, the recheck dialog is not shown and the accept click has no
				// visible effect.
				if(!isPause){
					dialog.show();
				}
				
			}
		});
	}
	
	private void sendRegisterRequest(){
		// Shown on the UI thread before the thread starts; handler.handleMessage hides it when a
		// result message arrives.
		showProgress(R.string.register_ing);
		// The network calls run off the main thread. Each return path in run() posts one message
		// to handler, either from a check method or from the registration reply below.
		new Thread(){
			@Override 
			public void run(){
				// The account is checked before the e-mail, so a taken account is reported even if
				// the e-mail is also taken; the registration is submitted only after both checks
				// pass.
				if(!checkAccountAvailable()){
					return;
				}
				if(!checkEmailAvailable()){
					return;
				}
				// Sends the account, real name, password, e-mail and phone number, in that
				// argument order.
				String feedback = ApiHandler.RegisterAccount(getApplicationContext(), 
						register_account_edittext.getText().toString(),
						register_realname_edittext.getText().toString(),
						register_password_edittext.getText().toString(),
						register_e_mail_edittext.getText().toString(),
						register_phone_number_edittext.getText().toString()
						);
				try{
					
					JSONArray array = new JSONArray(feedback);
					JSONObject obj = array.getJSONObject(0);
					// status "0" leads to the success message that closes the screen; any other
					// status has its msg code turned into display text.
					if(obj.optString("status").equals("0")){
						handler.sendMessage(handler.obtainMessage(ACTION_REGIST_SUCCESS));			
					}
					else{
						handler.sendMessage(handler.obtainMessage(ACTION_SHOW_MSG, ((MyApplication)getApplication()).parseErrorCodeMessage(obj.optString("msg"))));			
					}
					
				}
				catch(JSONException ee){
					// As in the check methods, a reply that cannot be parsed is shown as a lost
					// connection.
					if(MyApplication.inDebug)ee.printStackTrace();
					handler.sendMessage(handler.obtainMessage(ACTION_SHOW_MSG, getString(R.string.alert_lost_connection)));			
				}
			}
		}.start();
	}
	
	

}
