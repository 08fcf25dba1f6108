/*
 * Console helpers for build-time housekeeping on generated sources, run through main. It deletes
 * every .gitignore file under the apt_generated directory beneath the startup path, then launches
 * a copy.sh shell script without waiting for it. visiteAllFile walks a directory tree depth first,
 * and the delete helpers use it to remove matching files.
 */
package com.belvizo.utils;

import chat.util.function.Consumer;
import chat.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class CodeHelper {
	
	private static BufferedReader consoleReader;
	/**
	 * The reader is created on first use. An IOException yields an empty string, while end of
	 * input yields null.
	 */
	public static String readLine(){
		if(consoleReader==null){
			consoleReader = new BufferedReader(new InputStreamReader(System.in));
		}
		String s;
		try {
			s = consoleReader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			s = "";
		}
		return s;
	}
	
	public static void main(String[] args) {
		
		copyGenerateFiles();
	}
	
	public static void copyGenerateFiles() {
		deleteGitIgnoreFiles();
		
		
		try {
		     // The started process is neither waited for nor checked for its exit status.
		     Runtime.getRuntime().exec("sh copy.sh");
		} catch (IOException e) {
		    e.printStackTrace();
		}
	}
	
	public static void deleteGitIgnoreFiles(){
		File genDir = new File(Utils.getStartUpPath(), "apt_generated");
		visiteAllFile(genDir, new Consumer<File>() {
			@Override public void accept(File file) {
				if(file.getName().endsWith(".gitignore")){
					System.out.println(file.getAbsolutePath());
					file.delete();
				}
			}
		});
	}

	public static void deleteGenerateJavaFile(){
		File genDir = new File(Utils.getStartUpPath(), "src");
		visiteAllFile(genDir, new Consumer<File>() {
			@Override public void accept(File file) {
				if(file.getName().endsWith("_.java")){
					System.out.println(file.getName());
					file.delete();
				}
			}
		});
	}
	
	/**
	 * Directories are passed to the callback too, but only after their contents, so a callback
	 * that deletes entries removes children before their parent. A missing path or a plain file
	 * makes listFiles return null, and the walk then stops.
	 */
	public static void visiteAllFile(File dir, Consumer<File> callBack){
		File[] files = dir.listFiles();
		if(files == null){
			return;
		}
		for(File file : files){
			if(file.isDirectory()){
				visiteAllFile(file, callBack);
			}
			callBack.accept(file);
		}
	}
}
