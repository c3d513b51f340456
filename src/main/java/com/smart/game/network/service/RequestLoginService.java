/*
 * Login request: the constructor stores id, code and mode as query parameters, makeUrl appends
 * them to the gourd/login.do path through MakeUrlHelper, and parserJson turns the JSON reply into
 * a LoginResponseData.
 */
package com.smart.game.network.service;

import android.content.Context;

import com.smart.game.network.MakeUrlHelper;
import com.smart.game.network.NetException;
import com.smart.game.network.entity.LoginResponseData;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestLoginService extends BaseGetService<LoginResponseData>{

	/**
	 * 登录请求，响应中code为0表示成功
	 * @param ori_id
	 * @param code
	 * @param mode
	 */
	public RequestLoginService(Context context,String ori_id,String code,String mode) {
		super(context);
	    mUrlParams = new ArrayList<NameValuePair>();
		mUrlParams.add(new BasicNameValuePair("id", ori_id));
		mUrlParams.add(new BasicNameValuePair("code", code));
		mUrlParams.add(new BasicNameValuePair("mode", mode));
	}

	@Override
	protected String makeUrl() throws NetException {
		return MakeUrlHelper.makeUrl(mContext,"gourd/login.do?", mUrlParams);
	}

	@Override
	protected LoginResponseData parserJson(String jsonData) throws NetException {
		// Missing fields fall back to the opt defaults, 0 or empty string, so a reply without code
		// counts as success; for example {"code":0,"token":"t","new":1} gives success true, token
		// t and newUser true, while "new":2 gives newUser false.
		LoginResponseData data = new LoginResponseData();
		try {
			JSONObject jobj = new JSONObject(jsonData);
			int code = jobj.optInt("code");
			data.setSuccess(code == 0);
			data.setCode(code);
			data.setToken(jobj.optString("token"));
			data.setUserId(jobj.optString("id"));
			data.setNewUser(jobj.optInt("new")==1);
			return data;
		} catch (JSONException e) {
			e.printStackTrace();
			// Parse failures reach the caller as a NetException of type JSON_ERROR.
			throw new NetException(NetException.JSON_ERROR,e);
		}
	}

}
