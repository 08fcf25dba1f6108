package chat.utils;

import chat.data.User;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class ServerInfo {
	private final static int defaultServerPort = 9000;
	@Deprecated
	public static final int loadBalancePort = 9001;
	/**
	 * a file that can config ip and Port;
	 */
	private final static String serverAddressFile = "chatServer.ini";

	/**
	 * Once set, this string is returned on every later call and the file is not read again.
	 */
	private static String serverAddress = null;

	public static URI getServerURI(String serverAddress, String urlPattern) {
		// A null argument falls back to the cached or configured address.
		if (serverAddress == null) {
			serverAddress = getServerAddress();
		}
		User user = new User();
		user.setLoginServerAddress(serverAddress);
		URI uri = null;
		try {
			uri = new URI("ws://" + user.getLoginServerIp() + ":" + user.getLoginServerPort() + urlPattern);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		// This is null if the parts do not form a valid URI.
		return uri;
	}
	
	
	public static void main(String[] args) throws URISyntaxException {
		URI uri = addUrlPara(new URI("ws://192.168.1.50:9000/TestWeb/chat"), "sampleuser");
		System.out.println("uri1:"+uri.toString());
		System.out.println("uri1.getHost():"+uri.getHost());
		System.out.println("uri1.getPort():"+uri.getPort());
		System.out.println("uri1.getPath():"+uri.getPath());
	}
	
	public static URI addUrlPara(URI uri,String urlPara) {
		try {
			String oldPath = uri.getPath();
			String path;
			if(oldPath.endsWith("/")){
				path = oldPath + urlPara;
			}else {
				path = oldPath + "/" + urlPara;
			}
			String host = uri.getHost();
			int port = uri.getPort();
			
			URI uriRes = new URI("ws://" + host + ":" + port + path);
			return uriRes;
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static int getPort() {
		User user = new User();
		user.setLoginServerAddress(getServerAddress());
		return user.getLoginServerPort();
	}

	public static String getIp() {
		User user = new User();
		user.setLoginServerAddress(getServerAddress());
		return user.getLoginServerIp();
	}

	/**
	 * The server address is cached after the first lookup.
	 */
	public static String getServerAddress() {
		if (serverAddress != null) {
			return serverAddress;
		}
		try {
			File serverIpFile = new File(Utils.getStartUpPath(), serverAddressFile);
			BufferedReader r = new BufferedReader(new FileReader(serverIpFile));
			// Only the first line counts; an empty file gives null, which is returned and not
			// cached, so the next call reads the file again.
			serverAddress = r.readLine();
			r.close();
			System.out.println("serverAddress read from chatServer.ini value is :" + serverAddress);
			return serverAddress;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		serverAddress = NetUtils.getIp() + "#" + defaultServerPort;
		System.out.println("serverAddress got from NetUtils.getIp(), and value is : " + serverAddress);
		return serverAddress;
	}
}
