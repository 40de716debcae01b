/*
 * Fetches HTTP resources either synchronously on the caller's thread or asynchronously through one
 * background worker that drains a FIFO queue of tasks. start enqueues a DownloadTask under the
 * worker's monitor and notifies it. The worker removes tasks one at a time and runs either a GET
 * download or a HEAD size query, reporting through the task's listener. startSync bypasses the
 * queue and returns a DownloadResponse directly. stop clears the queue and interrupts the worker,
 * after which start returns false for this instance.
 */
package dorsafen.nmp.sdk.download;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.LinkedList;
import java.util.Queue;

import dorsafen.nmp.sdk.NMPLog;

public class Downloader {
	public static final String TAG = "Downloader";
	
	/**
	 * Codes put in place of an HTTP status: 5 when the connection reports too many redirects, 6
	 * after a socket timeout or an IOException that carries a message. Both are below any HTTP
	 * status code, so callers can tell them apart from server answers.
	 */
	public static final int RESPONSE_TOO_MANY_DIRECTION = 5;
	public static final int RESPONSE_ENETUNREACH = 6;        
    
	/**
	 * Both timeouts are in milliseconds: 5 seconds to connect and 60 seconds between reads.
	 */
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 60000;
	
	public interface OnDownLoadCompleteListener{
		/**
		 * responseCode is the HTTP status, one of the codes above, or 0 when an error left it
		 * unset. data is non-null for GET downloads (empty on failure) but null for size queries,
		 * where size carries the content length.
		 */
		public abstract void onDownLoadComplete(int responseCode,//HttpURLConnection.HTTP_OK    when success 
											    byte[] data, 
											    int size, 
											    String url,//url that returns final response code
												Object obj_userdata);
	}
	
	public static class DownloadResponse{
		int mResponseCode = 0;
		byte[] mData = null;
		int mSize = 0;
		String mUrl = null;
		
		DownloadResponse(int responseCode,
						  byte[] data, 
						  int size, 
						  String url) {
			mResponseCode = responseCode;
			mData = data;
			mSize = size;
			mUrl = url;
		}
		
		public int getResponseCode(){
			return mResponseCode;
		}
		
		public byte[] getData(){
			return mData;
		}
		
		public int getSize(){
			return mSize;
		}
		
		public String getUrl(){
			return mUrl;
		}
	}
	/**
	 * Carries one request plus its result: mResponseCode and mUrl are overwritten during the
	 * request, mUrl with the final URL after redirects.
	 */
	private class DownloadTask {
		String mUrl = null;
		OnDownLoadCompleteListener mListener = null;
		Object mUserData = null;	
		int mResponseCode = 0;
		boolean mMP4Query = false;
		long mOffset = 0;
		long mLength = 0;
		
		DownloadTask(String oUrl, OnDownLoadCompleteListener oListener, Object obj_userdata,
				long offset, long length) {
			mUrl = oUrl;
			mListener = oListener;
			mUserData = obj_userdata;
			this.mOffset = offset;
			this.mLength = length;
			// A zero length means the whole resource; for such URLs accepted by Parser.isMp4Url
			// the worker sends a HEAD request for the size instead of downloading the body.
			if(length==0 && Parser.isMp4Url(oUrl)){
				mMP4Query = true;
			}
		}
	}
	
	/**
	 * Shared between callers and the worker; every access is inside a synchronized block on the
	 * worker thread object.
	 */
	private Queue<DownloadTask> mDownloadQueue = new LinkedList<DownloadTask>();//queue
	
	private DownloadThread mDownloadThread = null;
	
	public Downloader() {
		mDownloadThread = new DownloadThread();
		mDownloadThread.start();
	}
	
