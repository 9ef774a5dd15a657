/*
 * Request URLs for a camera's HTTP command interface, plus the helpers that send them. Every URL
 * is a static string concatenated from HTTP_URL when the class loads. Callers pass these URLs,
 * sometimes with a value appended, to submitGetData, which returns the body as text, or to the
 * stream and bitmap helpers for downloads. getNVTDeviceSSID and readSDTotalSpace send a GET and
 * hand the reply to ParseXml. Failures are printed and become an empty string or null rather than
 * exceptions, so an empty result can mean either an error or an empty body.
 */
package com.solbetro.roprocam.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import x1.Studio.Xml.ParseXml;

/**
 * Most fields have the form HTTP_URL + ?custom=1&cmd=N, with an optional par or str. Fields ending
 * in par= or str= take their value by string concatenation. FileNameXXX, XCMD, XPAR and #FILEPATH#
 * are literal markers that nothing in this class replaces. GetThumbnail holds only the query part,
 * so a host and file path must come before it. Several fields share identical text: cmd=3014
 * appears in GetAudioStatus, GetCurrentStatus and getStatus, and cmd=3012 and cmd=3015 each appear
 * twice.
 */
public class HttpUtils {
	/**
	 * Log tag used only by getbitmap; the other methods pass literal tags.
	 */
	private static String Tag = "HttpUtils";
	/**
	 * The host comes from the camera.nvt.address system property, read once at class load, with a
	 * built-in default. The command URLs below copy this value during initialization, so
	 * reassigning HTTP_URL later does not change them.
	 */
	public static String HTTP_URL = "http://" + System.getProperty("camera.nvt.address", "192.168.1.254") + "/";
	/**
	 * Uses the same host as HTTP_URL, with a fixed path for a streaming address.
	 */
	public static String RTSP_URL = "rtsp://" + System.getProperty("camera.nvt.address", "192.168.1.254") + "/xxxx.mov";

	/**
	 * 存放所有接口名称及命令
	 *
	 * */

	
	
	public static String Captrue = HTTP_URL + "?custom=1&cmd=1001";
	// 开始录像
	public static String RecordStart = HTTP_URL + "?custom=1&cmd=2001&par=1";
	// 停止录像
	public static String RecordStop = HTTP_URL + "?custom=1&cmd=2001&par=0";

	/**
	 * Same text as setYinpingON further down, and AudioStop matches setYinpingOFF, so equals()
	 * cannot tell these pairs apart.
	 */
	public static String AudioStart = HTTP_URL + "?custom=1&cmd=2007&par=1";

	public static String AudioStop = HTTP_URL + "?custom=1&cmd=2007&par=0";
	// 查询录像状态
	public static String GetRecordStatus = HTTP_URL + "?custom=1&cmd=2016";
	// 查询录音状态
	public static String GetAudioStatus = HTTP_URL + "?custom=1&cmd=3014";
	// 切换到拍照模式
	public static String ChangeModeCaptrue = HTTP_URL
			+ "?custom=1&cmd=3001&par=0";
	// 切换到录像模式
	public static String ChangeModeRecord = HTTP_URL
			+ "?custom=1&cmd=3001&par=1";
	// 切换到回播模式
	public static String ChangeModeBackPlay = HTTP_URL
			+ "?custom=1&cmd=3001&par=2";
	// 开启实况
	public static String PreviewStart = HTTP_URL + "?custom=1&cmd=2015&par=1";
	// 关闭实况
	public static String PreviewStop = HTTP_URL + "?custom=1&cmd=2015&par=0";
	// 获取文件列表
	public static String FileList = HTTP_URL + "?custom=1&cmd=3015";

	// 缩略图接口
	public static String GetThumbnail = "?custom=1&cmd=4001";
	
	//获取固件版本号
	public static String GetVersion = HTTP_URL + "?custom=1&cmd=3012";
	
	//获取设备状态，查询录像录音状态
	public static String GetCurrentStatus = HTTP_URL + "?custom=1&cmd=3014";
	
