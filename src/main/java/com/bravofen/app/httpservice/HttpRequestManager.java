/*
 * Runs HTTP POST requests on a fixed worker pool and hands each parsed result back to the thread
 * that owns the Handler. sendPostRequest stamps the shared server URL on a request, builds its
 * body, queues it and submits one worker. Each worker takes the oldest queued request, not
 * necessarily the one it was submitted for, and posts it as multipart form data. It then fills the
 * response object, queues it and signals m_message_handler, which takes the oldest queued response
 * and invokes its callback. Both queues are locked on the list itself, because workers and callers
 * touch them from different threads.
 */
package com.bravofen.app.httpservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpRequestManager {
	/**
	 * Message code a worker sends once its response is queued; the handler ignores every other
	 * code.
	 */
	protected static final int FINISH_HTTP_REQUEST = 0x110;

	private static HttpRequestManager m_instance = null;
	private Context m_context = null;
	private String m_server_address = null;

	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that first
	 * calls GetInstance, and callbacks run there. Each message drains one response, matching the
	 * one message sent per finished request.
	 */
	private Handler m_message_handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH_HTTP_REQUEST:
				BaseResponse respose = getResponse();
				// A request whose createResponseObject returned null still queues a null entry,
				// which polls back as null here and is skipped.
				if (null != respose) {
					respose.invokeCallback();
				}

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private LinkedList<BaseRequest> m_request_list = new LinkedList<BaseRequest>();
	private LinkedList<BaseResponse> m_response_list = new LinkedList<BaseResponse>();
	private ExecutorService m_threadPool = null;

	private HttpRequestManager() {
		m_threadPool = Executors.newFixedThreadPool(getMaxThreadCount());
		// The path is formatted into ConstValue.HTTP_SERVER_ADDRESS, so every request gets this
		// URL until setServerAddress is called again.
		setServerAddress("/User/AutoLogin");
	}

	public static HttpRequestManager GetInstance() {
		if (null == m_instance) {
			Log.d("demo", "create requestManaget");
			m_instance = new HttpRequestManager();
		}
		return m_instance;
	}

	public void setServerAddress(String strIp) {
		// Only requests sent after this call get the new address, because sendPostRequest copies
		// it onto each request.
		m_server_address = String.format(ConstValue.HTTP_SERVER_ADDRESS, strIp);
		Log.d("HttpRequestManager", m_server_address);

		HttpAccessLog.getInstance().writeLogToFile(
				"Server address:" + m_server_address);
	}

	public void setContext(Context context) {
		m_context = context;
	}

	private int getMaxThreadCount() {
		// Twice the core count, floored at 4: 4 cores give 8 threads, while 1 core, or the
		// fallback of 1 when cpuinfo can't be read, gives 2, which is raised to 4.
		int n = getCupCoreCount() * 2;
		if (n < 4)
			n = 4;

		return n;
	}

	private int getCupCoreCount() {
		int n = 0;
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr);

			String text;
			// Each logical CPU has its own line starting with processor, so counting them
			// case-insensitively gives the core count. A readable file with no such line yields 0,
			// and so the floor of 4 threads.
			while (null != (text = br.readLine())) {
				if (text.toLowerCase().startsWith("processor"))
					n++;
			}
			br.close();

			String strLog = String.format("Cpu Counter: %d", n);
			Log.d("demo", strLog);

			return n;
		}
		catch (FileNotFoundException e) {
		}
		catch (IOException e) {
		}

		// Reached only when the file can't be opened or read.
		return 1;
	}

	public BaseRequest getRequest() {
		synchronized (m_request_list) {
			return m_request_list.poll();
		}
	}

	public BaseResponse getResponse() {
		synchronized (m_response_list) {
			return m_response_list.poll();
		}
	}

	public void appendRequest(BaseRequest request) {
		synchronized (m_request_list) {
			m_request_list.addLast(request);
		}
	}

	public void appendResponse(BaseResponse response) {
		synchronized (m_response_list) {
			m_response_list.addLast(response);
		}
	}

	public void sendPostRequest(BaseRequest request) {
		request.setHttpUrl(m_server_address);
		request.buildRequestBody();
		appendRequest(request);
		// One worker per call, submitted after the append, means that each poll in run finds an
		// item, as long as requests enter only through here.
		m_threadPool.submit(new HttpThreadRunnable());
	}

	class HttpThreadRunnable implements Runnable {
		public void run() {
			BaseRequest request = getRequest();
			BaseResponse response_obj = request.createResponseObject();

			String response = null;
			boolean outputsOpen = false;
			OutputStream outputs = null;
			boolean inputsOpen = false;
			InputStream inputs = null;

			String body = request.getHttpBody();
			
			try {
				String httpUrl = request.getHttpUrl();
				HttpPost httpRequest = new HttpPost(httpUrl);
				
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				// The request body travels as a UTF-8 text part named body, so the server receives
				// a multipart form rather than a raw post.
				builder.addPart("body",
						new StringBody(body, Charset.forName("UTF-8")));
				
				if(request.getUploadFlag()){
					Bitmap bm = BitmapFactory.decodeFile(request.getFile());
					int width = bm.getWidth();  
					int height = bm.getHeight();  
					// 设置想要的大小  
					int newWidth = 128;  
					int newHeight = 128;  
					// 计算缩放比例  
					float scaleWidth = ((float) newWidth) / width;  
					float scaleHeight = ((float) newHeight) / height;  
			        // 取得想要缩放的matrix参数  
			        Matrix matrix = new Matrix();  
			        matrix.postScale(scaleWidth, scaleHeight);  
			        // 得到新的图片  
			        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height,  
			                           matrix, true);  
			        // The source is recycled once the scaled copy exists, and only the copy is
			        // used after this. A 128x128 source comes back as the copy itself and is kept.
			        if (newbm != bm)
			        	bm.recycle();			        
			        ByteArrayOutputStream bao = new ByteArrayOutputStream();
		            // JPEG at quality 100, then Base64 with DEFAULT flags, which wraps lines, so
		            // the image travels as text in the image part.
		            newbm.compress(Bitmap.CompressFormat.JPEG, 100, bao);
		            byte[] imagearray = bao.toByteArray();
		            String encodedImage = Base64.encodeToString(imagearray, Base64.DEFAULT);
				
				builder.addPart("image",
						new StringBody(encodedImage));}
				HttpEntity entity = builder.build();
				
				
				httpRequest.setEntity(entity);

				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams
						.setConnectionTimeout(httpParameters, 40000);
				HttpConnectionParams.setSoTimeout(httpParameters, 40000);
				HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);

				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				switch (httpResponse.getStatusLine().getStatusCode()) {
				case HttpStatus.SC_OK://200
					// Only a 200 body is read and passed to parseResult; the response object
					// decides what the text means.
					if (null != response_obj) {
						response = EntityUtils.toString(
								httpResponse.getEntity(), "UTF-8");
						Log.v("HttpRequestManger response: ", response);
						HttpAccessLog.getInstance().writeLogToFile(
								"Response:" + response);
						response_obj.parseResult(response);
					}
					break;
				default:
					// response is still null here, since only the 200 branch reads the body.
					Log.d("HttpRequestManager", "ERROR: body(" + body
							+ ")response:" + response);
					if(null != response_obj) {
						response_obj.setResult(BaseResponse.UNKNOWN_REQUEST);
					}
				}
				httpClient.getConnectionManager().shutdown();
			}
			catch (ClientProtocolException e) {
				if (null != response_obj)
					response_obj.setResult(BaseResponse.UNKNOWN_REQUEST);
				e.printStackTrace();
				Log.d("HttpRequestManager", "ERROR: body(" + body
						+ ")ClientProtocolException message:" + e.getMessage());
				HttpAccessLog.getInstance().writeLogToFile(
						"ERROR: body(" + body + ")ClientProtocolException message:"
								+ e.getMessage());
			}
			catch (IOException e) {
				if (null != response_obj)
					response_obj.setResult(BaseResponse.UNKNOWN_REQUEST);
				e.printStackTrace();
				Log.d("HttpRequestManager", "ERROR: body(" + body
						+ ")IOException message:" + e.getMessage());
				HttpAccessLog.getInstance().writeLogToFile(
						"ERROR: body(" + body + ")IOException message:"
								+ e.getMessage());
			}
			catch (Exception e) {
				if (null != response_obj)
					response_obj.setResult(BaseResponse.UNKNOWN_REQUEST);
				e.printStackTrace();
				Log.d("HttpRequestManager", "ERROR: body(" + body
						+ ")Exception message:" + e.getMessage());
				HttpAccessLog.getInstance().writeLogToFile(
						"ERROR: body(" + body + ")Exception message:"
								+ e.getMessage());
			}
			finally {
				if (outputsOpen) {
					try {
						outputs.close();
					}
					catch (IOException e) {
					}
				}
				if (inputsOpen) {
					try {
						inputs.close();
					}
					catch (IOException e) {
					}
				}
			}

			// Queue first, then signal: the handler polls the response queue when the message
			// arrives, so the reverse order could find the queue empty.
			appendResponse(response_obj);
			Message msg = new Message();
			msg.what = FINISH_HTTP_REQUEST;
			m_message_handler.sendMessage(msg);
		}

	}

	public interface IHttpListener {
		public void onHttpRequestFinish(BaseResponse response);
	}
}