	/**
	 * Performs one GET and collects the whole body in memory. In sync mode it returns a response
	 * only when at least one byte was read, else null. In async mode it always calls the task's
	 * listener, possibly with an empty array, and returns null.
	 */
	private static DownloadResponse doDownloadingAndNotify(DownloadTask task, boolean isSync){
		NMPLog.d(TAG, "Enter");
		HttpURLConnection conn = null;
		InputStream is = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DownloadResponse dRes = null;
		
		try{		
			URL url = new URL(task.mUrl);
		
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");			
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			
			if(task.mLength > 0)
			{
				// The range end is inclusive: offset 100 and length 50 give "bytes=100-149".
				long end = task.mOffset + task.mLength - 1;
				conn.setRequestProperty("Range", "bytes="+task.mOffset+"-"+end);
			}

			task.mResponseCode = conn.getResponseCode();
			NMPLog.d(TAG, "getResponseCode..." + task.mResponseCode);			

			if(task.mResponseCode == HttpURLConnection.HTTP_OK ||
					task.mResponseCode == HttpURLConnection.HTTP_PARTIAL){

				// Redirects followed by HttpURLConnection change conn.getURL(); recording it lets
				// the caller learn the URL that gave the final response.
				if(!url.equals(conn.getURL())){
					task.mUrl = conn.getURL().toString();
				}
				
				is  = conn.getInputStream();
				byte[] buffer = new byte[1024];			
				int iLength = 0;
				while((iLength = is.read(buffer, 0, buffer.length)) > 0) {
					baos.write(buffer, 0, iLength);
				}			
			}
		}catch(MalformedURLException oError) {			
			NMPLog.e(TAG, "MalformedURLException: " + oError.getMessage());	
		}catch(ProtocolException oError) {		
			NMPLog.e(TAG, "getMessage: " + oError.getMessage());
			if (oError.getMessage().contains("Too many redirects")) {
				task.mResponseCode = RESPONSE_TOO_MANY_DIRECTION;
			}
		}catch(SocketTimeoutException oError) {
			NMPLog.e(TAG, "SocketTimeoutException: " + oError.getMessage());
			task.mResponseCode = RESPONSE_ENETUNREACH;
		}catch(FileNotFoundException oError) {
			NMPLog.e(TAG, "FileNotFoundException: " + oError.getMessage());	
		}catch(IOException oError) {
			NMPLog.e(TAG, "IOException: " + oError.getMessage());	
			// Only IOExceptions with a message are mapped to the unreachable code; others keep the
			// code already set, which is 0 if the status was never read.
			if(oError.getMessage()!=null){
				task.mResponseCode = RESPONSE_ENETUNREACH;
			}
		}finally {
			if (is != null) {
				try {
					is.close();
				}
				catch (IOException e) {
					NMPLog.e(TAG, "IOException :"+e.getMessage());
				}
			}
			if (conn!=null) {
				conn.disconnect();
			}
			
			// the result is delivered even when an unexpected exception is propagating
			int size = baos.size();
			if(isSync){
				if(size > 0){
					dRes = new DownloadResponse(task.mResponseCode, 
												baos.toByteArray(), 
												size,
												task.mUrl);
				}
			}
			else{
				task.mListener.onDownLoadComplete(task.mResponseCode, baos.toByteArray(), size, task.mUrl, task.mUserData);
			}
			NMPLog.i(TAG, "size: " + size);	
		}
		
		NMPLog.d(TAG, "Leave");
		return dRes;
	}
	
	/**
	 * Downloader start downloading given url
	 */
	public DownloadResponse startSync(String xUrl){
		// Offset and length 0 request the whole body; a null listener is acceptable because sync
		// mode never calls it. The download runs on the calling thread.
		DownloadTask task = new DownloadTask(xUrl, null, null, 0, 0);
		return doDownloadingAndNotify(task, true);
	}
	
	/**
	 * Downloader start downloading given url,
	 * it won't be blocked, rather, the response will be notified by client's listener
	 */
	public boolean start(String xUrl, OnDownLoadCompleteListener xListener, Object obj_userData){
		return start(xUrl, xListener, obj_userData, 0, 0);
	}
	
	/**
	 * Downloader start downloading given url,
	 * it won't be blocked, rather, the response will be notified by client's listener
	 */
	public boolean start(String xUrl, OnDownLoadCompleteListener xListener, Object obj_userData,
			long offset, long length){
		NMPLog.d(TAG, "Enter with offset = " + offset +" and length = " + length);
		if(xUrl ==null || xListener == null){
			NMPLog.e(TAG, "xUrl or XListener is null");
			return false;
		}
		
		if(offset < 0 || length < 0){
			NMPLog.e(TAG, "offset or length is invalid");
			return false;
		}
		
		// The field is read once into a local so that a concurrent stop setting it to null cannot
		// make the synchronized statement throw NullPointerException.
		DownloadThread thread = mDownloadThread;
		if(thread == null){
			NMPLog.e(TAG, "Download thread is not alive now");
			return false;
		}
		
		// The worker holds this monitor while running a task, so this waits until the current task
		// completes. Rechecking inside the lock catches a stop that won the race.
		synchronized (thread) {	
			
			if(mDownloadThread == null || !mDownloadThread.isAlive()){
				NMPLog.e(TAG, "Download thread is not alive now");
				return false;
			}
			
			DownloadTask newTask = new DownloadTask(xUrl, xListener, obj_userData, offset, length);
			mDownloadQueue.add(newTask);
			
			mDownloadThread.notify();//signal to proceed
			NMPLog.i(TAG, "DownloadThread notify");
		}
		
		NMPLog.d(TAG, "Leave");
		return true;
	}
	