	//设置录像尺寸
	public static String SetRecordSize =HTTP_URL + "?custom=1&cmd=2002&par=";
	//设置拍照尺寸 
	public static String SetCaptureSize = HTTP_URL + "?custom=1&cmd=1002&par=";
	//设置循环录像时间 
	public static String SetCyclicRecord =HTTP_URL + "?custom=1&cmd=2003&par=";
	//设置语言
	public static String SetLanguage = HTTP_URL + "?custom=1&cmd=3008&par=";
	//设置gsensor灵敏度	
	public static String SetGSensor =HTTP_URL + "?custom=1&cmd=2011&par=";
	//设置自动关机时间
	public static String SetAutoPoweroff = HTTP_URL + "?custom=1&cmd=3007&par=";
	//格式化sd卡
	public static String Format = HTTP_URL + "?custom=1&cmd=3010&par=1";
	//设值系统时间，日期设置 年月日 
	public static String SetDate =HTTP_URL + "?custom=1&cmd=3005&str=";
	//设置系统时间  时分秒 
	public static String SetTime =HTTP_URL + "?custom=1&cmd=3006&str=";
	//获取当前sd卡所有文件
	public static String getSDFiles = HTTP_URL + "?custom=1&cmd=3015";
	//获取优记链接原车设备插入的SD卡文件
	public static String getYoujiFiles = HTTP_URL + "?custom=1&cmd=9116";
	
	//获取视频缩略图
	public static String getVideoFilesImage = HTTP_URL + "FileNameXXX?custom=1&cmd=4001";
	//获取图片缩略图
	public static String getImageFilesImage = HTTP_URL + "FileNameXXX?custom=1&cmd=4001";
	//删除一个文件
	public static String deleteOneFile = HTTP_URL + "?custom=1&cmd=4003&str=FileNameXXX";
	//下载图片文件
	public static String downLoadImageFile = HTTP_URL + "FileNameXXX";
	//下载视频文件
	public static String downLoadVideoFile = HTTP_URL + "FileNameXXX";
	//下载重点文件
	public static String downLoadLockVideoFile = HTTP_URL + "FileNameXXX";

	//获取录像图片播放地址
	public static String getPlayAddress = HTTP_URL + "?custom=1&cmd=2019";
	//获取电池电量
	public static String getBatteryLevel = HTTP_URL + "?custom=1&cmd=3019";
	//设置SSID
	public static String SetSSID = HTTP_URL + "?custom=1&cmd=3003&str=";
	//设置wifi密码
	public static String SetPassword = HTTP_URL + "?custom=1&cmd=3004&str=";
	//重连wifi
	public static String ReconnectWIFI = HTTP_URL + "?custom=1&cmd=3018";
	//获取设备状态
	public static String getStatus = HTTP_URL+"?custom=1&cmd=3014";
	
	//动作侦测
	public static String setMotionDetectionON = HTTP_URL+"?custom=1&cmd=2006&par=1";
	/**
	 * Each ON/OFF pair differs only in the trailing par value, 1 or 0.
	 */
	public static String setMotionDetectionOFF = HTTP_URL+"?custom=1&cmd=2006&par=0";
	//音频
	public static String setYinpingON = HTTP_URL+"?custom=1&cmd=2007&par=1";
	public static String setYinpingOFF = HTTP_URL+"?custom=1&cmd=2007&par=0";
	//水印
	public static String setShuiYingON = HTTP_URL+"?custom=1&cmd=2008&par=1";
	public static String setShuiYingOFF = HTTP_URL+"?custom=1&cmd=2008&par=0";
	//恢复出厂设置
	public static String SetReset = HTTP_URL+"?custom=1&cmd=3011";
	//熄屏
	public static String ShutUpScreen = HTTP_URL+"?custom=1&cmd=2015&par=0";
	//亮屏
	public static String StartUpScreen = HTTP_URL+"?custom=1&cmd=2015&par=1";
	//隐藏SSID开关
	public static String HiddenSSIDON = HTTP_URL+"?custom=1&cmd=8111&par=1";
	public static String HiddenSSIDOFF = HTTP_URL+"?custom=1&cmd=8111&par=0";
	//获取当前固件版本号
	public static String getCurrVersion = HTTP_URL+"?custom=1&cmd=3012";
	//设置TV制式
	public static String setTVType = HTTP_URL+"?custom=1&cmd=3009&par=";

	//设置闪烁频率
	public static String setFrequency = HTTP_URL+"?custom=1&cmd=8114&par=";
	//停车设置
	public static String setStopCar = HTTP_URL+"?custom=1&cmd=8115&par=";
	//设置重力感应
	public static String setGesener = HTTP_URL+"?custom=1&cmd=2011&par=";
	//获取设备标志号
	public static String GetDeviceIdentify = HTTP_URL+"?custom=1&cmd=8116";

