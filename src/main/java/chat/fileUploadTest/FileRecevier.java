/*
 * Receives one file over TCP. receive opens a listening socket on a port the system picks, hands
 * the accept-and-copy work to the given executor and returns that port at once, so the caller must
 * get the port to the sender. The background task writes the incoming stream into outFile, replies
 * with one "ok" line and closes both sockets; on any IOException, including an accept timeout, it
 * deletes outFile.
 */
package chat.fileUploadTest;

import chat.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileRecevier {
	
	public static int receive(final File outFile, int timeout, Executor exe) throws IOException {
		final ServerSocket serverSocket = new ServerSocket(0);
		// timeout is in milliseconds and limits only the wait in accept; 0 waits forever.
		serverSocket.setSoTimeout(timeout);
		exe.execute(new Runnable() {
			@Override
			public void run() {
				Socket socket = null;
				try {
					socket = serverSocket.accept();
					Utils.transfer(socket.getInputStream(), new FileOutputStream(outFile));
					PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
					out.println("ok");
					// Waits a second after the reply before closing, leaving the sender time to
					// read it.
					Utils.sleep(1000L);
					socket.close();
					serverSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
					outFile.delete();
				} finally {
					try {
						serverSocket.close();
						if (socket != null) socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		return serverSocket.getLocalPort();
	}
	
	
	public static void main(String[] args) {
		try {
			String pathname = "D:\\tmpFileUpload\\dst.jpg";
			// Core size 0 with a SynchronousQueue hands each task to a new or idle thread; idle
			// threads end after 10 ms.
			Executor exe = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 10, TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>());
			int port = receive(new File(pathname), 20000, exe);
			System.out.println("port:"+port);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
