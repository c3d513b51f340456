/*
 * Template for GET requests: getData builds the address with the subclass's makeUrl, fetches the
 * body as a string through the shared RequestApi instance, then hands that string to parserJson
 * for the typed result. Subclasses fill mUrlParams, usually in their constructor, for makeUrl to
 * read.
 */
package com.smart.game.network.service;

import android.content.Context;

import com.smart.game.network.NetException;
import com.smart.game.network.request.RequestApi;

import java.util.List;

import org.apache.http.NameValuePair;

public abstract class BaseGetService<T> {
	protected static String TAG = BaseGetService.class.getSimpleName();
	protected Context mContext;
	protected List<NameValuePair> mUrlParams;

	protected BaseGetService(Context context){
		mContext = context;
	}
	
	public T getData() throws NetException{
		String jsonObj = RequestApi.getInstance(mContext).requestGetString(makeUrl());
		return parserJson(jsonObj);
	}
	
	/**
	 * get方式是需要拼接url的地址，所以这地方需要我们自己去定义去做
	 * @return url地址
	 */
	protected abstract String makeUrl() throws NetException;
	
	/**
	 * 解析返回的json结果
	 * @param jsonData 返回结果
	 * @return 返回结果
	 * @throws NetException
	 */
	protected abstract T parserJson(String jsonData) throws NetException;
}
