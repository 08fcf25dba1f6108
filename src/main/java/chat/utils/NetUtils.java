/*
 * Local network lookups and a connection timer. getIp resolves the local host and returns its
 * address text, passing null through when the lookup fails. testUrlTime measures how long opening
 * and connecting an HTTP connection to a URL takes.
 */
package chat.utils;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

public class NetUtils {
	public static String getIp() {
		return getHostIp(getInetAddress());
	}
	
	public static InetAddress getInetAddress() {
		InetAddress localHost;
		try {
			localHost = InetAddress.getLocalHost();
		} catch (UnknownHostException e) {
			System.out.println("unknown host!");
			// The failure is printed and null returned, so getIp also returns null.
			localHost = null;
		}
		return localHost;
	}
	
	public static String getHostIp(InetAddress netAddress){
        if(null == netAddress){
            return null;
        }
        String ip = netAddress.getHostAddress(); //get the ip address
        return ip;
    }
	

	public static String getHostName(InetAddress netAddress){
		if(null == netAddress){
			return null;
		}
		String name = netAddress.getHostName(); //get the host name
		return name;
	}
	
	/* 根据url测试连接所需时间（如果成功，返回>=0；异常，返回-1） */
    public static long testUrlTime(String url,int timeOut) {
    	// Stays -1 when anything fails: a malformed URL, a URL that is not HTTP, or a connect
    	// timeout. The time counted covers opening and connecting only; e.g. a connect that takes
    	// 35 ms returns 35.
    	long timeUsed = -1;
		try {
			URL getUrl = new URL(url);
			long start = System.currentTimeMillis();
			HttpURLConnection connection = (HttpURLConnection) getUrl.openConnection();
			 // 设置连接网络的超时时间
			connection.setConnectTimeout(timeOut);
			connection.connect();
			connection.disconnect();
			timeUsed = System.currentTimeMillis() - start;
		} catch (Exception e) {
		}
		return timeUsed;
    }
}
