/*
 * Pairs a FileInfo with a response string through plain getters and setters; both fields stay null
 * until set.
 */
package com.dordero.android.idrivesync.util;

public class MyMessage {
	
	 private FileInfo _filename;
	 private String _response;
	 
	 public FileInfo get_filename() {
	  return _filename;
	 }
	
	 public String get_response() {
	  return _response;
	 }
	 
	 public void set_filename(FileInfo filename) {
	  _filename = filename;
	 }
	
	 public void set_response(String response) {
	  _response = response;
	 }
	 

}
