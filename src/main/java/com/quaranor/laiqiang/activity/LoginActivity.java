/*
 * Login screen with two modes picked by a radio group, and the choice is persisted through
 * UserCoreInfo. Mode 0 shows a single button that opens a web login page. Mode 1 shows phone,
 * password and optional verification-code fields and posts them to the login API. A successful
 * login stores the token, valid date and student id, binds the MiPush user account, opens the main
 * web page and finishes. A failed login may return a verification-code image, which reveals the
 * code field so the next attempt must fill it. The "remember" toggle is kept in SharedPreferences
 * under IS_SELECT and decides whether the phone number is kept. onResume unbinds the push account
 * of any stored student id.
 */
package com.quaranor.laiqiang.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaranor.laiqiang.R;
import com.quaranor.laiqiang.api.ApiUser;
import com.quaranor.laiqiang.api.LocalString;
import com.quaranor.laiqiang.biz.CommonRequestParam;
import com.quaranor.laiqiang.biz.MyAsyncHttpClient;
import com.quaranor.laiqiang.biz.UserCoreInfo;
import com.quaranor.laiqiang.util.Base64;
import com.quaranor.laiqiang.util.BitmapUtil;
import com.quaranor.laiqiang.util.DeviceUtil;
import com.quaranor.laiqiang.view.CommonTextWatcher;
import com.quaranor.laiqiang.view.LoadingTextView;
import com.quaranor.laiqiang.view.TipDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BasicActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{

    private EditText mPhoneNumEdt;
    private EditText mPsdEdt;
    private EditText mIdenEdt;
    private ImageView mVerifycodeIv;
    private ImageView mRemIv;
    private Button mLoginBtn;
    private Button mRegisterBtn;
    /**
     * Private preferences named after the product; IS_SELECT holds the state of the remember
     * toggle.
     */
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;
    private TextView mLossPsdTv;
    private LoadingTextView mLoading;
    private RelativeLayout mIdenLayout;
    /**
     * Device id from DeviceUtil, passed to the register page URL.
     */
    private String guid;
    private String mTerminaltype = "2";
    private RadioGroup mLoginGroup;
    private RadioButton m51Rb,mLqRb;
    /**
     * Current login mode: 0 is the button-only mode and 1 is the phone/password mode; it mirrors
     * the value saved through UserCoreInfo.
     */
    private int mLoginFlag;
    private LinearLayout mInputLayout;
    private Button m51LoginBtn;
    private LinearLayout mRemLayout;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mPreferences = getSharedPreferences(LocalString.APP_PRODUCT_NAME, Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
        guid = DeviceUtil.getUUID(this);
        setViews();
    }

    private void setViews() {
        mLoginGroup = (RadioGroup)findViewById(R.id.rg_login);
        mLoginGroup.setOnCheckedChangeListener(this);
        m51Rb = (RadioButton)findViewById(R.id.rb_51_login);
        mLqRb = (RadioButton)findViewById(R.id.rb_laiqiang_login);
        mPhoneNumEdt = (EditText)findViewById(R.id.phone_num);
        // Prefills the phone field with the stored user name, which userLogin keeps only when the
        // remember toggle is on.
        mPhoneNumEdt.setText(UserCoreInfo.getUserName(getApplicationContext()));
        CommonTextWatcher.bind(mPhoneNumEdt, R.id.username_content_clean);
        mPsdEdt = (EditText)findViewById(R.id.edit_password);
        CommonTextWatcher.bind(mPsdEdt, R.id.psd_clean);
        mIdenEdt = (EditText)findViewById(R.id.edit_identify);
        CommonTextWatcher.bind(mIdenEdt, R.id.identify_clean);
        mIdenLayout = (RelativeLayout)findViewById(R.id.identify_layout);
        // The verification-code row starts hidden and is shown only after a failed login returns a
        // code image.
        mIdenLayout.setVisibility(View.GONE);
        mVerifycodeIv = (ImageView)findViewById(R.id.iv_identify);
        mVerifycodeIv.setVisibility(View.VISIBLE);
        mVerifycodeIv.setOnClickListener(this);
        mLoading = (LoadingTextView)findViewById(R.id.loading);
        mLoading.hiddenLoadingView();
        // Tapping the loading view, for example after it shows an error, requests a new code
        // image.
        mLoading.setOnLoadingClick(new LoadingTextView.CommonLoadClick() {
            @Override
            public void onCommonLoadClick(int res_id) {
                refreshVerifyCode();
            }
        });
        
        mInputLayout = (LinearLayout)findViewById(R.id.ll_input_layout);
        mLoginBtn = (Button)findViewById(R.id.bt_login);
        mLoginBtn.setOnClickListener(this);
        m51LoginBtn = (Button)findViewById(R.id.bt_51_login);
        m51LoginBtn.setOnClickListener(this);
        mRegisterBtn = (Button)findViewById(R.id.bt_register);
        mRegisterBtn.setOnClickListener(this);
        mLossPsdTv = (TextView)findViewById(R.id.tv_loss_psd);
        mLossPsdTv.setOnClickListener(this);
        mRemLayout = (LinearLayout)findViewById(R.id.rem_layout);
        mRemLayout.setOnClickListener(this);
        mRemIv = (ImageView)findViewById(R.id.forget_unselect_iv);
        // Only the selected icon is set here, so the layout's default image must be the unselected
        // one.
        if (mPreferences.getBoolean(LocalString.IS_SELECT, false)) {
            mRemIv.setImageResource(R.mipmap.forget_select);
        }
        mLoginFlag = UserCoreInfo.getLoginFlag(this);
        // Restores the saved mode; setChecked may also fire onCheckedChanged, but running
        // setLoginMethod twice with the same flag gives the same result.
        if (mLoginFlag == 0) {
        	m51Rb.setChecked(true);
            setLoginMethod(0);
		}else{
			mLqRb.setChecked(true);
			setLoginMethod(1);
		} 
    }
    

    @Override
    public void onClick(View v) {
    	RequestParams params=null;
        switch (v.getId()) {
            case R.id.iv_identify:
                refreshVerifyCode();
                break;
            case R.id.rem_layout:
                // Flips IS_SELECT and its icon together; commit writes at once, so the login
                // callbacks read the new value.
                if (mPreferences.getBoolean(LocalString.IS_SELECT, false)) {
                        mRemIv.setImageResource(R.mipmap.forget_unselect);
                        mEditor.putBoolean(LocalString.IS_SELECT, false);
                } else {
                    mRemIv.setImageResource(R.mipmap.forget_select);
                    mEditor.putBoolean(LocalString.IS_SELECT, true);
                }
                mEditor.commit();
                break;
            case R.id.tv_loss_psd:
				// 找回密码
                params = CommonRequestParam.reset_password(getApplicationContext());
                // The reset-password request parameters travel to the web page as a single string
                // in the WEB_PARAMS extra.
                sendIntent(ApiUser.reset_password(),MainPageWebActivity.class,params.toString());
                break;
            case R.id.bt_login:
                userLogin();
                break;
            case R.id.bt_51_login:
                user51jobLogin();
                break;
            case R.id.bt_register:
                //用户注册
                sendIntent(ApiUser.user_register(guid),MainPageWebActivity.class,"");
                break;
            default:
                break;
        }
    }
    /**
     * 设置登录方式
     */
	private void setLoginMethod(int flag) {
		mLoginFlag = flag;
		UserCoreInfo.setLoginFlag(getApplicationContext(),mLoginFlag);
		if (mLoginFlag == 0) {
			mInputLayout.setVisibility(View.GONE);
			mLoginBtn.setVisibility(View.GONE);
			m51LoginBtn.setVisibility(View.VISIBLE);
		}else{
			m51LoginBtn.setVisibility(View.GONE);
			mLoginBtn.setVisibility(View.VISIBLE);
			mInputLayout.setVisibility(View.VISIBLE);
		} 
	}

    /** 
     * 页面跳转
     * @param url
     * @param clas
     * @param str
     */
	private void sendIntent(String url, Class clas, String str){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString(LocalString.WEB_URL, url);
		bundle.putString(LocalString.WEB_PARAMS, str);
		intent.putExtras(bundle);
		intent.setClass(this, clas);
		startActivity(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reaching this screen ends the previous user's push binding; the alias has the same
        // MIPUSH_SUBMIT + studentId form that setUserAccount uses after login.
        String studentid = UserCoreInfo.getStudentId(this);
        if (!TextUtils.isEmpty(studentid)) {
        	 MiPushClient.unsetUserAccount(this, LocalString.MIPUSH_SUBMIT + studentid, null);
        }
    }
   
    /**
     * Fetches a new verification-code image. While the request runs, the image is hidden and the
     * loading view is shown. On result OK the "img" field is Base64-decoded, scaled through
     * BitmapUtil with 70 and 150, rounded and displayed. An empty decode leaves the old image in
     * place. An error result or a failed request shows the loading view's error state, which is
     * tappable to retry.
     */
    private void refreshVerifyCode(){
    	RequestParams requestParams = CommonRequestParam.verifyCodeParam(getApplicationContext());
		MyAsyncHttpClient.get(this,ApiUser.refresh_verifycode(),requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				mVerifycodeIv.setVisibility(View.INVISIBLE);
				mLoading.setVisibility(View.VISIBLE);
				super.onStart();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
                String str = new String(responseBody);
                try {
                    JSONObject jsonObj = new JSONObject(str);
                    String result = jsonObj.optString("result");
                    if (LocalString.RESULT_OK.equals(result)) {
                    	mVerifycodeIv.setVisibility(View.VISIBLE);
                        mLoading.hiddenLoadingView();
                        JSONObject verifycodeObj = jsonObj.getJSONObject("verifycode");
                        String img = verifycodeObj.optString("img");
                    	byte[] photoBytes = Base64.decode(img);//将字符串转换成二进制
                		if (photoBytes.length != 0) {
                            Bitmap bm = GetRoundedCornerBitmap(BitmapUtil.getBitmapForBytes(photoBytes,70, 150));
                            mVerifycodeIv.setImageBitmap(bm);
                        }
					}else if (LocalString.RESULT_ERROR.equals(result)) {
						jsonObj.optString("error");
						mLoading.showErrorLoadingView();
					}
                } catch (JSONException e) {
                    // A malformed response is only printed, so the image stays hidden and the
                    // loading view keeps its current state.
                    e.printStackTrace();
                }
				
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				mLoading.showErrorLoadingView();
                error.printStackTrace();
                // The network failure is also announced with a toast, besides the error state of
                // the loading view.
                Toast.makeText(getApplicationContext(), R.string.verifycode_get_error, Toast.LENGTH_SHORT).show();
			}
		});
    }
    
    /**
     * 51job登录
     */
    private void user51jobLogin() {
    	// The parameters are handed to the web login page as a string, and the activity finishes
    	// so back does not return here.
    	RequestParams params = CommonRequestParam.login51job(this);
		sendIntent(ApiUser.login_51job_page(),MainPageWebActivity.class, params.toString());
		finish();
	}
    /**
     * 用户登录
     */
	private void userLogin() {
		// Only the phone number is trimmed; the password and the code are sent exactly as typed.
		final String phoneNum = mPhoneNumEdt.getText().toString().trim();
        final String password = mPsdEdt.getText().toString();
        final String verifycode = mIdenEdt.getText().toString();
        if ("".equals(phoneNum)) {
            Toast.makeText(getApplicationContext(), R.string.phone_num_not_null, Toast.LENGTH_SHORT).show();
        } else if ("".equals(password)) {
            Toast.makeText(getApplicationContext(), R.string.password_not_null, Toast.LENGTH_SHORT).show();
        } else if (mIdenLayout.getVisibility() == View.VISIBLE && "".equals(verifycode)) {
            Toast.makeText(getApplicationContext(), R.string.verifycode_not_null, Toast.LENGTH_SHORT).show();
        } else {
        	// needLogin is reset before the request, and only a remembered outcome sets it back to
        	// 1 in a callback.
        	UserCoreInfo.setNeedLogin(getApplicationContext(), 0);
            RequestParams requestParams = CommonRequestParam.loginParam(getApplicationContext(),password,phoneNum,verifycode,mTerminaltype);
            MyAsyncHttpClient.post(this,ApiUser.user_login(),requestParams,new AsyncHttpResponseHandler(){
                        // Loading dialog created in onStart; both result callbacks dismiss it,
                        // which relies on onStart running before them.
                        public Dialog dialog;
                        @Override
                        public void onStart() {
                            dialog = TipDialog.createLoadingDialog(LoginActivity.this, getString(R.string.loading));
                            dialog.show();
                            super.onStart();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
                            dialog.dismiss();
                            String str = new String(responseBody);
                            try {
                                JSONObject jsonObj = new JSONObject(str);
                                String result = jsonObj.optString(LocalString.RESULT);
                                // Start empty, so the error branch below stores an empty token and
                                // valid date, because only the OK branch fills them.
                                String accesstoken = "";
                                String validdate = "";
                                String verifycodeimg = jsonObj.optString("verifycodeimg");
                                if (LocalString.RESULT_OK.equals(result)) {
                                    accesstoken = jsonObj.optString("accesstoken");
                                    validdate = jsonObj.optString("validdate");
                                    String studentId = jsonObj.optString("studentid");
                                    // Clears the stored name first, so the phone number survives
                                    // only when the remember toggle is on.
                                    UserCoreInfo.setUserName(getApplicationContext(), "");
                                    if (mPreferences.getBoolean(LocalString.IS_SELECT, false)) {
                                        UserCoreInfo.setUserName(getApplicationContext(), phoneNum);
                                        UserCoreInfo.setValidDate(getApplicationContext(), validdate);
                                        UserCoreInfo.setNeedLogin(getApplicationContext(), 1);
                                    }
                                    // Records the token time together with the new token.
                                    UserCoreInfo.setTokenTime(getApplicationContext());
                                    UserCoreInfo.setAccesstoken(getApplicationContext(), accesstoken);
                                    UserCoreInfo.setIsLogin(getApplicationContext(), 1);
                                    UserCoreInfo.setStudentId(getApplicationContext(), studentId);
                                    MiPushClient.setUserAccount(getApplicationContext(),LocalString.MIPUSH_SUBMIT + studentId,null);
                                    Toast.makeText(getApplicationContext(), R.string.login_ok, Toast.LENGTH_SHORT).show();
									// The main page receives the token and valid date as its
									// parameter string.
									String params= CommonRequestParam.webviewParam(getApplicationContext(),
											accesstoken,validdate).toString();

                                    sendIntent(ApiUser.main_page(),MainPageWebActivity.class, params);
                                    // Finishing drops the login screen from the back stack once
                                    // the main page is open.
                                    finish();
                                } else if (LocalString.RESULT_ERROR.equals(result)) {
                                    JSONObject errorObj = jsonObj.optJSONObject("error");
                                    //错误码
                                    String errorCode = errorObj.optString("code");
                                    String errorInfo = errorObj.optString("msg");
                                    if (mPreferences.getBoolean(LocalString.IS_SELECT, false)) {
                                        UserCoreInfo.setUserName(getApplicationContext(), phoneNum);
                                        UserCoreInfo.setValidDate(getApplicationContext(), validdate);
                                        UserCoreInfo.setNeedLogin(getApplicationContext(), 1);
                                    }
                                    UserCoreInfo.setAccesstoken(getApplicationContext(), accesstoken);
                                    // A non-empty code image makes the verification-code row
                                    // visible, so the check in userLogin then requires a code.
                                    if(!"".equals(verifycodeimg)){
                                    	byte[] photoBytes = Base64.decode(verifycodeimg);//将字符串转换成二进制
                                		if (photoBytes.length != 0) {
                                            Bitmap bm = GetRoundedCornerBitmap(BitmapUtil.getBitmapForBytes(photoBytes,70, 150));
                                            mVerifycodeIv.setImageBitmap(bm);
                                            mIdenLayout.setVisibility(View.VISIBLE);
                                        }
									}

                                    // The server's "msg" text is shown as-is to the user.
                                    Toast.makeText(getApplicationContext(), errorInfo, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }


                        @Override
                        public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
                            dialog.dismiss();
                            error.printStackTrace();
                            // A network failure still keeps the phone number when remember is on,
                            // but clears the valid date and the token.
                            if (mPreferences.getBoolean(LocalString.IS_SELECT, false)) {
                                UserCoreInfo.setUserName(getApplicationContext(), phoneNum);
                                UserCoreInfo.setValidDate(getApplicationContext(), "");
                                UserCoreInfo.setNeedLogin(getApplicationContext(), 1);
                            }
                            UserCoreInfo.setAccesstoken(getApplicationContext(), "");
                            Toast.makeText(getApplicationContext(), R.string.login_error,Toast.LENGTH_SHORT).show();
                        }
                    });

        }
    }
	

	/** 触屏事件监听 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			im.hideSoftInputFromWindow(mLoginBtn.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * 转换图片成圆角
	 * 
	 * @param bitmap
	 *            传入Bitmap对象
	 */
	public static Bitmap GetRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = null;
		try {
			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final int color = 0xff000000;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight());
			final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(),

			bitmap.getHeight()));

			final float roundPx = 14;

			paint.setAntiAlias(true);

			// Clears the new bitmap to fully transparent, so the areas outside the rounded
			// rectangle end up see-through.
			canvas.drawARGB(0, 0, 0, 0);

			paint.setColor(color);

			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			// From here on, SRC_IN draws source pixels only where the destination is already
			// opaque, and that area is the rounded rectangle.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

			final Rect src = new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight());

			canvas.drawBitmap(bitmap, src, rect, paint);

		} catch (Exception e) {
			return bitmap;
		}

		return output;

	}



	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any checked id other than the mode-0 button selects mode 1.
		if (m51Rb.getId() == checkedId) {
			setLoginMethod(0);
		}else{
			setLoginMethod(1);
		} 
		
	}
	


}
