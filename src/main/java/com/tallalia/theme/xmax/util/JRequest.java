/*
 * Sends blocking HTTP GET and form-encoded POST requests through Apache HttpClient, each with
 * 30-second connect and read timeouts, and stores the last reply body and HTTP status code on the
 * instance. A request runs through the URL constructor, getData or postData. Afterwards getStatus,
 * getResponse, forceGetResponse and getError report on whichever request ran last. Error bodies
 * are parsed as JSON into the inner ErrorDescription exception, which takes error_description as
 * its message and an optional error_code. Static helpers read a file or stream into a UTF-8
 * string.
 */
package com.tallalia.theme.xmax.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JRequest {
	
	public final String TAG = "Request";
	
	public static final int STATUS_SERVER_ERROR = 1;
	public static final int STATUS_CLIENT_ERROR = 2;
	public static final int STATUS_PARAM_ERROR = 3;
	public static final int STATUS_NETWORK_UNAVAILABLE = 4;
	public static final int STATUS_SERVICE_UNAVAILABLE = 5;
	public static final int STATUS_UNKNOWN_ERROR = 6;
	public static final int STATUS_NOT_MODIFIED = 7;
	public static final int STATUS_OK = 0;
	
	
	/**
	 * Body of the most recent reply as UTF-8 text; it stays null if no request has received a
	 * body.
	 */
	private String response;
	
	/**
	 * HTTP status of the most recent reply; it stays 0 when no reply arrived, and getStatus maps 0
	 * to STATUS_NETWORK_UNAVAILABLE.
	 */
	private int statusCode;
	protected static final int HTTP_REQUEST_TIMEOUT_MS = 1000 * 30;
	protected static final int HTTP_REQUEST_DELAY_MS = 1000 * 5;

	// error description
	private ErrorDescription errDes = null;
	public  JRequest() {
		
	}
	/**
	 * Runs the GET right away. The body is parsed as JSON before the status is checked, so a
	 * non-JSON body lands in the catch with response and statusCode already set but errDes left
	 * unset.
	 */
	public  JRequest(String strUrl) {
		
		try {
			// Create a new HttpClient and Get request
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), HTTP_REQUEST_TIMEOUT_MS);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), HTTP_REQUEST_TIMEOUT_MS);
			
			HttpGet httpGet = new HttpGet(strUrl);
			try {
				// Execute HTTP Get Request
				HttpResponse response = httpClient.execute(httpGet);
				this.response = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				
				statusCode = response.getStatusLine().getStatusCode();
				JSONObject responeObj = new JSONObject(this.response);
				
				if (statusCode != 200) {
					
					if (!this.response.isEmpty()) {
						errDes = new ErrorDescription(responeObj);
					}
				}
			}  catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the whole file as UTF-8 text through convertStreamToString.
	 */
	public static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();        
        return ret;
    }
	
	/**
	 * Unlike the constructor, a non-200 reply builds errDes only for status 501. A 401 leaves
	 * errDes unset, and any other status throws into the empty catch, so response and statusCode
	 * are kept without an errDes.
	 */
	public void getData(String strUrl) {

		try {
			// Create a new HttpClient and Get request
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), HTTP_REQUEST_TIMEOUT_MS);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), HTTP_REQUEST_TIMEOUT_MS);
			
			HttpGet httpGet = new HttpGet(strUrl);
			try {
				// Execute HTTP Get Request
				HttpResponse response = httpClient.execute(httpGet);
				this.response = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				
				Log.d(TAG, this.response);
				
				statusCode = response.getStatusLine().getStatusCode();
				if (response.getStatusLine().getStatusCode() != 200 && statusCode != 401) 
				{
					if (statusCode != 501)
						throw new Exception(this.response);
					JSONObject responeObj = new JSONObject(this.response);
					
					if (!this.response.isEmpty()) {
						errDes = new ErrorDescription(responeObj);
					}
				}
			} catch (Exception e) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends a newline after every line, so "a\r\nb" becomes "a\nb\n". If an IOException occurs
	 * mid-read, the text read so far is returned; null comes back only if UTF-8 is unsupported.
	 * The passed stream is closed here.
	 */
	public static String convertStreamToString(InputStream is) {
        String s = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
			
			StringBuilder sb = new StringBuilder();
	        String line = null;
			try {
				while ((line = reader.readLine()) != null) 
				{
					sb.append(line + "\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} 
			finally 
			{
				try 
				{
					is.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
			 s = sb.toString();           
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}	
       
        return s;
  }
 
	/**
	 * Maps the stored HTTP status to this class's STATUS_ codes; for example, 404 falls through
	 * the switch to STATUS_SERVICE_UNAVAILABLE.
	 */
	public int getStatus() {
		try {
			// first check status http code
			switch (statusCode) {
			case 200:
				return JRequest.STATUS_OK;
			case 505:
				// something occurred with server
				return JRequest.STATUS_SERVER_ERROR;
			case 0:
				return JRequest.STATUS_NETWORK_UNAVAILABLE;
			}
		} catch (Exception e) {
		}
		
		// other error
		return JRequest.STATUS_SERVICE_UNAVAILABLE;
	}

	public ErrorDescription getError() {
		return errDes;
	}
	
	/**
	 * Returns an empty string in place of the body of any non-200 reply; forceGetResponse returns
	 * the body regardless, or null before any reply.
	 */
	public String getResponse() {
		if (statusCode == 200)
			return response;
		else
			return "";
	}
	
	public String forceGetResponse() {
		return response;
	}
	
	public String postData(String strUrl, List<NameValuePair> nameValuePairs) {
		// Create a new HttpClient and Post Header
		HttpClient httpClient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), HTTP_REQUEST_TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), HTTP_REQUEST_TIMEOUT_MS);
		HttpPost httpPost = new HttpPost(strUrl);

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			// Execute HTTP Post Request
			HttpResponse httpResponse = httpClient.execute(httpPost);	
			response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			statusCode = httpResponse.getStatusLine().getStatusCode();
			
			JSONObject responeObj = new JSONObject(response);
			
			
			// On a 200 reply, a missing error_code or a positive error_code leads to a null
			// return, as does any body that is not JSON; a positive error_code is kept in errDes.
			// Non-200 replies still return the body.
			if (statusCode == 200)
			{
				int errorcode = responeObj.getInt("error_code");

				if (errorcode > 0)
					throw errDes = new ErrorDescription(responeObj);
				
			} else {
				
				if (!response.isEmpty()) {
					errDes = new ErrorDescription(responeObj);
				}
			}
			
			return response;

		} catch (Exception e) {
		}
		return null;
	}
	
	public class ErrorDescription extends Exception {

		private static final long serialVersionUID = 4488420496860504650L;
		private int errorCode;
		
		public ErrorDescription(int code, String desc) {
			super(desc);
			errorCode = code;
		}

		public String getDescription() {
			return super.getMessage();
		}
		
		public int getErrorCode() {
			return errorCode;
		}
		
		/**
		 * Needs an error_description string or throws JSONException; errorCode stays 0 when
		 * error_code is absent or JSON null.
		 */
		public ErrorDescription(final JSONObject err) throws JSONException {
			super(err.getString("error_description"));
			
			// check for exist error code field
			if (!err.isNull("error_code")) {
				errorCode = err.getInt("error_code");
			}
		}
	}
}
