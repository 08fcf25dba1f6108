/*
 * Sends a file to a listening peer. send connects, streams the file through transfer, half-closes
 * the socket and then reads one reply line, which it logs.
 */
package chat.fileUploadTest;

import chat.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class FileSender {
	public final static String TAG = "FileSender";
	
	public static void send(File file, String remoteAddress, int remotePort) throws UnknownHostException, IOException {
		Socket socket = new Socket(remoteAddress, remotePort);
		try {
			// The reader is set up before the upload so the reply can be read on the same socket
			// afterwards.
			BufferedReader r = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			FileInputStream in = new FileInputStream(file);
			try {
				OutputStream socketOutStream = socket.getOutputStream();
				
				transfer(in, socketOutStream);
			} finally {
				in.close();
			}
			// Shutting down only the output gives the peer end of stream while the input stays
			// open for the reply.
			socket.shutdownOutput();
			// This is null if the peer closes without replying.
			String response = r.readLine();
			Log.d(TAG, "file upload response:"+response);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1, counting chunks, and prints the count;
	 * e.g. 2500 bytes read in full buffers gives 3. Neither stream is closed here.
	 */
	public static void transfer(InputStream in, OutputStream outputStream) throws IOException {
		int readLength = 0;
		int i=0;
		byte[] datas = new byte[1024];
		while((readLength=in.read(datas))>=0) {
			outputStream.write(datas, 0, readLength);
			i++;
		}
		System.out.println("xxxxxxxxxxxxx:"+i);
	}
	
	public static void main(String[] args) {
		try {
			send(new File("D:\\tmpFileUpload\\src.jpg"), "localhost", 222);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