	/**
	 * Downloader stop, all pending task will be dropped and worker thread will be terminated
	 */
	public boolean stop(){
		DownloadThread thread = mDownloadThread;
		if(thread == null || !thread.isAlive()){
			return false;
		}
		
		synchronized(thread){
			// Another stop may already have cleared the field; only a caller that still sees the
			// same thread tears it down.
			if(mDownloadThread != thread){
				return false;
			}
			// notify wakes a waiting worker and interrupt makes its wait throw
			// InterruptedException, which ends run. Clearing the queue drops pending tasks so a
			// woken worker finds nothing to do.
			mDownloadThread.notify();//signal to proceed
			mDownloadThread.interrupt();
			mDownloadThread = null;
			mDownloadQueue.clear();
		}
		
		return true;
	}
	
	
	private class DownloadThread extends Thread {

		private DownloadTask mCurTask = null;
		
		/**
		 * Sends HEAD for the current task and reports getContentLength as the size with null data.
		 * Size stays 0 on non-success statuses or errors, and HttpURLConnection gives -1 when the
		 * length is unknown.
		 */
		private void doGetSizeAndNotify(){
			NMPLog.d(TAG, "Enter");
			HttpURLConnection conn = null;
			int size = 0;
			try{		
				URL url = new URL(mCurTask.mUrl);
			
				conn = (HttpURLConnection) url.openConnection();					   
				conn.setConnectTimeout(CONNECT_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				
				
				conn.setRequestMethod("HEAD");				
				NMPLog.i(TAG, "ContentType: " + conn.getContentType());
				
				mCurTask.mResponseCode = conn.getResponseCode();
				NMPLog.d(TAG, "getResponseCode..." + mCurTask.mResponseCode);			

				if(mCurTask.mResponseCode == HttpURLConnection.HTTP_OK ||
						   mCurTask.mResponseCode == HttpURLConnection.HTTP_PARTIAL){
					if(!url.equals(conn.getURL())){
						mCurTask.mUrl = conn.getURL().toString();
					}
					
					size = conn.getContentLength();
					NMPLog.i(TAG, "ContentLength: " + size);
				}
			}catch(MalformedURLException oError) {			
				NMPLog.e(TAG, "MalformedURLException: " + oError.getMessage());	
			}catch(ProtocolException oError) {		
				NMPLog.e(TAG, "getMessage: " + oError.getMessage());
				if (oError.getMessage().contains("Too many redirects")) {
					mCurTask.mResponseCode = RESPONSE_TOO_MANY_DIRECTION;
				}
			}catch(SocketTimeoutException oError) {
				NMPLog.e(TAG, "SocketTimeoutException: " + oError.getMessage());
				mCurTask.mResponseCode = RESPONSE_ENETUNREACH;
			}catch(FileNotFoundException oError) {
				NMPLog.e(TAG, "FileNotFoundException: " + oError.getMessage());	
			}catch(IOException oError) {
				NMPLog.e(TAG, "IOException: " + oError.getMessage());	
				if(oError.getMessage()!=null){
					mCurTask.mResponseCode = RESPONSE_ENETUNREACH;
				}
			}finally {
				if (conn!=null) {
					conn.disconnect();
				}				
				
				// the listener is notified even when an unexpected exception is propagating
				mCurTask.mListener.onDownLoadComplete(mCurTask.mResponseCode, null, size, mCurTask.mUrl, mCurTask.mUserData);
				
				NMPLog.d(TAG, "Leave");
			}		
		}
		
		
		public void run() {
			while(true){
				// The lock is held through the whole download, so start and stop wait for the
				// running task to finish.
				synchronized(this) {
					try {						
						///wait for notify if need
						if(mDownloadQueue.isEmpty()){							
							NMPLog.d(TAG, "DownloadThread wait task here");
							this.wait();
							NMPLog.d(TAG, "DownloadThread notified");
						}else{
							NMPLog.d(TAG, "mDownloadQueue has task, download directly.");
						}						
						
						
						// A notify from stop or a spurious wakeup can leave the queue empty, so
						// the loop goes back to waiting.
						if(mDownloadQueue == null || mDownloadQueue.isEmpty()){
							continue;
						}
						
						mCurTask = mDownloadQueue.remove();
						
						if(mCurTask!=null){
							if (mCurTask.mMP4Query) {
								doGetSizeAndNotify();
							}else {
								doDownloadingAndNotify(mCurTask, false);
							}							
						}				
						
					}catch (InterruptedException oError) {
						NMPLog.e(TAG, "download error:" + oError.getMessage());	
						break;
					}	
				}
			}
		}		
	};
	
}
