/*
 * Posts a request described by a RequestBaseBean and routes the outcome back to the caller's
 * Handler. requestData may show a progress dialog and sends the bean's datas through
 * ResquestClient. Its response callbacks classify the result into one of four codes and post it to
 * baseHandler. On success baseHandler parses the body with fastjson into a type chosen by dataType
 * and forwards it with arg1 = 1. On network or server failure it shows a retry dialog, and when
 * the server returns a non-success code it shows an error dialog.
 */
package com.obdaria.pushingx.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obdaria.pushingx.R;
import com.obdaria.pushingx.entity.News;
import com.obdaria.pushingx.entity.NewsDetailBen;
import com.obdaria.pushingx.entity.RequestBaseBean;
import com.obdaria.pushingx.entity.UpdateBean;

import org.apache.http.Header;
import org.json.JSONObject;

public class RequestDataUtils {
	private final static int NETWORK_OK = 1; // 网络请求成功
	private final static int NETWORK_ERROR = 2; // 网络请求失败
	private final static int SERVER_ERROR = 3; // 服务器处理失败
	private final static int REQUEST_ERROR = 4; // 服务器返回错误码
	private final static String RESULT_CODE_SUCCESS = "1000"; // 成功
	private static RequestDataUtils instance;

	/**
	 * Creates the instance on the first call. Retry callbacks reuse it through the static field.
	 */
	public static RequestDataUtils getInstance() {
		if(instance==null){
			synchronized (RequestDataUtils.class) {
				instance = new RequestDataUtils();
			}
		}
		return instance;
	}

	private RequestDataUtils() {
	}

	public void requestData(final RequestBaseBean requestBean) {
		
		// The dialog shows only when both flags are set. Success dismisses it under the same pair
		// of flags, but the failure paths check only isAlertProgressDialog.
		if (requestBean.isShowProgressDialog&&requestBean.isAlertProgressDialog) {
			DialogUtil.progressDialogShow(requestBean.ctx,
					requestBean.ctx.getResources().getString(R.string.downloading));
		}
		RequestParams params = new RequestParams(requestBean.datas);
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Message errMes = baseHandler.obtainMessage();
				errMes.obj = requestBean;
				// If the network check passes, the failure counts as a server error; otherwise it
				// counts as a network error. Only the retry text differs.
				if (NetworkUtils.checkNetwork(requestBean.ctx)) {
					errMes.what = SERVER_ERROR;
				} else {
					errMes.what = NETWORK_ERROR;
				}
				baseHandler.sendMessage(errMes);
				if(requestBean.isAlertProgressDialog){
					DialogUtil.progressDialogDismiss();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				
				Message msg = baseHandler.obtainMessage();
				try {
					// Success requires resultCode "1000". The "response" field is itself a JSON
					// string, which is parsed again to pull out "body" as a string.
					String resultCode = response.getString("resultCode");
					if (RESULT_CODE_SUCCESS.equals(resultCode)) {
						String respon = response.getString("response");
						if (respon != null) {
							JSONObject body = new JSONObject(respon);
							requestBean.dataStr = body.getString("body");
						}
						msg.what = NETWORK_OK;
					} else {
						requestBean.errorStr = response
								.getString("description");
						msg.what = REQUEST_ERROR;
					}
					msg.obj = requestBean;
					baseHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message errMes = baseHandler.obtainMessage();
					errMes.what = SERVER_ERROR;
					errMes.obj = requestBean;
					baseHandler.sendMessage(errMes);
					if(requestBean.isAlertProgressDialog){
						DialogUtil.progressDialogDismiss();
					}
				}
			}
		};
		ResquestClient.post(params, handler);
	}

	private void showRetryDialog(final RequestBaseBean request,
			final String str) {
		// The context is cast to Activity, so the bean must carry an Activity context. No dialog
		// is shown while that Activity is finishing.
		if (!((Activity) request.ctx).isFinishing()) {
			DialogUtil.retryDialogShow(request.ctx, request.ctx.getResources().getString(R.string.retryMes),
					new DialogUtil.requestFailureListener() {
						@Override
						public void retry() {
							// Retry resends the same bean, along with any dataStr or errorStr left
							// over from the last attempt.
							instance.requestData(request);
						}

						@Override
						public void cancel() {
							// Cancel tells the caller with what = dataType and arg1 = -1, and obj
							// holds the message text instead of parsed data.
							if (request.mHandler == null) {
								return;
							}
							Message msg = request.mHandler.obtainMessage();
							msg.what = request.dataType;
							msg.arg1 = -1;
							msg.obj = str;
							request.mHandler.sendMessage(msg);
						}
					});
		}
	}

	/**
	 * The no-arg constructor binds this handler to the Looper of the thread that first calls
	 * getInstance, so that thread must have one.
	 */
	Handler baseHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NETWORK_OK:
				RequestBaseBean rbb = (RequestBaseBean) msg.obj;
				Message mes = new Message();
				// dataType is a string resource id that chooses the target class. An id not listed
				// leaves obj null, but the message is still sent.
				switch (rbb.dataType) {
				case R.string.meeting :
				case R.string.meeting_more:
				case R.string.law :
				case R.string.law_more:
				case R.string.sound :
				case R.string.sound_more:
				case R.string.center :
				case R.string.center_more:
				case R.string.publicf :
				case R.string.publicf_more:
				case R.string.knowledge :
				case R.string.knowledge_more:

					mes.obj = JSON.parseObject(rbb.dataStr, News.class);
					
					
					break;
				case R.string.picture :
				case R.string.picture_more :
					mes.obj = JSON.parseObject(rbb.dataStr, News.class);
					break;
				case R.string.GetNewsDetail:
					mes.obj = JSON.parseObject(rbb.dataStr,
							NewsDetailBen.class);
					break;
				case R.string.CheckUpdate:
					mes.obj = JSON.parseObject(rbb.dataStr, UpdateBean.class);
					break;
				}
				mes.what = rbb.dataType;
				// arg1 = 1 tells the caller that parsing succeeded.
				mes.arg1 = 1;
				if (rbb.mHandler != null) {
					rbb.mHandler.sendMessage(mes);
				}
				if(rbb.isShowProgressDialog&&rbb.isAlertProgressDialog){
					DialogUtil.progressDialogDismiss();
				}
				break;
			case NETWORK_ERROR:
				showRetryDialog((RequestBaseBean) msg.obj, "网络不给力,请稍后再试");
				break;
			case SERVER_ERROR:
				showRetryDialog((RequestBaseBean) msg.obj, "服务器无响应,请稍后再试");
				break;
			case REQUEST_ERROR:
				RequestBaseBean bean = (RequestBaseBean) msg.obj;
				if(bean.isShowProgressDialog&&bean.isAlertProgressDialog){
					DialogUtil.progressDialogDismiss();
				}
				// If the server's description cannot be shown, the default message resource is
				// shown instead.
				try {
					DialogUtil.errorDialogShow(bean.ctx, bean.errorStr);
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtil.errorDialogShow(bean.ctx, bean.ctx.getString(R.string.errorDefaultMes));
				}
				break;
			default:
				break;
			}
		}
	};
}