	//设置曝光
	public static String setExposure = HTTP_URL+"?custom=1&cmd=2005&par=";
	//WDR开关
	public static String setWDRON = HTTP_URL+"?custom=1&cmd=2004&par=1";
	public static String setWDROFF = HTTP_URL+"?custom=1&cmd=2004&par=0";
	//获取当前空闲空间
	public static String getFreeCapacity = HTTP_URL+"?custom=1&cmd=3017";
	//获取总存储空间
	public static String getTotalCapacity = HTTP_URL+"?custom=1&cmd=8106";
	//同步日期
	public static String SynchronizeDate = HTTP_URL+"?custom=1&cmd=3005&str=";
	//同步时间
	public static String SynchronizeTime = HTTP_URL+"?custom=1&cmd=3006&str=";
	//循环录像分段时长
	public static String clyceRecodTime = HTTP_URL+"?custom=1&cmd=8104";
	//获取录像分辨率
	public static String getVideoSize = HTTP_URL+"?custom=1&cmd=8103";
	//获取拍照分辨率
	public static String getImageSize = HTTP_URL+"?custom=1&cmd=1006";
	//获取心跳包
	public static String HeartStack = HTTP_URL+"?custom=1&cmd=3016&par=0";
	//一键导出
	public static String oneKeyFile = HTTP_URL+"?custom=1&cmd=8118";
	//双目正在录像
	public static String isOnRecord = HTTP_URL+"?custom=1&cmd=8105";
	//是否插入外部存储器
	public static String isExtsSDCard = HTTP_URL+"?custom=1&cmd=3024";
	//双目切换
	public static String doubleRecord = HTTP_URL+"?custom=1&cmd=3028";
	//视频录像时拍照
	public static String capture_Picture = HTTP_URL+"?custom=1&cmd=2017&par=1";
	//获取设备所有参数
	public static String getAll = HTTP_URL + "?custom=1&cmd=3031&str=all";
	//XCMD:标识命令字
	//XPAR:标识命令参数
	public static String settingNomal = HTTP_URL+"?custom=1&cmd=XCMD&par=XPAR";
	//获取当前录像剩余时间
	public static String leftRecordTime = HTTP_URL+"?custom=1&cmd=2009";
	//获取当前拍照剩余张数
	public static String leftCaptuerNums = HTTP_URL+"?custom=1&cmd=1003";

	//设置重点保护文件命令字
	public static String lockFile = HTTP_URL+"?custom=1&cmd=9118&str=#FILEPATH#;1";
	//解锁重点保护文件命令字
	public static String unlockFile = HTTP_URL+"?custom=1&cmd=9118&str=#FILEPATH#;0";
	//重点保护全部文件命令字
	public static String lockAllFile = HTTP_URL+"?custom=1&cmd=9119&par=1";
	//解锁全部重点保护文件命令字
	public static String unlockAllFile = HTTP_URL+"?custom=1&cmd=9119&par=0";

	//Gps 水印
	public static String setGPSStampON = HTTP_URL+"?custom=1&cmd=9117&par=1";
	//Gps 水印
	public static String setGPSStampOFF = HTTP_URL+"?custom=1&cmd=9117&par=0";

	//固件更新
	public static String FWUPDATE = HTTP_URL+"?custom=1&cmd=3013";
	//获取ssid
	public static String getSSIDInfo = HTTP_URL+"?custom=1&cmd=3029";



	/**
	 * Plain name strings rather than URLs; no method in this class reads them.
	 */
	public static  String    g_photo_size = "PHOTO_SIZE";//拍照尺寸大小屏分辨率大小
	public static  String g_movie_size = "MOVIE_SIZE";//视频分辨率大小
	public static  String g_movie_cycle_rec = "MOVIE_CYCLIC_REC"; //循环录影开关
	public static  String g_exposure = "EV"; //曝光
	public static  String g_gsensor = "GSENSOR";//震感
	public static  String g_language = "LANGUAGE";//语言
	public static  String g_tvmode = "TV_MODE";//LCD/TV
	public static  String g_parking = "PARK_GUARD";//停车监控
	public static  String g_frequency = "FREQUENCY";//频率60Hz/50Hz
	public static  String g_autopoweroff = "AUTO_POWER_OFF";//自动关机
	public static  String g_gpsstamp = "GSP_STAMP";//GPS标记开关
	public static  String g_parking_guard = "MOVIE_PARKING_GUARD";//	重力感应停车监控开关
	public static  String g_parking_duration = "MOVIE_ACC_TIMELAPSE_TIME";//重力感应停车持续时间
	public static  String g_rear_mirror = "REAR_SENSOR_MIRROR";// 后视镜开关
	public static  String g_WDR = "MOVIE_WDR";// 宽动态开关

