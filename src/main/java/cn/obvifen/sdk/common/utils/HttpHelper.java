/*
 * Sends data to HTTP servers in three ways and returns the reply as a string, or null or an
 * exception on failure. postForm posts a URL-encoded form over HttpURLConnection. postEncoded and
 * postMapAsBytes post raw bytes through the HttpClient that ClientFactory returns for the Context
 * stored in the singleton, so getInstance must run before them. postEncoded passes the body
 * through ByteCodec.encode and gzip, and its reply through gunzip and ByteCodec.decode. Both try
 * at most twice, with a 2000 ms pause between attempts.
 */
package cn.obvifen.sdk.common.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

public class HttpHelper {
	  /**
	   * Shared singleton; it holds the Context used by postEncoded and postMapAsBytes.
	   */
	  private static HttpHelper instance;
	    
	    /**
	     * Read only when fetching the HttpClient from ClientFactory.
	     */
	    private Context context;
	    
	   
	    
	    private HttpHelper(Context context){
	        this.context = context;
	    }
	    
	    /**
	     * 返回HttpHelper实例
	     * @param context:Context
	     * @return:HttpHelper实例
	     */
	    public synchronized static HttpHelper getInstance(Context context){
	        // The Context from the first call is kept for good, and contexts passed on later calls
	        // are ignored.
	        if(instance == null){
	            instance = new HttpHelper(context);
	        }
	        return instance;
	    }

