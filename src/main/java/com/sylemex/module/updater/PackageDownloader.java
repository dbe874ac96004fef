/*
 * Downloads an APK from a URL given in the launching Intent into the external cache, shows a
 * non-cancelable horizontal progress dialog, then returns the saved path to the calling activity.
 * onCreate copies the extras into PackageDATA and starts ProgressThread, which streams bytes to
 * the file and posts percent messages to handler. A last message carries bDown true and the path,
 * or null on failure. The handler runs on the main thread: it updates the dialog and, on that last
 * message, sets the result and finishes.
 */
package com.sylemex.module.updater;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sylemex.playtv.R;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PackageDownloader extends Activity {
	public final String downloadFileName = "playtv.apk";
	public ProgressDialog p_bar;
	public ProgressThread pThread;
	public PackageDATA data;
	/**
	 * These hide Activity.RESULT_OK inside this class, so setResult here sends 11 or 12 and the
	 * caller must compare against these values.
	 */
	public final int RESULT_OK = 11;
	public final int RESULT_FAIL = 12;
	public String apkDownloadPath;
	public Context context = this;
	
	@Override
    protected void onStart() {
            super.onStart();
            EasyTracker.getInstance(this).activityStart(this);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.blank);
		
		data = new PackageDATA();
		Intent intent = getIntent();
		data.setPACKAGENAME(intent.getStringExtra("packageName"));
		data.setAPKMARKETURL(intent.getStringExtra("apkMarketURL"));
		data.setAPKFILEURL(intent.getStringExtra("apkFileURL"));
		data.setVERSION(intent.getIntExtra("version", 0));
				
		Log.w("test","Download Activity");
		Log.w("test","packageName : " + data.getPACKAGENAME());
		Log.w("test","marketURL : " + data.getAPKMARKETURL());
		Log.w("test","fileURL : " + data.getAPKFILEURL());
		Log.w("test","version : " + data.getVERSION());

		p_bar = new ProgressDialog(this);
		p_bar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		p_bar.setMessage("패키지를 다운로드 중입니다.");
		// Not cancelable, so the dialog stays until the handler dismisses it on the final message.
		p_bar.setCancelable(false);
		p_bar.show();
		
		pThread = new ProgressThread(data.getAPKFILEURL());
		pThread.start();
		
	}
	
	class ProgressThread extends Thread {	
		int value;
		boolean check = true;
		String apkFileURL = "";
		String downloadPath = "";
		public ProgressThread(String apkFileURL){	
			this.apkFileURL =  apkFileURL;
		}
		
		public void run(){
			try {
				Log.w("test","Download Start : " + apkFileURL);		
			    URL url = new URL(apkFileURL); 
			    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			    urlConnection.setDoOutput(false);
			    urlConnection.connect();
			    Log.e("test","Connect");
			    
			    // The fixed file name means each download overwrites the previous one; an
			    // IOException here skips to the catch and ends as a null path.
			    File file = getCacheFilePath();
			    FileOutputStream fileOutput = new FileOutputStream(file);
			    Log.e("test","fileoutput");
			    
			    InputStream inputStream = urlConnection.getInputStream();
			    // This is -1 when the server sends no length, which keeps percent at 0 below.
			    int totalSize = urlConnection.getContentLength();
			    int downloadedSize = 0;
			    byte[] buffer = new byte[1024];
			    int bufferLength = 0; 

			    // read returns -1 at end of stream, which ends the loop.
			    while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
			            fileOutput.write(buffer, 0, bufferLength);
			            downloadedSize += bufferLength;
			            // For example, 512000 of 1024000 bytes gives 0.5 * 100 = 50.
			            int percent = totalSize > 0 ? (int)(((float)downloadedSize / totalSize) * 100) : 0;
			            Bundle b=new Bundle();
			            Message msg=new Message();
						b.putInt("value", percent);
						b.putBoolean("bDown", false);
						msg.setData(b);
						handler.sendMessage(msg);

			            Log.e("test","Download size : " + downloadedSize +"/"+ totalSize + " percent:" + percent);			            
			    }
			    fileOutput.close();
			    inputStream.close();
			    urlConnection.disconnect();
			    // Reached only if every step above succeeded, so any exception leaves downloadPath
			    // empty.
			    downloadPath = file.getAbsolutePath();
			} catch (MalformedURLException e) {
			    e.printStackTrace();
			} catch (IOException e) {
			    e.printStackTrace();
			}
			
			// An empty path means the download failed and is turned into null, which the handler
			// checks for.
			if(!downloadPath.equals("")&& downloadPath != null)
				Log.e("test","Return Path: "+downloadPath);
			else 
			{
				Log.e("test","Return Null path");
				downloadPath = null;
			}
			Bundle b = new Bundle();
			Message msg = new Message();
			// The final message always reports 100 and carries the path, null included.
			b.putInt("value", 100);
			b.putBoolean("bDown", true);
			b.putString("DownLoadPath", downloadPath);
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * dialog.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){		
			int value = msg.getData().getInt("value");
			boolean bDown = msg.getData().getBoolean("bDown"); 
			p_bar.setProgress(value);
			// Progress messages carry bDown false and only move the bar; only the final message
			// closes the activity.
			if(bDown){
				p_bar.dismiss();	
				apkDownloadPath = msg.getData().getString("DownLoadPath");
				if(apkDownloadPath == null){
					Log.e("test","파일을 정상적으로 다운로드 하지 못했음.");
					setResult(RESULT_FAIL);
					finish();
				}else{
					// The caller reads the saved file's absolute path from the apkDownloadPath
					// extra.
					setResult(RESULT_OK,new Intent().putExtra("apkDownloadPath", apkDownloadPath));
					finish();
				}
				return;
			}
		}
	};
	
	@Override
	protected void onStop() {
		super.onStop();
		
        EasyTracker.getInstance(this).activityStop(this);
		Log.w("test","DownloadPackage OnStop()");
	}
	
	public void installPackage(String apkFile)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The APK MIME type makes the system package installer handle the file.
		intent.setDataAndType(Uri.fromFile(new File(apkFile)), "application/vnd.android.package-archive");
		startActivity(intent);	
	}
	
	public void uninstallPackage(String packageId){	
        Uri packageURI = Uri.parse("package:"+packageId);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
        startActivity(intent);
	}
	
	public File getCacheFilePath() throws IOException {
		File dir = context.getExternalCacheDir();
		if(dir == null) throw new IOException("external storage is not available");
		String path = dir.getAbsolutePath();
		Log.e("test",path+"/"+downloadFileName);
		return new File(path, downloadFileName);
    }

}