	//获取车牌号
	public static String getCarNumber = HTTP_URL + "?custom=1&cmd=9121";
	//设置车牌号
	public static String setCarNumber = HTTP_URL + "?custom=1&cmd=9122&str=";
	public static String getResolutionCapacityCmd = HTTP_URL+"?custom=1&cmd=3030";

	/**
	 * Manual check outside Android: sends one recording-status query and prints the body, which is
	 * empty on any failure.
	 */
	public static void main(String[] args) {
		String s = HttpUtils.submitGetData(HttpUtils.GetRecordStatus);
		System.out
				.println("-------------------connected--------:" + s);

	}

	/**
	 * 发送一个http的post请求
	 */
	public static String submitPostData(String actionUrl,
			Map<String, String> params, String charset) {
		// getRequestData URL-encodes only the values with charset; the whole body is then turned
		// into bytes with the platform default charset.
		byte[] data = getRequestData(params, charset).toString().getBytes();
		HttpURLConnection httpURLConnection = null;
		try {
			URL url = new URL(actionUrl);
			httpURLConnection = (HttpURLConnection) url
					.openConnection();
			// Only a connect timeout is set; reading has no limit beyond the platform default.
			httpURLConnection.setConnectTimeout(5000);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Charset", charset);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
			httpURLConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			OutputStream outputStream = httpURLConnection.getOutputStream();
			outputStream.write(data);
			outputStream.close();
			int response = httpURLConnection.getResponseCode();
			System.out.println(response + "..");
			// The body is read in full here, before the finally block disconnects. A non-200 code
			// or any exception returns an empty string.
			if (response == HttpURLConnection.HTTP_OK) {
				return dealResponseResult(httpURLConnection.getInputStream());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpURLConnection != null)
				httpURLConnection.disconnect();
		}
		return "";
	}

	/**
	 * 组拼参数
	 */
	public static StringBuffer getRequestData(Map<String, String> params,
			String encode) {
		// Joins entries as key=value&..., encoding each value with encode, so {a="x y"} with UTF-8
		// gives a=x+y. Keys are not encoded, and the order follows the map's iteration order.
		StringBuffer stringBuffer = new StringBuffer();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				stringBuffer.append(entry.getKey()).append("=")
						.append(URLEncoder.encode(entry.getValue(), encode))
						.append("&");
			}
			// Removes the trailing &. With an empty map the index is -1; the exception is caught
			// and printed, and an empty buffer is returned.
			stringBuffer.deleteCharAt(stringBuffer.length() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringBuffer;
	}

