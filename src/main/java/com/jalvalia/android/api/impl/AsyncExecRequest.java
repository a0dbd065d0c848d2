package com.jalvalia.android.api.impl;

import android.os.AsyncTask;

import com.jalvalia.android.Header;
import com.jalvalia.android.IResponse;
import com.jalvalia.android.impl.Request;
import com.jalvalia.android.impl.Response;

import java.util.HashMap;
import java.util.Map;

public class AsyncExecRequest extends AsyncTask<Request, Void, Response> {

	/** The asynchronous processing response. */
	private Response mResponse;

	/*
	 * (non-Javadoc)
	 *
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	public Response doInBackground(Request... params) {
		// Only the first Request is used, and the call always sends a null body.
		Request request = params[0];
		Map<String, Object> headers = new HashMap<String, Object>();
		for (Header header : request.getHeaders()) {
			headers.put(header.getName(), header.getValue());
		}
		Map<String, Object> response;

		ServiceCall serviceCall = new ServiceCall(request.getUrl(), request
				.getMethodType().toString(), null, headers, request
				.isCacheBypassTrue());
		response = serviceCall.executeRequest();
		// mResponse is assigned here on the background thread and again in onPostExecute, so
		// getmResponse can return it before onPostExecute runs.
		mResponse = new Response();
		// If executeRequest returns null, this throws NullPointerException. The code entry must
		// parse as an int.
		mResponse.setCode(Integer.parseInt(response.get("code").toString()));
		mResponse.setResponse(response.get("response"));

		return mResponse;
	}

	/**
	 * Retrieve the response of the async operation
	 *
	 * @return the response, or {@code null} if none has been set yet
	 */
	public IResponse getmResponse() {
		return mResponse;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */

	@Override
	public void onPostExecute(Response result) {
		super.onPostExecute(result);
		this.setmResponse(result);

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	public void onPreExecute() {

		super.onPreExecute();
	}

	/**
	 * Set the response of the async operation.
	 *
	 * @param mResponse
	 */
	public void setmResponse(Response mResponse) {
		this.mResponse = mResponse;
	}

}
