/*
 * Uploads a user's avatar in two server round trips, reporting progress and results through an
 * UploadEventListener. uploadAvatar sends a FileUploadReq; when the reply is an OK
 * FileUploadReqRes, it streams the file with FileSender to the returned address and port, then
 * sends an AvatarUpLoadReq whose OK reply carries the stored avatar file name. Each failed step
 * calls listener.error. The two deprecated methods instead PUT the file over HTTP and then send
 * AvatarUploadOk from a background thread.
 */
package chatClient.client;

import chat.fileUploadTest.FileSender;
import chat.utils.Utils;
import chat.webSocketObject.Response;
import chat.webSocketObject.UnhandleResponse;

import melnoVan.AvatarUpLoadReq;
import melnoVan.AvatarUploadOk;
import melnoVan.FileUploadReq;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AvatarUpload {
	
	public static interface UploadEventListener{
		void error(String msg);
		void ok(String msg,boolean finished);
		void updateAvatarFileName(String uuidFileName);
	}

	/**
	 * Needs a logged-in user: with no user id the listener gets an error and nothing is sent.
	 */
	public static void uploadAvatar(final Client client,final File file,final UploadEventListener listener) {
		
		final String userId =client.getUserStateManager().getUserId();
		if(userId==null){
			listener.error("userId is null");
			return;
		}
		FileUploadReq req=new FileUploadReq(){
			@Override
			public void onResponse(Response res) {
				super.onResponse(res);
				// Progress is reported with finished false; only the AvatarUpLoadReq reply below
				// reports finished true.
				if(res.responseOk()){
					listener.ok("fileUploadReq responsed.", false);
					if(res instanceof FileUploadReqRes){//ok
						listener.ok("responsed is right type",false);
						FileUploadReqRes r=(FileUploadReqRes)res;
						int port=r.serverPort;
						String server=r.fileServerAddress;
						try {
							// The server is notified below only after FileSender.send returns
							// without an IOException.
							FileSender.send(file, server, port);
							listener.ok("file upload success", false);
							//上传完成后，通知服务器
							AvatarUpLoadReq req=new AvatarUpLoadReq(){
								@Override public void onResponse(Response res) {
									super.onResponse(res);
									if(res.responseOk()){
										if(res instanceof AvatarUpLoadReqRes){
											AvatarUpLoadReqRes r=(AvatarUpLoadReqRes)res;
											listener.ok("upload ok."+r.avatarFileName,true);
											// The listener gets the completion message first and
											// then the file name the server stored.
											listener.updateAvatarFileName(r.avatarFileName);
										}else{
											listener.error("resType error:"+res.getClass().getSimpleName()+" serverMsg:"+res.serverMsg);
										}
									}else{
										listener.error(res.serverMsg);
									}
								}			
							};
							client.getConnection().send(req);		
						} catch (IOException e) {
							listener.error(e.getMessage());
						}
					}else{//error type
						listener.error("resType error:"+res.getClass().getSimpleName()+" serverMsg:"+res.serverMsg);
					}
				}else{//error
					listener.error(res.serverMsg);
				}
				
			}
		};
		req.uploadType=0;
		client.getConnection().send(req);	
	}

	@Deprecated
	public static int UploadObject(String url, final File file,final UploadEventListener listener) throws IOException {
		// Opened before the try, so a missing file throws before any HTTP connection exists; the
		// finally closes it on every later path.
		FileInputStream in = new FileInputStream(file);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			listener.ok("upload conn opened", false);
			connection.setDoOutput(true);
			connection.setRequestMethod("PUT");
			OutputStream outputStream = connection.getOutputStream();
			Utils.transfer(in, outputStream);
			// Reading the response code completes the PUT; the output stream is closed afterwards.
			int responseCode = connection.getResponseCode();
			outputStream.close();
			listener.ok("upload ok!responseCode:" + responseCode,false);	
			return responseCode;
		} finally {
			in.close();
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Deprecated
	public static void tellServerUploadOk(final Client client,final File file,final UploadEventListener listener, final String url) {
		AvatarUploadOk req = new AvatarUploadOk() {
			@Override public void onResponse(Response res) {
				super.onResponse(res);
				if (res.responseOk()) {
					listener.ok("finished",true);
				} 
			}
			// Unhandled responses are passed to the listener as errors.
			@Override
			public void onErrorResponse(UnhandleResponse res) {
				listener.error(res.toString());
			}
		};
	    // The upload runs on its own thread so the caller returns at once; AvatarUploadOk is sent
	    // once UploadObject returns, whatever code it returned, and an IOException goes to
	    // listener.error instead.
	    new Thread(new Runnable() {
			@Override public void run() {
				try {
					listener.ok("begin upload.",false);
					int resCode=UploadObject(url, file,listener);
					listener.ok("upload completed resCode:"+resCode, false);
					client.getConnection().send(req);// after done, tell server;
				} catch (IOException e) {
					listener.error(e.getMessage());
				}
			}
		}).start();
	}
}
