/*
 * Stand-in for the WeChat open SDK, which no registry serves: WeChat sign-in and share are not
 * rebuilt. sendReq answers as WeChat does, by starting the app's own wxapi.WXEntryActivity with
 * the answer in its extras, which handleIntent reads back. A sign-in answers with the code that a
 * run or test handed in first through handNextCode (each code once), and as cancelled by the user
 * when none was handed. A share answers done.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	private static final String EXTRA_TYPE = "wx_standin_type";
	private static final String EXTRA_ERR_CODE = "wx_standin_err_code";
	private static final String EXTRA_CODE = "wx_standin_code";
	private static String nextCode;

	/** Hands in the authorization code that the next sign-in answers with. */
	public static synchronized void handNextCode(String code) {
		nextCode = code;
	}

	private static synchronized String takeNextCode() {
		String code = nextCode;
		nextCode = null;
		return code;
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context.getApplicationContext());
	}

	private static class WXApi implements IWXAPI {
		private final Context context;

		WXApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public void unregisterApp() {
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			Intent intent = new Intent();
			intent.setClassName(context.getPackageName(),
					context.getPackageName() + ".wxapi.WXEntryActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_TYPE, req.getType());
			int errCode = BaseResp.ErrCode.ERR_OK;
			if (req.getType() == SendAuth.TYPE) {
				String code = takeNextCode();
				if (code == null) {
					errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
				}
				intent.putExtra(EXTRA_CODE, code);
			}
			intent.putExtra(EXTRA_ERR_CODE, errCode);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
				return false;
			}
			BaseResp resp;
			if (intent.getIntExtra(EXTRA_TYPE, 0) == SendAuth.TYPE) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra(EXTRA_CODE);
				resp = auth;
			} else {
				resp = new SendMessageToWX.Resp();
			}
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
			handler.onResp(resp);
			return true;
		}
	}
}
