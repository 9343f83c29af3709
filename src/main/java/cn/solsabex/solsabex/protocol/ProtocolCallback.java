/*
 * Adapts Retrofit 1 callbacks so that each failed request reaches subclasses as a ProtocolError,
 * which holds a user-facing message and an int code. The values are chosen by the kind of
 * RetrofitError: an HTTP status, a network cause, a body conversion failure, or a ResultException
 * carried as an unexpected cause. failure(RetrofitError) sends the error to one handler, which
 * fills a fresh ProtocolError, and then calls the abstract failure(ProtocolError). Static helpers
 * also append text to a timestamped log file in a solsabex folder under external storage, creating
 * that folder first.
 */
package cn.solsabex.solsabex.protocol;

import android.os.Environment;
import android.util.Log;

import cn.solsabex.solsabex.http.exception.ResultException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

import retrofit.Callback;
import retrofit.RetrofitError;

public abstract class ProtocolCallback<T> implements Callback<T> {

    private static final String TAG = ProtocolCallback.class.getName();

    /**
     * Plain result holder that one handler fills. Built-in cases use constant messages, while
     * handlerResultException copies whatever message the exception carries.
     */
    public static class ProtocolError{
        public String msg;
        public int code;
    }

    @Override
    public void failure(final RetrofitError error) {
		if (error.getUrl().contains("")) {
		}
    	
        // A new holder is made for each failure, so no state is shared between calls.
        ProtocolError r = new ProtocolError();
        switch (error.getKind()) {
            case HTTP:
                handlerResponseStatus(error.getResponse().getStatus(), r);
                break;
            case NETWORK:
                handlerCause(error.getCause(), r);
                break;
            case CONVERSION:
                handlerConversion(error, r);
                break;
            case UNEXPECTED:
                handlerUnexpected(error, r);
                break;
            default:
            	r.msg = ProtocolErrorCode.UNEXPECTED_ERR_VALUE;
            	r.code = ProtocolErrorCode.UNEXPECTED_ERR_CODE;
        }
        // The subclass is notified before the body is read, so the steps below cannot change what
        // it receives.
        this.failure(r);
        InputStream in = null;  
        try {  
        	// The body is consumed only when a response with a body exists. Read errors are
        	// printed, and the finally block closes the stream whenever one was opened.
        	if(error.getResponse() != null && error.getResponse().getBody() != null){
	            in = error.getResponse().getBody().in();  
	            byte[] b = new byte[in.available()];  
	            in.read(b);
        	}
        } catch (IOException e) {  
            e.printStackTrace();  
        }finally{
			if(null != in){
	        	try {  
	        		in.close();
	        	} catch (IOException e) {  
	        		e.printStackTrace();  
	        	} 
			}
        }
    }

    private void handlerResponseStatus(int responseCode, ProtocolError r) {
        if (responseCode >= 500) {
        	r.msg = ProtocolErrorCode.SERVER_ERR_VALUE;
        	r.code = ProtocolErrorCode.SERVER_ERR_CODE;
        } else {
        	r.msg = ProtocolErrorCode.SERVER_ERR_VALUE1;
        	// Statuses below 500 keep their value offset by 1005: 404 becomes -601 and 401 becomes
        	// -604, so a caller can recover the status by adding 1005.
        	r.code = responseCode - 1005;
        }
    }

    /**
     * Unknown host and refused connection share the no-network code, and the three timeout-style
     * causes share the timeout code. Anything else, including a null cause (instanceof is false),
     * falls to the unexpected code.
     */
    private void handlerCause(Throwable cause, ProtocolError r) {
        if (cause instanceof UnknownHostException) {
        	r.msg = ProtocolErrorCode.NETWORK_ERR_VALUE;
        	r.code = ProtocolErrorCode.NETWORK_ERR_CODE;
        } else if (cause instanceof ConnectException) {
        	r.msg = ProtocolErrorCode.NETWORK_ERR_VALUE;
        	r.code = ProtocolErrorCode.NETWORK_ERR_CODE;
        } else if (cause instanceof ConnectTimeoutException) {
        	r.msg = ProtocolErrorCode.NETWORK_TIME_OUT_ERR_VALUE;
        	r.code = ProtocolErrorCode.NETWORK_TIME_OUT_ERR_CODE;
        } else if (cause instanceof SocketTimeoutException) {
        	r.msg = ProtocolErrorCode.NETWORK_TIME_OUT_ERR_VALUE;
        	r.code = ProtocolErrorCode.NETWORK_TIME_OUT_ERR_CODE;
        } else if (cause instanceof InterruptedIOException) {
        	r.msg = ProtocolErrorCode.NETWORK_TIME_OUT_ERR_VALUE;
        	r.code = ProtocolErrorCode.NETWORK_TIME_OUT_ERR_CODE;
        } else {
        	r.msg = ProtocolErrorCode.UNEXPECTED_ERR_VALUE;
        	r.code = ProtocolErrorCode.UNEXPECTED_ERR_CODE;
        }
    }

