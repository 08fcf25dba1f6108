/*
 * Loads pairs of boy and girl names from a text source and picks one at random by gender. Each
 * line must hold a number followed by two words: the first word goes to the boy list and the
 * second to the girl list, so both lists stay the same length. getRandName keeps the loaded lists
 * in static fields and reuses them. main prints both lists from an english_names file in the
 * assets folder under the startup path.
 */
package com.belvizo.utils;

import chat.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnglishNames{
	/**
	 * The gender flag is a boolean, so only these two values exist.
	 */
	public static final boolean MALE = false;
	public static final boolean FEMALE = true;
	
	public static void main(String[]args)throws FileNotFoundException{

		File file = new File(Utils.getStartUpPath()+"\\assets","english_names");
		
		ArrayList<String>   boyNames = new ArrayList<String>();
		ArrayList<String>   girlNames = new ArrayList<String>();

		loadNames(new FileInputStream(file), boyNames, girlNames);
		
		System.out.println("boy names:-------------------");
		for(String name : boyNames){
			System.out.println(name);
		}
		
		System.out.println("girl names:-------------------");
		for(String name : girlNames){
			System.out.println(name);
		}
	}
	
	private static ArrayList<String> boyNames;
	private static ArrayList<String> girlNames;
	
	/**
	 * Input is read until some names have been loaded. Later calls reuse the loaded lists and
	 * ignore their input argument. Returns null while no names are loaded.
	 */
	public static String getRandName(InputStream input, boolean gender){
		// A reload happens whenever no boy names are loaded yet, for example after a failed or
		// empty read.
		if(boyNames==null || girlNames==null || boyNames.isEmpty()){
			boyNames = new ArrayList<String>();
			girlNames = new ArrayList<String>();
			loadNames(input, boyNames, girlNames);
		}
		if(boyNames.isEmpty()){
			return null;
		}
		if(gender==MALE){
			return boyNames.get(Utils.nextInt(boyNames.size()));
		}else if(gender==FEMALE){
			return girlNames.get(Utils.nextInt(girlNames.size()));
		}else{
			return null;
		}
	}
	
	private static void loadNames(InputStream input,ArrayList<String> boyNames, ArrayList<String> girlNames) {
		try {
			// The trimmed line must match in full. For example, "12 Boyname Girlname" adds
			// "Boyname" to boys and "Girlname" to girls.
			Pattern p = Pattern.compile("(\\d+)\\s+(\\w+)\\s+(\\w+)");
			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			String line;
			while((line = reader.readLine())!=null){
				Matcher matcher = p.matcher(line.trim());
				boolean matched = matcher.matches();
				if(matched){
					boyNames.add(matcher.group(2));
					girlNames.add(matcher.group(3));
				}else{
					// Lines that do not match are printed and skipped, not counted.
					System.out.println("NOT MATCHED:"+line);
				}
			}
			reader.close();
		}catch(Exception exp){
			exp.printStackTrace();
		}
	}
}
