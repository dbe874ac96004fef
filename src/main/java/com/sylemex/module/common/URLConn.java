/*
 * Opens HTTP connections and sends a request body, returning the response text. SendData gets a
 * GET connection from getUrlConnection, which sets the connect and read timeouts to the same value
 * and adds fixed headers. It then writes the UTF-8 body if it is non-empty, reads the whole
 * response and disconnects, returning null on any failure.
 */
package com.sylemex.module.common;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class URLConn {
	/**
	 * 15 * 1000 = 15000 milliseconds; callers that pass it get that value for both the connect and
	 * read timeouts.
	 */
	public static final int CONNECT_TIMEOUT	= 15 * 1000;

	public static HttpURLConnection getUrlConnection(String url, int waitTime) {
		HttpURLConnection conn = null;
	    try {
	    	URL servlet = new URL(url);
	    	conn = (HttpURLConnection)servlet.openConnection();
	    	conn.setAllowUserInteraction(false);
	    	conn.setUseCaches(false);
	    	conn.setRequestMethod("GET");
	    	conn.setConnectTimeout(waitTime);
	    	conn.setReadTimeout(waitTime);
	    	conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
	    	conn.setRequestProperty("Content-Language", "utf-8");
	    } catch (MalformedURLException e) {
	    	e.printStackTrace(); 
	    	Log.e("test", "잘못된 URL정보 입니다.");
	    	// Each catch returns null, and the finally block also returns null when no connection
	    	// object was created.
	    	return null;
	    } catch (ProtocolException e) {
	    	e.printStackTrace(); 
	    	Log.e("test", "");
	    	return null;
	    } catch (IOException e) {
	    	e.printStackTrace(); 
	    	Log.e("test", url + "으로 커넥션을 생성할 수 없습니다.");
	    	return null;
	    } finally {
	    	if(conn == null) {
	    		Log.e("test", "url openconnection failed.");
	    		return null;
	    	} else {
	    		Log.i("test", "url openconnection success.");
	    	}
	    }
	    
	    Log.i("test", "정상적으로 커넥션을 생성하였습니다.");
	    return conn;
	}
	
	public static String SendData(String url, String param, int waitTime) {
		String result = null;
		
		boolean send = false;
		boolean recv = false;
		
		HttpURLConnection conn = getUrlConnection(url, waitTime);
		if(conn != null) {
			if(url == null) {
				Log.e("test", "url 매개변수가 null입니다.");
			} else if(param == null) {
				Log.e("test", "param 매개변수가 null입니다.");
			} else {
				try {
					byte[] body = param.getBytes("UTF-8");
					// Content-Length is the UTF-8 byte count, so "a=1" gives 3 and a multibyte
					// character counts as several bytes.
					conn.setRequestProperty("Content-Length", String.valueOf(body.length));
					if(body.length > 0) {
						conn.setDoOutput(true);
						OutputStream out = conn.getOutputStream();
						out.write(body);
						out.close();
					}
					
					send = true;
					
					Log.i("test", "");
					
				  	String read;
				  	StringBuffer buff = new StringBuffer();
				  	BufferedReader bin =
				  		new BufferedReader(new InputStreamReader(conn.getInputStream()));
				  	// readLine drops line breaks, so a body with "{" and "}" on two lines comes
				  	// back as "{}".
				  	while( (read = bin.readLine()) != null) {
				  		buff.append(read);
				  		Log.i("test", "" + read);
				  	}
				  	bin.close();
				  	int respcod = conn.getResponseCode();
				  	Log.i("test", "respone code : " + respcod);
				  	conn.disconnect();
				  	
				  	Log.i("test", "" + buff.length());
				  	recv = true;
					result = buff.toString();
					
				} catch (Exception e) {
					e.printStackTrace();
					conn.disconnect();
					result = null;
				} finally {
				  	// send and recv only choose which log line to write; they don't change the
				  	// result.
				  	if(recv == false && send == false) {
				  		Log.e("test", "");
				  	} else if(recv == false) {
				  		Log.e("test", "");
				  	} else if(send == false) {
				  		Log.e("test", "");
				  	}
				}
			}
		}
	    
		return result;
	}
}
