/*
 * Downloads an update APK through the system DownloadManager and hands it to the package
 * installer. download() builds the file name from the URL and version. If a copy already exists
 * and passes the checks in install(), it is installed; otherwise a request is enqueued and its id
 * is kept in mDownloadId. Between onResume and onPause the content observer calls update(), which
 * reads bytes and status for that id and posts them to mHandler, and mHandler reports them to the
 * listener. Between register and unregister the completion receiver re-queries the same id and
 * calls install() on success. All of this shares the one instance from getInstance.
 */
package com.example.shoubiao.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Arrays;

@SuppressLint("InlinedApi")
 public class DownloadApk {
    	
		public static final String DOWNLOAD_DIR = Environment.DIRECTORY_DOWNLOADS;
		/**
		 * Watched with descendants by the observer, so a change to any row under this URI triggers
		 * update().
		 */
		public final static Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
		private static DownloadApk INSTANCE = null;
		
		private String mDownloadName = "";
		private long mDownloadId = 0;
		private String mDownloadFilePath = null;
		
		private Context mContext = null;
		private DownloadManager mDownloadMgr = null;
		private ContentResolver mContentResolver = null;
		private DownloadListener mDownloadListener = null;
		
		public interface DownloadListener{
			public void downloading(String msg);
			public void downloadFailed();
			public void downloadSuccess();
		}
		
		
		/**
		 * Instances come only from getInstance. The context is kept for the singleton's lifetime
		 * and is used for the receiver, the installer intent and the package checks.
		 */
		private DownloadApk(Context context) {
			mContext = context;
			// get the DownloadManager instance
			mDownloadMgr = (DownloadManager) mContext
					.getSystemService(Context.DOWNLOAD_SERVICE);
			mContentResolver = mContext.getContentResolver();
		}
		
		/**
		 * Creates the instance lazily on the first call, with no locking. A context passed on
		 * later calls is ignored, so the first caller's context is the one kept.
		 */
		public static DownloadApk getInstance(Context context) {
			if(INSTANCE == null) {
				INSTANCE = new DownloadApk(context);
			}
			return INSTANCE;
		}
		
		/**
		 * listen the database's changing
		 */
		public void onResume() {
			// Calling update() right after registering gives the listener the current state at
			// once, instead of waiting for the next row change.
			mContentResolver.registerContentObserver(CONTENT_URI,true, mContentObserver);
			update();
		}
		
		public void onPause() {
			mContentResolver.unregisterContentObserver(mContentObserver);
		}
		
		/**
		 * 
		 * @param url download url
		 * @param verName 版本号
		 */
		public void download(String url, String verName) {
			//make a dir to save download apks
			File folder = Environment.getExternalStoragePublicDirectory(DOWNLOAD_DIR);
			if (!folder.exists() || !folder.isDirectory()) {
				folder.mkdirs();
			}
			// Name and path are set before the existing-file check, so install() here and
			// loadStatus() later use the same path. Example: verName "2.0" and a URL ending in
			// "/files/app.apk" give "2.0_app.apk".
			mDownloadName = getApkFileName(url, verName);
			mDownloadFilePath = getApkFilePath();
			System.out.println("__mDownloadFilePath = " + mDownloadFilePath);
			
		    /**if the apk file was exist, then open it*/
			try {
				// A file already on disk is installed if it passes install()'s checks, which ends
				// the process. Otherwise it is deleted and fetched again. Any exception here
				// abandons the download and tells the listener it failed.
				File f = new File(mDownloadFilePath);
				if(f.exists()) {
					if (install(mContext, mDownloadFilePath)) {
						return;
					}
					f.delete();
				}
			}catch(Exception e) {
				if(mDownloadListener != null) {
					mDownloadListener.downloadFailed();
				}
				return;
			}

            // The request may use Wi-Fi or mobile data. Its MIME type is looked up from the URL's
            // extension, and it saves into the public downloads directory under mDownloadName.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                    | DownloadManager.Request.NETWORK_MOBILE);
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            // getMimeTypeFromExtension returns null for an extension it doesn't know, and that
            // null is passed to setMimeType as is.
            String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap
                    .getFileExtensionFromUrl(url));
            request.setMimeType(mimeString);
            request.setDestinationInExternalPublicDir(DOWNLOAD_DIR, mDownloadName);
            // A notification shows while the download runs and stays after it completes, but the
            // download is hidden from the system downloads list.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(false);
            // The id returned here is the one getBytesAndStatus and loadStatus filter on. A later
            // download() call replaces it, so only the newest request is tracked.
            mDownloadId = mDownloadMgr.enqueue(request);
		}
		
		/**
		 * Must stay above mContentObserver, whose field initializer reads mHandler. It is built
		 * with no looper argument, so it binds to the looper of the thread that creates the
		 * singleton.
		 */
		private Handler mHandler = new Handler() {  
	    		public void handleMessage(Message msg) {   
	            super.handleMessage(msg);
	            switch(msg.what) {
	            case MSG_UPDATE:
	            	// obj holds the status and arg1/arg2 hold bytes so far and total bytes, as
	            	// packed by update(). A status of 0, meaning no row was found, matches none of
	            	// the DownloadManager status constants and only prints "--else--".
	            	int status = (Integer) msg.obj;
	            	
	            	if (isDownloading(status)) {
		                // Pending, running and paused all report a percentage, e.g. arg1 512 and
		                // arg2 2048 give "25%".
		                String precent = getPercent(msg.arg1, msg.arg2);
		                System.out.println("----> " + getPercent(msg.arg1, msg.arg2));
		                if(mDownloadListener != null) {
							mDownloadListener.downloading(precent);
						}
	            	}else {
	            		if(status == DownloadManager.STATUS_FAILED) {
	            			System.out.println("STATUS_FAILED");
		            		if(mDownloadListener != null) {
								mDownloadListener.downloadFailed();
							}
		            	}else if(status == DownloadManager.STATUS_SUCCESSFUL) {
		            		System.out.println("--STATUS_SUCCESSFUL");
		            		if(mDownloadListener != null) {
								mDownloadListener.downloadSuccess();
							}
		            	}else {
		            		System.out.println("--else--");
		            	}
	            	}
	            	break;
	            }
	           
	        }   
	    };  
		
		/**
		 * Since mHandler is passed in, onChange runs on the handler's thread. Each change re-reads
		 * the whole row rather than using what changed.
		 */
		private ContentObserver mContentObserver = new ContentObserver(mHandler){   
	            @Override   
	            //当监听到数据库的内容改变就会调用该方法    
	            public void onChange(boolean selfChange) {   
	                update();   
	          }   
		};      
	    
	    private void update() {
	            int[] bytesAndStatus = getBytesAndStatus(0L);  
	            // The byte counts go in the two int args and the status goes in obj as a boxed
	            // Integer, because a Message has only two int fields.
	            mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE, bytesAndStatus[0], bytesAndStatus[1], bytesAndStatus[2]));  
	    }
	    
		private static final int MSG_UPDATE = 0;

		private String getApkFileName(String url, String verName) {
			String name = "";
			// A slash at index 0, or no slash at all, leaves the name empty.
			int index = url.lastIndexOf("/");
			if (index > 0) {
				name = verName + "_" + url.substring(index + 1);
			}
			return name;
		}
		
		private String getApkFilePath() {
			// Builds the external storage root plus the downloads directory plus mDownloadName,
			// the same name the request is saved under in the public downloads directory.
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ DOWNLOAD_DIR
					+ File.separator + mDownloadName;
			return path;
		}
		
		 public void register(){
		        // Listens for the system's download-complete broadcast until unregister() is
		        // called.
		        mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		    }

		    public void unregister(){
		        mContext.unregisterReceiver(receiver);
		    }
		    private BroadcastReceiver receiver = new BroadcastReceiver() {

		        @Override
		        public void onReceive(Context context, Intent intent) {
		            // The id is only logged. loadStatus() queries mDownloadId, so any completion
		            // broadcast that reaches this receiver re-checks the tracked download.
		            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

		            Log.v("load status", ""+id);

		            loadStatus();
		        }
		    };

		    private void loadStatus(){
		        DownloadManager.Query query = new DownloadManager.Query();
		        // After a failure mDownloadId is 0, and the query then matches no row in normal
		        // use, so nothing happens.
		        query.setFilterById(mDownloadId);
		        android.database.Cursor c = mDownloadMgr.query(query);

		        if(c.moveToFirst()){
		            // Paused, pending and running states only log. Success installs from
		            // mDownloadFilePath, and failure resets mDownloadId to 0.
		            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
		            switch (status) {
		                case DownloadManager.STATUS_PAUSED:
		                    Log.v("down", "STATUS_PAUSED");
		                case DownloadManager.STATUS_PENDING:
		                    Log.v("down", "STATUS_PENDING");
		                case DownloadManager.STATUS_RUNNING:
		                    Log.v("down", "STATUS_RUNNING");
		                    break;
		                    
		                case DownloadManager.STATUS_SUCCESSFUL:
		                    Log.v("down", "STATUS_SUCCESSFUL");
		                    install(mContext, mDownloadFilePath);
		                    break;
		                    
		                case DownloadManager.STATUS_FAILED:
		                    Log.v("down", "STATUS_FAILED");
		                    mDownloadId = 0;
		                    break;
		            }
		        }
		        c.close();
		    }
		    //安装应用的方法
		    private boolean install(Context context, String filePath) {
		    		// Returns false when the file is empty, missing, not a regular file or not
		    		// signed like this app. Otherwise it launches the installer and the process
		    		// ends.
		    		boolean bResult = false;
		        Intent i = new Intent(Intent.ACTION_VIEW);
		        File file = new File(filePath);
		        if(file != null && file.length() > 0 && file.exists() && file.isFile()
		                && isSignedLikeThisApp(context, filePath)){
		            i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
		            // The new-task flag lets the installer start from a context that is not an
		            // Activity.
		            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            context.startActivity(i);
		        	// Ends this process as soon as the installer activity has been requested.
		        	System.exit(0);
		        	bResult = true;
		        }
		        return bResult;
		    }

		    /**
		     * Accepts only an archive whose package name equals this app's and whose signature
		     * list is non-empty and equal to the installed one.
		     */
		    private boolean isSignedLikeThisApp(Context context, String filePath) {
		        try {
		            PackageManager pm = context.getPackageManager();
		            PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
		            // getPackageArchiveInfo returns null when the file can't be parsed as a
		            // package.
		            if (archive == null || !context.getPackageName().equals(archive.packageName)) {
		                return false;
		            }
		            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
		            // Arrays.equals compares element by element, so count and order must both
		            // match. A null or empty archive list is rejected outright.
		            return archive.signatures != null && archive.signatures.length > 0
		                    && Arrays.equals(archive.signatures, installed.signatures);
		        } catch (PackageManager.NameNotFoundException e) {
		            return false;
		        }
		    }
		    
		    private int[] getBytesAndStatus(long downloadId) {  
	            // The defaults -1, -1, 0 stay in place when the query finds no row. getPercent
	            // then yields "0%" and the status matches no branch.
	            int[] bytesAndStatus = new int[] { -1, -1, 0 };  
	            DownloadManager.Query query = new DownloadManager.Query().setFilterById(mDownloadId);  
	            Cursor c = null;  
	            try {  
	                c = mDownloadMgr.query(query);  
	                if (c != null && c.moveToFirst()) {  
	                    bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));  
	                    bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));  
	                    bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));  
	                }  
	            } finally {  
	                if (c != null) {  
	                    c.close();  
	                }  
	            }  
	            return bytesAndStatus;  
	       }  
		    
		    /**
		     * Gives "0%" when either value is not positive (e.g. an unknown total of -1) and caps
		     * at "100%" when progress exceeds max. Otherwise the ratio is truncated, e.g. 999 of
		     * 1000 gives "99%".
		     */
		    private String getPercent(long progress, long max) {
		    		int nProgress = 0;
		    		if(progress > 0 && max > 0) {
		    			if(progress > max) {
		    				nProgress = 100;
		    			}else {
		    				double pert = (double) progress /max;
		    				nProgress = (int)(pert * 100);
		    			}
		    		}
		    		StringBuilder progressStr = new StringBuilder(16);
			        progressStr = progressStr.append(nProgress).append('%');
			        return progressStr.toString();
		    }
		    
		    @TargetApi(Build.VERSION_CODES.GINGERBREAD)  
		    @SuppressLint("InlinedApi")
			private boolean isDownloading(int downloadManagerStatus) {  
		    	    	// Pending and paused count as in progress, so the listener keeps getting a
		    	    	// percentage during them.
		    	    	return downloadManagerStatus == DownloadManager.STATUS_RUNNING
		    	            || downloadManagerStatus == DownloadManager.STATUS_PAUSED
		    	            || downloadManagerStatus == DownloadManager.STATUS_PENDING;
		    }  
		    public void setDownloadListener(DownloadListener listener) {
		    		mDownloadListener = listener;
		    }
		    
		    
		    /**
		     * Behaves like mContentObserver: any change calls update() on mHandler's thread.
		     */
		    class DownloadChangeObserver extends ContentObserver{

		        
		        public DownloadChangeObserver(){
		            super(mHandler);
		        }
		        
		        @Override
		        //当监听到数据库的内容改变就会调用该方法
		        public void onChange(boolean selfChange) {
		            update();
		        }

		    } 
   }
