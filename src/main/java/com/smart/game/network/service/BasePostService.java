/*
 * Template for POST requests: both postData overloads build the address with makeUrl, send either
 * a string body or a file through the shared RequestApi instance, and pass the returned
 * RequestResult, not a bare string, to parserJson. mUrlParams is left for subclasses to fill.
 */
package com.smart.game.network.service;

import android.content.Context;

import com.smart.game.network.NetException;
import com.smart.game.network.request.RequestApi;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;

public abstract class BasePostService<T> {
	protected static String TAG = BasePostService.class.getSimpleName();
	protected Context mContext;
	protected List<NameValuePair> mUrlParams;

	protected BasePostService(Context context){
		mContext = context;
	}
	
	/**
	 * Any NetException from makeUrl, the request or the parsing step propagates unchanged to the
	 * caller.
	 */
	public T postData(String params) throws NetException{
		RequestApi.RequestResult result = RequestApi.getInstance(mContext).requestPost(makeUrl(),params);
		return parserJson(result);
	}
	
	public T postData(File file) throws NetException{
		RequestApi.RequestResult result = RequestApi.getInstance(mContext).requestPost(makeUrl(),file);
		return parserJson(result);
	}
	
	/**
	 * 构造请求的url地址
	 * @return url地址
	 */
	protected abstract String makeUrl() throws NetException;
	
	/**
	 * 解析请求返回的结果
	 * @param result 返回结果
	 * @return 返回结果
	 * @throws NetException
	 */
	protected abstract T parserJson(RequestApi.RequestResult result) throws NetException;
}