    private void handlerConversion(RetrofitError error, ProtocolError r) {
    	r.msg = ProtocolErrorCode.CONVERSION_ERR_VALUE;
    	r.code = ProtocolErrorCode.CONVERSION_ERR_CODE;
    }

    private void handlerUnexpected(RetrofitError error, ProtocolError r) {
        // Server-side business errors arrive here when a ResultException is the cause, and its own
        // code and message are passed through.
        if (error.getCause() instanceof ResultException) {
            ResultException e = (ResultException) error.getCause();
            handlerResultException(e, r);
        } else {
        	r.msg = ProtocolErrorCode.UNEXPECTED_ERR_VALUE;
        	r.code = ProtocolErrorCode.UNEXPECTED_ERR_CODE;
        }
    }

    private void handlerResultException(ResultException e, ProtocolError r){
    	r.msg = e.getMessage();
    	r.code = e.getErrCode();
    	
    	// Code 120004 keeps its number, but its message is replaced by a fixed re-login prompt.
    	if(r.code == 120004)
    	{
    		 r.msg =  "登入信息过期,请重新登入!";
    	}
    }

    public abstract void failure(ProtocolError pr);
    
    
	/**写入本地sd卡**/
	public static void writeFileToSD(String url, String msg)
	{
		String sdStatus = Environment.getExternalStorageState();
		// Nothing is written unless external storage is mounted.
		if(!sdStatus.equals(Environment.MEDIA_MOUNTED)) 
		{
	            Log.d("TestFile", "SD card is not avaiable/writeable right now.");
	            return;
		}
		
		try
		{
	            String pathName = getLogFilePath();
		          
	        	long ts=System.currentTimeMillis();
	        	
	        	// Each call builds a name from the url and the current milliseconds, so repeated
	        	// calls normally produce separate files. The seek to the end still appends if a
	        	// name repeats.
	        	String fileName = url +" --" +ts+"log.txt";  //文件名字
	            File path = new File(pathName);
	            File file = new File(pathName + File.separator + fileName);
	
	            if( !path.exists()) 
	            {
	                Log.d("TestFile", "Create the path:" + pathName);
	                path.mkdir();
	            }
	            if( !file.exists()) 
	            {
	                Log.d("TestFile", "Create the file:" + fileName);
	                file.createNewFile();
	            }
	            RandomAccessFile randomFile = new RandomAccessFile(file, "rw");
	            randomFile.seek(file.length());
	            randomFile.write(msg.getBytes());
	            randomFile.close();
		}
		catch(Exception e)
		{
			// Any failure is only logged, and the caller gets no signal.
			Log.e("TestFile", "Error on writeFilToSD.");
		}
	}
	
	/**
	 * Returns the external storage root followed by solsabex, creating the folder if it is
	 * missing. On IOException it returns the initial value unchanged.
	 */
	public static String getLogFilePath(){
		String sepath = "";
		try {
			sepath = getAndroidSDcardMemDir() + "solsabex";
			File f = new File(sepath);
			createDir(f);
		} catch (IOException e) {
			
		}
		return sepath;
	}
	
	/**
	* 获取android系统sd卡的路径
	* @return String 返回sd卡根目录
	*/
	private static String getAndroidSDcardMemDir() throws IOException{
		File sdDir=Environment.getExternalStorageDirectory();//获取跟目录
		File fd=new File(sdDir.getAbsolutePath());
		fd.mkdirs();
		// The trailing slash lets callers append a folder name directly.
		return fd.toString()+"/";
	}
	
	/**
	 * 创建目录
	 */
	public static boolean createDir(File path) {
		// The result reports only whether an exception was thrown, so a false return from mkdirs
		// still yields true.
		boolean result = false;
		try {
			if (!path.exists()) {
				path.mkdirs();
			}

			result = true;
		} catch (Exception e) {
			Log.e(TAG, "create dir error", e);

			result = false;
		}

		return result;
	}
}
