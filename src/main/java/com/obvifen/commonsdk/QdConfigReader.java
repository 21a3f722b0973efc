/*
 * Loads a key=value text file from the app's assets into a map of section, then key, then list of
 * values, and answers lookups from it. The constructor reads it once, passing each line through
 * read and parseLine. currSection carries the most recent header from line to line, so each pair
 * is filed under the header above it. Read errors surface as RuntimeException.
 */
package com.obvifen.commonsdk;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QdConfigReader {
	public static final String TAG = QdConfigReader.class.getName();
	
	private Map<String, Map<String, List<String>>> map = null;
	/**
	 * Stays null until the first header, so addKeyValue finds no section for pairs above any
	 * header and drops them.
	 */
	private String currSection = null;
	private String mFilePath = null;
	public QdConfigReader(Context context, String config_file_path)
	{
		mFilePath = config_file_path;
		map = new HashMap<String, Map<String, List<String>>>();
		try
		{
			InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(config_file_path));
			BufferedReader bufReader = new BufferedReader(inputReader);

			read(bufReader);
			bufReader.close();
			inputReader.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			throw new RuntimeException("IO Exception:" + e);
		}
	}
	
	/**
	 * 添加所读取的键值到数据结构中去
	 * 
	 * @param map
	 * @param s
	 * @param k
	 * @param v
	 */
	private void addKeyValue(Map<String, Map<String, List<String>>> map, String s, String k, String v){
		if(map.containsKey(s)){
			Map<String, List<String>> section = map.get(s);
			if(!section.containsKey(k)){
				List<String> list = new ArrayList<String>();
				list.add(v);
				section.put(k, list);
			}else{
				// A repeated key keeps all its values in file order: host=a then host=b gives [a,
				// b].
				section.get(k).add(v);
			}
		}
	}
	
	/**
	 * 当读取到'[section]'时,添加section
	 * 
	 * @param map
	 * @param section
	 */
	private void addSection(Map<String, Map<String, List<String>>> map, String section){
		// A repeated header makes its section current again, so its later pairs join it.
		currSection = section;
		if(!map.containsKey(section)){
			map.put(currSection, new HashMap<String, List<String>>());
		}
	}
	
	/**
	 * 解析配置文件的每一行，根据不同的情况，交由不同的函数来处理
	 * 
	 * @param line
	 */
	private void parseLine(String line){
		String l = line.trim();
		
		// Blank lines and lines fitting no pattern fall through every branch and are ignored.
		if(l.matches("^\\#.*")){
			return;
		}
		else if(l.matches("^\\[\\S+\\]$")){
			// Strips the brackets, so "[net]" gives "net"; "[a b]" contains a space, fails the
			// pattern and is ignored.
			String section = l.replaceFirst("^\\[(\\S+)\\]$", "$1");
			addSection(map, section);
		}
		else if(l.matches("^.+=.+$")){
			// Splits at the first '=', so "url=a=b" gives key "url" and value "a=b"; "k=" has
			// nothing after '=' and is ignored.
			int index = l.indexOf("=");
			String k = l.substring(0, index).trim();
			String v = l.substring(index + 1).trim();
			addKeyValue(map, currSection, k, v);
		}
	}
	
	/**
	 * 循环读取配置文件的每一行，并交给parseLine函数来处理
	 * 
	 * @param bufReader
	 * @throws IOException
	 */
	private void read(BufferedReader bufReader) throws IOException{
		String line = null;
		 
		while((line = bufReader.readLine()) != null){
			parseLine(line);
		}
	}
	
	public List<String> get(String section, String key){
		Log.i(TAG, String.format("get key and value : %s - %s ", section, key));
		// The section must exist; for an unknown one map.get returns null before get(key) runs,
		// while get(String) returns null instead.
		return map.get(section).get(key);
	}

	public Map<String, Map<String, List<String>>> get(){
		// Hands out the reader's own map, so a caller's edits change later lookups.
		return map;
	}
	
	public Map<String, List<String>> get(String section){
		if(map.containsKey(section)){
			return map.get(section);
		}else{
			return null;
		}
	}

	public String getConfigFilePath(){
		return mFilePath;
	}
}