	    /**
	     * 向指定的URL查询数据
	     * @param path URL
	     * @param params
	     * @return 查询结果字符串
	     * @throws Exception
	     */
	    public static String postForm(String path,Map params) throws Exception {
	    	  // Declared outside the try so that finally can disconnect it on every path,
	    	  // including failures.
	    	  HttpURLConnection conn = null;
	        try {
	            URL url = new URL(path);
	            conn = (HttpURLConnection)url.openConnection();
	            // Both the connect and read timeouts are 30 seconds.
	            conn.setConnectTimeout(30*1000);
	            conn.setReadTimeout(30*1000);
	            conn.setDoInput(true);
	            conn.setDoOutput(true);
	    		conn.setRequestMethod("POST");
	    		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	    		StringBuffer buffer = new StringBuffer();      
	    		// Pairs follow the map's own iteration order; each key and value is UTF-8
	    		// URL-encoded, so {a=1, b="x y"} becomes "a=1&b=x+y&" before the trim below.
	    		for(Object key :params.entrySet()){
	    				Map.Entry entry = (Map.Entry) key;
	    				// Entries with a null key or a null value are dropped and only logged.
	    				if (entry.getValue()!=null && entry.getKey()!= null) {
	    					buffer.append(URLEncoder.encode(entry.getKey().toString(),"UTF-8")).append("=").append(URLEncoder.encode(entry.getValue().toString(),"UTF-8")).append("&");   
	    				}else{
	    					Logger.debug("tag", "elenment is null");
	    				}
	    		}      
	    		// Removes the trailing "&"; an empty map leaves an empty body.
	    		if(buffer.length()>0)
	    			buffer.deleteCharAt(buffer.length()-1);      
	    		// Default-charset bytes are enough here, because URL-encoded text is plain ASCII.
	    		byte[] bt=buffer.toString().getBytes();      
	    		OutputStream out=conn.getOutputStream();      
	    		out.write(bt);      
	    		out.flush();      
	    		out.close();
	    		// Only HTTP 200 is read; any other code ends in the exception below.
	    		int responseCode = conn.getResponseCode();
	    		if(responseCode == HttpURLConnection.HTTP_OK){
	    			InputStream inputStream = conn.getInputStream();
	    			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream,"utf-8"));
	    			StringBuffer sbf = new StringBuffer();
	    			String temp=null;
	    			// readLine strips line breaks, so a multi-line reply comes back joined into
	    			// one line.
	    			while((temp = br.readLine())!=null){
	    				sbf.append(temp);
	    			}
	    			String result = sbf.toString();
	    			br.close();
	    			inputStream.close();
	    			return result;
	    		}else{
	    			throw new Exception("Error occur when try to visit the url:"+url.getPath()+" using HttpURLConnection");
	    		}
	        } catch (Exception e) {
	            // Every failure, including the non-200 case, is rethrown as a plain Exception
	            // whose message holds the cause's text.
	            throw new Exception("Error occur execute HttpRemoteProxy.performImpl(), the caused by "+e);
	        }finally{
	        	if(conn!=null){
	        		conn.disconnect();
	        	}
	        }
	    }
	    
	    /**
	     * 使用gzip进行压缩
	     */
	    public static void gzipCopy(InputStream input, OutputStream output) throws IOException {
	    	// Closing gzipOut also closes output; the caller still owns input and must close it.
	    	GZIPOutputStream gzipOut = new GZIPOutputStream(output);
	    	byte[] buf = new byte[1024];
	    	int len = 0;
	    	while ((len = input.read(buf, 0, buf.length)) != -1) {
	    		gzipOut.write(buf, 0, len);
	    	}
	    	gzipOut.finish();
	    	gzipOut.close();
	    }

	    /**
	     * 使用gzip进行压缩
	     */
	    public static byte[] gzip(byte[] data) throws IOException {
	    	// Compresses a whole array in memory by running gzipCopy between two byte-array
	    	// streams.
	    	ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
	    	ByteArrayOutputStream out = new ByteArrayOutputStream();
	    	gzipCopy(byteIn, out);
	    	byte[] result = out.toByteArray();
	    	out.flush();
	    	out.close();
	    	byteIn.close();
	    	return result;
	    }

	    public static byte[] gunzip(InputStream in){
	    	// Returns null for a null stream or for a decompression error.
	    	byte[] result = null;
	    	if (in != null){
	    		try {
	    			GZIPInputStream gIn = new GZIPInputStream(in);
	    			ByteArrayOutputStream data = new ByteArrayOutputStream();
	    			byte[] bytes = new byte[1024];
	    			int len = 0;
	    			// Reads in 1 KB chunks until the stream signals its end.
	    			while ((len = gIn.read(bytes)) > 0) {
	    				data.write(bytes, 0, len);
	    			}
	    			// Closing the GZIP stream also closes in on success.
	    			gIn.close();
	    			data.close();
	    			result = data.toByteArray();
	    		} catch (IOException e) {
	    			// On error, in is closed here and null is returned.
	    			Logger.error("unzip_error", e.getLocalizedMessage());
	    			try {
	    				in.close();
	    			} catch (IOException e2) {
	    			}
	    		}
	    	}
	    	return result;
	    }

	    /**
	     * 
	     * @param inputStream 输入流
	     * @return 流中全部数据组成的字符串
	     */
	    public String readString(InputStream inputStream){
	        // Returns null for a null stream or for any read error; the stream is never closed
	        // here.
	        String result=null;
	        if(inputStream!=null){
	            try {
	                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	                int len;
	                byte [] buf = new byte[4*1024];
	                while ((len=inputStream.read(buf)) != -1) {
	                    outputStream.write(buf, 0,len);
	                }
	                // The bytes are decoded with the platform default charset.
	                result=new String(outputStream.toByteArray());
	            } catch (Exception e) {
	                result=null;
	            }
	        }
	        return result;
	    }
	    
	    /**
	     * 数据加密发送
	     * @param path 发送路径
	     * @param source 加密数据
	     */
	    public String postEncoded(String path, String source) {
	    	// The client comes from the singleton's Context; if none is available the method
	    	// returns null before building anything.
	    	HttpClient httpClient = ClientFactory.getHttpClient(context);
	    	if (httpClient == null) {
	    		return null;
	    	}
	    	// A null, empty or blank path or source returns null without sending.
	    	if (path == null || path.trim().equals("") || source == null || source.trim().equals("")) {
	    		return null;
	    	}
	    	HttpPost httppost = new HttpPost(path);
	    	httppost.setHeader("content-type", "application/octet-stream");
	    	// These two headers are sent along with the gzipped, ByteCodec-encoded octet-stream
	    	// body built below.
	    	httppost.setHeader("csd-g", "1");
	    	httppost.setHeader("csd-ae", "1");
			try {
				byte[] b = source.getBytes("utf-8");
				// Body pipeline: UTF-8 bytes, then ByteCodec.encode, then gzip.
				byte[] charArr = ByteCodec.encode(b);
				ByteArrayEntity entity = new ByteArrayEntity(gzip(charArr));
				httppost.setEntity(entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			HttpResponse result;
			InputStream content = null;
			// Two attempts at most, with 2000 ms between them and no pause after the last one.
			int delay = 2000;
			int repeat = 2;

			// A 200 keeps the response stream and leaves the loop; a non-200 or an exception moves
			// on to the next attempt.
			for (int i = 0; i < repeat; i++) {
				try {
					result  = httpClient.execute(httppost);
					if (result.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
						HttpEntity entity = result.getEntity();
						content = entity.getContent();
						break;
					}
					// Consumes the unused entity of a non-200 reply so the client can reuse the
					// connection.
					EntityUtils.consumeQuietly(result.getEntity());
				} catch (Exception e) {

				}
				if (i != repeat - 1) {
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						// If the thread is interrupted during the pause, the request is abandoned
						// and null is returned.
						return null;
					}
				}
			}

			if (content != null) {
				// The reply pipeline reverses the body steps: gunzip, then ByteCodec.decode, then
				// UTF-8 text; a null at any step makes the method return null.
				byte[] unziped = gunzip(content);
				byte[] decodedStr = null;
				if (unziped != null) {
					decodedStr = ByteCodec.decode(unziped);
				}
				if (decodedStr != null) {
					try {
						return new String(decodedStr, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
    	return null;
	    }
	    
	    /**
	     * 将map数据按ASCII顺序使用"="分隔,"&"连接
		 * @param params
		 * @return
		 */
		public String buildQuery(Map params) {
			// A null map gives null and an empty map gives "", which keeps the last-key step below
			// from indexing an empty array.
			if (params == null) {
				return null;
			}
			if (params.isEmpty()) {
				return "";
			}
			// Keys are sorted in natural order and joined as key=value with "&"; values are not
			// URL-encoded, so {b="2", a="1"} gives "a=1&b=2".
			final StringBuffer buffer = new StringBuffer();
			
			//按照ASCII 排序
			Object[] keySetArr = params.keySet().toArray();
			Arrays.sort(keySetArr);
			// Every key except the last gets a trailing "&"; the last one is appended after the
			// loop.
			for(int i=0;i<keySetArr.length-1;i++){
				buffer.append(keySetArr[i].toString());
				buffer.append("=");
				// Each value is cast to String, and a null value is written as the text "null".
				String value = (String) params.get(keySetArr[i].toString());
				buffer.append(value);
				buffer.append("&");
			}
			buffer.append(keySetArr[keySetArr.length-1].toString());
			buffer.append("=");	
			String value = (String) params.get(keySetArr[keySetArr.length-1].toString());	
			buffer.append(value);
			return buffer.toString();
		}
		
		/**
		 * 将map数据拼接后以字节流发送
		 * @param path 发送路径
		 * @param params 发送数据
		 */
	    public String postMapAsBytes(String path, Map params,
				final String charset) {
	    	// Shares its client lookup, retry loop and 200 check with postEncoded, but sends the
	    	// plain buildQuery text and decodes the reply with the given charset.
	    	HttpClient httpClient = ClientFactory.getHttpClient(context);
	    	if (httpClient == null) {
	    		return null;
	    	}
	    	// A null map returns null here, so buildQuery never returns null below.
	    	if (path == null || path.trim().equals("") || params == null) {
	    		return null;
	    	}
	    	HttpPost httppost = new HttpPost(path);
	    	httppost.setHeader("content-type", "application/octet-stream");
			try {
				// An unknown charset throws here and is caught below.
				byte[] b = buildQuery(params).getBytes(charset);
				ByteArrayEntity entity = new ByteArrayEntity(b);
				httppost.setEntity(entity);
			} catch (Exception e) {
				e.printStackTrace();
				// Unlike postEncoded, a failure to build the body stops the request.
				return null;
			}
			
			HttpResponse result;
			InputStream content = null;
			int delay = 2000;
			int repeat = 2;

			// Two attempts at most, with 2000 ms between them; an interrupt during the pause
			// returns null.
			for (int i = 0; i < repeat; i++) {
				try {
					result  = httpClient.execute(httppost);
					if (result.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
						HttpEntity entity = result.getEntity();
						content = entity.getContent();
						break;
					}
					// Releases a non-200 reply before the next attempt.
					EntityUtils.consumeQuietly(result.getEntity());
				} catch (Exception e) {

				}
				if (i != repeat - 1) {
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						return null;
					}
				}
			}

			// The whole reply is read into memory and decoded with the same charset used for the
			// request.
			if (content != null) {
				byte[] rsp = null;
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				try {
					byte[] bytes = new byte[1024];
					int len = 0;
					// Reads 1 KB at a time until the stream signals its end.
					while ((len = content.read(bytes)) > 0) {
						data.write(bytes, 0, len);
					}

					rsp = data.toByteArray();
					content.close();
					data.close();
				} catch (IOException e1) {
					e1.printStackTrace();
					try {
						content.close();
					} catch (IOException e2) {
					}
				}

				// rsp stays null if reading failed, and the method then returns null.
				if (rsp != null) {
					try {
						return new String(rsp, charset);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
    	return null;
	    }
}