	/**
	 * 下载
	 * 
	 * */
	public static InputStream getInptStream(String paramUrl) {
		// Returns the live response stream on 200 without disconnecting, so the caller owns the
		// stream and must close it. A non-200 code or any exception gives null. No timeouts are
		// set.
		InputStream is = null;
		try {
			URL url = new URL(paramUrl);
			LuLog.i("DownLoadFile", "URL_PATH:" + paramUrl);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.connect();

			int response = httpURLConnection.getResponseCode();
			System.out.println(response + "..");
			if (response == HttpURLConnection.HTTP_OK) {
				is = httpURLConnection.getInputStream();
				return is;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * send a http get request
	 */
	public static String submitGetData(String paramUrl) {
		String resultData = "";
		try {
			LuLog.i("HTTPUtils", "submitGetData URL:" + paramUrl);
			URL url = new URL(paramUrl);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			// The Format check below is an exact string match. Only the unmodified Format URL gets
			// 10 seconds; every other request, including Format with extra text, gets 3 seconds
			// for both connecting and reading.
			httpURLConnection.setRequestMethod("GET");

			// 格式化需要更长的超时时间
			if (paramUrl.equals(HttpUtils.Format)) {
				httpURLConnection.setConnectTimeout(10000);
				httpURLConnection.setReadTimeout(10000);
			} else {
				httpURLConnection.setConnectTimeout(3000);
				httpURLConnection.setReadTimeout(3000);
			}
			int responseCode = httpURLConnection.getResponseCode();
			LuLog.i("HTTPUtils", "code:" + responseCode);
			// Any other code falls through to the empty-string return, the same as an exception.
			if (responseCode == httpURLConnection.HTTP_OK) {
				resultData = StreamUtils.streamToString(httpURLConnection.getInputStream());
				LuLog.i("HTTPUtils", "result:" + resultData);
				return resultData;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LuLog.i("HTTPUtils", "result:''");
		return "";
	}

	/**
	 * 获取设备SSID
	 *
	 * */

	public static String getNVTDeviceSSID(Context context) {
		// The reply is parsed into a key/value map. The method returns null when there is no map
		// or the map has no SSID key.
		String info = HttpUtils.submitGetData(getSSIDInfo);
		ParseXml x = new ParseXml();
		Map<String, String> map = ParseXml.parseToDict(info);
		if (map != null) {
			if (map.containsKey("SSID")) {
				return map.get("SSID");
			}
		}
		return null;
	}

	/**
	 * Same kind of GET as submitGetData, but through a new Apache DefaultHttpClient on every call.
	 */
	public static String submitGetDataTimeOut(String paramUrl) {
		String resultData = "";
		LuLog.i("HTTPUtils", "URL_PATH:" + paramUrl);
		HttpGet get = new HttpGet(paramUrl);
		// These string keys are the HttpClient names for the connect and socket timeouts; both are
		// 3000 ms and apply only to this request.
		get.getParams().setParameter("http.connection.timeout", 3000);

		get.getParams().setParameter("http.socket.timeout", 3000);

		HttpClient client = new DefaultHttpClient();
		try {
			// Only ClientProtocolException and IOException are caught; other exceptions propagate
			// after the finally block shuts the client down.
			HttpResponse response = client.execute(get);

			if (response.getStatusLine().getStatusCode() == 200) {
				resultData = EntityUtils.toString(response.getEntity());
				LuLog.i("HTTPUtils", "result3333:" + resultData);
				return resultData;
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The body has already been read by EntityUtils on success, so shutting down here does
			// not cut it short.
			client.getConnectionManager().shutdown();
		}

		return "";

	}

	/**
	 * delete operate with http protocol delete operator
	 * 
	 * @param actionUrl
	 * @param params appended directly to actionUrl
	 */
	public static String submitDelData(String actionUrl, String params) {
		// params is appended as is, with no separator or encoding: an actionUrl ending in cmd=
		// with params 5 gives a URL ending in cmd=5.
		String deleteUrl = actionUrl + params;
		String strResponse = "";
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();

		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		int timeoutConnection = 6000;
		// Only the connect timeout is set; the socket read timeout keeps the client default.
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);

		HttpResponse response;
		try {
			HttpDelete delete = new HttpDelete(deleteUrl);
			response = httpClient.execute(delete);
			// A non-200 code prints a message and leaves strResponse empty.
			if (response.getStatusLine().getStatusCode() == 200) {
				strResponse = EntityUtils.toString(response.getEntity());
			} else {
				System.out.println("连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return strResponse;
	}

	/**
	 * 处理服务器的响应结果（将输入流转化成字符串）
	 */
	public static String dealResponseResult(InputStream inputStream) {
		String resultData = null; // 存储处理结果
		// Reads to the end of the stream in 1024-byte chunks and decodes with the platform default
		// charset. On an IOException the bytes read so far are still returned. The stream is not
		// closed here.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len = 0;
		try {
			while ((len = inputStream.read(data)) != -1) {
				byteArrayOutputStream.write(data, 0, len);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		resultData = new String(byteArrayOutputStream.toByteArray());
		return resultData;
	}

	/**
	 * Downloads and decodes in one step. BitmapFactory.decodeStream returns null for data it
	 * cannot decode, and an IOException also gives null. No timeouts are set.
	 */
	public static Bitmap getbitmap(String url) {
		LuLog.v(Tag, "getbitmap:" + url);
		URL imgUrl = null;
		Bitmap bitmap = null;
		try {
			imgUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) imgUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			LuLog.v(Tag, "image download finished." + url);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}




	/**
	 * 下载
	 * 
	 * */
	public static InputStream getInptStreamFW(String paramUrl, Integer size) {
		InputStream is = null;
		try {
			URL url = new URL(paramUrl);
			LuLog.i("DownLoadFile", "URL_PATH:" + paramUrl);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();

			httpURLConnection.getContentLength();

			// getResponseCode opens the connection implicitly. On 200 the open stream goes to the
			// caller, who must close it; otherwise the method returns null.
			int response = httpURLConnection.getResponseCode();
			LuLog.i("DownLoadFile", "response:" + response);
			if (response == HttpURLConnection.HTTP_OK) {
				is = httpURLConnection.getInputStream();
				return is;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * SD卡总空间
	 */
	public static long readSDTotalSpace() {
		// Conversion of the reply to a long is left to ParseXml; a failed request passes it an
		// empty string.
		String totalSize = HttpUtils.submitGetData(getTotalCapacity);
		ParseXml parseXml = new ParseXml();
		return parseXml.readStringXmlOutLong(totalSize);
	}
}
